/*
 * Screen that opens a cash box with a starting amount typed on an on-screen digit keypad. The
 * amount lives in the long field total, which addDigit, backSpace and clean change and then show
 * in etValue. btnAbrir and btnSave both refuse zero and otherwise call openBox. openBox posts the
 * user, business and amount to the server, and on success it stores the returned caja_id under
 * SharedHelper.BOX and moves to "ingreso". On each start checkBoxCash reads that same key, and
 * when a box is already open it blocks the screen with a dialog leading to "home" or "closebox".
 */
package app.masterpos.parking.ui.caja;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import app.masterpos.parking.R;
import app.masterpos.parking.helper.SharedHelper;
import app.masterpos.parking.helper.UtilGlobal;
import app.masterpos.parking.helper.api.ApiService;
import app.masterpos.parking.helper.api.CustomRequest;
import app.masterpos.parking.helper.ui.CustomLoader;
import app.masterpos.parking.helper.ui.CustomToast;
import app.masterpos.parking.model.UserModel;
import app.masterpos.parking.viewmodel.HomeViewModel;

import com.android.volley.Request;
import com.google.android.material.button.MaterialButton;

import java.util.HashMap;

import org.json.JSONObject;

public class OpenBoxFragment extends Fragment {

    /**
     * Activity-scoped and shared with the other box screens; setFragment on it drives navigation.
     */
    private HomeViewModel viewModel;
    private AlertDialog alertDialog;
    private CustomLoader customLoader;

    private TextView textView, etValue;

    private MaterialButton btnAbrir, btn0, btn1, btn2, btn3, btn4,
        btn5, btn6, btn7, btn8, btn9, btnClean;

    private ImageButton btnBack, btnSave;

    /**
     * Opening amount in whole units, built digit by digit. It is never negative, because it is
     * only set from digit strings or reset to 0.
     */
    private long total = 0L;

    public OpenBoxFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_open_box, container, false);

        // requireActivity throws if the fragment is not attached, unlike getActivity.
        viewModel = new ViewModelProvider(requireActivity()).get(HomeViewModel.class);
        customLoader = new CustomLoader(getContext());

        initView(view);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Checked again on every start, so a box opened or closed elsewhere is reflected when the
        // user returns.
        checkBoxCash();
    }

    private void checkBoxCash(){
        String caja_id = SharedHelper.getKey(getContext(), SharedHelper.BOX);

        // A non-empty id means a box is already open. The dialog cannot be cancelled, so the user
        // must choose between going "home" and closing the box on "closebox".
        if (!caja_id.isEmpty()){
            // A dialog still showing from an earlier start is kept rather than stacked.
            if (alertDialog != null && alertDialog.isShowing()){
                return;
            }
            String message = "Ya tiene una caja abierta, si desea abrir otra cierra la actual por favor";

            alertDialog = new AlertDialog.Builder(getContext())
                .setTitle("Caja Abierta")
                .setCancelable(false)
                .setMessage(message)
                .setNegativeButton("Cancelar", (dialogInterface, i) -> {
                    dialogInterface.cancel();
                    viewModel.setFragment("home");
                }).setPositiveButton("Cerrar caja", (dialogInterface, i) -> {
                    dialogInterface.cancel();
                    viewModel.setFragment("closebox");
                }).create();

            alertDialog.show();
        }else{
            // No box is open now, so a blocking dialog left from an earlier start is dismissed and
            // the keypad becomes usable.
            if (alertDialog != null && alertDialog.isShowing()){
                alertDialog.cancel();
            }
        }
    }

    private void initView(View view){
        textView = view.findViewById(R.id.textView);
        etValue = view.findViewById(R.id.etValue);
        btnAbrir = view.findViewById(R.id.btnAbrir);

        btnAbrir.setOnClickListener(v -> {
            // A zero amount is refused with a toast, and any positive amount goes to openBox.
            if (total == 0) {
                Toast.makeText(getContext(), "Debe ingresar un valor", Toast.LENGTH_SHORT).show();
            }else{
                openBox();
            }
        });

        btn1 = view.findViewById(R.id.btn1);
        btn2 = view.findViewById(R.id.btn2);
        btn3 = view.findViewById(R.id.btn3);

        btnBack = view.findViewById(R.id.btnBack);

        btn4 = view.findViewById(R.id.btn4);
        btn5 = view.findViewById(R.id.btn5);
        btn6 = view.findViewById(R.id.btn6);

        btnClean = view.findViewById(R.id.btnClean);

        btn7 = view.findViewById(R.id.btn7);
        btn8 = view.findViewById(R.id.btn8);
        btn9 = view.findViewById(R.id.btn9);
        btn0 = view.findViewById(R.id.btn0);

        btnSave = view.findViewById(R.id.btnSave);

        // Each keypad button appends its own digit to total.
        btn0.setOnClickListener(v -> addDigit(0));
        btn1.setOnClickListener(v -> addDigit(1));
        btn2.setOnClickListener(v -> addDigit(2));
        btn3.setOnClickListener(v -> addDigit(3));
        btn4.setOnClickListener(v -> addDigit(4));
        btn5.setOnClickListener(v -> addDigit(5));
        btn6.setOnClickListener(v -> addDigit(6));
        btn7.setOnClickListener(v -> addDigit(7));
        btn8.setOnClickListener(v -> addDigit(8));
        btn9.setOnClickListener(v -> addDigit(9));
        btnBack.setOnClickListener(v -> backSpace());
        btnClean.setOnClickListener(v -> clean());
        // btnSave applies the same zero check as btnAbrir and calls the same openBox.
        btnSave.setOnClickListener(v -> {
            if (total == 0) {
                Toast.makeText(getContext(), "Debe ingresar un valor", Toast.LENGTH_SHORT).show();
            }else{
                openBox();
            }
        });
    }

    /**
     * Appends a digit to the decimal value. For example, 120 with 5 becomes 1205. With 0 as the
     * value, pressing 0 gives "00", which parses back to 0, so leading zeros never build up.
     * A digit that would pass what a long can hold is refused.
     */
    private void addDigit(int digit){
        String value = String.valueOf(total);
        value = value.concat(String.valueOf(digit));
        try {
            total = Long.parseLong(value);
        } catch (NumberFormatException e) {
            return;
        }

        // Shown with a "$ " prefix and formatted by UtilGlobal.formatNumber. The display is
        // updated only when the parse succeeded.
        etValue.setText("$ "+ UtilGlobal.formatNumber(total));
    }

    private void backSpace(){
        String value = String.valueOf(total);

        // Drops the last digit, e.g. 1205 becomes 120. A single digit such as 5 becomes "0" rather
        // than an empty string, which Long.parseLong would reject.
        if (value.length() > 1){
            value = value.substring(0, value.length() - 1);
        }else{
            value = "0";
        }

        // The string is either a prefix of a valid long's digits or "0", so this parse does not
        // fail.
        total = Long.parseLong(value);

        etValue.setText("$ "+UtilGlobal.formatNumber(total));
    }

    private void clean(){
        total = 0L;
        // Writes the zero display directly instead of going through formatNumber.
        etValue.setText("$ 0");
    }

    private void openBox(){
        // The user is read again from the JSON stored under KEY_USER on each open, rather than
        // kept in a field.
        UserModel userModel = new UserModel(CustomRequest.parseObject(SharedHelper.getKey(getContext(), SharedHelper.KEY_USER)));

        HashMap<String, String> object = new HashMap<>();
        object.put("user_id", userModel.getId());
        object.put("empresa_id", userModel.getIdBusiness());
        // The amount is sent as its decimal string, e.g. a total of 50000 gives "50000".
        object.put("valor_apertura", String.valueOf(total));

        customLoader.show("Abriendo Caja");

        CustomRequest customRequest = new CustomRequest(
            Request.Method.POST,
            ApiService.getInstance(getContext()).openBox(1),
            new JSONObject(object),
            new CustomRequest.Listener() {
                @Override
                public void success(String message, JSONObject object) {
                    // The box id returned by the server becomes the value that both screens'
                    // checkBoxCash read. From then on this screen shows the "Caja Abierta" dialog,
                    // and CloseBoxFragment can close the box.
                    SharedHelper.putKey(getContext(), SharedHelper.BOX, CustomRequest.getValue(object, "caja_id"));
                    viewModel.setFragment("ingreso");
                }
                @Override
                public void error(JSONObject object) {
                    // A rejected open shows the response's "message" field, and no box id is
                    // stored.
                    CustomToast.error(getContext(), CustomRequest.getValue(object, "message"));
                }
                @Override
                public void serverError() {
                    CustomToast.error(getContext(), "Tuvimos un problema inesperado. Por favor, inténtalo de nuevo más tarde.");
                }
                @Override
                public void finallyRequest() {
                    // Dismisses the "Abriendo Caja" loader that was shown before the request was
                    // queued.
                    customLoader.dismiss();
                }
            });

        CustomRequest.queue(getContext()).add(customRequest.httpRequest());
    }


}
