package app.masterpos.parking.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.masterpos.parking.AppTestCase;
import app.masterpos.parking.R;
import app.masterpos.parking.helper.SharedHelper;
import app.masterpos.parking.ui.vehiculos.SalidaFragment;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Test;

public class VehicleTest extends AppTestCase {
    private HomeActivity activity;

    private View screen() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.frameLayout).getView();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private void tariff(JSONObject profile, int vehicleType, String hourValue) throws Exception {
        api("POST", "crear-tarifa", new JSONObject().put("user_id", profile.getString("id"))
                .put("tipo_vehiculo", String.valueOf(vehicleType)).put("estado_id", "1").put("valor_minuto", "100")
                .put("valor_fraccion", "1000").put("valor_hora", hourValue).put("valor_dia", "20000")
                .put("valor_noche", "15000").put("valor_mes", "300000"));
    }

    private void enter(String type, String plate) {
        waitFor(() -> ((TableLayout) screen().findViewById(R.id.tableLayout)).getChildCount() > 0);
        clickText(screen(), type);
        ((TextView) screen().findViewById(R.id.etPlaca)).setText(plate);
        screen().findViewById(R.id.btnSave).performClick();
    }

    @Test
    public void entryShowsAndPrintsTheTicketWithItsQr() throws Exception {
        signIn();
        ByteArrayOutputStream printer = bluetoothPrinter("PRN-58");
        activity = home().get();
        waitFor(() -> ((TableLayout) screen().findViewById(R.id.tableLayout)).getChildCount() == 2);
        assertTrue(texts(screen()).contains("Camión"));

        clickText(screen(), "Moto");
        screen().findViewById(R.id.btnSave).performClick();
        assertTrue(toastShown("Debe ingresar la placa"));

        ((TextView) screen().findViewById(R.id.etPlaca)).setText("ABC123");
        screen().findViewById(R.id.btnSave).performClick();
        waitFor(() -> screen().findViewById(R.id.viewSuccess).getVisibility() == View.VISIBLE);
        assertEquals("1", text(screen(), R.id.textNro));
        assertEquals("ABC123", text(screen(), R.id.textPlaca));
        assertTrue(text(screen(), R.id.textFecha).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertNotNull(((ImageView) screen().findViewById(R.id.imageViewQr)).getDrawable());

        byte[] bytes = printer.toByteArray();
        String printed = new String(bytes, StandardCharsets.ISO_8859_1);
        assertTrue(printed, printed.contains("Ingreso No: 1\n"));
        assertTrue(printed, printed.contains("Placa: ABC123\n"));
        // GS ( k pL pH 31 50 30 stores the ticket number "1" (length 1 + 3), then GS ( k ... 51 30 prints it.
        assertTrue(printed.contains("\u001d(k\u0004\u00001P01\u001d(k\u0003\u00001Q0"));

        screen().findViewById(R.id.btnNuevoIngreso).performClick();
        enter("Moto", "ABC123");
        waitFor(() -> toastShown("El vehículo ABC123 ya se encuentra en el parqueadero"));
    }

    @Test
    public void builtInPrinterPrintsTheTicket() throws Exception {
        signIn();
        SharedHelper.putKey(app, SharedHelper.PRINTER_BLUETOOTH, "SUNMI built-in printer,sunmi");
        // A saved USB printer that is unplugged, while a device that reports no product name is attached.
        SharedHelper.putKey(app, SharedHelper.PRINTER_USB, "TM-T20");
        shadowOf(app.getSystemService(UsbManager.class)).addOrUpdateUsbDevice(new UsbDevice.Builder("/dev/bus/usb/001/002",
                1208, 3586, 0, 0, 0, null, null, "1.0", new UsbConfiguration[0], "", false, false, false, false, false).build(new IUsbSerialReader.Stub() {
            @Override
            public String getSerial(String packageName) {
                return "";
            }
        }), true);
        activity = home().get();
        String printed = sunmiOutput(() -> {
            enter("Automovil", "XYZ987");
            waitFor(() -> screen().findViewById(R.id.viewSuccess).getVisibility() == View.VISIBLE);
        });
        assertTrue(printed, printed.contains("[QR 1]"));
        assertTrue(printed, printed.contains("Placa: XYZ987"));
        assertTrue(printed, printed.endsWith("[cut]\n"));
    }

    @Test
    public void occupancyHandsThePlateToTheExitWhichChargesAndReprints() throws Exception {
        JSONObject profile = signIn();
        tariff(profile, 1, "2500");
        activity = home().get();
        enter("Automovil", "CAR001");
        waitFor(() -> screen().findViewById(R.id.viewSuccess).getVisibility() == View.VISIBLE);

        open(activity, "ocupacion");
        waitFor(() -> texts(screen()).contains("CAR001"));
        assertTrue(texts(screen()).contains("Automovil"));
        ByteArrayOutputStream printer = bluetoothPrinter("PRN-58");
        clickText(screen(), "Dar Salida");
        Fragment exit = activity.getSupportFragmentManager().findFragmentById(R.id.frameLayout);
        assertTrue(exit instanceof SalidaFragment);
        assertEquals("CAR001", text(screen(), R.id.etPlaca));

        waitFor(() -> texts(screen()).contains("Hora"));
        clickText(screen(), "Hora");
        waitFor(() -> screen().findViewById(R.id.viewSuccess).getVisibility() == View.VISIBLE);
        assertEquals("1 horas", text(screen(), R.id.textTiempo));
        assertEquals("$ 2.500", text(screen(), R.id.textValor));
        assertTrue(text(screen(), R.id.textFechaSalida).startsWith(text(screen(), R.id.textFechaIngreso).substring(0, 10)));
        String first = printer.toString(StandardCharsets.UTF_8);
        assertTrue(first, first.contains("Valor: $2.500\n"));

        printer.reset();
        SharedHelper.putKey(app, SharedHelper.PRINTER_BLUETOOTH, "PRN-58");
        screen().findViewById(R.id.btnPrint).performClick();
        waitFor(() -> printer.size() > 0);
        assertEquals(first, printer.toString(StandardCharsets.UTF_8));
    }

    @Test
    public void exitNeedsAPlateAndAnOpenTicket() throws Exception {
        signIn();
        activity = home().get();
        open(activity, "salida");
        waitFor(() -> texts(screen()).contains("Minuto"));
        clickText(screen(), "Minuto");
        assertTrue(toastShown("Debe ingresar la placa"));
        ((TextView) screen().findViewById(R.id.etPlaca)).setText("NOPE01");
        clickText(screen(), "Minuto");
        waitFor(() -> toastShown("No hay un ingreso abierto para la placa NOPE01"));
    }
}
