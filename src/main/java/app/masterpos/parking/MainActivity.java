/*
 * Runs the login screen: on creation it sends an already signed-in user straight to HomeActivity,
 * otherwise it wires up the form. Tapping the sign-in button runs validate and, only if it returns
 * true, signIn. signIn saves or clears the remembered email and POSTs the credentials as JSON. A
 * successful reply is stored under KEY_USER and verifySession is called again, which now finds a
 * stored user and opens HomeActivity. The loader field links the request's start in signIn to its
 * end in the callback.
 */
package app.masterpos.parking;

import android.content.Intent;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.masterpos.parking.helper.SharedHelper;
import app.masterpos.parking.helper.api.ApiService;
import app.masterpos.parking.helper.api.CustomRequest;
import app.masterpos.parking.helper.ui.CustomLoader;
import app.masterpos.parking.helper.ui.CustomToast;
import app.masterpos.parking.ui.HomeActivity;
import app.masterpos.parking.ui.registro.RegistroActivity;

import com.android.volley.Request;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.HashMap;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {
    /**
     * Created in onCreate before anything can use it; signIn shows it and the request's
     * finallyRequest callback dismisses it.
     */
    private CustomLoader loader;


    private ImageView imageView;
    private TextInputLayout textInputLayout;
    private TextInputEditText etEmail;
    private TextInputLayout textInputLayout2;
    private TextInputEditText etPassword;
    private MaterialButton btnSignin;
    private LinearLayout btnLoader;
    private ProgressBar progressBar;
    private LinearLayout viewRecorder;
    private CheckBox checkboxRecordarme;
    private TextView tvSignUp;
    private TextView tvRecover;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        loader = new CustomLoader(this);
        // Runs before initView, so a stored user is forwarded to HomeActivity and this activity is
        // finished.
        verifySession();
        initView();

    }

    private void verifySession(){
        // A non-empty KEY_USER value counts as a session; signIn's success callback is what writes
        // it.
        if(!SharedHelper.getKey(this,SharedHelper.KEY_USER).isEmpty()){
            Intent i = new Intent(this, HomeActivity.class);
            startActivity(i);
            finish();
        }
    }

    private void signIn(){
        HashMap<String, String> body = new HashMap<>();
        // The email is trimmed, matching the trimmed value validate checked, but the password is
        // sent exactly as typed.
        body.put("email",etEmail.getText().toString().trim());
        body.put("password",etPassword.getText().toString());
        // The remembered email written here is read back by initView on the next launch to prefill
        // the form.
        if(checkboxRecordarme.isChecked()){
            SharedHelper.putKey(MainActivity.this,SharedHelper.AUTH_EMAIL,body.get("email"));
            // Only the email is remembered; the password is never kept on the device.
            SharedHelper.putKey(MainActivity.this,SharedHelper.AUTH_PASSWORD,"");
        } else{
            SharedHelper.putKey(MainActivity.this,SharedHelper.AUTH_EMAIL,"");
            SharedHelper.putKey(MainActivity.this,SharedHelper.AUTH_PASSWORD,"");
        }

        loader.show("Verificando");
        // The map becomes the JSON body of a POST to the URL ApiService builds; the request only
        // runs once it is added to the queue below.
        CustomRequest customRequest = new CustomRequest(Request.Method.POST, ApiService.getInstance(this).signIn(1), new JSONObject(body), new CustomRequest.Listener() {
            @Override
            public void success(String  message, JSONObject response) {
                // The whole response JSON is saved as a string, so the following verifySession
                // call sees a non-empty value and navigates away.
                SharedHelper.putKey(MainActivity.this,SharedHelper.KEY_USER,response.toString());
                verifySession();
            }

            @Override
            public void error(JSONObject response) {
                // Shows the "message" field of the error response.
                CustomToast.error(MainActivity.this, CustomRequest.getValue(response, "message"));
            }

            @Override
            public void serverError() {
                String msg =  "Tuvimos un problema inesperado. Por favor, inténtalo de nuevo más tarde.";
                CustomToast.error(MainActivity.this, msg);
            }

            @Override
            public void finallyRequest() {
                loader.dismiss();
            }
        });

        CustomRequest.queue(this).add(customRequest.httpRequest());

    }

    private boolean validate(){
        boolean status = true;
        Pattern pattern = Pattern.compile("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$");
        // Clearing both errors first means a field corrected since the last tap loses its old
        // message.
        textInputLayout.setError("");
        textInputLayout2.setError("");
        // Both fields are always checked, so the email and password errors can appear together;
        // the password only has to be non-empty.
        if(etEmail.getText().toString().isEmpty()){
            textInputLayout.setError("Correo es requerido");
            status = false;
        }
        else if (!pattern.matcher(etEmail.getText().toString().trim()).matches()){
            textInputLayout.setError("Correo inválido");
            status = false;
        } else{
            textInputLayout.setEndIconCheckable(true);
        }

        if(etPassword.getText().toString().isEmpty()){
            textInputLayout2.setError("Contraseña requerida");
            status = false;
        }

        return status;
    }



    private void initView(){

        imageView = findViewById(R.id.imageView);
        textInputLayout = findViewById(R.id.textInputLayout);
        etEmail = findViewById(R.id.etEmail);
        textInputLayout2 = findViewById(R.id.textInputLayout2);
        etPassword = findViewById(R.id.etPassword);
        btnSignin = findViewById(R.id.btnSignin);
        btnLoader = findViewById(R.id.btnLoader);
        progressBar = findViewById(R.id.progressBar);
        viewRecorder = findViewById(R.id.viewRecorder);
        checkboxRecordarme = findViewById(R.id.checkboxRecordarme);
        tvSignUp = findViewById(R.id.tvSignUp);
        tvRecover = findViewById(R.id.tvRecover);

        // signIn always stores an empty password, so after any sign-in attempt the password field
        // starts blank.
        etEmail.setText(SharedHelper.getKey(this,SharedHelper.AUTH_EMAIL));
        etPassword.setText(SharedHelper.getKey(this,SharedHelper.AUTH_PASSWORD));
        // A restored email means "remember me" was on last time, so the box is ticked again to
        // keep that choice.
        if(!etEmail.getText().toString().isEmpty()){
            checkboxRecordarme.setChecked(true);
        }

        btnSignin.setOnClickListener(v -> {
            if(validate()){
                signIn();
            }
        });
        tvSignUp.setOnClickListener(v->{
            startActivity(new Intent(this,RegistroActivity.class));
        });
    }
}
