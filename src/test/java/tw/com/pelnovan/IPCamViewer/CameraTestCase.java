package tw.com.pelnovan.IPCamViewer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import camera.CameraStandIn;

import com.lannono.CarEye.R;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Runs the app against the camera stand-in on 127.0.0.1:80, the Wi-Fi gateway pointing at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class CameraTestCase {
    /** 127.0.0.1 as DhcpInfo holds it, lowest byte first. */
    protected static final int LOOPBACK_GATEWAY = 0x0100007f;
    protected CameraStandIn camera;
    protected File settingsFile;
    protected File storage;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;
    private final List<Runnable> held = new ArrayList<Runnable>();

    @Before
    public void startCamera() throws IOException {
        // A fresh directory for each test, so neither settings nor files carry over between tests.
        storage = Files.createTempDirectory("camera").toFile();
        settingsFile = new File(storage, "settings.txt");
        camera = new CameraStandIn("127.0.0.1", settingsFile, storage);
        // Set before any activity starts, because MainActivity reads the gateway in onCreate.
        setGateway(LOOPBACK_GATEWAY);
    }

    @After
    public void stopCamera() {
        camera.stop();
    }

    protected static void setGateway(int gateway) {
        DhcpInfo dhcpInfo = new DhcpInfo();
        dhcpInfo.gateway = gateway;
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcpInfo);
    }

    /** The camera's settings, as key=value lines. */
    protected void settings(String... lines) throws IOException {
        // The lines are joined with "\n", without a final newline.
        Files.write(settingsFile.toPath(), String.join("\n", lines).getBytes("UTF-8"));
    }

    /** Starts MainActivity and waits for the menu's settings query to be answered. */
    protected MainActivity startMain() {
        // setup() runs create, start and resume.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle(800);
        return activity;
    }

    /** From now on the app's background requests wait for runHeld(), as if the camera answered late. */
    protected void holdRequests() {
        // From here on, every AsyncTask's background work is queued in held instead of run.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
    }

    /** Sends the held requests, then takes in their replies. */
    protected void runHeld() {
        // Runs on the test thread, in the order the tasks started. The emptiness check is redone
        // each turn, so a task queued while another runs is also sent.
        while (!held.isEmpty())
            held.remove(0).run();
        // Delivers the onPostExecute calls the held tasks posted.
        idle(0);
    }

    protected Fragment shown() {
        // Idled first so a pending fragment commit is done before the lookup.
        idle(0);
        return activity.getFragmentManager().findFragmentById(R.id.mainMainFragmentLayout);
    }

    /** Opens a screen in the place of the one shown, as the app's screens do. */
    protected <T extends Fragment> T push(T fragment) {
        MainActivity.pushFragment(shown(), fragment);
        idle(0);
        return fragment;
    }

    /** Back, as Activity.onBackPressed takes it (Robolectric's shadow of it only finishes the activity). */
    protected void back() {
        // Immediate, so the previous screen is back without running the looper.
        activity.getFragmentManager().popBackStackImmediate();
    }

    /** Clicks a view of the screen shown. */
    protected void click(int id) {
        shown().getView().findViewById(id).performClick();
        idle(0);
    }

    protected void waitForToast(int stringId) {
        String text = activity.getString(stringId);
        waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            // Checked after the condition, so a condition that comes true right at the deadline
            // still passes.
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            sleep(20);
        }
    }

    /** Runs the main looper for this long, so that background replies are taken in. */
    protected static void idle(long millis) {
        long end = System.currentTimeMillis() + millis;
        // The loop body runs at least once, so idle(0) still runs the looper. The idle after the
        // loop takes in work posted during the last sleep.
        do {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(20);
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
