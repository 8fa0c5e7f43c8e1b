package moe.mipa.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.dd.plist.NSArray;
import com.dd.plist.PropertyListParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Small helpers shared by the screens: log lines, resources looked up by name, the app's version
 * and plist arrays from the assets.
 */
public class ZSUtils {
    private static final String TAG = "ZSUtils";

    public static void ZSLog(String message) {
        Log.d(TAG, message);
    }

    public static void ZSLog(String format, Object... args) {
        // With no arguments the one-argument overload is taken, so a message holding a % is logged
        // as it stands.
        Log.d(TAG, String.format(format, args));
    }

    public static void ZSLoge(String message) {
        Log.e(TAG, message);
    }

    /** The id of the resource of that name and type in the app's package, or 0 when there is none. */
    public static int getResourceId(String name, String type, Context context) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /** The manifest's versionName. */
    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            ZSLoge("No package info: " + e);
            // Callers get an empty string rather than null when the package can't be found.
            return "";
        }
    }

    /** The array at the root of a plist in the assets, each dictionary as a Map; empty when it can't be read. */
    public static List<Object> arrayWithAssets(Context context, String file) {
        try (InputStream in = context.getAssets().open(file)) {
            // A root that is not an array fails this cast, which the catch below turns into an
            // empty list.
            NSArray array = (NSArray) PropertyListParser.parse(in);
            // Copied into an ArrayList because the list Arrays.asList gives is fixed in size, and
            // callers may add or remove.
            return new ArrayList<Object>(Arrays.asList((Object[]) array.toJavaObject()));
        } catch (Exception e) {
            ZSLoge("Can't read " + file + ": " + e);
            return new ArrayList<Object>();
        }
    }
}
