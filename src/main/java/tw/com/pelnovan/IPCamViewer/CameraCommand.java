package tw.com.pelnovan.IPCamViewer;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

import moe.mipa.utils.ZSUtils;

/**
 * The camera's HTTP commands, all under /cgi-bin/ on port 80 of the camera's address, which
 * MainActivity sets from the Wi-Fi DHCP gateway. Without an address every URL is null.
 * A set command succeeds with the reply "0\nOK\n"; a query's reply is the camera's
 * key=value lines for the keys it asks for.
 */
public class CameraCommand {
    /** The prefix of the key under which the camera reports a setting. */
    public static final String CAMERA_SETTINGS = "Camera.Menu.";
    public static final String PROPERTY_AWB = "AWB";
    public static final String PROPERTY_ACCONLY = "AcconlyMode";
    /** The camera's command path, also the default path of the file-listing request. */
    public static final String COMMAND_PATH = "/cgi-bin/Config.cgi";
    /** The camera's folder of recordings, listed by default. */
    public static final String RECORDINGS_FOLDER = "DCIM";
    private static final String AV_KEY = "Camera.Preview.RTSP.av";
    private static final int TIMEOUT_MS = 5000;

    /**
     * Volatile, so an address set by MainActivity is seen on whichever thread builds a URL.
     */
    private static volatile String cameraIp;

    public static void setCameraIp(String ip) {
        cameraIp = ip;
    }

    public static String getCameraIp() {
        return cameraIp;
    }

    public static String getCommandName(String property) {
        return CAMERA_SETTINGS + property;
    }

    public static URL commandURL(String property, String value) {
        // Property and value are encoded, so a Wi-Fi name with spaces, & or = reaches the camera
        // as one value.
        return cameraUrl(cameraIp, COMMAND_PATH + "?action=set&property=" + encode(property) + "&value=" + encode(value));
    }

    public static URL commandGetMenuSettingsValuesUrl() {
        // Not encoded: the dots and the * go as they stand and ask for every key under
        // CAMERA_SETTINGS.
        return cameraUrl(cameraIp, COMMAND_PATH + "?action=get&property=" + CAMERA_SETTINGS + "*");
    }

    public static URL commandQueryAV1Url() {
        return cameraUrl(cameraIp, COMMAND_PATH + "?action=get&property=" + AV_KEY);
    }

    /** The request that lists a camera folder: one line per file, name, size in bytes and time, tab-separated. */
    public static URL commandListFilesUrl(String ip, String path, String folder) {
        // The address is passed in rather than read from cameraIp, so the file browser can list
        // another address. The path goes unencoded and the folder encoded.
        return cameraUrl(ip, path + "?action=dir&property=" + encode(folder));
    }

    private static URL cameraUrl(String ip, String pathAndQuery) {
        // With no address the URL is null. SendRequest and UpdateSettings both treat a null URL as
        // a failed request.
        if (ip == null)
            return null;
        try {
            return new URL("http://" + ip + pathAndQuery);
        } catch (MalformedURLException e) {
            ZSUtils.ZSLoge("Bad camera URL: " + e);
            return null;
        }
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform supports UTF-8, so this is not reached.
            throw new AssertionError(e);
        }
    }

    /** The text of the camera's reply, or null when it does not answer. */
    public static String sendRequest(URL url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) url.openConnection();
            // HttpURLConnection waits forever by default. These timeouts make a camera gone from
            // Wi-Fi give null instead of holding the background thread.
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            // An HTTP error status throws here, so it counts as no answer.
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; )
                reply.write(buffer, 0, n);
            in.close();
            // Decoded only once every byte is in, so a multi-byte character split across two reads
            // stays whole.
            return reply.toString("UTF-8");
        } catch (IOException e) {
            ZSUtils.ZSLoge("No answer from " + url + ": " + e);
            return null;
        } finally {
            if (connection != null)
                connection.disconnect();
        }
    }

    /** Sends one command; the reply is only logged. */
    public static class SendRequest extends AsyncTask<URL, Integer, String> {
        @Override
        protected String doInBackground(URL... urls) {
            // A null URL, which means no camera address, sends nothing and reports null like an
            // unanswered request.
            return urls[0] == null ? null : sendRequest(urls[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            ZSUtils.ZSLog("Command result = " + result);
        }
    }
}
