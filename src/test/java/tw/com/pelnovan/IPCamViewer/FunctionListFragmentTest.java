/*
 * Tests the main menu's gate on the camera screens, the local album's independence from that gate,
 * and the UDP notification sniffer. A camera reply the menu refuses blocks the control, preview
 * and browser entries with a toast, and the check is made again when the activity resumes.
 */
package tw.com.pelnovan.IPCamViewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lannono.CarEye.R;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import tw.com.pelnovan.IPCamViewer.Control.CamSettingsFragment;
import tw.com.pelnovan.IPCamViewer.FileBrowser.LocalFileBrowserFragment;

public class FunctionListFragmentTest extends CameraTestCase {

    @Test
    public void aCameraReplyGatesTheCameraScreensOnEveryResume() throws Exception {
        // With an AWB reply holding only a ver field, each camera entry must show the main_illegal
        // toast and leave the menu shown.
        settings("Camera.Menu.AWB={\"ver\":\"0001\"}");
        startMain();
        for (int entry : new int[] { R.id.functionListControl, R.id.functionListPreview, R.id.functionListBrowser }) {
            ShadowToast.reset();
            click(entry);
            assertEquals(activity.getString(R.string.main_illegal), ShadowToast.getTextOfLatestToast());
            assertTrue(shown() instanceof FunctionListFragment);
        }

        // Calling settings() with no lines, then pausing and resuming, must lift the gate;
        // idle(500) gives the repeated check time to finish.
        settings();
        controller.pause().resume();
        idle(500);
        click(R.id.functionListControl);
        assertTrue(shown() instanceof CamSettingsFragment);
    }

    @Test
    public void theLocalAlbumOpensWhateverTheCameraAnswers() throws Exception {
        settings("Camera.Menu.AWB=not json");
        startMain();
        click(R.id.functionListLocalAlbum);
        assertTrue(shown() instanceof LocalFileBrowserFragment);
    }

    @Test
    public void theSnifferTakesNotificationsAndEndsQuietlyWhenItsPortIsTaken() throws Exception {
        startMain();
        CameraSniffer sniffer = FunctionListFragment.GetCameraSniffer();
        byte[] notice = "Camera.Menu.Record=1".getBytes("UTF-8");
        // A Record notification is sent as a UDP packet to CameraSniffer.PORT on loopback, and the
        // sniffer thread must still be alive 200 ms later.
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.send(new DatagramPacket(notice, notice.length, InetAddress.getLoopbackAddress(), CameraSniffer.PORT));
        }
        idle(200);
        assertTrue(sniffer.isAlive());
        // A second sniffer, run on the test thread while the first holds the port, must return
        // without throwing.
        new CameraSniffer().run();
    }
}
