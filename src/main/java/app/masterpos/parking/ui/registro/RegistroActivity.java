/*
 * Signs up a new account from a form with name, business name, phone, email and password. The
 * sign-in button runs validData, which marks every bad field at once and calls signUp only when
 * all checks pass. signUp posts the form as JSON through CustomRequest while a CustomLoader is
 * shown. A success dialog closes the screen, server errors and failures show a toast, and the
 * sign-up link simply finishes the activity.
 */
package app.masterpos.parking.ui.registro;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.masterpos.parking.R;
import app.masterpos.parking.helper.api.ApiService;
import app.masterpos.parking.helper.api.CustomRequest;
import app.masterpos.parking.helper.ui.CustomLoader;
import app.masterpos.parking.helper.ui.CustomToast;

import com.android.volley.Request;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.HashMap;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class RegistroActivity extends AppCompatActivity {

    private TextInputEditText etEmail, etPassword, etName, etPhone;
    private MaterialButton btnSignin;
    private CustomLoader customLoader;
    private TextView tvSignUp;
    private TextInputLayout textInputLayout3;
    private TextInputLayout textInputLayout2;
    private ImageView imageView;
    private LinearLayout btnLoader;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registro);
        customLoader = new CustomLoader(this);
        initView();
    }

    private void initView() {
        imageView = findViewById(R.id.imageView);
        textInputLayout = findViewById(R.id.textInputLayout);
        etName = findViewById(R.id.etName);
        etNameBusiness = findViewById(R.id.etNameBusiness);
        etPhone = findViewById(R.id.etPhone);
        textInputLayout3 = findViewById(R.id.textInputLayout3);
        etEmail = findViewById(R.id.etEmail);
        textInputLayout2 = findViewById(R.id.textInputLayout2);
        etPassword = findViewById(R.id.etPassword);
        btnSignin = findViewById(R.id.btnSignin);
        btnLoader = findViewById(R.id.btnLoader);
        progressBar = findViewById(R.id.progressBar);
        tvSignUp = findViewById(R.id.tvSignUp);
        // Finishing returns to whichever screen started this one and sends nothing.
        tvSignUp.setOnClickListener(view -> finish());
        btnSignin.setOnClickListener(view -> validData());

        businessNameLayout = findViewById(R.id.businessNameLayout);
    }


    public void validData () {
        boolean flag = true;
        Pattern pattern = Pattern.compile("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$");
        // Each check clears its own flag and none returns early, so every invalid field shows its
        // error in the same pass.
        if (etEmail.getText().toString().isEmpty()) {
            etEmail.setError("Este campo es requerido.");
            flag = false;
        } else if (!pattern.matcher(etEmail.getText().toString()).matches()) {
            etEmail.setError("El correo es inválido.");
            flag = false;
        }

        if (etPassword.getText().toString().isEmpty()) {
            etPassword.setError("Este campo es requerido.");
            flag = false;
        } else if (etPassword.getText().toString().length()<8) {
            etPassword.setError("La contraseña debe tener almenos 8 caracteres");
            flag = false;
        }

        if (etNameBusiness.getText().toString().isEmpty()) {
            etNameBusiness.setError("Este campo es requerido.");
            flag = false;
        }

        if (etName.getText().toString().isEmpty()) {
            etName.setError("Este campo es requerido.");
            flag = false;
        }
        // Phone is never checked, so it is sent as typed, even when empty.
        if (flag) {
            signUp();
        }
    }

    public void signUp() {
        // The keys are the server's field names, and tiponegocio_id is always the fixed string "1"
        // here.
        HashMap<String, String> object = new HashMap<String, String>();
        object.put("nombres", etName.getText().toString());
        object.put("tiponegocio_id", "1");
        object.put("nombre_negocio", etNameBusiness.getText().toString());
        object.put("telefono", etPhone.getText().toString());
        object.put("email", etEmail.getText().toString());
        object.put("password", etPassword.getText().toString());

        // Shown before the request is queued and dismissed only in finallyRequest below.
        customLoader.show("Completando Registro");
        CustomRequest customRequest = new CustomRequest(Request.Method.POST, ApiService.getInstance(this).register(1), new JSONObject(object), new CustomRequest.Listener() {
            @Override
            public void success(String token, JSONObject data) {
                // The dialog can't be cancelled with back or an outside tap, so the user must
                // press Aceptar, which also finishes the activity.
                new AlertDialog.Builder(RegistroActivity.this)
                        .setTitle("Registro")
                        .setIcon(getDrawable(R.drawable.ic_baseline_store_24))
                        .setMessage("Usuario registrado correctamente.")
                        .setCancelable(false)
                        .setPositiveButton("Aceptar", (dialogInterface, i) -> {
                            dialogInterface.cancel();
                            finish();
                        })
                        .create()
                        .show();
            }

            @Override
            public void error(JSONObject response) {
                // The toast text is whatever CustomRequest.getValue reads under the "error" key of
                // the response.
                String error = CustomRequest.getValue(response, "error");
                CustomToast.error(RegistroActivity.this, error);
            }

            @Override
            public void serverError() {
                CustomToast.error(RegistroActivity.this,"Tuvimos un problema inesperado. " +
                        "Por favor, inténtalo de nuevo más tarde.");
            }

            @Override
            public void finallyRequest() {
                customLoader.dismiss();
            }
        });
        // Nothing is sent until the built request is added to the shared queue.
        CustomRequest.queue(this).add(customRequest.httpRequest());
    }

    private TextInputLayout textInputLayout;
    /**
     * The business name input is required by validData and sent as nombre_negocio.
     */
    private TextInputEditText etNameBusiness;
    private TextInputLayout businessNameLayout;
}
