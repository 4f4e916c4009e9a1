/*
 * Records a vehicle's entry into the parking lot. It loads the vehicle types from the API and
 * shows them as a two-column grid of buttons. The operator picks a type and types a plate and key,
 * and the entry is then posted. When the post succeeds, a receipt is sent to PrinterService and a
 * success panel shows the ticket number as a QR image. The chosen type id waits in vehicleSelected
 * between the button click and the post. The user profile read in onCreateView supplies the user
 * id and the receipt's header, footer, business name and phone. initView must bind the views
 * before getTipoVehiculos and initState touch them.
 */
package app.masterpos.parking.ui.vehiculos;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import app.masterpos.parking.R;
import app.masterpos.parking.helper.SharedHelper;
import app.masterpos.parking.helper.api.ApiService;
import app.masterpos.parking.helper.api.CustomRequest;
import app.masterpos.parking.helper.printer.PrinterService;
import app.masterpos.parking.helper.ui.CustomLoader;
import app.masterpos.parking.helper.ui.CustomToast;
import app.masterpos.parking.model.TipoVehiculo;
import app.masterpos.parking.model.UserModel;
import app.masterpos.parking.viewmodel.HomeViewModel;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class IngresoFragment extends Fragment {

    private TextView tvTitle;
    private TableLayout tableLayout;

    private List<TipoVehiculo> tipoVehiculoList;
    /**
     * Id of the type picked in the grid. It is 0 until a type button is clicked, and whatever it
     * holds is sent as the tipo_vehiculo field.
     */
    private int vehicleSelected = 0;
    private TextInputEditText etName, etClave, etPlaca;
    private MaterialButton btnPrint,btnBack,btnSave;
    private LinearLayout viewMain,viewSuccess;

    private LinearLayout layoutPrimary,layoutSecondary,layoutSelected;
    private ImageView imageTipo;
    private TextView textTipo;
    private TextView textTitle,textPlaca,textFecha,textNro,textFooter;
    private ImageView imageViewQr;

    private HomeViewModel homeViewModel;
    private CustomLoader customLoader;
    private MaterialButton btnNuevoIngreso;
    UserModel userModel;

    public IngresoFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_ingreso, container, false);

        initView(view);

        // Scoped to the activity, so other fragments of the same activity get this same
        // HomeViewModel instance.
        homeViewModel = new ViewModelProvider(getActivity()).get(HomeViewModel.class);

        tipoVehiculoList =new ArrayList<>();
        customLoader=new CustomLoader(getContext());
        // Built from the JSON stored under KEY_USER. It must be set before generateIngreso or
        // printRecibo run, since both read it.
        userModel=new UserModel(CustomRequest.parseObject(SharedHelper.getKey(getContext(),SharedHelper.KEY_USER)));
        // The type request is asynchronous, so initState shows the grid before loadTableVehiculos
        // has filled it.
        getTipoVehiculos();
        initState();
        return view;
    }

    /**
     * Returns to the type-picking step by hiding the selected-type panel and both form layouts and
     * showing the grid. Back, New entry and a finished print all call it.
     */
    private void initState(){
        layoutPrimary.setVisibility(View.GONE);
        layoutSecondary.setVisibility(View.GONE);
        layoutSelected.setVisibility(View.GONE);
        tableLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Fetches the vehicle types, replaces tipoVehiculoList with them and then builds the grid
     * buttons. A rejected request toasts the server's message field, and finallyRequest dismisses
     * the loader.
     */
    private void getTipoVehiculos(){
        customLoader.show("Cargando tipo vehiculos");
        CustomRequest customRequest = new CustomRequest(ApiService.getInstance(getContext())
                .tipoVehiculo(1), new CustomRequest.Listener() {
            @Override
            public void success(String message, JSONObject data) {
                JSONArray tipo_vehiculos = CustomRequest.getArray(data, "data");
                // Cleared first so the list holds only this response's types, each read from its
                // id and nombre fields.
                tipoVehiculoList.clear();
                for(int i=0;i<tipo_vehiculos.length();i++){
                    TipoVehiculo tipoVehiculo=new TipoVehiculo();
                    JSONObject ob=CustomRequest.getObject(tipo_vehiculos,i);
                    tipoVehiculo.setId(CustomRequest.getInt(ob,"id"));
                    tipoVehiculo.setNombre(CustomRequest.getValue(ob,"nombre"));
                    tipoVehiculoList.add(tipoVehiculo);
                }
                loadTableVehiculos();
            }


            @Override
            public void error(JSONObject errors) {
                CustomToast.error(getContext(),CustomRequest.getValue(errors,"message"));
            }

            @Override
            public void serverError() {
                CustomToast.error(getContext(),"Tuvimos un problema inesperado. Por favor, inténtalo de nuevo más tarde.");

            }

            @Override
            public void finallyRequest() {
                customLoader.dismiss();
            }
        });

        RequestQueue queue = CustomRequest.queue(getContext());
        queue.add(customRequest.httpRequestArray());
    }


    /**
     * Fills the success panel with the business header and footer, the plate currently in etPlaca,
     * and the server's date and number. The number is also drawn as the QR image, then the main
     * view is swapped for the success view.
     */
    private void ingressSuccess(String fecha,String nro) {
        textTitle.setText(userModel.getHeader());
        textFooter.setText(userModel.getFooter());
        textPlaca.setText(etPlaca.getText().toString());
        textFecha.setText(fecha);
        textNro.setText(nro);
        encodeAsBitmap(nro);
        viewMain.setVisibility(View.GONE);
        viewSuccess.setVisibility(View.VISIBLE);
    }


    /**
     * Renders str as a 1600x1600 QR matrix and copies it module by module into a pixel array
     * indexed y*w+x. For example, with w=1600 the point (3,2) lands at 3203. ZXing throws
     * IllegalArgumentException for input it cannot encode, such as empty contents, and then the
     * image is left unchanged.
     */
    private void encodeAsBitmap(String str) {
        BitMatrix result;
        try {
            result = new MultiFormatWriter().encode(str, BarcodeFormat.QR_CODE, 1600, 1600,
                    null);
            int w = result.getWidth();
            int h = result.getHeight();
            int[] pixels = new int[w * h];
            for (int y = 0; y < h; y++) {
                int offset = y * w;
                for (int x = 0; x < w; x++) {
                    pixels[offset + x] = result.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            // A stride of w with full width and height copies the whole array into the bitmap in
            // one call.
            bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
            imageViewQr.setImageBitmap(bitmap);
        } catch (IllegalArgumentException iae) {
            return;
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }
    private void initView(View view){
        tvTitle=view.findViewById(R.id.tvTitle);
        tableLayout=view.findViewById(R.id.tableLayout);

        etName=view.findViewById(R.id.etName);
        etClave=view.findViewById(R.id.etClave);
        etPlaca=view.findViewById(R.id.etPlaca);
        btnPrint=view.findViewById(R.id.btnPrint);
        btnBack=view.findViewById(R.id.btnBack);
        btnSave=view.findViewById(R.id.btnSave);

        layoutPrimary=view.findViewById(R.id.layoutPrimary);
        layoutSecondary=view.findViewById(R.id.layoutSecondary);
        layoutSelected=view.findViewById(R.id.layoutSelected);
        imageTipo=view.findViewById(R.id.imageTipo);
        textTipo=view.findViewById(R.id.textTipo);

        btnBack.setOnClickListener(v->{
            initState();
        });

        // The plate is the only field checked; an empty key is still sent.
        btnSave.setOnClickListener(v->{
           if(etPlaca.getText().toString().isEmpty()){
               CustomToast.info(getContext(),"Debe ingresar la placa");
           }else{
               generateIngreso();

           }
        });

        viewMain=view.findViewById(R.id.viewMain);
        viewSuccess=view.findViewById(R.id.viewSuccess);
        textTitle=view.findViewById(R.id.textTitle);
        imageViewQr=view.findViewById(R.id.imageViewQr);
        textPlaca=view.findViewById(R.id.textPlaca);
        textFecha=view.findViewById(R.id.textFecha);
        textNro=view.findViewById(R.id.textNro);
        textFooter=view.findViewById(R.id.textFooter);
        btnNuevoIngreso=view.findViewById(R.id.btnNuevoIngreso);
        // Starts a new entry: clears plate and key, goes back to the type grid, brings the main
        // view back in place of the success view, and reports "ingreso" to the shared view model.
        btnNuevoIngreso.setOnClickListener(v->{
            etPlaca.setText("");
            etClave.setText("");
            initState();
            viewMain.setVisibility(View.VISIBLE);
            viewSuccess.setVisibility(View.GONE);
            homeViewModel.setFragment("ingreso");
        });


        // Reprints using the date and number shown in the success panel, so it repeats the last
        // ticket.
        btnPrint.setOnClickListener(v->{
            printRecibo(textFecha.getText().toString(),textNro.getText().toString());
        });
    }

    /**
     * Posts plate, key, selected type id and user id as a JSON body. On success, the date and
     * number from the response drive both the receipt and the success panel.
     */
    private void generateIngreso() {

        HashMap<String, String> map = new HashMap<>();
        map.put("placa",etPlaca.getText().toString());
        map.put("clave",etClave.getText().toString());
        map.put("tipo_vehiculo",String.valueOf(vehicleSelected));
        map.put("user_id",userModel.getId());
        customLoader.show("Generando ingreso");

        CustomRequest customRequest = new CustomRequest(Request.Method.POST,ApiService.getInstance(getContext()).ingreso(1),new JSONObject(map), new CustomRequest.Listener() {
            @Override
            public void success(String message, JSONObject data) {
                // printRecibo only starts printer selection; the receipt is written later in its
                // listener, so ingressSuccess runs right away without waiting for the printer.
                printRecibo(CustomRequest.getValue(data,"fecha"),CustomRequest.getValue(data,"numero"));
                ingressSuccess(CustomRequest.getValue(data,"fecha"),CustomRequest.getValue(data,"numero"));
            }

            @Override
            public void error(JSONObject errors) {
                // This endpoint's failure text is read from the error key, not message as in the
                // type request.
                CustomToast.error(getContext(),CustomRequest.getValue(errors,"error"));
            }

            @Override
            public void serverError() {
                CustomToast.error(getContext(),"Tuvimos un problema inesperado. Por favor, inténtalo de nuevo más tarde.");
            }

            @Override
            public void finallyRequest() {
                customLoader.dismiss();
            }
        });

        RequestQueue queue = CustomRequest.queue(getContext());
        queue.add(customRequest.httpRequest());
    }

    /**
     * Registers a listener on the PrinterService singleton and then asks it to select a printer.
     * Once a printer is ready, the receipt is written top to bottom, the connection is closed and
     * the screen returns to the type grid. The plate comes from etPlaca at that moment, not from
     * the server.
     */
    private void printRecibo(String fecha,String orden){
        PrinterService.getInstance(getContext()).setListener(new PrinterService.Listener() {
            @Override
            public void hasError(String message) {
                CustomToast.error(getContext(),message);
            }

            @Override
            public void success(PrinterService printerService) {
                printerService.writePrinter("\n\n\n","left");
                printerService.writePrinter(userModel.getBusinessName(),"center");
                printerService.writePrinter(userModel.getHeader(),"center");
                printerService.writePrinter("\n","center");
                // The ticket number is printed again as a centred QR between blank lines, matching
                // the on-screen code.
                printerService.writePrinterQR(orden,"center");
                printerService.writePrinter("\n","center");
                printerService.writePrinter("Ingreso No: "+orden,"left");
                printerService.writePrinter("Placa: "+etPlaca.getText().toString(),"left");
                printerService.writePrinter("Fecha: "+fecha,"left");
                printerService.writePrinter("Telefono: "+userModel.getPhone(),"left");
                printerService.writePrinter(" ","left");
                printerService.writePrinter(userModel.getFooter(),"center");
                printerService.writePrinter("\n\n","left");
                printerService.closeConnection();
                initState();
            }
        }).selectPrinter();
    }

    /**
     * Lays the type buttons out two per row, starting a new TableRow at each even index. With
     * three types, row one holds types 0 and 1, and row two holds type 2 plus an empty padded
     * TextView, so the odd last row still has two cells.
     */
    private void loadTableVehiculos(){
        TableRow tableRow=null;

        for (int i = 0; i < tipoVehiculoList.size(); i++) {

            if (i % 2 == 0) {
                tableRow = new TableRow(getContext());
                tableLayout.addView(tableRow);
            }

            TableRow.LayoutParams params = new TableRow.LayoutParams(
                    TableRow.LayoutParams.WRAP_CONTENT,
                    TableRow.LayoutParams.WRAP_CONTENT
            );
            params.setMarginStart(8);
            // Weight 1 lets the buttons in a row share its width.
            params.weight=1;

            TipoVehiculo tipoVehiculo=tipoVehiculoList.get(i);

            MaterialButton button = (MaterialButton) LayoutInflater.from(getContext()).inflate(R.layout.btn_layout_options,null,false);

            button.setLayoutParams(params);
            button.setText(tipoVehiculoList.get(i).getNombre());
            button.setTextColor(Color.WHITE);
            button.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            button.setOnClickListener(v->{
                // The image is chosen by the lowercased name; "camión" must match with its accent.
                // Names that match no case get the same car image as "automovil".
                switch (tipoVehiculo.getNombre().toLowerCase()){
                    case "automovil":
                        Picasso.get().load(R.drawable.car_image).into(imageTipo);
                        break;

                    case "moto":
                        Picasso.get().load(R.drawable.moto3).into(imageTipo);
                        break;

                    case "bicicleta":
                        Picasso.get().load(R.drawable.bicycle).into(imageTipo);
                        break;

                    case "camión":
                        Picasso.get().load(R.drawable.camion2).into(imageTipo);
                        break;

                    default:
                        Picasso.get().load(R.drawable.car_image).into(imageTipo);
                        break;
                }

                layoutSelected.setVisibility(View.VISIBLE);
                layoutPrimary.setVisibility(View.VISIBLE);
                layoutSecondary.setVisibility(View.VISIBLE);
                // The type's id is stored for generateIngreso, and the grid is hidden now that the
                // form is shown.
                vehicleSelected=tipoVehiculo.getId();
                textTipo.setText(tipoVehiculo.getNombre());
                tableLayout.setVisibility(View.GONE);

            });

            tableRow.addView(button);

            if (i == tipoVehiculoList.size() - 1 && tipoVehiculoList.size() % 2 != 0) {
                TextView emptyTextView = new TextView(getContext());
                emptyTextView.setText("");
                emptyTextView.setPadding(16, 16, 16, 16);
                tableRow.addView(emptyTextView);
            }

        }


    }
}
