package mivavo.lib.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.view.animation.AlphaAnimation;

import com.mivavo.library.R;

public class UtilFunction {
    /** The speech recognizer the app falls back to. */
    private static final String PACKAGE_GOOGLE_SPEECH = "com.google.android.googlequicksearchbox";

    /** True when the device has a connected network. */
    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isLandScape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /** True on a large or extra large screen. */
    public static boolean isTablet(Context context) {
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /** Fades in the activity's view of that id over duration ms. */
    public static void fadein(Activity activity, int viewId, int duration) {
        View view = activity.findViewById(viewId);
        if (view != null) {
            fadeInView(view, duration);
        }
    }

    /** Fades the view in over duration ms. */
    public static void fadeInView(View view, int duration) {
        AlphaAnimation fade = new AlphaAnimation(0f, 1f);
        fade.setDuration(duration);
        view.startAnimation(fade);
    }

    /** The screen width in pixels times percent (0.9 gives nine tenths of it). */
    public static int getScreenWidth(Context context, double percent) {
        return (int) (context.getResources().getDisplayMetrics().widthPixels * percent);
    }

    public static boolean isAppInstall(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Starts the installed app's launcher screen. */
    public static void openApp(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /** Opens the app's store page: in the store app, else in the browser. */
    public static void gotoAppMarket(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            context.startActivity(intent);
        }
    }

    /** Lets the user share the text through the app of their choice. */
    public static void share(Activity activity, String subject, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(Intent.createChooser(intent, subject));
    }

    /** Opens an e-mail to the developer's address, with the app name as subject. */
    public static void sendFeedback(Activity activity, String appName, String email) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));
        intent.putExtra(Intent.EXTRA_SUBJECT, appName);
        activity.startActivity(Intent.createChooser(intent, appName));
    }

    /**
     * Tells the user that speech needs the Google app enabled; OK opens its settings, or its store
     * page when it is not installed.
     */
    public static void showEnableGoogle(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setMessage(R.string.enable_google_speech)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (isAppInstall(activity, PACKAGE_GOOGLE_SPEECH)) {
                            activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                    Uri.parse("package:" + PACKAGE_GOOGLE_SPEECH)));
                        } else {
                            gotoAppMarket(activity, PACKAGE_GOOGLE_SPEECH);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Opens the maker's translator app when it is installed, else its store page; offline, says
     * there is no connection.
     */
    public static void startComboTranslate(Activity activity) {
        String packageName = activity.getString(R.string.package_combo_translate);
        if (isAppInstall(activity, packageName)) {
            openApp(activity, packageName);
        } else if (isOnline(activity)) {
            gotoAppMarket(activity, packageName);
        } else {
            UtilMyToast.showMyMessage(activity, activity.getString(R.string.no_internet_connect));
        }
    }
}
