/*
 * Builds the main menu and decides which of its entries may open, based on what the connected
 * camera reports. On each resume a background request fetches the camera's menu settings. Its
 * reply sets two flags, isLegal and isMTD, which the row click handlers read to either show a
 * toast or push the next fragment through MainActivity.pushFragment. The preview entry makes a
 * second request for the camera's preview mode and builds the stream URL from the Wi-Fi gateway
 * address before opening the player. One CameraSniffer, held in a static field, is shared by every
 * instance.
 */
package tw.com.pelnovan.IPCamViewer;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.lannono.CarEye.R;

import java.net.URL;
import java.util.List;

import moe.mipa.utils.ZSUtils;

import org.json.JSONException;
import org.json.JSONObject;

import tw.com.pelnovan.IPCamViewer.Control.CamSettingsFragment;
import tw.com.pelnovan.IPCamViewer.FileBrowser.BrowserSettingFragment;
import tw.com.pelnovan.IPCamViewer.FileBrowser.FileBrowserFragment;
import tw.com.pelnovan.IPCamViewer.FileBrowser.LocalFileBrowserFragment;
import tw.com.pelnovan.IPCamViewer.Viewer.StreamPlayerFragment;
import tw.com.pelnovan.IPCamViewer.Viewer.ViewerSettingFragment;

/*
 * Main menu with the camera settings, the live preview, the camera's file browser
 * and the local album. In engineer mode the preview and file browser entries open
 * their settings pages instead.
 */
public class FunctionListFragment extends Fragment implements  View.OnClickListener {
    private List<ImageView> functionImgList;
    private List<TextView> functionTextList;
    /**
     * Starts true so every entry works before the first reply arrives, and an empty or missing
     * reply resets it to true. Both flags are written in onPostExecute and read in click handlers,
     * all on the UI thread.
     */
    private boolean isLegal = true;
    /**
     * When true, the preview entry shows a toast instead of opening the player.
     */
    private boolean isMTD = false;
    /**
     * Static, so it outlives each fragment instance and is shared by all of them.
     */
    private static CameraSniffer sniffer = null;

    /**
     * Only the first instance creates and starts the sniffer; later instances, such as a menu
     * re-created after rotation, reuse the running one.
     */
    public FunctionListFragment() {
        if (null == sniffer) {
            sniffer = new CameraSniffer();
            sniffer.start();
        }
    }

    /**
     * Returns null until the first FunctionListFragment has been constructed.
     */
    public static CameraSniffer GetCameraSniffer() {
        return sniffer;
    }

    private class AsyncSendCommand extends AsyncTask<URL, Integer, String> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(URL... urls) {
            // A null URL yields a null result, which onPostExecute treats like an empty reply:
            // isLegal true, isMTD false.
            if (urls[0] == null)
                return null;

            return CameraCommand.sendRequest(urls[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            ZSUtils.ZSLoge("Requesting Result = " + result);
            if (result != null && !"".equals(result)) {
                isLegal = checkDevice(result);
                isMTD = checkMTD(result);
            }
            else {
                isLegal = true;
                isMTD = false;
            }
        }

        /**
         * The reply is read as lines of key=value. The first line whose key matches, ignoring
         * case, the name CameraCommand gives for "MTD" decides the result. For example, a value of
         * 2 gives true and 0 gives false. Lines with no '=' or more than one '=' are skipped
         * because the split does not give exactly two parts.
         */
        private boolean checkMTD(String result) {
            String[] lines = result.split("\n");

            for (String line: lines) {
                String[] dValue = line.split("=");
                if (dValue.length == 2 && dValue[0].equalsIgnoreCase(CameraCommand.getCommandName("MTD"))) {
                    return Integer.parseInt(dValue[1]) != 0;
                }
            }
            return false;
        }

        /**
         * Finds the line keyed by the name CameraCommand gives for "AWB" and parses its value as a
         * JSON object. The result is true only when that object's "ver" equals "0519", ignoring
         * case. A missing key, invalid JSON or a missing "ver" (getString throws JSONException)
         * all give false.
         */
        private boolean checkDevice(String result)
        {
            String[] lines = result.split("\n");

            for (String line: lines) {
                String[] dValue = line.split("=");
                if (dValue.length == 2 && dValue[0].equalsIgnoreCase(CameraCommand.getCommandName("AWB"))) {
                    try {
                        JSONObject deviceJson = new JSONObject(dValue[1]);
                        String ver = deviceJson.getString("ver");
                        if (ver.equalsIgnoreCase("0519"))
                            return true;
                        else
                            return false;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return false;
                    }
                }
            }
            return false;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so the flags follow the camera the phone is connected to when the
        // user comes back to the menu.
        URL queryUrl = CameraCommand.commandGetMenuSettingsValuesUrl();

        new AsyncSendCommand().execute(queryUrl);
    }

    private class GetRtspAvMode extends AsyncTask<URL, Integer, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(URL... urls) {
            String result = null;
            // If there is no query URL the result stays null and the MJPEG URL is used.
            URL queryUrl = CameraCommand.commandQueryAV1Url();
            if (queryUrl != null)
                result = CameraCommand.sendRequest(queryUrl);

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // A menu that was left or re-created before the reply came opens no player; the user
            // taps the preview again.
            if (getActivity() == null || isStateSaved())
                return;
            WifiManager wm = (WifiManager) getActivity().getSystemService(Context.WIFI_SERVICE);
            DhcpInfo dhcpInfo = wm.getDhcpInfo();

            // The camera's address is taken from the Wi-Fi gateway. A missing DhcpInfo or a zero
            // gateway means there is no address, so a dialog is shown and no player is opened.
            if (dhcpInfo == null || dhcpInfo.gateway == 0) {
                AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                alertDialog.setTitle(getResources().getString(R.string.dialog_DHCP_error));
                alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getResources().getString(R.string.label_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                alertDialog.show();
                return;
            }
            String mIp = MainActivity.intToIp(dhcpInfo.gateway);
            // MJPEG stream is used unless the camera reports an RTSP mode
            String url = "http://" + mIp + "/cgi-bin/liveMJPEG";
            int av = 0;

            if (result != null) {
                try {
                    av = Integer.valueOf(result.split("Camera.Preview.RTSP.av=")[1]
                            .split(System.getProperty("line.separator"))[0]);
                    switch (av) {
                        case 1:
                            url = "rtsp://" + mIp + "/liveRTSP/av1";
                            break;
                        case 2:
                            url = "rtsp://" + mIp + "/liveRTSP/v1";
                            break;
                        case 3:
                            url = "rtsp://" + mIp + "/liveRTSP/av2";
                            break;
                        case 4:
                        // Mode 4 and any unlisted value keep the MJPEG URL.
                        default:
                            break;
                    }
                } catch (Exception ignored) {
                }

            }
            Fragment fragment = StreamPlayerFragment.newInstance(url);
            MainActivity.pushFragment(FunctionListFragment.this,fragment);
            super.onPostExecute(result);
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().getActionBar().hide();


        ScrollView view = (ScrollView) inflater.inflate(R.layout.function_list_fragment, container, false);
        LinearLayout rl_functionListControl = view.findViewById(R.id.functionListControl);
        LinearLayout rl_functionListPreview = view.findViewById(R.id.functionListPreview);
        LinearLayout rl_functionListBrowser = view.findViewById(R.id.functionListBrowser);
        LinearLayout rl_functionListLocalAlbum = view.findViewById(R.id.functionListLocalAlbum);
        rl_functionListControl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The camera settings page opens only for a camera that checkDevice accepted.
                if (!isLegal) {
                    Toast.makeText(getActivity(), getString(R.string.main_illegal), Toast.LENGTH_SHORT).show();
                }
                else {
                    MainActivity.pushFragment(FunctionListFragment.this, new CamSettingsFragment());
                }
            }
        });
        rl_functionListPreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast assumes this fragment is hosted by MainActivity. In engineer mode the
                // settings page opens regardless of isLegal.
                boolean engineerMode = ((MainActivity) getActivity()).mEngineerMode;
                if (engineerMode) {
                    MainActivity.pushFragment(FunctionListFragment.this, new ViewerSettingFragment());
                } else if (!isLegal) {
                    Toast.makeText(getActivity(), getString(R.string.main_illegal), Toast.LENGTH_SHORT).show();
                }
                else {
                    // The player is not pushed here; GetRtspAvMode pushes it once the mode query
                    // finishes.
                    if (isMTD)
                        Toast.makeText(getActivity(), getString(R.string.MTD_Off_first), Toast.LENGTH_SHORT).show();
                    else 
						new GetRtspAvMode().execute();
                }
            }
        });
        rl_functionListBrowser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean engineerMode = ((MainActivity) getActivity()).mEngineerMode;
                if (engineerMode) {
                    MainActivity.pushFragment(FunctionListFragment.this, new BrowserSettingFragment());
                } else if (!isLegal) {
                    Toast.makeText(getActivity(), getString(R.string.main_illegal), Toast.LENGTH_SHORT).show();
                }
                else {
                    // Opens the camera's file browser with all three arguments null.
                    Fragment fragment = FileBrowserFragment.newInstance(null,null,null);
                    MainActivity.pushFragment(FunctionListFragment.this,fragment);
                }
            }
        });
        rl_functionListLocalAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The local album does not depend on the camera, so neither flag is checked.
                MainActivity.pushFragment(FunctionListFragment.this,new LocalFileBrowserFragment());
            }
        });
        return view;
    }

    /**
     * Each row has its own listener set in onCreateView, so this interface method has nothing to
     * handle.
     */
    @Override
    public void onClick(View view) {

    }
}
