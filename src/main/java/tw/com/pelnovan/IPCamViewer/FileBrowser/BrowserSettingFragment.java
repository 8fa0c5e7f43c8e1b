/*
 * Lets engineer mode pick the camera's address, the path of the listing request and the folder,
 * and opens FileBrowserFragment with them on Connect. The fields start out with CameraCommand's
 * current address, COMMAND_PATH and RECORDINGS_FOLDER.
 */
package tw.com.pelnovan.IPCamViewer.FileBrowser;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.lannono.CarEye.R;

import tw.com.pelnovan.IPCamViewer.CameraCommand;
import tw.com.pelnovan.IPCamViewer.MainActivity;

/** Engineer mode's file browser page: the camera's address, listing path and folder, then Connect. */
public class BrowserSettingFragment extends Fragment implements View.OnClickListener {
    private EditText ip;
    private EditText url;
    private EditText directory;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((MainActivity) getActivity()).setActivityTitle(R.string.label_file_browser);
        View view = inflater.inflate(R.layout.browser_setting, container, false);
        ip = view.findViewById(R.id.ip);
        url = view.findViewById(R.id.url);
        directory = view.findViewById(R.id.directory);
        // The address stays null until MainActivity finds a DHCP gateway, and setText(null) leaves
        // the field empty.
        ip.setText(CameraCommand.getCameraIp());
        url.setText(CameraCommand.COMMAND_PATH);
        directory.setText(CameraCommand.RECORDINGS_FOLDER);
        view.findViewById(R.id.connectButton).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // The typed text is passed as it is, even when empty. FileBrowserFragment falls back to
        // its defaults only for null values, so an emptied field is used as empty.
        MainActivity.pushFragment(this, FileBrowserFragment.newInstance(
                ip.getText().toString(), url.getText().toString(), directory.getText().toString()));
    }
}
