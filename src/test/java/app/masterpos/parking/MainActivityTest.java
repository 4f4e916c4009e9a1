/*
 * Drives the login screen in two tests. The first covers field validation, which starts nothing.
 * The second registers an account through api, rejects a wrong password and then signs in for
 * real. That stores the profile, opens HomeActivity and, with the remember box checked, refills
 * only the email on a later visit.
 */
package app.masterpos.parking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import app.masterpos.parking.helper.SharedHelper;
import app.masterpos.parking.helper.api.CustomRequest;
import app.masterpos.parking.ui.HomeActivity;

import com.google.android.material.textfield.TextInputLayout;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends AppTestCase {

    /**
     * Returns the error shown under a TextInputLayout, or null once the field passes its check.
     */
    private static CharSequence error(MainActivity activity, int id) {
        return ((TextInputLayout) activity.findViewById(id)).getError();
    }

    private static void type(MainActivity activity, String email, String password) {
        ((TextView) activity.findViewById(R.id.etEmail)).setText(email);
        ((TextView) activity.findViewById(R.id.etPassword)).setText(password);
    }

    @Test
    public void fieldChecksShowTheirErrors() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("Recordarme", ((CheckBox) activity.findViewById(R.id.checkboxRecordarme)).getText().toString());
        // With both fields empty, each one reports that it is required.
        activity.findViewById(R.id.btnSignin).performClick();
        assertEquals("Correo es requerido", error(activity, R.id.textInputLayout).toString());
        assertEquals("Contraseña requerida", error(activity, R.id.textInputLayout2).toString());

        // ana@parking is rejected as an email, while the one-character password passes with no
        // error.
        type(activity, "ana@parking", "x");
        activity.findViewById(R.id.btnSignin).performClick();
        assertEquals("Correo inválido", error(activity, R.id.textInputLayout).toString());
        assertNull(error(activity, R.id.textInputLayout2));
        // A failed check starts no activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void signInStoresTheProfileAndRemembersTheEmailOnly() throws Exception {
        String email = newEmail();
        api("POST", "register_app", new JSONObject().put("nombres", "Luis").put("nombre_negocio", "Parking Norte")
                .put("telefono", "300").put("email", email).put("password", "clave1234").put("tiponegocio_id", "1"));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        type(activity, email, "wrong-pass");
        activity.findViewById(R.id.btnSignin).performClick();
        // A wrong password answers with a toast. It is waited for because the answer arrives
        // through Volley.
        waitFor(() -> toastShown("Correo o contraseña incorrectos"));

        type(activity, email, "clave1234");
        ((CheckBox) activity.findViewById(R.id.checkboxRecordarme)).setChecked(true);
        activity.findViewById(R.id.btnSignin).performClick();
        // A successful sign-in finishes the login activity, and the test waits for that before
        // reading the started intent.
        waitFor(activity::isFinishing);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        JSONObject profile = CustomRequest.parseObject(SharedHelper.getKey(app, SharedHelper.KEY_USER));
        assertEquals("Parking Norte", profile.getString("nombre"));
        // The stored profile of the newly registered owner carries perfil_id 1.
        assertEquals(1, profile.getInt("perfil_id"));

        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Any stored profile makes a new login screen finish at once.
        assertTrue("a stored profile skips the login", again.isFinishing());
        // Clearing KEY_USER keeps the screen open, so the remembered fields can be checked.
        SharedHelper.putKey(app, SharedHelper.KEY_USER, "");
        again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(email, ((TextView) again.findViewById(R.id.etEmail)).getText().toString());
        assertEquals("", ((TextView) again.findViewById(R.id.etPassword)).getText().toString());
        // Remembering keeps the email only: the password field and the stored AUTH_PASSWORD are
        // both empty.
        assertEquals("", SharedHelper.getKey(app, SharedHelper.AUTH_PASSWORD));
        assertTrue(((CheckBox) again.findViewById(R.id.checkboxRecordarme)).isChecked());
    }
}
