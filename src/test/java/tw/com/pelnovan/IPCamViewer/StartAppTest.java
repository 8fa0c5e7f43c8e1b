/*
 * Drives the splash screen through Robolectric, then the menu it leads to. The first test resolves
 * the launcher activity from the package's launch intent and checks both splash images for three
 * locales. It then waits for the splash to start MainActivity and finish, builds that activity and
 * counts the texts on its first screen. The second test shows that the splash delay does not run
 * while the activity is paused.
 */
package tw.com.pelnovan.IPCamViewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannono.CarEye.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The start: launches the app as a launcher would and prints what the menu shows. */
public class StartAppTest extends CameraTestCase {

    @Test
    public void splashShowsTheLocaleImagesThenOpensTheMenu() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The launch intent's component must be Splash, because the built activity is cast to
        // Splash below.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        long start = System.currentTimeMillis();
        Splash splash = null;
        // fr-rFR is expected to get the en image pair.
        String[] locales = { "zh-rCN", "zh-rTW", "fr-rFR" };
        int[][] images = { { R.drawable.zh_cn, R.drawable.haizhen_zh_cn }, { R.drawable.zh_tw, R.drawable.haizhen_zh_tw },
                { R.drawable.en, R.drawable.haizhen_en } };
        for (int i = 0; i < locales.length; i++) {
            RuntimeEnvironment.setQualifiers(locales[i]);
            splash = (Splash) Robolectric.buildActivity(launcher, launch).setup().get();
            assertEquals(images[i][0], imageOf(splash, R.id.launch_main));
            assertEquals(images[i][1], imageOf(splash, R.id.launch_bottom));
        }

        // splash is reassigned in the loop, so the last one is copied into a variable the lambdas
        // below can capture; only this splash is checked for its next activity.
        Splash last = splash;
        waitFor("the splash to end", () -> shadowOf(last).peekNextStartedActivity() != null);
        // Time is measured from before the first splash was built, and at least 2000 ms must have
        // passed by the time the next activity is seen.
        assertTrue(System.currentTimeMillis() - start >= 2000);
        Intent next = shadowOf(last).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        waitFor("the splash to finish", last::isFinishing);

        // MainActivity is built from the intent the splash sent, so it receives whatever that
        // intent carries.
        activity = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        List<String> shown = new ArrayList<String>();
        texts(shown().getView(), shown);
        System.out.println("The menu shows: " + shown);
        // texts collects every TextView on the shown screen, including buttons because Button
        // extends TextView, and four are expected.
        assertEquals(4, shown.size());
    }

    @Test
    public void pausedTimeDoesNotCount() {
        ActivityController<Splash> splash = Robolectric.buildActivity(Splash.class).setup().pause();
        // Idling for 2500 ms while paused, longer than the 2000 ms bound checked above, must start
        // nothing; after resume, the next activity must start.
        idle(2500);
        assertNull(shadowOf(splash.get()).peekNextStartedActivity());
        splash.resume();
        waitFor("the splash to end", () -> shadowOf(splash.get()).peekNextStartedActivity() != null);
    }

    private static int imageOf(Activity activity, int id) {
        // Returns the resource id the ImageView's drawable was created from, so images are
        // compared by resource id.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static void texts(View view, List<String> out) {
        // The walk is depth-first with parents before children, so texts are collected in layout
        // order.
        if (view instanceof TextView)
            out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts(((ViewGroup) view).getChildAt(i), out);
    }
}
