/*
 * Lets engineer mode choose between the camera's RTSP (H.264) and MJPEG live streams, and opens
 * StreamPlayerFragment on the URL of the chosen one. The URL is built from CameraCommand's current
 * address when a button is clicked.
 */
package tw.com.pelnovan.IPCamViewer.Viewer;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lannono.CarEye.R;

import tw.com.pelnovan.IPCamViewer.CameraCommand;
import tw.com.pelnovan.IPCamViewer.MainActivity;

/** Engineer mode's preview page: plays the camera's RTSP (H.264) or MJPEG stream, as chosen. */
public class ViewerSettingFragment extends Fragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((MainActivity) getActivity()).setActivityTitle(R.string.label_camera_preview);
        View view = inflater.inflate(R.layout.viewer_setting, container, false);
        view.findViewById(R.id.radioH264).setOnClickListener(this);
        view.findViewById(R.id.radioMjpeg).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        String ip = CameraCommand.getCameraIp();
        String url = v.getId() == R.id.radioH264
                ? "rtsp://" + ip + "/liveRTSP/av1"
                : "http://" + ip + "/cgi-bin/liveMJPEG";
        MainActivity.pushFragment(this, StreamPlayerFragment.newInstance(url));
    }
}
