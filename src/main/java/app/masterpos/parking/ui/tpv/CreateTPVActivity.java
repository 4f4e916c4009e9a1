/*
 * Lets the user create a TPV or edit an existing one; edit mode applies when the starting intent
 * carries a positive "ID_TPV". The steps run in a fixed order: the user comes from the shared
 * preferences, then the branch list (sucursal) is loaded into the spinner, and only after that
 * list arrives is the existing TPV fetched and shown in the form. On save, the form is turned into
 * a JSON body and posted to the server. A 403 reply opens a dialog that offers the plan screen,
 * and other replies show a toast and close the screen.
 */
package app.masterpos.parking.ui.tpv;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.masterpos.parking.R;
import app.masterpos.parking.helper.SharedHelper;
import app.masterpos.parking.helper.api.ApiService;
import app.masterpos.parking.helper.api.CustomRequest;
import app.masterpos.parking.helper.ui.CustomLoader;
import app.masterpos.parking.model.Sucursal;
import app.masterpos.parking.model.TPV;
import app.masterpos.parking.model.UserModel;
import app.masterpos.parking.ui.HomeActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateTPVActivity extends AppCompatActivity {

    private MaterialButton btnBack, btnSave;
    private AppBarLayout appbar;
    private Toolbar toolbar;
    private TextView tvTitleToolbar;

    /**
     * Is 0 when the extra is missing, and 0 means create mode: saveTPV then calls "create" and
     * sends empresa_id instead of id.
     */
    int tpvId;
    private TextView tvTitle;

    private RadioButton rbActive, rbInactive;
    private Spinner spinnerType;
    private TextInputEditText etName, etAddress, etObservation, etTable, etCode;
    private UserModel userModel;
    /**
     * Holds the branches in the same order as the spinner rows, so a spinner position can be used
     * directly as an index into this list.
     */
    private List<Sucursal> sucursalList;
    private CustomLoader customLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_tpv);

        tpvId = getIntent().getIntExtra("ID_TPV", 0);

        userModel = new UserModel(CustomRequest.parseObject(SharedHelper.getKey(this, SharedHelper.KEY_USER)));
        sucursalList = new ArrayList<>();

        customLoader = new CustomLoader(this);

        // Must run before getSucursal, because that request's callback writes to spinnerType and
        // may call tpvInfo, which uses the form fields.
        initView();

        getSucursal();

        if (tpvId > 0){
            tvTitle.setText("Editar TPV");
        }

    }

    private void getSucursal() {
        showLoader();
        // Fetches the branches of the user's business by appending the business id to the points
        // endpoint.
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.GET, ApiService.getInstance(this).points(1).concat(String.valueOf(userModel.getIdBusiness())), null, response -> {
            sucursalList.clear();
            List<String> data = new ArrayList<>();
            for (int i = 0; i < response.length(); i++){
                try {
                    // Both "nombre" reads come before either add, so an item that fails to parse
                    // adds nothing to either list and the two lists stay aligned index by index.
                    JSONObject item = response.getJSONObject(i);
                    Sucursal sucursal = new Sucursal();
                    sucursal.setId(item.getInt("id"));
                    sucursal.setName(item.getString("nombre"));
                    sucursalList.add(sucursal);
                    data.add(item.getString("nombre"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, data);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerType.setAdapter(adapter);
            hideLoader();
            // Only at this point can tpvInfo find the TPV's point in sucursalList.
            if (tpvId > 0){
                getTPV();
            }
        }, error -> {
            error.printStackTrace();
            Toast.makeText(this, "Error de conexion", Toast.LENGTH_SHORT).show();
            // If this request fails, sucursalList stays empty, so the save button is refused and
            // no existing TPV is loaded.
            hideLoader();
        });

        RequestQueue queue = CustomRequest.queue(this);
        queue.add(jsonArrayRequest);
    }

    private void initView() {
        appbar = findViewById(R.id.appbar);
        toolbar = findViewById(R.id.toolbar);
        tvTitle = findViewById(R.id.tvTitle);
        etName = findViewById(R.id.etName);
        etAddress = findViewById(R.id.etAddress);
        btnBack = findViewById(R.id.btnBack);
        btnSave = findViewById(R.id.btnSave);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        setTitle("");

        tvTitleToolbar = findViewById(R.id.tvTitleToolbar);
        tvTitleToolbar.setText("Regresar");

        rbActive = findViewById(R.id.rbActive);
        rbInactive = findViewById(R.id.rbInactive);

        appbar = findViewById(R.id.appbar);
        toolbar = findViewById(R.id.toolbar);
        tvTitleToolbar = findViewById(R.id.tvTitleToolbar);
        tvTitle = findViewById(R.id.tvTitle);
        etName = findViewById(R.id.etName);
        rbActive = findViewById(R.id.rbActive);
        rbInactive = findViewById(R.id.rbInactive);
        btnBack = findViewById(R.id.btnBack);
        btnSave = findViewById(R.id.btnSave);
        btnBack.setOnClickListener(v -> {
            finish();
        });
        // Builds a TPV from the form when the user clicks, so spinnerType and etCode only have to
        // be found by the end of initView.
        btnSave.setOnClickListener(v -> {
            // Without branches there is no valid spinner position to map into sucursalList, so the
            // save stops here.
            if (sucursalList.isEmpty()) {
                hasError("Seleccione la sucursal");
                return;
            }
            TPV tpv = new TPV();
            tpv.setId(tpvId);
            tpv.setCode(etCode.getText().toString());
            tpv.setName(etName.getText().toString());
            tpv.setPointID(sucursalList.get(spinnerType.getSelectedItemPosition()).getId());
            // Status 1 means active; any other state of the radio pair is sent as 2.
            tpv.setStatus(rbActive.isChecked() ? 1 : 2);

            saveTPV(tpv);
        });
        spinnerType = findViewById(R.id.spinnerType);
        etCode = findViewById(R.id.etCode);
    }

    /**
     * Posts the TPV. An id of 0 goes to "create" with the business id, and any other id goes to
     * "update" with that id.
     */
    public void saveTPV(TPV tpv){
        showLoader();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("nombre", tpv.getName());
            jsonObject.put("codigo", tpv.getCode());
            jsonObject.put("punto_id", tpv.getPointID());
            jsonObject.put("estado_id", tpv.getStatus());
            if (tpv.getId() == 0){
                jsonObject.put("empresa_id", userModel.getIdBusiness());
            }else{
                jsonObject.put("id", tpv.getId());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String url = tpv.getId() == 0 ? ApiService.getInstance(this).tpv(1).concat("create") : ApiService.getInstance(this).tpv(1).concat("update");

        Response.Listener<JSONObject> responseListener = response -> {
            try {

                hideLoader();
                // A statusCode field is only treated as a failure when it equals 403; a missing
                // field or any other value counts as success and closes the screen.
                if (!response.isNull("statusCode")){
                    if (response.getInt("statusCode") == 403){
                        limitPlan(response.getString("mensaje"));
                    }else{
                        Toast.makeText(this, tpv.getId() == 0 ? "Creado correctamente" : "Modificado correctamente", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }else{
                    Toast.makeText(this, tpv.getId() == 0 ? "Creado correctamente" : "Modificado correctamente", Toast.LENGTH_SHORT).show();
                    finish();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        };

        Response.ErrorListener errorListener = error -> {
            hideLoader();
            // The body is only read when the server sent one; a 403 body gives the message for the
            // plan dialog.
            if (error.networkResponse != null && error.networkResponse.data != null) {
                System.out.println("RESPONSE");
                try {
                    String responseBody = new String(error.networkResponse.data, "utf-8");
                    System.out.println(responseBody);
                    if (error.networkResponse.statusCode == 403) {
                        JSONObject data = new JSONObject(responseBody);
                        limitPlan(data.getString("mensaje"));
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            error.printStackTrace();
            // This toast runs on every error, so a 403 shows both the plan dialog and this
            // message.
            hasError("Ocurrio un error al guardar la informacion.");
        };

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, jsonObject, responseListener, errorListener);
        int socketTimeout = 60000;
        // Uses a 60000 ms timeout with 0 retries, so the POST is sent once and not repeated after
        // a slow reply.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, 1f);
        jsonObjectRequest.setRetryPolicy(policy);

        RequestQueue queue = CustomRequest.queue(this);
        queue.add(jsonObjectRequest);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    public void showLoader(){
        customLoader.show("Cargando...");
    }

    public void hideLoader(){
        customLoader.dismiss();
    }

    public void hasError(String message){
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows the message and then closes the screen.
     */
    public void successFull(String message){
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        finish();
    }

    /**
     * Fills the form from a loaded TPV; every status other than 1 checks the inactive button.
     */
    public void tpvInfo(TPV tpv){
        etName.setText(tpv.getName());
        etCode.setText(tpv.getCode());
        if (tpv.getStatus() == 1){
            rbActive.setChecked(true);
        } else {
            rbInactive.setChecked(true);
        }

        // Finds the index of the TPV's branch by a linear search; for ids [4, 7, 9] and point 7
        // the loop stops at position 1, and for an unknown point it ends at 3, which equals the
        // list size.
        int position = 0;
        for (Sucursal suc : sucursalList){
            if (suc.getId() == tpv.getPointID()){
                break;
            }
            position++;
        }
        // A point that is not in the list leaves the spinner on its first row.
        if (position < sucursalList.size()) {
            spinnerType.setSelection(position, true);
        }
    }

    /**
     * Loads the TPV by appending tpvId to the tpv endpoint. It is called only from the branch
     * callback, after the spinner list exists.
     */
    public void getTPV(){
        showLoader();
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, ApiService.getInstance(this).tpv(1).concat(String.valueOf(tpvId)), null, response -> {

            TPV tpv = new TPV();
            try {
                tpv.setId(response.getInt("id"));
                tpv.setName(response.getString("nombre"));
                // A null code becomes an empty string and a null point becomes 0; since no branch
                // is expected to have id 0, tpvInfo leaves the spinner unchanged in that case.
                tpv.setCode(response.isNull("codigo") ? "" : response.getString("codigo"));
                tpv.setPointID(response.isNull("punto_id") ? 0 : response.getInt("punto_id"));
                tpv.setStatus(response.getInt("estado_id"));

                tpvInfo(tpv);
            } catch (JSONException e) {
                e.printStackTrace();
                hasError("Error al extraer informacion");
            }

            hideLoader();
        }, error -> {
            error.printStackTrace();
            hideLoader();
            hasError("Error de conexion");
        });

        RequestQueue queue = CustomRequest.queue(this);
        queue.add(jsonObjectRequest);
    }

    /**
     * The positive button opens HomeActivity on its "plan" fragment and closes this screen;
     * "Aceptar" only closes the dialog.
     */
    public void limitPlan(String message){
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setTitle("Actualizar plan")
                .setMessage(message)
                .setPositiveButton("Ver mi plan", (dialog, which) -> {
                    Intent i = new Intent(getApplicationContext(), HomeActivity.class);
                    i.putExtra("FRAGMENT", "plan");
                    startActivity(i);
                    dialog.dismiss();
                    finish();
                })
                .setNegativeButton("Aceptar", null).create();
        alertDialog.show();
    }
}
