/*
 * Robolectric tests for the receipt screens. One covers the user's own receipts list, with a plate
 * search and opening a receipt to print it. The other covers the receipts report, filtered by
 * branch and then by a date range. Receipts are made through the backend API before any screen
 * opens. withTariff signs in and creates an active tariff for vehicle type 2, and receipt enters
 * and exits a plate as a given user, so each receipt is charged from that tariff. The report test
 * changes the JVM-wide default time zone around the date picker and restores it in finally.
 */
package app.masterpos.parking.ui.recibos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import app.masterpos.parking.AppTestCase;
import app.masterpos.parking.R;
import app.masterpos.parking.ui.HomeActivity;

import com.google.android.material.datepicker.DateSelector;
import com.google.android.material.datepicker.MaterialDatePicker;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class RecibosTest extends AppTestCase {

    /** Parks and takes out a vehicle as the given user, leaving a receipt. */
    private static void receipt(String userId, String plate) throws Exception {
        api("POST", "crear-tiquete", new JSONObject().put("placa", plate).put("clave", "").put("tipo_vehiculo", "2").put("user_id", userId));
        api("POST", "salida-tiquete", new JSONObject().put("placa", plate).put("tipo_tarifa", "3").put("user_id", userId));
    }

    /**
     * Signs in and creates an active tariff for vehicle type 2 with an hourly value of 1500. It
     * returns the profile, whose id and empresa_id the tests reuse.
     */
    private JSONObject withTariff() throws Exception {
        JSONObject profile = signIn();
        api("POST", "crear-tarifa", new JSONObject().put("user_id", profile.getString("id")).put("tipo_vehiculo", "2")
                .put("estado_id", "1").put("valor_hora", "1500"));
        return profile;
    }

    @Test
    public void myReceiptsFilterByPlateAndOpenToPrint() throws Exception {
        JSONObject profile = withTariff();
        receipt(profile.getString("id"), "MOT111");
        receipt(profile.getString("id"), "BIK222");
        ByteArrayOutputStream printer = bluetoothPrinter("PRN-58");
        HomeActivity activity = home().get();
        TableLayout table = open(activity, "recibos").getView().findViewById(R.id.tableLayout);
        // Two receipts give three rows, and one search match gives two rows, so the table holds a
        // header row plus one row per receipt.
        waitFor(() -> table.getChildCount() == 3);
        // One hour at 1500 is shown with a dot as thousands separator, as 1.500.
        assertTrue(texts(table).contains("$ 1.500\n"));

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The search box is the action view of the toolbar menu item. Lowercase bik still matches
        // BIK222, leaving the header and one row.
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
        search.setQuery("bik", false);
        waitFor(() -> table.getChildCount() == 2);
        assertTrue(texts(table).contains("BIK222"));

        // Child 1 is the first data row after the header. The activity it starts is built from the
        // captured intent, because Robolectric records the intent but does not launch the
        // activity.
        table.getChildAt(1).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        DatosReciboActivity receipt = Robolectric.buildActivity(DatosReciboActivity.class, intent).setup().get();
        TextView plate = receipt.findViewById(R.id.textPlaca);
        waitFor(() -> plate.getText().length() > 0);
        assertEquals("BIK222", plate.getText().toString());
        assertEquals("1 horas", ((TextView) receipt.findViewById(R.id.textTiempo)).getText().toString());
        assertEquals("Moto", ((TextView) receipt.findViewById(R.id.textTipoVehiculo)).getText().toString());
        receipt.findViewById(R.id.btnPrint).performClick();
        // Printing goes to the captured stream of the paired device; the wait for any bytes keeps
        // the assertions from running before the print is written.
        waitFor(() -> printer.size() > 0);
        String printed = printer.toString(StandardCharsets.UTF_8);
        assertTrue(printed, printed.contains("Placa: BIK222\n"));
        assertTrue(printed, printed.contains("Tiempo: 1\n"));
        assertTrue(printed, printed.contains("Unidad: horas\n"));
        // The printed value has no thousands separator, unlike the $ 1.500 shown on screen.
        assertTrue(printed, printed.contains("Valor: $1500\n"));
    }

    @Test
    public void reportFiltersByBranch() throws Exception {
        JSONObject profile = withTariff();
        String business = profile.getString("empresa_id");
        // The owner is attached to no TPV, so this receipt is expected to drop out once a branch
        // filter is applied.
        receipt(profile.getString("id"), "OWN001");
        // A branch, a TPV inside it and an employee assigned to that TPV link the employee's
        // receipt to the branch.
        long branch = api("POST", "punto/create", new JSONObject().put("nombre", "Sede Norte").put("empresa_id", business)
                .put("estado_id", 1)).getLong("id");
        long tpv = api("POST", "tpv/create", new JSONObject().put("nombre", "Caja 1").put("punto_id", branch)
                .put("empresa_id", business).put("estado_id", 1)).getLong("id");
        String email = newEmail();
        api("POST", "user/create", new JSONObject().put("email", email).put("password", "emp12345").put("nombres", "Eva")
                .put("tpv_id", tpv).put("estado_id", 1).put("empresa_id", business));
        // Logging in as the employee gives the user id under which the second receipt is made.
        JSONObject employee = api("POST", "login", new JSONObject().put("email", email).put("password", "emp12345"));
        receipt(employee.getString("id"), "EMP002");

        HomeActivity activity = home().get();
        View report = open(activity, "menu_informe_recibos").getView();
        TableLayout table = report.findViewById(R.id.rvHistory);
        // Unfiltered, the report shows both receipts plus the header row.
        waitFor(() -> table.getChildCount() == 3);
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // The end-date button starts at today's date in yyyy-MM-dd form.
        assertEquals(today, ((TextView) report.findViewById(R.id.btnFechaFin)).getText().toString());
        report.findViewById(R.id.btnFiltros).performClick();
        assertEquals(View.VISIBLE, report.findViewById(R.id.layoutFilter).getVisibility());
        ((Spinner) report.findViewById(R.id.spinnerSucursal)).setSelection(1);
        report.findViewById(R.id.btnAceptar).performClick();
        waitFor(() -> table.getChildCount() == 2);
        assertTrue(texts(table).contains("EMP002\n"));

        // The picker works in UTC days; west of UTC the chosen days must still be the ones sent.
        TimeZone zone = TimeZone.getDefault();
        // Bogota is five hours behind UTC, so midnight UTC of a chosen day is 19:00 of the
        // previous local day. Converting the selection in local time would show each date one day
        // early.
        TimeZone.setDefault(TimeZone.getTimeZone("America/Bogota"));
        try {
            report.findViewById(R.id.btnFechaInicio).performClick();
            waitFor(() -> true);
            MaterialDatePicker<?> picker = (MaterialDatePicker<?>) activity.getSupportFragmentManager()
                    .findFragmentById(R.id.frameLayout).getChildFragmentManager().findFragmentByTag("datePicker");
            // The selection is set through the picker's private dateSelector field by reflection.
            // The first select gives the start of the range and the second gives the end, each as
            // UTC midnight in epoch milliseconds.
            Field selector = MaterialDatePicker.class.getDeclaredField("dateSelector");
            selector.setAccessible(true);
            DateSelector<?> days = (DateSelector<?>) selector.get(picker);
            days.select(LocalDate.of(2026, 12, 1).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli());
            days.select(LocalDate.of(2026, 12, 5).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli());
            // Confirming must write the chosen UTC days themselves into both date buttons.
            picker.getDialog().findViewById(com.google.android.material.R.id.confirm_button).performClick();
            assertEquals("2026-12-01", ((TextView) report.findViewById(R.id.btnFechaInicio)).getText().toString());
            assertEquals("2026-12-05", ((TextView) report.findViewById(R.id.btnFechaFin)).getText().toString());
        } finally {
            // Restores the original default zone even when an assertion fails, so later tests in
            // the same JVM are not shifted.
            TimeZone.setDefault(zone);
        }
    }
}
