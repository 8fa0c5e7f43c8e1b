package tw.com.pelnovan.IPCamViewer;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.lannono.CarEye.R;

/**
 * Holds the screens: the menu first, each screen it opens in its place. The camera is the Wi-Fi
 * DHCP gateway; its address is given to CameraCommand when the activity starts.
 */
public class MainActivity extends Activity {
    /** Engineer mode opens the settings pages of the preview and the file browser. */
    public boolean mEngineerMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
        // A gateway of 0 means none is known. The null address then makes every camera URL null.
        CameraCommand.setCameraIp(dhcpInfo == null || dhcpInfo.gateway == 0 ? null : intToIp(dhcpInfo.gateway));

        setContentView(R.layout.activity_main);
        // Only on first creation. After a recreation the fragment manager restores the screens,
        // and adding here would stack a second menu.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.mainMainFragmentLayout, new FunctionListFragment()).commit();
        }
    }

    /** Opens {@code to} in the place of {@code from}; Back returns to {@code from}. */
    public static void pushFragment(Fragment from, Fragment to) {
        // Without the back stack entry, Back would leave the activity instead of returning to
        // from.
        from.getFragmentManager().beginTransaction()
                .replace(R.id.mainMainFragmentLayout, to)
                .addToBackStack(null)
                .commit();
    }

    /** The dotted address of an IPv4 address as DhcpInfo holds it, lowest byte first. */
    public static String intToIp(int ip) {
        return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 24) & 0xFF);
    }

    /** Shows the action bar with this title. */
    public void setActivityTitle(int titleId) {
        getActionBar().show();
        setTitle(titleId);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        menu.findItem(R.id.engineerMode).setChecked(mEngineerMode);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.engineerMode) {
            // Kept only in this field, so recreating the activity turns engineer mode off.
            mEngineerMode = !mEngineerMode;
            item.setChecked(mEngineerMode);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
