/*
 * Robolectric tests for the sign-up screen. Submitting empty fields and then malformed ones must
 * put an error on each offending field and show no success dialog. A valid submission must create
 * an account that can log in through the API. A second sign-up with the same email must be refused
 * with a toast and leave the screen open. fill sets all five fields and always uses the same phone
 * number.
 */
package app.masterpos.parking.ui.registro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import app.masterpos.parking.AppTestCase;
import app.masterpos.parking.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class RegistroActivityTest extends AppTestCase {

    private static EditText field(RegistroActivity activity, int id) {
        return activity.findViewById(id);
    }

    private static void fill(RegistroActivity activity, String name, String business, String email, String password) {
        field(activity, R.id.etName).setText(name);
        field(activity, R.id.etNameBusiness).setText(business);
        field(activity, R.id.etPhone).setText("3001112233");
        field(activity, R.id.etEmail).setText(email);
        field(activity, R.id.etPassword).setText(password);
    }

    @Test
    public void fieldChecksShowEveryError() {
        RegistroActivity activity = Robolectric.buildActivity(RegistroActivity.class).setup().get();
        activity.findViewById(R.id.btnSignin).performClick();
        assertEquals("Este campo es requerido.", field(activity, R.id.etEmail).getError().toString());
        assertEquals("Este campo es requerido.", field(activity, R.id.etPassword).getError().toString());
        assertEquals("Este campo es requerido.", field(activity, R.id.etName).getError().toString());
        assertEquals("Este campo es requerido.", field(activity, R.id.etNameBusiness).getError().toString());

        // An email with no domain and a seven-character password trigger the format checks. Eight
        // characters is the minimum, as the valid password 12345678 used later shows.
        fill(activity, "Ana", "Centro", "ana@", "1234567");
        activity.findViewById(R.id.btnSignin).performClick();
        assertEquals("El correo es inválido.", field(activity, R.id.etEmail).getError().toString());
        assertEquals("La contraseña debe tener almenos 8 caracteres", field(activity, R.id.etPassword).getError().toString());
        // A null lookup means no success dialog was shown.
        assertNull(dialogWith("Usuario registrado correctamente."));
    }

    @Test
    public void registersOnceAndTheAccountCanSignIn() throws Exception {
        String email = newEmail();
        RegistroActivity activity = Robolectric.buildActivity(RegistroActivity.class).setup().get();
        fill(activity, "Ana", "Parking Sur", email, "12345678");
        activity.findViewById(R.id.btnSignin).performClick();
        // Waits for the success dialog to appear, then fetches it again to press its button.
        waitFor(() -> dialogWith("Usuario registrado correctamente.") != null);
        Dialog dialog = dialogWith("Usuario registrado correctamente.");
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(activity::isFinishing);
        // The business name typed in the form comes back as nombre at login.
        JSONObject profile = api("POST", "login", new JSONObject().put("email", email).put("password", "12345678"));
        assertEquals("Parking Sur", profile.getString("nombre"));

        RegistroActivity second = Robolectric.buildActivity(RegistroActivity.class).setup().get();
        // The second form changes every field except the email and uses a valid eight-character
        // password, so only the repeated email can cause the refusal.
        fill(second, "Otra", "Otro", email, "abcdefgh");
        second.findViewById(R.id.btnSignin).performClick();
        waitFor(() -> toastShown("El correo ya se encuentra registrado"));
        assertFalse(second.isFinishing());
    }
}
