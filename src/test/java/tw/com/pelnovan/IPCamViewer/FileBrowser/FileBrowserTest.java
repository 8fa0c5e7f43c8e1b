/*
 * Checks the three file lists (the camera folder, a folder typed in engineer mode and the local
 * album) as well as the parser for the camera's listing text. write creates files of a given size
 * with one fixed modification time. lists compares every row of the shown ListView against those
 * files, so expected and shown size and time come from the same values.
 */
package tw.com.pelnovan.IPCamViewer.FileBrowser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.text.format.Formatter;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lannono.CarEye.R;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.junit.Test;

import tw.com.pelnovan.IPCamViewer.CameraTestCase;

public class FileBrowserTest extends CameraTestCase {
    /**
     * The fixed time of 1700000000000 ms lets lists expect one formatted time for every file; size
     * zero bytes set the length that the size column shows.
     */
    private File write(File folder, String name, int size) throws Exception {
        folder.mkdirs();
        File file = new File(folder, name);
        Files.write(file.toPath(), new byte[size]);
        file.setLastModified(1700000000000L);
        return file;
    }

    /** Waits for the list shown, then checks each row against the files, in order. */
    private void lists(File... files) {
        waitFor("the list", () -> ((ListView) shown().getView()).getAdapter() != null);
        ListView list = (ListView) shown().getView();
        assertEquals(files.length, list.getAdapter().getCount());
        // This uses the default time zone, so it matches the rows only when the screen formats
        // with the same pattern and zone.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(1700000000000L));
        for (int i = 0; i < files.length; i++) {
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(files[i].getName(), ((TextView) row.findViewById(R.id.fileListName)).getText().toString());
            assertEquals(Formatter.formatFileSize(activity, files[i].length()), ((TextView) row.findViewById(R.id.fileListSize)).getText().toString());
            assertEquals(time, ((TextView) row.findViewById(R.id.fileListTime)).getText().toString());
        }
    }

    @Test
    public void theBrowserListsTheCameraFolder() throws Exception {
        File dcim = new File(storage, "DCIM");
        // Rows are expected in name order, FILE0001.MOV before FILE0002.JPG.
        File[] files = { write(dcim, "FILE0001.MOV", 2048), write(dcim, "FILE0002.JPG", 10) };
        startMain();
        push(FileBrowserFragment.newInstance(null, null, null));
        lists(files);

        // After the files are deleted, a freshly pushed browser must list nothing; lists() with no
        // arguments checks for a count of zero.
        for (File file : files)
            file.delete();
        back();
        push(FileBrowserFragment.newInstance(null, null, null));
        lists();

        // With the camera stopped, the listing request fails and the fail-to-get-info toast must
        // show.
        camera.stop();
        back();
        push(FileBrowserFragment.newInstance(null, null, null));
        waitForToast(R.string.message_fail_get_info);
    }

    @Test
    public void engineerModeListsTheFolderTyped() throws Exception {
        File other = write(new File(storage, "EVENT"), "EVENT001.MOV", 5);
        startMain();
        shadowOf(activity).clickMenuItem(R.id.engineerMode);
        click(R.id.functionListBrowser);
        View settings = shown().getView();
        assertEquals("127.0.0.1", ((EditText) settings.findViewById(R.id.ip)).getText().toString());
        assertEquals("DCIM", ((EditText) settings.findViewById(R.id.directory)).getText().toString());
        ((EditText) settings.findViewById(R.id.directory)).setText("EVENT");
        click(R.id.connectButton);
        lists(other);
    }

    @Test
    public void theListingKeepsOnlyFileLines() {
        List<String[]> files = FileBrowserFragment.parseFileList("0\nOK\na.MOV\t12\t2026-01-02 03:04:05\nb\tbig\tnow\nc\t1\n\n");
        assertEquals(1, files.size());
        assertArrayEquals(new String[] { "a.MOV", "12", "2026-01-02 03:04:05" }, files.get(0));
    }

    @Test
    public void theLocalAlbumListsItsFolder() throws Exception {
        startMain();
        // The album is the app's external DCIM files folder. It starts empty, and a file written
        // into it appears once the album is opened again.
        File album = activity.getExternalFilesDir(Environment.DIRECTORY_DCIM);
        click(R.id.functionListLocalAlbum);
        lists();
        File photo = write(album, "PHOTO.JPG", 300);
        back();
        click(R.id.functionListLocalAlbum);
        lists(photo);
    }
}
