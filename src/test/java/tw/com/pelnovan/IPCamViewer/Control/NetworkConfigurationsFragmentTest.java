/*
 * Tests the Wi-Fi name and key form, which sends SSID and EncryptionKey set commands when update
 * is pressed and refuses bad input with a toast. update fills both fields of the shown screen and
 * presses the button, so callers must bring that screen up first.
 */
package tw.com.pelnovan.IPCamViewer.Control;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.lannono.CarEye.R;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import tw.com.pelnovan.IPCamViewer.CameraTestCase;

public class NetworkConfigurationsFragmentTest extends CameraTestCase {
    private void update(String ssid, String key) {
        ((EditText) shown().getView().findViewById(R.id.cameraControlWifiName)).setText(ssid);
        ((EditText) shown().getView().findViewById(R.id.cameraControlWifiEncryptionKey)).setText(key);
        click(R.id.cameraControlUpdateButton);
    }

    @Test
    public void updateSendsTheNameAndKey() throws Exception {
        startMain();
        push(new CamSettingsFragment());
        click(R.id.setting_btn0);
        // The key contains &, the separator between query pairs, and must still arrive whole in
        // one command.
        update("My Car", "secret&123");
        waitForToast(R.string.message_command_succeed);
        assertEquals(Arrays.asList("SSID=My Car", "EncryptionKey=secret&123"), camera.commands);

        camera.stop();
        update("My Car", "secret&123");
        waitForToast(R.string.message_command_failed);
    }

    @Test
    public void eachInvalidValueShowsItsMessageAndSendsNothing() throws Exception {
        startMain();
        push(new NetworkConfigurationsFragment());
        String longName = "123456789012345678901234567890123";
        String longKey = "1234567890123456789012345678901234567890123456789012345678901234";
        // These cases pin down the limits: a blank name (spaces and tabs count as blank), a
        // 33-character name, an empty key, a 7-character key and a 64-character key are each
        // refused. longName.substring(1) is 32 characters long, so it passes the name check and
        // reaches the key check.
        Object[][] cases = { { " \t", "12345678", R.string.error_no_ssid }, { longName, "12345678", R.string.error_ssid_too_long },
                { longName.substring(1), "", R.string.error_no_key }, { "car", "1234567", R.string.error_key_too_short },
                { "car", longKey, R.string.error_key_too_long } };
        for (Object[] c : cases) {
            update((String) c[0], (String) c[1]);
            assertEquals(activity.getString((Integer) c[2]), ShadowToast.getTextOfLatestToast());
        }
        // A 63-character key is accepted; exactly two commands afterwards show that none of the
        // refused cases sent anything.
        update("car", longKey.substring(1));
        waitForToast(R.string.message_command_succeed);
        assertEquals(2, camera.commands.size());
    }
}
