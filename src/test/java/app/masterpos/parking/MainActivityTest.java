package app.masterpos.parking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.CheckBox;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void emptyFieldsShowRequiredErrors() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNotNull(activity.findViewById(R.id.etEmail));
        assertNotNull(activity.findViewById(R.id.etPassword));
        assertEquals("Recordarme", ((CheckBox) activity.findViewById(R.id.checkboxRecordarme)).getText().toString());
        activity.findViewById(R.id.btnSignin).performClick();
        assertEquals("Correo es requerido", ((TextInputLayout) activity.findViewById(R.id.textInputLayout)).getError().toString());
        assertEquals("Contraseña requerida", ((TextInputLayout) activity.findViewById(R.id.textInputLayout2)).getError().toString());
    }
}
