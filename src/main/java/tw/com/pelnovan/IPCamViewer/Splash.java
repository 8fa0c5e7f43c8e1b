package tw.com.pelnovan.IPCamViewer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.ImageView;

import com.lannono.CarEye.R;

import java.util.Locale;

import org.videolan.libvlc.LibVlcException;
import org.videolan.vlc.Util;

public class Splash extends Activity {
    // Set the pause time
    private long ms=0;
    /**
     * Splash length in milliseconds, counted in 100 ms steps by the timer thread.
     */
    private long splashTime=2000;
    private boolean splashActive = true;
    private boolean paused=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        getActionBar().hide();
        // Get the view from splash.xml
        setContentView(R.layout.splash);
        localizedLaunchImage();
        timer();
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A splash that is left (Back, or re-created on rotation) ends its timer without opening
        // MainActivity.
        splashActive = false;
    }

    private void localizedLaunchImage() {
        Locale currentLocale = getResources().getConfiguration().locale;

        ImageView launch_main = findViewById(R.id.launch_main);
        ImageView launch_bottom = findViewById(R.id.launch_bottom);

        // Only exact zh_CN and zh_TW locales get Chinese images; every other locale, including
        // plain "zh", falls back to English.
        if (currentLocale.equals(Locale.SIMPLIFIED_CHINESE)) {
            launch_main.setImageResource(R.drawable.zh_cn);
            launch_bottom.setImageResource(R.drawable.haizhen_zh_cn);
        } else if (currentLocale.equals(Locale.TRADITIONAL_CHINESE)) {
            launch_main.setImageResource(R.drawable.zh_tw);
            launch_bottom.setImageResource(R.drawable.haizhen_zh_tw);
        } else {
            launch_main.setImageResource(R.drawable.en);
            launch_bottom.setImageResource(R.drawable.haizhen_en);
        }
    }

    private void timer(){
        // Each Splash, re-created ones too, runs its own timer; the timer of a destroyed one
        // opens nothing, so MainActivity is opened once.
        Thread mythread = new Thread() {
            @Override
            public void run() {
                try {
                    // While paused the counter stops, so the splash lasts at least splashTime
                    // of unpaused time.
                    while(splashActive && ms<splashTime){
                        if(!paused)
                            ms=ms+100;
                        sleep(100);
                    }
                } catch (Exception e) {
                }
                finally{
                    // After the pause is completed, close this Activity and the Main Activity
                    // will be opened.
                    if(splashActive){
                        Intent intent = new Intent(Splash.this,MainActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }
            }
        };
        mythread.start();
        try {
            // LibVLC is set up here during the splash; a failure is only logged and startup
            // continues.
            Util.getLibVlcInstance();
        } catch (LibVlcException e) {
            e.printStackTrace();
        }
    }
}
