/*
 * Tests opening and closing the cash box through the home screen's fragments, with the open box id
 * kept in SharedHelper under BOX. Opening with a keypad amount stores the id and moves on to
 * vehicle entry, and a second open is sent to the close screen. Closing with no box sends the user
 * to open one, while closing an open box prints a summary on the built-in printer and clears the
 * stored id.
 */
package app.masterpos.parking.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import app.masterpos.parking.AppTestCase;
import app.masterpos.parking.R;
import app.masterpos.parking.helper.SharedHelper;
import app.masterpos.parking.ui.caja.CloseBoxFragment;
import app.masterpos.parking.ui.caja.OpenBoxFragment;
import app.masterpos.parking.ui.vehiculos.IngresoFragment;

import org.json.JSONObject;
import org.junit.Test;

public class CashBoxTest extends AppTestCase {

    private HomeActivity activity;

    /**
     * Returns the fragment now shown in the home screen's main frame.
     */
    private Fragment current() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.frameLayout);
    }

    @Test
    public void openBoxStoresItsIdAndGoesToEntry() throws Exception {
        signIn();
        activity = home().get();
        View view = open(activity, "openbox").getView();
        TextView value = view.findViewById(R.id.etValue);
        // With no digits typed, opening the box must be refused with a toast.
        view.findViewById(R.id.btnAbrir).performClick();
        assertTrue(toastShown("Debe ingresar un valor"));

        // Keypad 5 followed by four 0s shows as $ 50.000, with a dot between thousands.
        for (int id : new int[]{R.id.btn5, R.id.btn0, R.id.btn0, R.id.btn0, R.id.btn0}) view.findViewById(id).performClick();
        assertEquals("$ 50.000", value.getText().toString());
        view.findViewById(R.id.btnAbrir).performClick();
        waitFor(() -> current() instanceof IngresoFragment);
        assertFalse(SharedHelper.getKey(activity, SharedHelper.BOX).isEmpty());

        // Opening again while a box id is stored shows the Caja Abierta dialog, whose positive
        // button leads to the close screen.
        open(activity, "openbox");
        AlertDialog dialog = (AlertDialog) dialogWith("Caja Abierta");
        assertNotNull(dialog);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> current() instanceof CloseBoxFragment);
    }

    @Test
    public void keypadBuildsTheAmountAndRefusesZero() throws Exception {
        signIn();
        activity = home().get();
        View view = open(activity, "openbox").getView();
        TextView value = view.findViewById(R.id.etValue);
        // A leading 0 is dropped, so 0, 1, 2, 3 reads as 123; backspace removes the last digit,
        // and going below one digit shows $ 0, as does clean.
        for (int id : new int[]{R.id.btn0, R.id.btn1, R.id.btn2, R.id.btn3}) view.findViewById(id).performClick();
        assertEquals("$ 123", value.getText().toString());
        view.findViewById(R.id.btnBack).performClick();
        assertEquals("$ 12", value.getText().toString());
        view.findViewById(R.id.btnBack).performClick();
        view.findViewById(R.id.btnBack).performClick();
        assertEquals("$ 0", value.getText().toString());
        view.findViewById(R.id.btn9).performClick();
        view.findViewById(R.id.btnClean).performClick();
        assertEquals("$ 0", value.getText().toString());
        view.findViewById(R.id.btnSave).performClick();
        assertTrue(toastShown("Debe ingresar un valor"));
        // A refused zero amount leaves no box id stored.
        assertTrue(SharedHelper.getKey(activity, SharedHelper.BOX).isEmpty());
    }

    @Test
    public void closeBoxPrintsTheSummaryAndClearsTheBox() throws Exception {
        String user = signIn().getString("id");
        activity = home().get();
        // With no box open, the close screen shows a dialog whose positive button switches to the
        // open screen.
        open(activity, "closebox");
        AlertDialog dialog = (AlertDialog) dialogWith("No tiene una caja abierta que pueda cerrar");
        assertNotNull(dialog);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> current() instanceof OpenBoxFragment);

        View view = current().getView();
        // Types a base of 70 and opens the box, then waits for its id to be stored before creating
        // sales under it.
        view.findViewById(R.id.btn7).performClick();
        view.findViewById(R.id.btn0).performClick();
        view.findViewById(R.id.btnAbrir).performClick();
        waitFor(() -> !SharedHelper.getKey(activity, SharedHelper.BOX).isEmpty());
        // A car tariff of 2,500 per hour, then a ticket and its exit through the API, give the
        // 2,500 cash sale the summary expects.
        api("POST", "crear-tarifa", new JSONObject().put("user_id", user).put("tipo_vehiculo", "1").put("estado_id", "1").put("valor_hora", "2500"));
        api("POST", "crear-tiquete", new JSONObject().put("placa", "BOX100").put("tipo_vehiculo", "1").put("user_id", user));
        api("POST", "salida-tiquete", new JSONObject().put("placa", "BOX100").put("tipo_tarifa", "3").put("user_id", user));
        // Selecting the built-in printer sends the closing receipt to the output that sunmiOutput
        // captures.
        SharedHelper.putKey(activity, SharedHelper.PRINTER_BLUETOOTH, "SUNMI built-in printer,sunmi");

        View close = open(activity, "closebox").getView();
        String printed = sunmiOutput(() -> {
            close.findViewById(R.id.btnCerrar).performClick();
            waitFor(() -> current() instanceof OpenBoxFragment);
        });
        assertTrue(printed, printed.contains("CIERRE DE CAJA"));
        // The balance is base plus cash: 70 + 2,500 = 2,570.
        assertTrue(printed, printed.contains("Base: $70"));
        assertTrue(printed, printed.contains("Efectivo: $2.500"));
        assertTrue(printed, printed.contains("Saldo en Caja: $2.570"));
        // Closing resets the stored box id to an empty string.
        assertEquals("", SharedHelper.getKey(activity, SharedHelper.BOX));
    }
}
