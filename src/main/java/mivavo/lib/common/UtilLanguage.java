package mivavo.lib.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.View;

import com.mivavo.library.R;

import java.util.Arrays;
import java.util.Locale;

/**
 * The language the translations are shown in, chosen from the array language_codes and kept in
 * the preferences. Each code is also the name of its translation column in the content database.
 */
public class UtilLanguage {
    private static final String PREF_NAME = "mivavo_reference";
    private static final String KEY_LANGUAGE_CODE = "language_code";
    private static final String DEFAULT_CODE = "en";

    private static SharedPreferences getPref(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    private static String[] getCodes(Context context) {
        return context.getResources().getStringArray(R.array.language_codes);
    }

    /** The device's language when the app offers it, else English. */
    private static String getDeviceCode(Context context) {
        String device = Locale.getDefault().getLanguage();
        // Java's old code for Indonesian
        if ("in".equals(device)) {
            device = "id";
        }
        return Arrays.asList(getCodes(context)).contains(device) ? device : DEFAULT_CODE;
    }

    /** On the first start, stores the device's language as the chosen one. */
    public static void setLanguageCode(Context context) {
        if (!getPref(context).contains(KEY_LANGUAGE_CODE)) {
            getPref(context).edit().putString(KEY_LANGUAGE_CODE, getDeviceCode(context)).apply();
        }
    }

    /** The chosen language's code, such as "en" or "vi". */
    public static String getLanguageCode(Context context) {
        String code = getPref(context).getString(KEY_LANGUAGE_CODE, null);
        return code != null ? code : getDeviceCode(context);
    }

    /**
     * The translation column of the content database for the chosen language. A language the
     * database lacks has no column: ReadDB then reads "en".
     */
    public static String getLanguageCodeReadDb(Context context) {
        return getLanguageCode(context);
    }

    /** The chosen language's name, as the choice lists it. */
    public static String getLanguage(Context context) {
        int index = Arrays.asList(getCodes(context)).indexOf(getLanguageCode(context));
        String[] names = context.getResources().getStringArray(R.array.language_names);
        return index >= 0 ? names[index] : getLanguageCode(context);
    }

    public static boolean isVietnamese(Context context) {
        return "vi".equals(getLanguageCode(context));
    }

    /** Applies the chosen language to the context's resources. */
    @SuppressWarnings("deprecation")
    public static void updateLanguage(Context context) {
        Locale locale = new Locale(getLanguageCode(context));
        Locale.setDefault(locale);
        Resources res = context.getResources();
        Configuration config = new Configuration(res.getConfiguration());
        config.setLocale(locale);
        res.updateConfiguration(config, res.getDisplayMetrics());
    }

    /**
     * Shows the languages; a pick is stored, then listener is called with the list. When
     * cancelable is false the user must pick one.
     */
    public static void chooseLanguage(final Activity activity, final View.OnClickListener listener, boolean cancelable) {
        final String[] codes = getCodes(activity);
        int checked = Arrays.asList(codes).indexOf(getLanguageCode(activity));
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.choose_language)
                .setSingleChoiceItems(R.array.language_names, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getPref(activity).edit().putString(KEY_LANGUAGE_CODE, codes[which]).apply();
                        View list = ((AlertDialog) dialog).getListView();
                        dialog.dismiss();
                        listener.onClick(list);
                    }
                })
                .setCancelable(cancelable)
                .create();
        dialog.setCanceledOnTouchOutside(cancelable);
        dialog.show();
    }
}
