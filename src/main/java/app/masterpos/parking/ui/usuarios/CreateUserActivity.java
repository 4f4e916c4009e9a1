/*
 * Shows a form that creates a user for the logged-in user's business, or edits one when a positive
 * "seller" id is passed in the intent. onCreate reads the stored user and the extra, then loads
 * the business's TPVs. That callback fills the spinner and, in edit mode, chains to getSeller,
 * which fills the fields. Saving builds a JSON body from the form and posts it to the create or
 * update endpoint, chosen by seller. tpvList, seller and userModel are the state the callbacks
 * share.
 */
package app.masterpos.parking.ui.usuarios;

import android.content.Context;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.masterpos.parking.R;
import app.masterpos.parking.helper.SharedHelper;
import app.masterpos.parking.helper.api.ApiService;
import app.masterpos.parking.helper.api.CustomRequest;
import app.masterpos.parking.helper.ui.CustomLoader;
import app.masterpos.parking.model.BusinessType;
import app.masterpos.parking.model.UserModel;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateUserActivity extends AppCompatActivity {

    private TextInputEditText etEmail, etPassword;
    private MaterialButton btnBack, btnSave;
    private CustomLoader customLoader;
    private TextInputEditText etName, etSurName;
    private Spinner spinnerType;
    private LinearLayout linearLayout9;
    private RadioButton rbActive, rbInactive;
    /**
     * Logged-in user read from shared preferences; its business id goes into the TPV URL and is
     * sent as empresa_id.
     */
    private UserModel userModel;
    /**
     * The spinner adapter is built on this same list object, so a spinner position is an index
     * into it.
     */
    private List<BusinessType> tpvList;
    /**
     * Id of the user being edited, taken from the "seller" extra; 0 (the default when the extra is
     * absent) means create mode.
     */
    private int seller;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_yser);
        // Must run before getTpvs, which reads the business id from userModel to build its URL.
        userModel = new UserModel(CustomRequest.parseObject(SharedHelper.getKey(this, SharedHelper.KEY_USER)));
        customLoader = new CustomLoader(getContext());
        initView();
        // Assigned before any request starts, so sendData's size check works even if the TPV
        // request never answers.
        tpvList = new ArrayList<>();
        seller = getIntent().getIntExtra("seller", 0);
        // The TPV list must load before the user. getSeller is only started from this request's
        // success callback, because it matches tpv_id against tpvList.
        getTpvs();
    }

    private void initView(){
        spinnerType = findViewById(R.id.spinnerType);
        etName = findViewById(R.id.etName);
        etSurName = findViewById(R.id.etSurName);
        etEmail = findViewById(R.id.etEmail);
        etPassword = findViewById(R.id.etPassword);
        btnBack = findViewById(R.id.btnBack);
        btnSave = findViewById(R.id.btnSave);
        btnBack.setOnClickListener(view -> finish());
        btnSave.setOnClickListener(view -> sendData());

        linearLayout9 = findViewById(R.id.linearLayout9);
        rbActive = findViewById(R.id.rbActive);
        rbInactive = findViewById(R.id.rbInactive);
    }

    private void sendData() {
        JSONObject jsonObject = new JSONObject();
        // An empty tpvList means the TPV request failed or returned nothing. No request is
        // sent then, since tpv_id could not be taken from the spinner.
        if (tpvList.size() > 0){
            try {
                // In edit mode the id tells the server which user to update; create mode sends no
                // id key.
                if (seller > 0){
                    jsonObject.put("id", seller);
                }
                // The spinner position indexes tpvList directly. This works because the adapter
                // is built from the same list in the same order.
                jsonObject.put("tpv_id", tpvList.get(spinnerType.getSelectedItemPosition()).getId());
                jsonObject.put("nombres", etName.getText().toString());
                jsonObject.put("apellidos", etSurName.getText().toString());
                jsonObject.put("email", etEmail.getText().toString());
                jsonObject.put("password", etPassword.getText().toString());
                // Active is sent as 1 and inactive as 2; getSeller reads the value back by
                // checking only for 1.
                jsonObject.put("estado_id", rbActive.isChecked() ? 1 : 2);
                jsonObject.put("empresa_id", userModel.getIdBusiness());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            customLoader.show("Creando usuario");

            // Both endpoints share the base from user(1): seller 7 posts to that base plus
            // "update", while seller 0 posts to it plus "create".
            String URL = (seller > 0) ? ApiService.getInstance(this).user(1).concat("update") : ApiService.getInstance(this).user(1).concat("create");
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, URL, jsonObject,
                    response -> {
                        // The loader is dismissed before finish so it does not stay on screen as
                        // the activity closes.
                        Toast.makeText(getContext(), "Usuario creado correctamente", Toast.LENGTH_SHORT).show();
                        customLoader.dismiss();
                        finish();
                    }, error -> {
                        customLoader.dismiss();
                        // Only errors that carry a server response are reported; an error with no
                        // networkResponse, such as a timeout, just closes the loader.
                        if (error.networkResponse != null && error.networkResponse.data != null) {
                            int statusCode = error.networkResponse.statusCode;
                            String responseBody = new String(error.networkResponse.data, StandardCharsets.UTF_8);
                            try {
                                // A 403 answer is shown as a plan-limit dialog with the server's
                                // "mensaje" text; any other status expects an "error" field.
                                if (statusCode == 403){
                                    limitPlan(new JSONObject(responseBody).getString("mensaje"));
                                }else {
                                    JSONObject data = new JSONObject(responseBody);
                                    Toast.makeText(getContext(), data.getString("error"), Toast.LENGTH_LONG).show();
                                }
                            } catch (JSONException jsonException) {
                                jsonException.printStackTrace();
                                Toast.makeText(getContext(), "Ocurrio un error al guardar la informacion.", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
            // 60-second timeout with zero retries, so the POST is sent once and the 1.0 backoff
            // multiplier has no effect.
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 0, 1.0f));
            CustomRequest.queue(getContext()).add(jsonObjectRequest);
        }else {
            Toast.makeText(getContext(), "Error de conexi\u00f3n, no se pudo extraer el TPVS", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * The activity is its own Context; the callbacks use this helper to get it.
     */
    private Context getContext(){
        return this;
    }

    /**
     * Fills the form from the stored user with this id. It expects tpvList to be loaded already.
     */
    private void getSeller(int id){
        customLoader.show("Cargando...");
        // The id is appended as text to the user(1) base; for example, id 7 appends "7".
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, ApiService.getInstance(getContext()).user(1).concat(id + ""), null,
                response -> {
                    // An empty object counts as a failed load and is shown as an extraction error.
                    if (response.length() > 0){
                        try {
                            // Android's org.json getString returns the text "null" for a JSON
                            // null, so such fields are shown empty.
                            etEmail.setText(response.getString("email").equals("null")  ? "" : response.getString("email"));
                            etName.setText(response.getString("nombres").equals("null")  ? "" : response.getString("nombres"));
                            etSurName.setText(response.getString("apellidos").equals("null")  ? "" : response.getString("apellidos"));

                            if (response.getInt("estado_id") == 1){
                                rbActive.setChecked(true);
                            }else {
                                rbInactive.setChecked(true);
                            }

                            // Linear search for the user's tpv_id: with ids [4, 9, 12] and tpv_id
                            // 9 the loop stops at position 1, and with no match position ends at
                            // tpvList.size().
                            int position = 0;
                            for (BusinessType tpv : tpvList){
                                if (tpv.getId() == response.getInt("tpv_id")){
                                    break;
                                }
                                position++;
                            }

                            // A TPV that is not in the list leaves the spinner on its first entry.
                            if (position < tpvList.size()) {
                                // Passing true animates the change to the selected entry.
                                spinnerType.setSelection(position, true);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(getContext(), "Error al extraer informacion", Toast.LENGTH_SHORT).show();
                        }
                    }else {
                        Toast.makeText(getContext(), "Error al extraer informacion", Toast.LENGTH_SHORT).show();
                    }
                    // Reached on both the success and the JSON-error paths, so the loader always
                    // closes once a response arrives.
                    customLoader.dismiss();
                },
                error -> {
                    customLoader.dismiss();
                    Toast.makeText(getContext(), "Error de conexion", Toast.LENGTH_SHORT).show();
                    error.printStackTrace();
                });
        CustomRequest.queue(getContext()).add(jsonObjectRequest);
    }

    public void getTpvs(){
        customLoader.show("Cargando tpvs...");
        // The URL is the tpvs(1) base with the business id appended.
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.GET, ApiService.getInstance(getContext()).tpvs(1).concat(userModel.getIdBusiness()), null,
                response -> {
                    // Cleared first so that a repeated call does not append duplicates.
                    tpvList.clear();
                    for (int i = 0; i < response.length(); i++){
                        try {
                            BusinessType tpv = new BusinessType(response.getJSONObject(i));
                            tpvList.add(tpv);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(getContext(), "Error al extraer documentos", Toast.LENGTH_SHORT).show();
                        }
                    }

                    // An adapter is set even for an empty list; sendData then refuses to save.
                    BusinessTypeSpinnerAdapter adapter = new BusinessTypeSpinnerAdapter(getContext(), tpvList);
                    spinnerType.setAdapter(adapter);
                    customLoader.dismiss();

                    if (seller > 0){
                        getSeller(seller);
                    }

                },
                error -> {
                    // On failure tpvList stays empty, so saving shows the connection message and,
                    // in edit mode, the user is never loaded.
                    customLoader.dismiss();
                    Toast.makeText(getContext(), "Error de conexion", Toast.LENGTH_SHORT).show();
                    error.printStackTrace();
                });
        CustomRequest.queue(getContext()).add(jsonArrayRequest);
    }


    /**
     * "Ver mi plan" dismisses the dialog and closes the activity; "Aceptar" only closes the dialog
     * and leaves the form open.
     */
    public void limitPlan(String message){
        AlertDialog dialog = new AlertDialog.Builder(getContext())
                .setTitle("Actualizar plan")
                .setMessage(message)
                .setPositiveButton("Ver mi plan", (dialogInterface, i) -> {
                    dialogInterface.dismiss();
                    finish();
                }).setNegativeButton("Aceptar", null).create();
        dialog.show();
    }
}
