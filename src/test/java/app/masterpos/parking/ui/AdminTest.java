/*
 * Exercises the admin screens for branches, TPVs and users against the test server: each test
 * signs in, opens the matching list from home, fills the create form, saves, reopens the saved row
 * to edit it, then tries a second create that the plan must refuse. The helpers share the home
 * controller and list view that openList sets, so openList has to run before reopen. Some records
 * are made straight through the api helper so that form spinners load exactly one option. The last
 * test opens the forms directly by intent, with no list and sometimes no matching record.
 */
package app.masterpos.parking.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import app.masterpos.parking.AppTestCase;
import app.masterpos.parking.R;
import app.masterpos.parking.ui.sucursal.CreateSucursalActivity;
import app.masterpos.parking.ui.tpv.CreateTPVActivity;
import app.masterpos.parking.ui.usuarios.CreateUserActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Users, TPVs and branches: list, create, edit, and the plan limit. */
public class AdminTest extends AppTestCase {
    /**
     * Set by openList and reused by reopen and the user test to cycle the home screen's lifecycle.
     */
    private ActivityController<HomeActivity> controller;
    private ListView list;

    private Intent openList(String key) {
        controller = home();
        // The list view and its add button are looked up in the fragment that open returns for the
        // given menu key.
        list = open(controller.get(), key).getView().findViewById(R.id.recyclerViewClient);
        list.getRootView().findViewById(R.id.btnAddClient).performClick();
        // The add button starts the form activity; its intent is captured here and later built
        // into a real activity by each test.
        return shadowOf(controller.get()).getNextStartedActivity();
    }

    /** Returns to the list (which reloads on start) and opens the row with that name. */
    private Intent reopen(String name) {
        controller.pause().stop().restart().start().resume();
        // Waits until the reloaded list holds just one row whose text starts with the name, then
        // clicks it; the row's intent carries the record id for the edit form.
        waitFor(() -> list.getAdapter() != null && list.getCount() == 1 && list.getAdapter().getItem(0).toString().startsWith(name));
        shadowOf(list).performItemClick(0);
        return shadowOf(controller.get()).getNextStartedActivity();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static <T extends Activity> T save(T form) {
        form.findViewById(R.id.btnSave).performClick();
        // Finishing is taken as the sign that the save went through.
        waitFor(form::isFinishing);
        return form;
    }

    private static void assertPlanLimit(Activity form) {
        // Saving past the plan limit is expected to show a dialog that offers both to upgrade and
        // to view the current plan.
        form.findViewById(R.id.btnSave).performClick();
        waitFor(() -> dialogWith("Actualizar plan") != null);
        assertNotNull(dialogWith("Ver mi plan"));
    }

    @Test
    public void branchesAreCreatedEditedAndLimitedByThePlan() throws Exception {
        signIn();
        Intent create = openList("sucursales");
        CreateSucursalActivity form = Robolectric.buildActivity(CreateSucursalActivity.class, create).setup().get();
        type(form, R.id.etName, "Sede Norte");
        type(form, R.id.etAddress, "Cra 7 # 80-10");
        type(form, R.id.etTable, "40");
        save(form);
        assertTrue(toastShown("Creado correctamente"));

        Intent edit = reopen("Sede Norte");
        CreateSucursalActivity editing = Robolectric.buildActivity(CreateSucursalActivity.class, edit).setup().get();
        waitFor(() -> ((EditText) editing.findViewById(R.id.etTable)).getText().toString().equals("40"));
        assertEquals("Cra 7 # 80-10", ((EditText) editing.findViewById(R.id.etAddress)).getText().toString());
        type(editing, R.id.etName, "Sede Norte 2");
        save(editing);
        assertTrue(toastShown("Modificado correctamente"));
        reopen("Sede Norte 2");

        // The same create intent opened again with a new name should hit the limit, since one
        // branch already exists.
        CreateSucursalActivity second = Robolectric.buildActivity(CreateSucursalActivity.class, create).setup().get();
        type(second, R.id.etName, "Sede Sur");
        assertPlanLimit(second);
    }

    @Test
    public void tpvsAreCreatedWithTheirBranchEditedAndLimited() throws Exception {
        JSONObject profile = signIn();
        // The branch is made through the API so the form's branch spinner loads exactly one entry
        // before saving.
        long branch = api("POST", "punto/create", new JSONObject().put("nombre", "Sede A")
                .put("empresa_id", profile.getString("empresa_id"))).getLong("id");
        Intent create = openList("tpvs");
        CreateTPVActivity form = Robolectric.buildActivity(CreateTPVActivity.class, create).setup().get();
        waitFor(() -> ((Spinner) form.findViewById(R.id.spinnerType)).getCount() == 1);
        type(form, R.id.etName, "Caja 1");
        type(form, R.id.etCode, "C-01");
        save(form);

        Intent edit = reopen("Caja 1");
        CreateTPVActivity editing = Robolectric.buildActivity(CreateTPVActivity.class, edit).setup().get();
        waitFor(() -> ((EditText) editing.findViewById(R.id.etCode)).getText().toString().equals("C-01"));
        type(editing, R.id.etName, "Caja Principal");
        save(editing);
        // Reads the TPV back by the ID_TPV extra the list put in the edit intent, checking the new
        // name and that the branch picked on create was kept.
        JSONObject tpv = api("GET", "tpv/" + edit.getIntExtra("ID_TPV", 0), null);
        assertEquals("Caja Principal", tpv.getString("nombre"));
        assertEquals(branch, tpv.getLong("punto_id"));

        CreateTPVActivity second = Robolectric.buildActivity(CreateTPVActivity.class, create).setup().get();
        waitFor(() -> ((Spinner) second.findViewById(R.id.spinnerType)).getCount() == 1);
        assertPlanLimit(second);
    }

    @Test
    public void usersAreCreatedWithTheirTpvEditedAndLimited() throws Exception {
        JSONObject profile = signIn();
        // A TPV made through the API gives the user form's spinner its single option.
        long tpv = api("POST", "tpv/create", new JSONObject().put("nombre", "Caja 9").put("empresa_id", profile.getString("empresa_id"))).getLong("id");
        Intent create = openList("users");
        CreateUserActivity form = Robolectric.buildActivity(CreateUserActivity.class, create).setup().get();
        waitFor(() -> ((Spinner) form.findViewById(R.id.spinnerType)).getCount() == 1);
        String email = newEmail();
        type(form, R.id.etName, "Eva");
        type(form, R.id.etSurName, "Cajera");
        type(form, R.id.etEmail, email);
        type(form, R.id.etPassword, "eva12345");
        save(form);
        // Logging in as the new account proves it exists with that password and returns its
        // profile id, expected to be 3.
        JSONObject employee = api("POST", "login", new JSONObject().put("email", email).put("password", "eva12345"));
        assertEquals(3, employee.getInt("perfil_id"));

        // After the reload the list holds two users, the signed-in owner and the new one, which is
        // expected at position 1.
        controller.pause().stop().restart().start().resume();
        waitFor(() -> list.getCount() == 2);
        shadowOf(list).performItemClick(1);
        Intent edit = shadowOf(controller.get()).getNextStartedActivity();
        CreateUserActivity editing = Robolectric.buildActivity(CreateUserActivity.class, edit).setup().get();
        waitFor(() -> ((EditText) editing.findViewById(R.id.etEmail)).getText().toString().equals(email));
        type(editing, R.id.etSurName, "Supervisora");
        save(editing);
        // The edit intent carries the user id under seller; the saved record must keep the TPV
        // picked on create.
        JSONObject saved = api("GET", "user/" + edit.getIntExtra("seller", 0), null);
        assertEquals("Supervisora", saved.getString("apellidos"));
        assertEquals(tpv, saved.getLong("tpv_id"));

        CreateUserActivity second = Robolectric.buildActivity(CreateUserActivity.class, create).setup().get();
        waitFor(() -> ((Spinner) second.findViewById(R.id.spinnerType)).getCount() == 1);
        type(second, R.id.etEmail, newEmail());
        type(second, R.id.etPassword, "otro1234");
        assertPlanLimit(second);
    }

    @Test
    public void formsOpenWithoutTheirListedItemOrRecord() throws Exception {
        JSONObject profile = signIn();
        String business = profile.getString("empresa_id");
        // With no branch at all, saving the TPV form must warn that a branch has to be selected.
        CreateTPVActivity noBranch = Robolectric.buildActivity(CreateTPVActivity.class).setup().get();
        settle();
        noBranch.findViewById(R.id.btnSave).performClick();
        assertTrue(toastShown("Seleccione la sucursal"));

        api("POST", "punto/create", new JSONObject().put("nombre", "Sede A").put("empresa_id", business));
        long tpv = api("POST", "tpv/create", new JSONObject().put("nombre", "Caja 2").put("empresa_id", business)).getLong("id");
        // Opened by id alone, the TPV form loads the record and leaves its branch spinner on the
        // first entry.
        CreateTPVActivity tpvForm = Robolectric.buildActivity(CreateTPVActivity.class, new Intent().putExtra("ID_TPV", (int) tpv)).setup().get();
        waitFor(() -> ((EditText) tpvForm.findViewById(R.id.etName)).getText().toString().equals("Caja 2"));
        settle();
        assertEquals(0, ((Spinner) tpvForm.findViewById(R.id.spinnerType)).getSelectedItemPosition());

        // The owner's own record, opened under the seller extra, fills the name field and leaves
        // the TPV spinner at position 0.
        CreateUserActivity owner = Robolectric.buildActivity(CreateUserActivity.class, new Intent().putExtra("seller", profile.getInt("id"))).setup().get();
        waitFor(() -> ((EditText) owner.findViewById(R.id.etName)).getText().toString().equals("Ana Owner"));
        settle();
        assertEquals(0, ((Spinner) owner.findViewById(R.id.spinnerType)).getSelectedItemPosition());

        // An id with no matching branch is expected to end in the connection error toast.
        Robolectric.buildActivity(CreateSucursalActivity.class, new Intent().putExtra("ID_SUCURSAL", 999999)).setup();
        waitFor(() -> toastShown("Error de conexion"));
    }
}
