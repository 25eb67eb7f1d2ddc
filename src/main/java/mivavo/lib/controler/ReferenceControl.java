package mivavo.lib.controler;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings and counters, kept in the preferences file {@value #PREF_NAME}.
 */
public class ReferenceControl {
    private static final String PREF_NAME = "mivavo_reference";
    private static final String KEY_INTERVAL_HALF_HOUR = "interval_half_hour_reminder";
    private static final String KEY_SOUND_REMIND = "sound_remind";
    private static final String KEY_RATED_APP = "rated_app";
    private static final String KEY_SKIP_RATING_APP = "skip_rating_app";
    private static final String KEY_NUM_ADS_APP = "num_ads_app";
    private static final String KEY_SPEAKER_ERROR = "speaker_error";
    /** Set by a purchase only; nothing in the app writes it. */
    private static final String KEY_PRO_ACTIVE = "pro_active";

    private static SharedPreferences getPref(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /** The reminder interval in half hours, 1 or more (2, one hour, until the user picks). */
    public static int getIntervalHaftHourReminder(Context context) {
        return getPref(context).getInt(KEY_INTERVAL_HALF_HOUR, 2);
    }

    public static void setIntervalHaftHourReminder(Context context, int numHalfHour) {
        getPref(context).edit().putInt(KEY_INTERVAL_HALF_HOUR, numHalfHour).apply();
    }

    /** The index of the reminder sound in the array sound_remind, 0 until the user picks. */
    public static int getSoundRemind(Context context) {
        return getPref(context).getInt(KEY_SOUND_REMIND, 0);
    }

    public static void setSoundRemind(Context context, int sound) {
        getPref(context).edit().putInt(KEY_SOUND_REMIND, sound).apply();
    }

    public static boolean isRatedApp(Context context) {
        return getPref(context).getBoolean(KEY_RATED_APP, false);
    }

    public static void setRatedApp(Context context, boolean rated) {
        getPref(context).edit().putBoolean(KEY_RATED_APP, rated).apply();
    }

    public static boolean isSkipRatingApp(Context context) {
        return getPref(context).getBoolean(KEY_SKIP_RATING_APP, false);
    }

    public static void setSkipRatingApp(Context context, boolean skip) {
        getPref(context).edit().putBoolean(KEY_SKIP_RATING_APP, skip).apply();
    }

    /** How many times an other-app ad has been shown. */
    public static int getNumAdsApp(Context context) {
        return getPref(context).getInt(KEY_NUM_ADS_APP, 0);
    }

    public static void increaseNumAdsApp(Context context) {
        getPref(context).edit().putInt(KEY_NUM_ADS_APP, getNumAdsApp(context) + 1).apply();
    }

    /** The int stored under key (for an other app: its package name), 0 when none. */
    public static int getIntValue(Context context, String key) {
        return getPref(context).getInt(key, 0);
    }

    public static void setIntValue(Context context, String key, int value) {
        getPref(context).edit().putInt(key, value).apply();
    }

    /** True once the speech recognizer has failed on this device. */
    public static boolean isSpeakerError(Context context) {
        return getPref(context).getBoolean(KEY_SPEAKER_ERROR, false);
    }

    public static void setSpeakerError(Context context, boolean error) {
        getPref(context).edit().putBoolean(KEY_SPEAKER_ERROR, error).apply();
    }

    /** True when pro has been bought: no ads. */
    public static boolean isProActive(Context context) {
        return getPref(context).getBoolean(KEY_PRO_ACTIVE, false);
    }
}
