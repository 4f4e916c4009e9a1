/*
 * Screen that closes the cash box whose id is stored under SharedHelper.BOX. On each start it
 * checks that id, and when it is empty it blocks the screen with a dialog that leads to "openbox".
 * Pressing btnCerrar posts the user, business and box ids to the server. On success it builds a
 * receipt from the response, clears the stored id, and prints the receipt through PrinterService,
 * then moves to "openbox" whether printing succeeds or reports an error. Navigation goes through
 * the activity-scoped HomeViewModel that the box screens share.
 */
package app.masterpos.parking.ui.caja;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import app.masterpos.parking.R;
import app.masterpos.parking.helper.SharedHelper;
import app.masterpos.parking.helper.UtilGlobal;
import app.masterpos.parking.helper.api.ApiService;
import app.masterpos.parking.helper.api.CustomRequest;
import app.masterpos.parking.helper.printer.PrinterService;
import app.masterpos.parking.helper.ui.CustomLoader;
import app.masterpos.parking.helper.ui.CustomToast;
import app.masterpos.parking.model.UserModel;
import app.masterpos.parking.viewmodel.HomeViewModel;

import com.android.volley.Request;
import com.google.android.material.button.MaterialButton;

import java.util.HashMap;

import org.json.JSONObject;

public class CloseBoxFragment extends Fragment {

    private HomeViewModel homeViewModel;
    private TextView textView;
    private MaterialButton btnCerrar, btnCancelar;
    /**
     * Kept so that a later start, once a box id exists, can cancel the dialog shown earlier.
     */
    private AlertDialog alertDialog;
    private CustomLoader customLoader;
    /**
     * Set in onCreateView from the stored user JSON and read later by closeBox and
     * getContentPrint.
     */
    private UserModel userModel;

    public CloseBoxFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_close_box, container, false);

        // The logged-in user is parsed from the JSON string kept under KEY_USER. Its id, business
        // id, business name, document and name feed both the request and the printed receipt.
        userModel = new UserModel(CustomRequest.parseObject(SharedHelper.getKey(getContext(), SharedHelper.KEY_USER)));
        // Scoped to the activity, so the same HomeViewModel instance is seen by the host and the
        // sibling box fragments; calling setFragment on it is how this screen navigates.
        this.homeViewModel = new ViewModelProvider(getActivity()).get(HomeViewModel.class);
        this.customLoader = new CustomLoader(getContext());

        initView(view);

        return view;
    }

    private void initView(View view){
        textView = view.findViewById(R.id.textView);
        btnCerrar = view.findViewById(R.id.btnCerrar);
        btnCancelar = view.findViewById(R.id.btnCancelar);

        btnCerrar.setOnClickListener(v -> {
            closeBox();
        });

        btnCancelar.setOnClickListener(v -> {
            // Cancelling leaves the box open and returns to the "home" screen.
            homeViewModel.setFragment("home");
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so returning to this screen checks again whether a box is still
        // open.
        checkBoxCash();
    }

    private void checkBoxCash(){
        String caja_id = SharedHelper.getKey(getContext(), SharedHelper.BOX);

        // An empty id means no box is open. The dialog cannot be cancelled, so its only exit is
        // the button that switches to "openbox".
        if (caja_id.isEmpty()){
            alertDialog = new AlertDialog.Builder(getContext())
                .setTitle("Cerrar caja")
                .setCancelable(false)
                .setMessage("No tiene una caja abierta que pueda cerrar")
                .setPositiveButton("Abrir caja", (dialogInterface, i) -> {
                    dialogInterface.cancel();
                    homeViewModel.setFragment("openbox");
                }).create();

            alertDialog.show();
        }else{
            // A box id now exists, so a dialog left from an earlier start without one is
            // dismissed.
            if (alertDialog != null && alertDialog.isShowing()){
                alertDialog.cancel();
            }
        }
    }

    private void closeBox(){
        // The stored id is read at click time rather than cached, so it reflects a box opened
        // after the screen was built.
        String caja_id = SharedHelper.getKey(getContext(), SharedHelper.BOX);

        HashMap<String, String> object = new HashMap<>();
        object.put("user_id", userModel.getId());
        object.put("empresa_id", userModel.getIdBusiness());
        object.put("caja_id", caja_id);

        // The loader text includes the id, e.g. "Cerrando caja 7" for a stored id of "7".
        customLoader.show("Cerrando caja "+caja_id);

        CustomRequest customRequest = new CustomRequest(
            Request.Method.POST,
            ApiService.getInstance(getContext()).closeBox(1),
            new JSONObject(object),
            new CustomRequest.Listener() {
                @Override
                public void success(String message, JSONObject object) {
                    // The receipt text is built first, because the printer listener below only
                    // captures this finished string.
                    String print = getContentPrint(object);

                    CustomToast.success(getContext(), "Caja cerrada");
                    // Clearing the stored id marks the box as closed on the device. The next
                    // checkBoxCash on either screen treats the empty value as no open box.
                    SharedHelper.putKey(getContext(), SharedHelper.BOX, "");

                    // Printing starts only after selectPrinter reports back. On success the
                    // receipt is written left-aligned and the connection is closed; on error the
                    // message is shown. Both paths then go to "openbox".
                    PrinterService.getInstance(getContext()).setListener(new PrinterService.Listener() {
                        @Override
                        public void hasError(String message) {
                            CustomToast.error(getContext(), message);
                            homeViewModel.setFragment("openbox");
                        }
                        @Override
                        public void success(PrinterService printerService) {
                            printerService.writePrinter(print, "left");
                            printerService.closeConnection();
                            homeViewModel.setFragment("openbox");
                        }
                    }).selectPrinter();
                }
                @Override
                public void error(JSONObject object) {
                    // A rejected close shows the response's "error" field and leaves the stored
                    // box id unchanged, so the box still counts as open.
                    CustomToast.error(getContext(), CustomRequest.getValue(object, "error"));
                }
                @Override
                public void serverError() {
                    CustomToast.error(getContext(), "Tuvimos un problema inesperado. Por favor, inténtalo de nuevo más tarde.");
                }
                @Override
                public void finallyRequest() {
                    // Dismisses the loader that was shown before the request was queued.
                    customLoader.dismiss();
                }
            });

        // The request runs asynchronously on the queue, and the listener above handles the
        // outcome.
        CustomRequest.queue(getContext()).add(customRequest.httpRequest());
    }

    /**
     * Builds the plain-text closing receipt: business name and Nit first, then base, opening and
     * closing date and time, the per-method totals, net close and box balance, and finally the
     * user's name. Each amount is read as text from the response, parsed with Double.valueOf and
     * passed through UtilGlobal.formatNumber. Dates and times are printed as received.
     */
    private String getContentPrint(JSONObject object){
        String BILL =  "\n\n"+ userModel.getBusinessName() +
            "\nNit: "+ userModel.getDocument() + " \n" +
            "CIERRE DE CAJA \n" +
            "--------------------------------\n" +
            "Base: $"+ UtilGlobal.formatNumber(Double.valueOf(CustomRequest.getValue(object, "base_caja"))) + "     \n" +
            "Apertura: " + CustomRequest.getValue(object, "fecha_apertura") +" "+ CustomRequest.getValue(object, "hora_apertura") + "\n" +
            "Cierre: " + CustomRequest.getValue(object, "fecha_cierre") +" "+ CustomRequest.getValue(object, "hora_cierre") + "\n" +
            "Efectivo: $"+ UtilGlobal.formatNumber(Double.valueOf(CustomRequest.getValue(object, "efectivo"))) + "\n" +
            "Datafono: $"+ UtilGlobal.formatNumber(Double.valueOf(CustomRequest.getValue(object, "datafono"))) + "\n" +
            "Transferencia: $"+ UtilGlobal.formatNumber(Double.valueOf(CustomRequest.getValue(object, "transferencia"))) + "\n" +
            "Nequi: $"+ UtilGlobal.formatNumber(Double.valueOf(CustomRequest.getValue(object, "nequi"))) + "\n" +
            "Daviplata: $"+ UtilGlobal.formatNumber(Double.valueOf(CustomRequest.getValue(object, "daviplata"))) + "\n" +
            "Neto Cierre: $"+UtilGlobal.formatNumber(Double.valueOf(CustomRequest.getValue(object, "neto_cierre"))) + "\n" +
            "Saldo en Caja: $"+ UtilGlobal.formatNumber(Double.valueOf(CustomRequest.getValue(object, "total_caja"))) +" \n";

        BILL = BILL+"-------------------------------\n";
        BILL = BILL+"Usuario: "+userModel.getName()+"\n\n";

        return BILL;
    }
}
