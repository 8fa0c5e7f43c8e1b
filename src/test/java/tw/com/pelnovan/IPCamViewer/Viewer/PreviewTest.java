/*
 * Tests the preview entry: which stream URL the player receives for each camera mode, and what
 * happens when the camera does not answer, when no gateway is known, and when engineer mode lets
 * the user pick the stream. playsAndStops reads playback state from the instance returned by
 * Util.getLibVlcInstance, so each check needs the player to start and back() to stop it.
 */
package tw.com.pelnovan.IPCamViewer.Viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.lannono.CarEye.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.videolan.vlc.Util;

import tw.com.pelnovan.IPCamViewer.CameraTestCase;
import tw.com.pelnovan.IPCamViewer.FunctionListFragment;

public class PreviewTest extends CameraTestCase {

    /** Waits for the player, checks the URL it plays, then goes back and checks that playback stopped. */
    private void playsAndStops(String url) throws Exception {
        waitFor("the player", () -> shown() instanceof StreamPlayerFragment);
        assertEquals(url, shown().getArguments().getString("url"));
        assertTrue(Util.getLibVlcInstance().isPlaying());
        back();
        assertFalse(Util.getLibVlcInstance().isPlaying());
    }

    @Test
    public void thePreviewPlaysTheStreamOfTheCameraMode() throws Exception {
        startMain();
        String[] urls = { "rtsp://127.0.0.1/liveRTSP/av1", "rtsp://127.0.0.1/liveRTSP/v1", "rtsp://127.0.0.1/liveRTSP/av2",
                "http://127.0.0.1/cgi-bin/liveMJPEG" };
        // Camera.Preview.RTSP.av values 1 to 4 map in order to the RTSP paths av1, v1 and av2,
        // then to MJPEG over HTTP; urls[av - 1] picks the expected URL, so av=3 gives the av2
        // path.
        for (int av = 1; av <= 4; av++) {
            settings("Camera.Preview.RTSP.av=" + av);
            click(R.id.functionListPreview);
            playsAndStops(urls[av - 1]);
        }
        // With the camera stopped, the preview must fall back to the MJPEG stream.
        camera.stop();
        click(R.id.functionListPreview);
        playsAndStops("http://127.0.0.1/cgi-bin/liveMJPEG");
    }

    @Test
    public void aReplyAfterTheMenuIsLeftOpensNothing() throws Exception {
        startMain();
        holdRequests();
        shown().getView().findViewById(R.id.functionListPreview).performClick();
        // The held reply runs only after the activity has been destroyed; the test passes if
        // nothing is thrown.
        controller.pause().stop().destroy();
        runHeld();
    }

    @Test
    public void withoutAGatewayOnlyTheErrorShows() throws Exception {
        // With a gateway of 0, the DHCP error dialog must show, and 300 ms later the menu must
        // still be the shown screen.
        setGateway(0);
        startMain();
        click(R.id.functionListPreview);
        waitFor("the dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(activity.getString(R.string.dialog_DHCP_error), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        idle(300);
        assertTrue(shown() instanceof FunctionListFragment);
    }

    @Test
    public void engineerModeChoosesTheStreamType() throws Exception {
        startMain();
        shadowOf(activity).clickMenuItem(R.id.engineerMode);
        click(R.id.functionListPreview);
        assertTrue(shown() instanceof ViewerSettingFragment);
        // H264 selects the av1 RTSP stream and MJPEG the HTTP stream; the back() inside
        // playsAndStops returns to this chooser so the second radio button can be clicked.
        click(R.id.radioH264);
        playsAndStops("rtsp://127.0.0.1/liveRTSP/av1");
        click(R.id.radioMjpeg);
        playsAndStops("http://127.0.0.1/cgi-bin/liveMJPEG");
    }
}
