/*
 * Robolectric tests for tariffs. A tariff is created from the list screen and is listed once the
 * home activity returns to the foreground. It is then edited, and a second tariff for the same
 * vehicle type is refused. Each form is built from the intent the list screen started, and form
 * waits for the four vehicle types before the test touches the spinner.
 */
package app.masterpos.parking.ui.tarifas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableLayout;

import app.masterpos.parking.AppTestCase;
import app.masterpos.parking.R;
import app.masterpos.parking.ui.HomeActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class TarifaTest extends AppTestCase {

    /**
     * Builds the tariff form from an intent and waits until its type spinner holds 4 entries, so
     * that setSelection(1) never runs against an empty list.
     */
    private static CreaTarifaActivity form(Intent intent) {
        CreaTarifaActivity form = Robolectric.buildActivity(CreaTarifaActivity.class, intent).setup().get();
        waitFor(() -> ((Spinner) form.findViewById(R.id.spinnerType)).getCount() == 4);
        return form;
    }

    private static EditText field(CreaTarifaActivity form, int id) {
        return form.findViewById(id);
    }

    @Test
    public void createsEditsAndListsTariffs() throws Exception {
        JSONObject profile = signIn();
        ActivityController<HomeActivity> controller = home();
        HomeActivity activity = controller.get();
        View list = open(activity, "tarifa").getView();
        list.findViewById(R.id.btnAdd).performClick();
        Intent create = shadowOf(activity).getNextStartedActivity();

        CreaTarifaActivity form = form(create);
        ((Spinner) form.findViewById(R.id.spinnerType)).setSelection(1);
        field(form, R.id.etValorHora).setText("2500");
        // The value field reformats as it is typed: 2500 shows as 2.500, yet the saved tariff
        // reads back as the number 2500.
        assertEquals("2.500", field(form, R.id.etValorHora).getText().toString());
        form.findViewById(R.id.btnSave).performClick();
        waitFor(form::isFinishing);
        assertTrue(toastShown("Tarifa creada correctamente"));
        JSONObject saved = api("GET", "tarifas/" + profile.getString("id"), null).getJSONArray("tarifas").getJSONObject(0);
        assertEquals(2500, saved.getInt("valor_hora"));

        // Pausing, stopping and resuming the home activity brings the list screen back to the
        // foreground; the new tariff is then expected in its table.
        controller.pause().stop().restart().start().resume();
        TableLayout table = list.findViewById(R.id.tableLayout);
        // The table should hold a header row plus the one tariff.
        waitFor(() -> table.getChildCount() == 2);
        assertTrue(texts(table).contains("Moto\n"));
        assertTrue(texts(table).contains("$ 2.500\n"));

        table.getChildAt(1).performClick();
        Intent edit = shadowOf(activity).getNextStartedActivity();
        // The edit intent carries the tariff id in the extra ID; 0 is only the fallback for a
        // missing extra.
        assertEquals(saved.getInt("tarifa_id"), edit.getIntExtra("ID", 0));
        form = form(edit);
        // A separate local holds the edit form because form is reassigned, and the lambdas and
        // method references below need an effectively final variable.
        CreaTarifaActivity editing = form;
        waitFor(() -> field(editing, R.id.etValorHora).getText().toString().equals("2.500"));
        assertEquals(1, ((Spinner) form.findViewById(R.id.spinnerType)).getSelectedItemPosition());
        field(form, R.id.etValorHora).setText("3000");
        form.findViewById(R.id.btnSave).performClick();
        waitFor(editing::isFinishing);
        assertEquals(3000, api("GET", "tarifa/" + saved.getInt("tarifa_id"), null).getInt("valor_hora"));

        // Reusing the create intent opens a blank form for a new tariff. Moto already has a
        // tariff, so saving it is refused with a toast.
        CreaTarifaActivity duplicate = form(create);
        ((Spinner) duplicate.findViewById(R.id.spinnerType)).setSelection(1);
        duplicate.findViewById(R.id.btnSave).performClick();
        waitFor(() -> toastShown("Ya existe una tarifa para Moto"));
    }
}
