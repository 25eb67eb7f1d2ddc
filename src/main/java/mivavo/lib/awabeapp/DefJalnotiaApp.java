package mivavo.lib.awabeapp;

import android.content.Context;

import mivavo.lib.controler.ReferenceControl;

import java.util.ArrayList;

/**
 * The other apps, loaded once per process by {@link JalnotiaAppController}, and whether the rating
 * screen still comes first when the app is left.
 */
public class DefJalnotiaApp {
    public static ArrayList<AppEntry> appList = null;

    /** True once the user has rated the app or said never to ask. */
    public static boolean isSkipRatingApp(Context context) {
        return ReferenceControl.isSkipRatingApp(context) || ReferenceControl.isRatedApp(context);
    }
}
