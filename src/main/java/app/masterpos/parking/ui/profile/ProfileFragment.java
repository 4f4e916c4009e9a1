/*
 * Shows and edits a business profile. On view creation it builds a presenter and asks it for data.
 * The data arrives first as the document types that fill the spinner, and then as the stored
 * profile that fills the fields and selects a type. Tapping the image checks the storage
 * permission for the Android version and opens the gallery, and the picked picture is kept as a
 * bitmap. Save collects the fields, the selected type's id and the picture as a JPEG data URI, and
 * hands them to the presenter. The documentTypes list links spinner positions to type ids, so it
 * must be filled before profileInformation runs.
 */
package app.masterpos.parking.ui.profile;

import static android.Manifest.permission.BLUETOOTH;
import static android.Manifest.permission.BLUETOOTH_ADMIN;
import static android.Manifest.permission.BLUETOOTH_CONNECT;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.READ_MEDIA_IMAGES;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import app.masterpos.parking.R;
import app.masterpos.parking.helper.ui.CustomLoader;
import app.masterpos.parking.model.BusinessType;
import app.masterpos.parking.model.ProfileBusiness;
import app.masterpos.parking.viewmodel.HomeViewModel;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ProfileFragment extends Fragment implements ProfileContract.View {
    private Spinner spinnerType;
    private TextInputEditText etDocument, etAddress, etPhone, etHeader, etFooter;
    private MaterialButton btnSave,btnBack;
    private HomeViewModel homeViewModel;
    private CustomLoader customLoader;
    private ProfilePresenter presenter;
    /**
     * Kept in the same order as the spinner's adapter entries, so a spinner position indexes
     * straight into it to find a type id.
     */
    private List<BusinessType> documentTypes;
    private ActivityResultLauncher<Intent> launcher;
    private ImageView imageProduct;
    /**
     * Null until the user picks an image. While it stays null, save sends an empty logo string.
     */
    private Bitmap bitmapLogo;
    private ProgressBar progressBar2;
    private TextView tvLoader;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile, container, false);
        // Taken from the activity scope, so the back button's setFragment call reaches the
        // activity-level instance rather than one owned by this fragment.
        homeViewModel = new ViewModelProvider(getActivity()).get(HomeViewModel.class);
        customLoader = new CustomLoader(getContext());
        // The launcher must be registered before the fragment reaches the started state, which
        // holds in onCreateView. Registering inside a click handler would throw instead.
        launcher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                // A cancelled pick returns a non-OK code and leaves both the shown image and
                // bitmapLogo unchanged.
                if (result.getResultCode() == Activity.RESULT_OK) {
                    Intent data = result.getData();
                    // Verifica si se seleccionó una imagen
                    if (data != null) {
                        Uri selectedImageUri = data.getData();
                        // Muestra la imagen seleccionada en imageProduct
                        try {
                            // The full-size bitmap is decoded and kept so save can compress it
                            // later. A read failure keeps the previous bitmap and only shows a
                            // toast.
                            Bitmap bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), selectedImageUri);
                            bitmapLogo = bitmap;
                            imageProduct.setImageBitmap(bitmap);
                        } catch (IOException e) {
                            e.printStackTrace();
                            hasError("No se pudo cargar la imagen");
                        }
                    }
                }
            }
        });
        initView(view);
        // Created before the request starts, so save finds an empty list rather than null until
        // the types arrive.
        documentTypes = new ArrayList<>();
        presenter = new ProfilePresenter(this, getContext());
        // Starts the chain that loads types and then the profile. The loader shown by the
        // presenter is hidden when the profile arrives or an error is reported.
        presenter.getInformation();
        return view;
    }

    private void initView(View view) {
        spinnerType = view.findViewById(R.id.spinnerType);
        etDocument = view.findViewById(R.id.etDocument);
        etAddress = view.findViewById(R.id.etAddress);
        etPhone = view.findViewById(R.id.etPhone);
        etHeader = view.findViewById(R.id.etHeader);
        etFooter = view.findViewById(R.id.etFooter);
        imageProduct = view.findViewById(R.id.imageProduct);
        btnBack = view.findViewById(R.id.btnBack);
        btnSave = view.findViewById(R.id.btnSave);

        imageProduct.setOnClickListener(v -> {
            checkPermissionStorage();
        });

        btnBack.setOnClickListener(v -> homeViewModel.setFragment("home"));
        btnSave.setOnClickListener(v -> {
            // Until the types have loaded there is no selected type to send.
            if (documentTypes.isEmpty()) {
                hasError("Seleccione el tipo de documento");
                return;
            }
            //SEND INFORMATION TO API
            String base64 = "";
            if(bitmapLogo != null) {
                base64 = "data:image/jpg;base64,"+bitmapToBase64(bitmapLogo);
            }
            ProfileBusiness profileBusiness = new ProfileBusiness();
            profileBusiness.setFooter(etFooter.getText().toString());
            profileBusiness.setHeader(etHeader.getText().toString());
            profileBusiness.setPhone(etPhone.getText().toString());
            profileBusiness.setDocument(etDocument.getText().toString());
            profileBusiness.setAddress(etAddress.getText().toString());
            // The selected position indexes documentTypes directly. This works because the
            // adapter's names were built from the same list in the same order.
            profileBusiness.setTypeDocument(documentTypes.get(spinnerType.getSelectedItemPosition()).getId());
            presenter.updateInformation(profileBusiness,base64, bitmapLogo);
        });
    }

    /**
     * Compresses at JPEG quality 60 and returns only the encoded bytes as Base64 text. The caller
     * adds the data URI header.
     */
    public static String bitmapToBase64(Bitmap bitmap) {
        // Convert the bitmap to a ByteArrayOutputStream
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 60, byteArrayOutputStream);

        // Convert the ByteArrayOutputStream to a Base64 string
        byte[] byteArray = byteArrayOutputStream.toByteArray();
        return Base64.encodeToString(byteArray, Base64.DEFAULT);
    }

    @Override
    public void showLoader() {
        customLoader.show("Cargando...");
    }

    @Override
    public void hideLoader() {
        customLoader.dismiss();
    }

    @Override
    public void hasError(String error) {
        Toast.makeText(getContext(), error, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void profileInformation(ProfileBusiness profileBusiness) {
        etAddress.setText(profileBusiness.getAddress());
        etDocument.setText(profileBusiness.getDocument());
        etFooter.setText(profileBusiness.getFooter());
        etHeader.setText(profileBusiness.getHeader());
        etPhone.setText(profileBusiness.getPhone());

        // The interactor defaults a missing logo to an empty string, so an empty value means there
        // is nothing to load and the current image stays.
        if(!profileBusiness.getLogo().isEmpty()) {
            Picasso.get().load(profileBusiness.getLogo()).into(imageProduct);
        }

        int position = 0;
        for (BusinessType i: documentTypes) {
            if (i.getId() == profileBusiness.getTypeDocument())
                break;
            position++;
        }
        System.out.println("POSITION SELECTED "+position);
        // A stored id that matches none of the types leaves the spinner on its first entry.
        if (position < documentTypes.size()) {
            spinnerType.setSelection(position, true);
        }
    }

    @Override
    public void documentType(List<BusinessType> documentTypes) {
        // Copies the items instead of keeping the caller's list, because the interactor clears and
        // refills that list on every type load.
        this.documentTypes.clear();
        this.documentTypes.addAll(documentTypes);

        List<String> typeDocumental = new ArrayList<>();
        for (BusinessType i: documentTypes) {
            typeDocumental.add(i.getName());
        }
        // Names are added in the same order as the list, so adapter positions line up with
        // documentTypes.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, typeDocumental);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerType.setAdapter(adapter);
    }

    @Override
    public void successFull() {
        Toast.makeText(getContext(), "Modificado correctamente", Toast.LENGTH_SHORT).show();
        // Only the back button's label changes, and the form stays open for further edits.
        btnBack.setText("Atras");
    }

    private void checkPermissionStorage() {
        // From Android 13 (TIRAMISU), gallery access is checked with READ_MEDIA_IMAGES. Older
        // versions check READ_EXTERNAL_STORAGE.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(getContext(), READ_MEDIA_IMAGES)
                    != PackageManager.PERMISSION_GRANTED) {

                // When the permission is missing, this call only asks for it. The gallery opens on
                // a later tap, once the check passes.
                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{
                                READ_MEDIA_IMAGES,
                                WRITE_EXTERNAL_STORAGE,
                                BLUETOOTH,
                                BLUETOOTH_ADMIN,
                                BLUETOOTH_CONNECT},
                        5000
                );
            }else {
                openGallery();
            }
        }else {
            if (ContextCompat.checkSelfPermission(getContext(), READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {

                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{READ_EXTERNAL_STORAGE},
                        1001
                );
            }else {
                openGallery();
            }
        }
    }

    private void openGallery() {
        // Picks from the external images collection. The result comes back through the launcher
        // registered in onCreateView.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        launcher.launch(intent);
    }
}
