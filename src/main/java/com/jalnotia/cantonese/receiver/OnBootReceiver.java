/*
 * Handles each broadcast it receives by passing the context to Util.setAlarmLearnDaily, with
 * Def.NUM_DAY_ALARM_LEARN_DAILY, and then to Util.setAlarmLearnWordFav.
 */
package com.jalnotia.cantonese.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalnotia.cantonese.common.Def;
import com.jalnotia.cantonese.common.Util;

public class OnBootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Util.setAlarmLearnDaily(context, Def.NUM_DAY_ALARM_LEARN_DAILY);
        Util.setAlarmLearnWordFav(context);
    }
}
