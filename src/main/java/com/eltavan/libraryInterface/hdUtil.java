/*
 * Static Android helpers for an activity: window setup (edge-to-edge drawing, screen kept on,
 * system bars hidden), sending the app back or relaunching it, choosing a storage directory,
 * dp/pixel conversion and recursive directory deletion. Storage lookup prefers the app-specific
 * external files directory and falls back to the internal files directory, and both returned paths
 * end with a separator. No state is shared, so each method works only on its arguments.
 */
package com.eltavan.libraryInterface;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import java.io.File;

public class hdUtil {

    /**
     * Private constructor prevents instances, since every member is static.
     */
    private  hdUtil(){}

    public static void DestroyApplication(Activity activity)
    {
        // Passing true moves the whole task to the background from any activity, not only the root
        // one. The activities and the process stay alive.
        activity.moveTaskToBack(true);
    }

    public static void SetDefaultScreenMode(Activity activity)
    {
        // Allow app to draw behind system bars
        WindowCompat.setDecorFitsSystemWindows(activity.getWindow(), false);

        // Keep screen on
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Modern immersive mode for API 35+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            WindowInsetsControllerCompat insetsController =
                    WindowCompat.getInsetsController(activity.getWindow(), activity.getWindow().getDecorView());
            if (insetsController != null) {
                insetsController.hide(WindowInsetsCompat.Type.systemBars());
                // A swipe shows the bars briefly, and they hide again on their own.
                insetsController.setSystemBarsBehavior(
                        WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
            }
        } else {
            // Legacy mode for older devices
            activity.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            );
        }
    }

    public static int  GetNavigationBarHeight(Activity activity) {
        int result = 0;
        // The platform dimension is looked up by name, and the result stays 0 if it is not found.
        // It is the configured height, whether or not a bar is shown.
        int resourceId = activity.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result =  activity.getResources().getDimensionPixelSize(resourceId);
        }

        return result;
    }

    public static void RestartApp(Activity activity)
    {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        if (intent != null) {
            // Relaunch the launcher activity in a fresh task
            Intent restartIntent = Intent.makeRestartActivityTask(intent.getComponent());
            activity.startActivity(restartIntent);
        }
        // Closes every activity in this task, then ends the process so the relaunched task starts
        // in a fresh one. With no launch intent, the app only closes.
        ActivityCompat.finishAffinity(activity);
        System.exit(0);
    }

	public  static String  GetExtractPath(Activity activity) {
        String path= hdUtil.GetSdcardStoragePath(activity);
        // Null means external storage is not mounted or the app-specific external directory was
        // unavailable.
        if(path == null)
        {
            path=hdUtil.GetSystemStoragePath( activity);
        }
		return path;
	}

    public  static String GetSystemStoragePath(Activity activity) {          //system path
        String path;
        try {
            path = activity.getFilesDir().getPath();
        } catch (NullPointerException e) {
            path = null;
        }

        if (null == path) {
            path = new StringBuilder().append("/data/data/")
                    .append(activity.getPackageName()).append(File.separator)
                    .append("files").toString();
        }
        return path+File.separator;
    }

    public static String GetSdcardStoragePath(Activity activity) {		//app-specific external files dir only
        boolean sdCardExist = Environment.getExternalStorageState()
                .equals(Environment.MEDIA_MOUNTED);

        if (sdCardExist) {
            File filesDir = activity.getExternalFilesDir(null);
            if(filesDir==null) {return null;}
            return filesDir.getAbsolutePath()+File.separator;

        }

        return null;
    }

    public static int PixelFromDP(int dp,Context context)
    {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Scale is densityDpi over the 160 dpi baseline. For example, 480 dpi gives 3.0, so 10 dp
        // becomes 30 px. At 240 dpi, 5 dp gives 7.5, which truncates to 7.
        float density = metrics.densityDpi / 160f;
        return (int) (dp * density);
    }
    public static int DPFromPixel(int px,Context context)
    {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float density = metrics.densityDpi / 160f;
        // This is the inverse scale with the same truncation: 7 px at 1.5 gives 4.67, which
        // becomes 4 dp.
        return (int) (px / density);
    }

    public static void DeleteDirectory(String dirPath) {
        File dir = new File(dirPath);
        if (!dir.exists()) return;

        // This is null for a plain file path. In that case only the final delete runs, which
        // removes the file itself.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    // Recursion empties each subdirectory before that subdirectory's own final
                    // delete runs.
                    DeleteDirectory(file.getAbsolutePath());
                } else {
                    file.delete();
                }
            }
        }
        // A directory can be removed only once it is empty, so this runs after its contents.
        dir.delete(); // delete the directory itself
    }

}
