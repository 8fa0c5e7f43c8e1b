package tw.com.pelnovan.IPCamViewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lannono.CarEye.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import tw.com.pelnovan.IPCamViewer.Control.CamSettingsFragment;
import tw.com.pelnovan.IPCamViewer.FileBrowser.LocalFileBrowserFragment;

public class FunctionListFragmentTest extends CameraTestCase {

    @Test
    public void aCameraReplyGatesTheCameraScreensOnEveryResume() throws Exception {
        settings("Camera.Menu.AWB={\"ver\":\"0001\"}");
        startMain();
        for (int entry : new int[] { R.id.functionListControl, R.id.functionListPreview, R.id.functionListBrowser }) {
            ShadowToast.reset();
            click(entry);
            assertEquals(activity.getString(R.string.main_illegal), ShadowToast.getTextOfLatestToast());
            assertTrue(shown() instanceof FunctionListFragment);
        }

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
}
