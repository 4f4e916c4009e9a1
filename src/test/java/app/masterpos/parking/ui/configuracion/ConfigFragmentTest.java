/*
 * Robolectric tests drive the configuration screen of the home activity through adding a printer,
 * running a test print, saving it, making it the active printer and deleting it. Each step is
 * checked both in the views and in the values kept through SharedHelper. The helpers pick,
 * testAndSave and row all read the shared screen field, so each test assigns screen before calling
 * them. pick goes from an add button to the test-print dialog, testAndSave prints and saves from
 * that dialog, and row reads back a saved entry.
 */
package app.masterpos.parking.ui.configuracion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;

import app.masterpos.parking.AppTestCase;
import app.masterpos.parking.R;
import app.masterpos.parking.helper.SharedHelper;
import app.masterpos.parking.ui.HomeActivity;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.shadows.ShadowBluetoothAdapter;

public class ConfigFragmentTest extends AppTestCase {
    /**
     * Root view of the opened configuration fragment. It is null until a test assigns it, so pick
     * and row must only run after that assignment.
     */
    private View screen;

    /**
     * Clicks an add button, takes the first entry of the device-list dialog and returns the
     * test-print dialog. Because entry 0 is taken without checking its name, the wanted printer
     * has to be listed first.
     */
    private Dialog pick(int addButton) {
        screen.findViewById(addButton).performClick();
        Dialog picker = dialogWith("Seleccione la impresora que desea conectar.");
        shadowOf((ListView) picker.findViewById(R.id.listView)).performItemClick(0);
        waitFor(() -> true);
        return dialogWith("Imprimir prueba");
    }

    /**
     * The first assertion shows that Save starts disabled. The wait holds until Save becomes
     * enabled after the test print, so saving only happens once a print has gone through.
     */
    private static void testAndSave(Dialog test) {
        assertFalse(test.findViewById(R.id.btnSave).isEnabled());
        test.findViewById(R.id.btnPrint).performClick();
        waitFor(() -> test.findViewById(R.id.btnSave).isEnabled());
        test.findViewById(R.id.btnSave).performClick();
        waitFor(() -> true);
    }

    /**
     * Printer rows sit at even child indexes of rgDevices, so row(0) reads child 0 and row(1)
     * reads child 2. The checkbox it returns carries the shown printer name and the selected
     * state.
     */
    private CheckBox row(int index) {
        return ((LinearLayout) screen.findViewById(R.id.rgDevices)).getChildAt(index * 2).findViewById(R.id.checkBoxPrinter);
    }

    @Test
    public void pairedBluetoothPrinterIsTestedSavedSelectedAndDeleted() throws Exception {
        signIn();
        ByteArrayOutputStream printer = bluetoothPrinter("PRN-58");
        // Overwrites the active-printer key before the screen opens, so when the key later reads
        // PRN-58 that value can only come from the row click.
        SharedHelper.putKey(app, SharedHelper.PRINTER_BLUETOOTH, "");
        HomeActivity activity = home().get();
        screen = open(activity, "config").getView();
        LinearLayout devices = screen.findViewById(R.id.rgDevices);
        // Nothing has been saved yet, so the list must start with no rows.
        assertEquals(0, devices.getChildCount());

        testAndSave(pick(R.id.addBluetooth));
        // The test print is written to the captured output of the paired device.
        assertTrue(printer.toString(StandardCharsets.UTF_8).contains("MASTER POS"));
        // The saved list is a JSON array holding one object per printer, with only its name.
        assertEquals("[{\"name\":\"PRN-58\"}]", SharedHelper.getKey(app, SharedHelper.PRINTERS));
        assertEquals("PRN-58", row(0).getText().toString());
        // Saving adds the printer without making it active; only the row click below does that.
        assertFalse(row(0).isChecked());

        row(0).performClick();
        assertEquals("PRN-58", SharedHelper.getKey(app, SharedHelper.PRINTER_BLUETOOTH));
        assertTrue(row(0).isChecked());

        // The trash button is looked up from the row container at child 0, not from the checkbox
        // that row returns. Deletion only happens after the confirmation dialog's positive button
        // is pressed.
        devices.getChildAt(0).findViewById(R.id.btnTrash).performClick();
        AlertDialog confirm = (AlertDialog) dialogWith("Esta seguro de eliminar el dispositivo?");
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> devices.getChildCount() == 0);
        assertEquals("[]", SharedHelper.getKey(app, SharedHelper.PRINTERS));
    }

    @Test
    public void builtInPrinterIsSavedWithItsSuffixAndUsbNeedsADevice() throws Exception {
        signIn();
        HomeActivity activity = home().get();
        screen = open(activity, "config").getView();
        // With no USB device attached, the USB button shows a toast and the test opens no picker.
        screen.findViewById(R.id.addUSB).performClick();
        assertTrue(toastShown("No se encontró ningun dispositivo conectado"));

        Dialog test = pick(R.id.addSunmi);
        // The built-in printer's output is captured as text while the print-and-save steps run. A
        // cut appears in it as a literal marker.
        String printed = sunmiOutput(() -> testAndSave(test));
        assertTrue(printed, printed.contains("MASTER POS\n"));
        assertTrue(printed, printed.contains("[cut]"));
        // The built-in printer is stored as its name and a suffix joined by a comma. The row shows
        // the suffix in parentheses, and the active-printer key stores the comma form.
        assertEquals("[{\"name\":\"SUNMI built-in printer,sunmi\"}]", SharedHelper.getKey(app, SharedHelper.PRINTERS));
        assertEquals("SUNMI built-in printer(sunmi)", row(0).getText().toString());
        row(0).performClick();
        assertEquals("SUNMI built-in printer,sunmi", SharedHelper.getKey(app, SharedHelper.PRINTER_BLUETOOTH));
    }

    @Test
    public void builtInPrinterIsSavedOnADeviceWithoutBluetooth() throws Exception {
        signIn();
        // Reporting Bluetooth as unsupported makes the screen show a toast when it opens, and the
        // built-in printer must still be addable and saved.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        screen = open(home().get(), "config").getView();
        assertTrue(toastShown("El dispositivo no soporta Bluetooth"));
        Dialog test = pick(R.id.addSunmi);
        sunmiOutput(() -> testAndSave(test));
        assertEquals("[{\"name\":\"SUNMI built-in printer,sunmi\"}]", SharedHelper.getKey(app, SharedHelper.PRINTERS));
        assertEquals("SUNMI built-in printer(sunmi)", row(0).getText().toString());
    }
}
