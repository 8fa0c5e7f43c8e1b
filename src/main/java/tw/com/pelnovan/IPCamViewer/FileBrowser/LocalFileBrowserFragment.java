/*
 * Lists the files in the app's external DCIM folder on the phone. Each file becomes the same name,
 * byte-size and time triple that the camera's listing gives, so FileBrowserFragment's adapter can
 * show it. The list is built once, when the view is created.
 */
package tw.com.pelnovan.IPCamViewer.FileBrowser;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.lannono.CarEye.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import tw.com.pelnovan.IPCamViewer.MainActivity;

/** The local album: the files of the app's DCIM folder on the phone's storage, as the camera's browser shows them. */
public class LocalFileBrowserFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((MainActivity) getActivity()).setActivityTitle(R.string.label_local_album);
        ListView list = (ListView) inflater.inflate(R.layout.browser, container, false);
        // The time uses the camera browser's TIME_FORMAT, with Locale.US so the digits stay ASCII.
        SimpleDateFormat time = new SimpleDateFormat(FileBrowserFragment.TIME_FORMAT, Locale.US);
        List<String[]> files = new ArrayList<String[]>();
        // listFiles returns null when the directory is missing or can't be read; the screen then
        // shows an empty list.
        File[] entries = getActivity().getExternalFilesDir(Environment.DIRECTORY_DCIM).listFiles();
        if (entries != null) {
            // Files sort by path, so the rows come in name order within the folder.
            Arrays.sort(entries);
            for (File file : entries) {
                // Subfolders are left out.
                if (file.isFile())
                    files.add(new String[] { file.getName(), String.valueOf(file.length()), time.format(new Date(file.lastModified())) });
            }
        }
        list.setAdapter(new FileBrowserFragment.FileListAdapter(getActivity(), files));
        return list;
    }
}
