/*
 * Robolectric tests edit the business profile screen and check where the saved data ends up. That
 * is the signed-in user JSON kept under SharedHelper.KEY_USER, the business record read back
 * through api, and the fields shown when the screen is reopened. One test picks a logo through a
 * gallery intent whose result is fed back by hand, using a byte stream registered for the picked
 * URI. The other test checks that save is refused before the document types load. It also checks
 * that a stored type matching no entry leaves the first entry selected.
 */
package app.masterpos.parking.ui.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.lifecycle.ViewModelProvider;

import app.masterpos.parking.AppTestCase;
import app.masterpos.parking.R;
import app.masterpos.parking.helper.SharedHelper;
import app.masterpos.parking.helper.api.CustomRequest;
import app.masterpos.parking.ui.HomeActivity;
import app.masterpos.parking.viewmodel.HomeViewModel;

import java.io.ByteArrayInputStream;
import java.io.File;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class ProfileFragmentTest extends AppTestCase {

    private static EditText field(View view, int id) {
        return view.findViewById(id);
    }

    @Test
    public void savesTheBusinessDataAndLogoIntoTheStoredProfile() throws Exception {
        JSONObject profile = signIn();
        HomeActivity activity = home().get();
        View view = open(activity, "profile").getView();
        Spinner types = view.findViewById(R.id.spinnerType);
        // The type list and the phone from the signed-in profile arrive after the screen opens.
        // Both are awaited before any field is read or edited.
        waitFor(() -> types.getCount() == 3 && field(view, R.id.etPhone).length() > 0);
        assertEquals("3001234567", field(view, R.id.etPhone).getText().toString());

        Uri picked = Uri.parse("content://media/external/images/media/7");
        // Registers a short byte stream under the picked URI, so the screen can read the chosen
        // image through the content resolver.
        shadowOf(activity.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(new byte[]{
                (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'}));
        view.findViewById(R.id.imageProduct).performClick();
        // Tapping the image starts a pick intent for a result. Sending RESULT_OK with the URI back
        // completes the selection in place of a gallery app.
        ShadowActivity.IntentForResult gallery = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));

        // Spinner position 1 is saved as tipodoc_id 2 (asserted below), so positions map to type
        // ids one higher.
        types.setSelection(1);
        field(view, R.id.etDocument).setText("1020304050");
        field(view, R.id.etAddress).setText("Calle 10 # 5-20");
        field(view, R.id.etHeader).setText("Bienvenido");
        field(view, R.id.etFooter).setText("Gracias por su visita");
        view.findViewById(R.id.btnSave).performClick();
        waitFor(() -> toastShown("Modificado correctamente"));

        // After saving, the stored user JSON holds the edited fields. The business name is
        // unchanged, and logo_recibos becomes the path of a file on the device.
        JSONObject stored = CustomRequest.parseObject(SharedHelper.getKey(app, SharedHelper.KEY_USER));
        assertEquals("1020304050", stored.getString("numero_doc"));
        assertEquals("Gracias por su visita", stored.getString("footer_recibos"));
        assertEquals(profile.getString("nombre"), stored.getString("nombre"));
        assertTrue(new File(stored.getString("logo_recibos")).isFile());
        JSONObject business = api("GET", "datos_empresa/" + profile.getString("empresa_id"), null).getJSONArray("data").getJSONObject(0);
        assertEquals(2, business.getInt("tipodoc_id"));
        // Once an image has been uploaded, the backend's business record gives a logo address
        // under the logos path.
        assertTrue(business.getString("logo").contains("/logos/"));

        // Reopening the screen loads the profile again; the header text and the spinner position
        // must come back as they were saved.
        View again = open(activity, "profile").getView();
        waitFor(() -> field(again, R.id.etDocument).length() > 0);
        assertEquals("Bienvenido", field(again, R.id.etHeader).getText().toString());
        assertEquals(1, ((Spinner) again.findViewById(R.id.spinnerType)).getSelectedItemPosition());
    }

    @Test
    public void saveNeedsALoadedTypeAndAnUnknownStoredTypeFallsBackToTheFirst() throws Exception {
        JSONObject profile = signIn();
        // Stores tipodoc_id 0, which matches no listed type because listed ids start at 1.
        api("POST", "actualizar_empresa", new JSONObject().put("empresa_id", profile.getString("empresa_id")).put("tipodoc_id", 0));
        HomeActivity activity = home().get();
        // Shows the fragment through the view model and runs the pending transaction at once, so
        // Save can be clicked before the document types arrive.
        new ViewModelProvider(activity).get(HomeViewModel.class).setFragment("profile");
        activity.getSupportFragmentManager().executePendingTransactions();
        View view = activity.getSupportFragmentManager().findFragmentById(R.id.frameLayout).getView();
        view.findViewById(R.id.btnSave).performClick();
        // While the type list is still empty, saving is refused with a toast.
        assertTrue(toastShown("Seleccione el tipo de documento"));

        waitFor(() -> ((Spinner) view.findViewById(R.id.spinnerType)).getCount() == 3);
        // After the three types load, the unknown stored id 0 leaves position 0 selected, and the
        // same save then succeeds.
        settle();
        assertEquals(0, ((Spinner) view.findViewById(R.id.spinnerType)).getSelectedItemPosition());
        view.findViewById(R.id.btnSave).performClick();
        waitFor(() -> toastShown("Modificado correctamente"));
    }
}
