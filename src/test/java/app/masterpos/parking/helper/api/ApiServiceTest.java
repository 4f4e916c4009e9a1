/*
 * Checks that ApiService builds several endpoint URLs by joining its configured base with a
 * versioned path and the given arguments.
 */
package app.masterpos.parking.helper.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ApiServiceTest {

    @Test
    public void buildsVersionedUrlsOnTheConfiguredBase() {
        // Robolectric supplies the application context that getInstance needs.
        ApiService api = ApiService.getInstance(RuntimeEnvironment.getApplication());
        String base = "http://127.0.0.1:18080/";
        assertEquals(base + "apiv2/cerrarcaja", api.closeBox(2));
        assertEquals(base + "apiv1/user/notification?page=3&limit=20", api.notification(1, 3, 20));
        // A null occupancy argument ends up as the text null in the path, while a null tariff id
        // must throw.
        assertEquals(base + "apiv1/ocupacion/null", api.ocupacion(1, null));
        assertEquals(base + "apiv1/tarifa/15", api.tarifaById(1, "15"));
        assertThrows(NullPointerException.class, () -> api.tarifaById(1, null));
    }
}
