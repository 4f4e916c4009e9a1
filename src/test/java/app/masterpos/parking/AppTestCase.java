/*
 * Base class for Robolectric tests that drive the app against a live stub backend. Before each
 * test, prepareHost grants the fresh application its permissions and clears the static printer
 * service and request queue. After each test, settle lets pending answers arrive. Subclasses call
 * signIn to put a real profile into SharedHelper, and home and open to reach screens. waitFor and
 * settle let Volley answers reach the main looper, the finders check what is on screen, and the
 * two printer helpers collect what was printed for assertions.
 */
package app.masterpos.parking;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import app.masterpos.parking.helper.SharedHelper;
import app.masterpos.parking.helper.api.CustomRequest;
import app.masterpos.parking.helper.printer.PrinterService;
import app.masterpos.parking.helper.ui.CustomLoader;
import app.masterpos.parking.ui.HomeActivity;
import app.masterpos.parking.viewmodel.HomeViewModel;

import com.android.volley.RequestQueue;
import com.squareup.picasso.PicassoProvider;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PipedOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Shared helper: runs each test against the stub backend that Surefire starts, signs in fresh
 * accounts, idles the main looper until Volley's answers arrive, and captures what printers get.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    /**
     * Shared by every test in the run. Together with the nanosecond time it gives each generated
     * email its own address, so each signIn registers a new account.
     */
    private static final AtomicInteger ACCOUNTS = new AtomicInteger();
    /**
     * Reassigned in prepareHost before every test; SharedHelper keys are written against it.
     */
    protected Application app;

    @Before
    public void prepareHost() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Granted up front, so code that checks these two permissions finds them granted.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.READ_MEDIA_IMAGES);
        // Registers Picasso's provider under the app-prefixed authority, so Picasso has a context
        // when screens load images.
        Robolectric.setupContentProvider(PicassoProvider.class, "app.masterpos.parking.com.squareup.picasso");
        // The printer service keeps the first context it gets; each test has a new application.
        Field instance = PrinterService.class.getDeclaredField("printerService");
        instance.setAccessible(true);
        instance.set(null, null);
        // Likewise the shared request queue, whose threads are stopped with it.
        Field queue = CustomRequest.class.getDeclaredField("queue");
        queue.setAccessible(true);
        // stop is only called when a queue exists; the first test in a run finds null.
        if (queue.get(null) != null) ((RequestQueue) queue.get(null)).stop();
        queue.set(null, null);
    }

    /** Lets the answers of this test arrive before the next test starts. */
    @After
    public void finishRequests() {
        settle();
    }

    /** Idles the main looper until the condition holds (Volley answers on other threads). */
    protected static void waitFor(BooleanSupplier condition) {
        // Runs at most 200 rounds of idle plus a 25 ms sleep, about 5 s, and ends as soon as the
        // condition holds.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep();
        }
        // One last idle runs callbacks posted during the final sleep before the condition is
        // judged.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    /** Waits until no loader has been on screen for a while, so answers in flight have arrived. */
    protected static void settle() {
        // Stops after 8 rounds in a row with no loader, about 200 ms of quiet, or after 400
        // rounds, about 10 s. Unlike waitFor it never fails.
        for (int i = 0, quiet = 0; i < 400 && quiet < 8; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep();
            boolean loading = false;
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                // Only a CustomLoader that is still showing counts; other dialogs and dismissed
                // loaders do not hold the wait.
                loading |= dialog instanceof CustomLoader && dialog.isShowing();
            }
            // Any loader on screen resets the count, so a loader that comes back after a short gap
            // keeps the wait going.
            quiet = loading ? 0 : quiet + 1;
        }
    }

    private static void sleep() {
        try {
            Thread.sleep(25);
        } catch (InterruptedException e) {
            // An interrupt becomes an unchecked exception, so the helpers that sleep need no
            // throws clause.
            throw new RuntimeException(e);
        }
    }

    /** Calls the stub backend directly, for test data the job under test doesn't create itself. */
    protected static JSONObject api(String method, String path, JSONObject body) throws Exception {
        // The address is the app's own URL_API string plus apiv1/ and the path, so tests reach the
        // same backend the app calls.
        HttpURLConnection connection = (HttpURLConnection) new URL(RuntimeEnvironment.getApplication()
                .getString(R.string.URL_API) + "apiv1/" + path).openConnection();
        connection.setRequestMethod(method);
        // Output is enabled only when there is a body; with null, nothing is written.
        if (body != null) {
            connection.setDoOutput(true);
            connection.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // Codes from 400 up are read from the error stream, so an error answer still comes back as
        // JSON instead of throwing.
        boolean ok = connection.getResponseCode() < 400;
        String text = new String((ok ? connection.getInputStream() : connection.getErrorStream()).readAllBytes(), StandardCharsets.UTF_8);
        // Array answers are wrapped under data, so [1,2] becomes {"data":[1,2]} and callers always
        // get an object.
        return new JSONObject(text.startsWith("[") ? "{\"data\":" + text + "}" : text);
    }

    protected static String newEmail() {
        return "user" + ACCOUNTS.incrementAndGet() + "." + System.nanoTime() + "@parking.test";
    }

    /** Registers a new business and stores its owner's profile as the signed-in user. */
    protected JSONObject signIn() throws Exception {
        String email = newEmail();
        // Registers with fixed business details and password, then logs in with the same email and
        // password.
        api("POST", "register_app", new JSONObject().put("nombres", "Ana Owner").put("tiponegocio_id", "1")
                .put("nombre_negocio", "Parqueadero Centro").put("telefono", "3001234567")
                .put("email", email).put("password", "secret123"));
        JSONObject profile = api("POST", "login", new JSONObject().put("email", email).put("password", "secret123"));
        // The raw login answer is stored as the signed-in user. It is the same object UserModel
        // parses and that makes MainActivity skip the login.
        SharedHelper.putKey(app, SharedHelper.KEY_USER, profile.toString());
        return profile;
    }

    protected static ActivityController<HomeActivity> home() {
        // setup runs the activity through create, start and resume; settle then lets any loader
        // shown at start close.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        settle();
        return controller;
    }

    /** Opens a screen the way the drawer does, through HomeActivity's view model. */
    protected static Fragment open(HomeActivity activity, String key) {
        // Setting the key does what the drawer does. The fragment is read from R.id.frameLayout
        // after settle, and the result is null if none is there.
        new ViewModelProvider(activity).get(HomeViewModel.class).setFragment(key);
        settle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.frameLayout);
    }

    protected static boolean toastShown(String text) {
        // Plain text toasts are checked first. Custom toasts are then matched through their
        // textToast view, and toasts without a view are skipped.
        if (ShadowToast.showedToast(text)) return true;
        for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            View view = toast.getView();
            TextView textView = view == null ? null : view.findViewById(R.id.textToast);
            if (textView != null && text.contentEquals(textView.getText())) return true;
        }
        return false;
    }

    /** The newest dialog on screen whose texts include the given one. */
    protected static Dialog dialogWith(String text) {
        // Walks from the last shown dialog backwards, so a newer dialog with the same text wins;
        // dismissed dialogs are passed over.
        for (int i = ShadowDialog.getShownDialogs().size() - 1; i >= 0; i--) {
            Dialog dialog = ShadowDialog.getShownDialogs().get(i);
            if (dialog.isShowing() && texts(dialog.getWindow().getDecorView()).contains(text)) return dialog;
        }
        return null;
    }

    /** Every visible text under a view, one per line. */
    protected static String texts(View view) {
        StringBuilder out = new StringBuilder();
        // A hidden or gone view drops its whole subtree, so text inside a collapsed section is not
        // reported.
        if (view.getVisibility() != View.VISIBLE) return "";
        // Buttons and other TextView subclasses count as text. Texts are listed in depth-first
        // order.
        if (view instanceof TextView) out.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }

    /** Clicks the visible view under root whose text is the given one. */
    protected static void clickText(View root, String text) {
        View view = findText(root, text);
        assertTrue("no view shows " + text, view != null);
        view.performClick();
        // With a condition that is already true, waitFor skips its loop and idles the main looper
        // once, which runs what the click posted.
        waitFor(() -> true);
    }

    private static View findText(View view, String text) {
        // Follows the same visibility rule as texts: nothing under a hidden view can be found or
        // clicked.
        if (view.getVisibility() != View.VISIBLE) return null;
        // contentEquals compares characters only, so styled text matches too. The first match in
        // depth-first order wins.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Pairs a Bluetooth printer, selects it, and returns what its socket receives. */
    protected ByteArrayOutputStream bluetoothPrinter(String name) throws IOException {
        BluetoothDevice device = org.robolectric.shadows.ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(device).setName(name);
        // This device becomes the only bonded device and the adapter reports itself enabled, so a
        // search of bonded devices finds just this name.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(device));
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        ByteArrayOutputStream received = new ByteArrayOutputStream();
        // The subclass overrides each write to copy into received, so the pipe never needs a
        // reader. flush and close do nothing, which keeps the bytes readable after the socket is
        // closed.
        shadowOf(device.createRfcommSocketToServiceRecord(UUID.randomUUID())).setOutputStream(new PipedOutputStream() {
            @Override
            public void write(int b) {
                received.write(b);
            }

            @Override
            public void write(byte[] b, int off, int len) {
                received.write(b, off, len);
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        // Storing the name under PRINTER_BLUETOOTH marks this printer as the selected one.
        SharedHelper.putKey(app, SharedHelper.PRINTER_BLUETOOTH, name);
        return received;
    }

    /** Runs the action and returns what the built-in (Sunmi) printer stand-in printed meanwhile. */
    protected static String sunmiOutput(Runnable action) {
        PrintStream original = System.out;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        // Every byte goes both to captured and to the real output, so the test log still shows it;
        // the stream flushes automatically.
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                captured.write(b);
                original.write(b);
            }
        }, true));
        try {
            action.run();
        } finally {
            // Restored in finally, so a failing action does not leave System.out redirected for
            // later tests.
            System.setOut(original);
        }
        StringBuilder printed = new StringBuilder();
        for (String line : captured.toString().split("\n")) {
            // Keeps only the lines that start with the 8-character bracketed printer prefix, and
            // strips that prefix from each one.
            if (line.startsWith("[sunmi] ")) printed.append(line.substring(8)).append('\n');
        }
        return printed.toString();
    }
}
