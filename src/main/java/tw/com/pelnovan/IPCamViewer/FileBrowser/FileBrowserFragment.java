/*
 * Fetches a camera folder listing over HTTP and shows it as rows of name, size and time.
 * newInstance stores the address, request path and folder in the arguments. onCreateView builds
 * the listing URL from them, using CameraCommand's address, COMMAND_PATH or RECORDINGS_FOLDER for
 * any that is null, and starts GetFileList, which sends the request through SendRequest. The reply
 * is split by parseFileList and given to FileListAdapter, which LocalFileBrowserFragment also uses
 * for files on the phone.
 */
package tw.com.pelnovan.IPCamViewer.FileBrowser;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lannono.CarEye.R;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import tw.com.pelnovan.IPCamViewer.CameraCommand;
import tw.com.pelnovan.IPCamViewer.MainActivity;

/**
 * Lists a camera folder: a row per file with its name, size and time. The camera's address, the
 * path of its listing request and the folder each default to CameraCommand's when null.
 */
public class FileBrowserFragment extends Fragment {
    private static final String ARG_IP = "ip";
    private static final String ARG_URL = "url";
    private static final String ARG_DIRECTORY = "directory";
    /** The form of a file's time in a row. */
    static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * Any argument may be null; onCreateView replaces a null with the matching default.
     */
    public static FileBrowserFragment newInstance(String ip, String url, String directory) {
        FileBrowserFragment fragment = new FileBrowserFragment();
        Bundle args = new Bundle();
        args.putString(ARG_IP, ip);
        args.putString(ARG_URL, url);
        args.putString(ARG_DIRECTORY, directory);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((MainActivity) getActivity()).setActivityTitle(R.string.label_device_file_browser);
        ListView list = (ListView) inflater.inflate(R.layout.browser, container, false);
        Bundle args = getArguments();
        // Bundle.getString with a default uses it only when the value is missing or null, so an
        // empty string from the settings page is kept. With no address known the URL is null,
        // SendRequest skips the request and the null result brings up the failure toast.
        URL url = CameraCommand.commandListFilesUrl(
                args.getString(ARG_IP, CameraCommand.getCameraIp()),
                args.getString(ARG_URL, CameraCommand.COMMAND_PATH),
                args.getString(ARG_DIRECTORY, CameraCommand.RECORDINGS_FOLDER));
        new GetFileList(list).execute(url);
        return list;
    }

    /** The files of a listing reply, each as name, size in bytes and time; other lines are passed over. */
    static List<String[]> parseFileList(String reply) {
        List<String[]> files = new ArrayList<String[]>();
        // Trace: "a.mp4\t2048\t12:00" splits into three fields with a numeric size and is kept,
        // "OK" has one field and is dropped, and "b\tbig\tx" is dropped because its size has
        // non-digits. The digit check matters because FileListAdapter parses field 1 with
        // Long.parseLong.
        for (String line : reply.split("\n")) {
            String[] fields = line.split("\t");
            if (fields.length == 3 && fields[1].matches("\\d+"))
                files.add(fields);
        }
        return files;
    }

    private class GetFileList extends CameraCommand.SendRequest {
        private final ListView list;

        GetFileList(ListView list) {
            this.list = list;
        }

        @Override
        protected void onPostExecute(String result) {
            Context context = getActivity();
            // The reply can come after the user has left the screen, and with no activity there is
            // nothing to show it in.
            if (context == null)
                return;
            if (result == null)
                Toast.makeText(context, R.string.message_fail_get_info, Toast.LENGTH_SHORT).show();
            else
                list.setAdapter(new FileListAdapter(context, parseFileList(result)));
        }
    }

    /** Shows each file, given as name, size in bytes and time, in a filelist_row. */
    static class FileListAdapter extends ArrayAdapter<String[]> {
        FileListAdapter(Context context, List<String[]> files) {
            super(context, R.layout.filelist_row, files);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The ListView may hand back a row it used before, so every text view is set again for
            // each position.
            View row = convertView != null ? convertView
                    : LayoutInflater.from(getContext()).inflate(R.layout.filelist_row, parent, false);
            String[] file = getItem(position);
            ((TextView) row.findViewById(R.id.fileListName)).setText(file[0]);
            ((TextView) row.findViewById(R.id.fileListSize)).setText(Formatter.formatFileSize(getContext(), Long.parseLong(file[1])));
            ((TextView) row.findViewById(R.id.fileListTime)).setText(file[2]);
            return row;
        }
    }
}
