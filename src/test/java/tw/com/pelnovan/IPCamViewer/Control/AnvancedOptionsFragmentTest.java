/*
 * Drives AnvancedOptionsFragment against the camera served on the loopback. The camera's settings
 * reply fills twelve rows of options. Changes made by slider, by typed text and by the AcconlyMode
 * segment are then checked as the set commands the camera receives, in order. Opening and leaving
 * another screen checks that the rows still send once the view is rebuilt.
 */
package tw.com.pelnovan.IPCamViewer.Control;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.lannono.CarEye.R;

import java.util.Arrays;

import org.junit.Test;

import tw.com.pelnovan.IPCamViewer.CameraTestCase;

public class AnvancedOptionsFragmentTest extends CameraTestCase {
    /**
     * The test expects row i, found by the view id advanced<i>, to show PROPERTIES[i], so this
     * order must match the rows.
     */
    private static final String[] PROPERTIES = { "SetBattLow", "SetAccOn", "SetLtoNMargin", "SetNtoOMargin", "GcrashLevel",
            "GcrashTime", "SilenceTime", "ShockLevel", "ShockRecTime", "AccDownRecTime", "AccDownTime", "AccOnTime" };

    private View row(int i) {
        return shown().getView().findViewById(activity.getResources().getIdentifier("advanced" + i, "id", activity.getPackageName()));
    }

    @Test
    public void rowsShowTheReplyAndSendTheirValues() throws Exception {
        // The reply is one AWB entry holding a JSON object of thirteen values, S1 to S13. The test
        // expects each row's text to come from it, with row 11 (AccOnTime) showing 60.0 to match
        // S13's 60.
        settings("Camera.Menu.AWB={\"S1\":\"1\",\"S2\":\"24\",\"S3\":\"26\",\"S4\":\"4\",\"S5\":\"6\",\"S6\":\"5\",\"S7\":\"10\","
                + "\"S8\":\"20\",\"S9\":\"9\",\"S10\":\"30\",\"S11\":\"40\",\"S12\":\"50\",\"S13\":\"60\"}");
        startMain();
        AnvancedOptionsFragment fragment = push(new AnvancedOptionsFragment());
        // Row 11's slider reaching 60 marks that the reply has been applied.
        waitFor("the reply", () -> ((Slider) row(11).findViewById(R.id.advance_slider)).getValue() == 60);
        String[] texts = { "12.0", "13.0", "2.0", "3.0", "5.0", "10.0", "20.0", "9.0", "30.0", "40.0", "50.0", "60.0" };
        for (int i = 0; i < PROPERTIES.length; i++) {
            int label = activity.getResources().getIdentifier(PROPERTIES[i], "string", activity.getPackageName());
            assertEquals(activity.getString(label), ((TextView) row(i).findViewById(R.id.advance_property_lab)).getText().toString());
            assertEquals(PROPERTIES[i], texts[i], ((TextView) row(i).findViewById(R.id.advance_text)).getText().toString());
        }

        Slider slider = (Slider) row(7).findViewById(R.id.advance_slider);
        slider.setValue(3);
        fragment.onStopTrackingTouch(slider);
        EditText text = (EditText) row(0).findViewById(R.id.advance_text);
        text.setText("11.5");
        text.onEditorAction(EditorInfo.IME_ACTION_DONE);
        text = (EditText) row(9).findViewById(R.id.advance_text);
        text.setText("999");
        text.onEditorAction(EditorInfo.IME_ACTION_DONE);
        ((ViewGroup) shown().getView().findViewById(R.id.advanced_AcconlyMode_sgm)).getChildAt(0).performClick();
        // Expected: moving row 7's slider to 3 sends 003, 11.5 typed on row 0 sends 023, 999 typed
        // on row 9 goes out as 120, and the segment's first child sends OFF.
        waitFor("the commands", () -> camera.commands.size() == 4);
        assertEquals(Arrays.asList("ShockLevel=003", "SetBattLow=023", "AccDownRecTime=120", "AcconlyMode=OFF"), camera.commands);

        push(new NetworkConfigurationsFragment());
        back();
        waitFor("the reply", () -> ((Slider) row(11).findViewById(R.id.advance_slider)).getValue() == 60);
        text = (EditText) row(1).findViewById(R.id.advance_text);
        text.setText("12");
        text.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitFor("the command", () -> camera.commands.contains("SetAccOn=024"));
    }
}
