/*
 * Tests the home activity's navigation drawer and screen switching. Each test signs in first,
 * sometimes rewrites the stored profile before building the activity so the header and menu
 * reflect it, then picks drawer items or sets the view model's fragment key and checks which
 * fragment ends up in the main frame. Other checks cover sign-out clearing the session, screens
 * left before their network answer, and opening screens without starting extra Volley dispatcher
 * threads.
 */
package app.masterpos.parking.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import app.masterpos.parking.AppTestCase;
import app.masterpos.parking.MainActivity;
import app.masterpos.parking.R;
import app.masterpos.parking.helper.SharedHelper;
import app.masterpos.parking.ui.caja.CloseBoxFragment;
import app.masterpos.parking.ui.caja.OpenBoxFragment;
import app.masterpos.parking.ui.configuracion.ConfigFragment;
import app.masterpos.parking.ui.profile.ProfileFragment;
import app.masterpos.parking.ui.recibos.InformeRecibosFragment;
import app.masterpos.parking.ui.recibos.RecibosFragment;
import app.masterpos.parking.ui.sucursal.SucursalFragment;
import app.masterpos.parking.ui.tarifas.TarifaFragment;
import app.masterpos.parking.ui.tpv.TPVFragment;
import app.masterpos.parking.ui.usuarios.UsersFragment;
import app.masterpos.parking.ui.vehiculos.IngresoFragment;
import app.masterpos.parking.ui.vehiculos.OcupacionFragment;
import app.masterpos.parking.ui.vehiculos.SalidaFragment;
import app.masterpos.parking.viewmodel.HomeViewModel;

import com.android.volley.NetworkDispatcher;

import com.google.android.material.navigation.NavigationView;

import org.json.JSONObject;
import org.junit.Test;

public class HomeActivityTest extends AppTestCase {
    private HomeActivity activity;

    /**
     * Fires the drawer item as if tapped, lets pending work finish, and returns the fragment then
     * in the main frame.
     */
    private Fragment select(int menuId) {
        NavigationView nav = activity.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(menuId, 0);
        settle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.frameLayout);
    }

    @Test
    public void drawerShowsTheProfileAndOpensEveryScreen() throws Exception {
        // A document number is added and saved back to the stored profile before the activity
        // starts, so the header subtitle can show it.
        JSONObject profile = signIn().put("numero_doc", "900123456");
        SharedHelper.putKey(app, SharedHelper.KEY_USER, profile.toString());
        activity = home().get();
        // The title, header name and admin menu come from the stored owner profile; the first
        // screen shown is vehicle entry.
        assertEquals("Parqueadero Centro", activity.getSupportActionBar().getTitle().toString());
        NavigationView nav = activity.findViewById(R.id.nav_view);
        assertEquals("Ana Owner", ((TextView) nav.getHeaderView(0).findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("900123456", ((TextView) nav.getHeaderView(0).findViewById(R.id.tvSubtitle)).getText().toString());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frameLayout) instanceof IngresoFragment);
        assertTrue(nav.getMenu().findItem(R.id.menu_admin).isVisible());

        // Pairs each drawer item with the fragment class it must show; entry comes last, so the
        // loop ends back on the start screen.
        Object[][] entries = {{R.id.menu_salida, SalidaFragment.class}, {R.id.menu_ocupacion, OcupacionFragment.class},
                {R.id.menu_abrir, OpenBoxFragment.class}, {R.id.menu_cerrar, CloseBoxFragment.class},
                {R.id.menu_recibos, RecibosFragment.class}, {R.id.menu_config, ConfigFragment.class},
                {R.id.menu_tarifa, TarifaFragment.class}, {R.id.menu_perfil, ProfileFragment.class},
                {R.id.menu_usuarios, UsersFragment.class}, {R.id.menu_tpv, TPVFragment.class},
                {R.id.menu_sucursal, SucursalFragment.class}, {R.id.menu_informe_recibos, InformeRecibosFragment.class},
                {R.id.menu_ingreso, IngresoFragment.class}};
        for (Object[] entry : entries) {
            assertEquals(entry[1], select((Integer) entry[0]).getClass());
        }
    }

    @Test
    public void cancelAndBackReturnToTheStartScreen() throws Exception {
        signIn();
        activity = home().get();
        // With no box open the close screen raises a Cerrar caja dialog; cancelling it leaves the
        // screen up so its own cancel button can be tried.
        Fragment close = select(R.id.menu_cerrar);
        ((AlertDialog) dialogWith("Cerrar caja")).cancel();
        close.getView().findViewById(R.id.btnCancelar).performClick();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.frameLayout) instanceof IngresoFragment);

        Fragment profile = select(R.id.menu_perfil);
        // The profile screen's back button also returns to entry.
        profile.getView().findViewById(R.id.btnBack).performClick();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.frameLayout) instanceof IngresoFragment);
    }

    @Test
    public void employeesDontSeeTheAdminMenuAndSignOutClearsTheSession() throws Exception {
        JSONObject profile = signIn();
        // With profile 3 the admin menu must be hidden; a box id is stored so that sign-out can be
        // seen clearing it.
        SharedHelper.putKey(app, SharedHelper.KEY_USER, profile.put("perfil_id", 3).toString());
        SharedHelper.putKey(app, SharedHelper.BOX, "7");
        activity = home().get();
        NavigationView nav = activity.findViewById(R.id.nav_view);
        assertFalse(nav.getMenu().findItem(R.id.menu_admin).isVisible());

        // Exit asks for confirmation; accepting finishes the activity, starts MainActivity and
        // empties both the stored user and box.
        select(R.id.menu_exit);
        AlertDialog dialog = (AlertDialog) dialogWith("¿Está seguro?");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(activity::isFinishing);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("", SharedHelper.getKey(app, SharedHelper.KEY_USER));
        assertEquals("", SharedHelper.getKey(app, SharedHelper.BOX));
    }

    @Test
    public void screensLeftBeforeTheirAnswerDontCrash() throws Exception {
        signIn();
        activity = home().get();
        // Gets the activity-scoped view model whose fragment key switches the main screen.
        HomeViewModel screens = new ViewModelProvider(activity).get(HomeViewModel.class);
        screens.setLoader(true);
        assertTrue(screens.getLoader().getValue());
        // Each screen that loads data is opened and at once replaced by home, then settle lets its
        // late answer arrive after it has gone; nothing may crash and entry must be showing at the
        // end.
        for (String key : new String[]{"ocupacion", "recibos", "menu_informe_recibos", "tarifa", "users"}) {
            screens.setFragment(key);
            activity.getSupportFragmentManager().executePendingTransactions();
            screens.setFragment("home");
            activity.getSupportFragmentManager().executePendingTransactions();
            settle();
        }
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frameLayout) instanceof IngresoFragment);
    }

    @Test
    public void screensShareOneRequestQueue() throws Exception {
        signIn();
        activity = home().get();
        // Counts live Volley NetworkDispatcher threads; since each new request queue starts its
        // own, opening five screens must not raise the count.
        long dispatchers = Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
        for (String key : new String[]{"ocupacion", "tarifa", "users", "recibos", "ingreso"}) open(activity, key);
        assertTrue(Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count() <= dispatchers);
    }
}
