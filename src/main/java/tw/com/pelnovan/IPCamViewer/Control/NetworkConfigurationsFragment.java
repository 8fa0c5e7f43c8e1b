/*
 * Checks the Wi-Fi name and key typed on the screen and, when both pass, sends them to the camera
 * as two set commands on a background task, then toasts whether both were accepted. The click
 * handler runs checkSettings first and sends nothing when it names an error. UpdateSettings sends
 * the SSID before the key and stops at the first reply that is not the success reply, so a
 * rejected SSID leaves the key unsent.
 */
package tw.com.pelnovan.IPCamViewer.Control;

import android.app.Fragment;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.lannono.CarEye.R;
import com.obberex.util.Text;

import java.net.URL;

import tw.com.pelnovan.IPCamViewer.CameraCommand;
import tw.com.pelnovan.IPCamViewer.MainActivity;

/** Sets the camera's Wi-Fi name and key. */
public class NetworkConfigurationsFragment extends Fragment implements View.OnClickListener {
	private EditText wifiName;
	private EditText wifiKey;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		((MainActivity) getActivity()).setActivityTitle(R.string.label_network_configurations);
		View view = inflater.inflate(R.layout.network_configurations, container, false);
		wifiName = view.findViewById(R.id.cameraControlWifiName);
		wifiKey = view.findViewById(R.id.cameraControlWifiEncryptionKey);
		view.findViewById(R.id.cameraControlUpdateButton).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		String ssid = wifiName.getText().toString();
		String key = wifiKey.getText().toString();
		// A nonzero result is a string resource id and is passed straight to the toast as its
		// text; a 7-character key, for example, shows error_key_too_short.
		int error = checkSettings(ssid, key);
		if (error != 0) {
			Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
			return;
		}
		new UpdateSettings().execute(CameraCommand.commandURL("SSID", ssid), CameraCommand.commandURL("EncryptionKey", key));
	}

	/** The message for the first value that the camera can't take, or 0 when both hold. */
	static int checkSettings(String ssid, String key) {
		// The checks run in order and the first failure wins: a 40-character SSID with an empty
		// key reports error_ssid_too_long, not error_no_key. The key is checked only by its
		// length.
		if (Text.isWhiteSpace(ssid))
			return R.string.error_no_ssid;
		if (ssid.length() > 32)
			return R.string.error_ssid_too_long;
		if (key.isEmpty())
			return R.string.error_no_key;
		if (key.length() < 8)
			return R.string.error_key_too_short;
		if (key.length() > 63)
			return R.string.error_key_too_long;
		return 0;
	}

	private class UpdateSettings extends AsyncTask<URL, Integer, Boolean> {
		@Override
		protected Boolean doInBackground(URL... urls) {
			for (URL url : urls) {
				// A null URL means no camera address is known; it counts as a failure and no
				// request is sent.
				if (url == null || !"0\nOK\n".equals(CameraCommand.sendRequest(url)))
					return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean success) {
			// The reply can arrive after the fragment has left its activity, so getActivity() may
			// be null and the toast is then skipped.
			Context context = getActivity();
			if (context != null)
				Toast.makeText(context, success ? R.string.message_command_succeed : R.string.message_command_failed, Toast.LENGTH_SHORT).show();
		}
	}
}
