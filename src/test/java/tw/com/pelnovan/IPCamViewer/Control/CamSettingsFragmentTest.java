/*
 * Drives the camera settings screen through Robolectric, using settings lines passed to
 * settings(...) and the set commands read back from camera.commands. open writes those lines,
 * starts the main activity, pushes the screen and blocks until the reply has been applied, so each
 * test starts from a known state. seg, slider and confirm then reach into the shown view. The
 * tests cover the reply shown in the controls, the command each control sends, the confirm dialogs
 * of the format and restore buttons, the refusals while Record is 1, and the password gate of the
 * advanced screen.
 */
package tw.com.pelnovan.IPCamViewer.Control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import com.lannono.CarEye.R;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import tw.com.pelnovan.IPCamViewer.CameraTestCase;
import tw.com.pelnovan.IPCamViewer.FunctionListFragment;

public class CamSettingsFragmentTest extends CameraTestCase {
    /**
     * Record is placed inside the AWB JSON so each caller chooses it: "0" lets format and restore
     * ask for confirmation, and "1" makes them refuse, as recordingRefusesFormatAndRestore checks.
     */
    private CamSettingsFragment open(String record) throws Exception {
        settings("Camera.Menu.Videores=2", "Camera.Menu.Imageres=3", "Camera.Menu.MTD=1", "Camera.Menu.VideoClipTime=2",
                "Camera.Menu.Flicker=1", "Camera.Menu.EV=8", "Camera.Menu.FWversion=FW:V1.2.3",
                "Camera.Menu.AWB={\"AWB\":\"2\",\"S6\":\"5\",\"S9\":\"9\",\"TV\":\"1\",\"Record\":\"" + record + "\"}");
        startMain();
        CamSettingsFragment fragment = push(new CamSettingsFragment());
        // Blocks until segment 1 holds id 3, the value theReplyShowsAndChangesAreSent expects from
        // this reply, so no test reads the controls before the reply has been applied.
        waitFor("the settings", () -> seg(1).getCheckedRadioButtonId() == 3);
        return fragment;
    }

    private SegmentedGroup seg(int i) {
        // Segment ids are looked up by name (setting_seg0, setting_seg1 and so on) at run time so
        // tests can address them by index, which means each index used must have a matching id
        // resource.
        return (SegmentedGroup) shown().getView().findViewById(activity.getResources().getIdentifier("setting_seg" + i, "id", activity.getPackageName()));
    }

    private Slider slider(int id) {
        return (Slider) shown().getView().findViewById(id);
    }

    /**
     * The click must open an AlertDialog, because getLatestAlertDialog returns the most recently
     * created dialog; if the click opens none, the result is null or an earlier dialog, and the
     * positive button is pressed on the wrong one or fails.
     */
    private AlertDialog confirm(int button) {
        click(button);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return dialog;
    }

    @Test
    public void theReplyShowsAndChangesAreSent() throws Exception {
        CamSettingsFragment fragment = open("0");
        // Expected checked ids for segments 0 to 6 in index order; they must agree with the
        // settings lines written in open.
        int[] checked = { 2, 3, 1, 2, 1, 2, 1 };
        for (int i = 0; i < checked.length; i++)
            assertEquals("segment " + i, checked[i], seg(i).getCheckedRadioButtonId());
        assertEquals(8, slider(R.id.setting_slider0).getValue());
        assertEquals(2, slider(R.id.setting_slider1).getValue());
        assertEquals(1, slider(R.id.setting_slider2).getValue());
        // The reply carries FW:V1.2.3, and the screen is expected to show it without the FW:
        // prefix.
        assertEquals("V1.2.3", ((TextView) shown().getView().findViewById(R.id.FWVersionNum)).getText().toString());
        assertEquals("1.0.0", ((TextView) shown().getView().findViewById(R.id.APPVersionNum)).getText().toString());

        // Three changes follow: segment 0 child 1 is expected to send Videores=720P30fps, the
        // shock slider moved to 3 sends ShockLevel=001 once onStopTrackingTouch is called directly
        // as a finished drag would, and segment 6 child 0 sends TVSystem=NTSC.
        seg(0).getChildAt(1).performClick();
        Slider shock = slider(R.id.setting_slider2);
        shock.setValue(3);
        fragment.onStopTrackingTouch(shock);
        seg(6).getChildAt(0).performClick();
        waitForToast(R.string.TvSystem_success);
        // The test waits for exactly three commands and checks them with containsAll, so the order
        // in which the requests arrive is not tested.
        waitFor("the commands", () -> camera.commands.size() == 3);
        assertTrue(camera.commands.containsAll(Arrays.asList("Videores=720P30fps", "ShockLevel=001", "TVSystem=NTSC")));
    }

    @Test
    public void withoutASettingsReplyChangesAreStillSent() throws Exception {
        startMain();
        // No settings lines are given and requests are held until runHeld, so segment 0 is clicked
        // without a settings reply having set the controls; the exact list check also shows that
        // nothing besides this one command was sent.
        holdRequests();
        push(new CamSettingsFragment());
        runHeld();
        seg(0).getChildAt(1).performClick();
        runHeld();
        assertEquals(Arrays.asList("Videores=720P30fps"), camera.commands);
    }

    @Test
    public void aReplyAfterTheScreenIsLeftIsDropped() throws Exception {
        // Only the AWB line is given; the held reply is run after back() has left the screen, and
        // the menu must still be shown with nothing thrown.
        settings("Camera.Menu.AWB={\"AWB\":\"2\",\"S6\":\"5\",\"S9\":\"9\",\"TV\":\"1\",\"Record\":\"1\"}");
        startMain();
        holdRequests();
        push(new CamSettingsFragment());
        back();
        runHeld();
        assertTrue(shown() instanceof FunctionListFragment);
    }

    @Test
    public void formatAndRestoreAskFirst() throws Exception {
        open("0");
        // Each button is confirmed in its own dialog; the exact list check also fixes the order,
        // format first and then restore.
        confirm(R.id.setting_btn1);
        confirm(R.id.setting_btn3);
        waitForToast(R.string.message_command_succeed);
        assertEquals(Arrays.asList("FormatSdCard=YES", "Default=yes"), camera.commands);

        // With the camera stopped, a confirmed restore must end in the failure toast;
        // ShadowToast.reset clears the toasts recorded so far, so the earlier success toast is not
        // the one seen.
        camera.stop();
        ShadowToast.reset();
        confirm(R.id.setting_btn3);
        waitForToast(R.string.message_command_failed);
    }

    @Test
    public void recordingRefusesFormatAndRestore() throws Exception {
        open("1");
        // While Record is 1, both buttons must only toast the recording message; the toasts are
        // reset between the two so each check sees its own toast.
        for (int button : new int[] { R.id.setting_btn1, R.id.setting_btn3 }) {
            click(button);
            assertEquals(activity.getString(R.string.setting_recording), ShadowToast.getTextOfLatestToast());
            ShadowToast.reset();
        }
        // Neither click may have created a confirm dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // While recording, segment 0 is disabled but segment 2 stays enabled.
        assertTrue(!seg(0).isEnabled() && seg(2).isEnabled());
    }

    @Test
    public void advancedTakesOnlyThePasswordAndNetworkOpensItsScreen() throws Exception {
        open("0");
        // The first password must leave the settings screen shown, and only the second opens the
        // advanced screen; assertEquals compares the expected boolean with whether that screen is
        // shown, and uses the password as the failure message.
        for (String password : new String[] { "1234", "1503" }) {
            click(R.id.setting_btn2);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) dialog.findViewById(R.id.advanced_alert_password_text)).setText(password);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle(0);
            assertEquals(password, password.equals("1503"), shown() instanceof AnvancedOptionsFragment);
        }
        // back() returns from the advanced screen to the settings screen before button 0 is tried.
        back();
        click(R.id.setting_btn0);
        assertTrue(shown() instanceof NetworkConfigurationsFragment);
    }
}
