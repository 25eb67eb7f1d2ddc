/*
 * Fetches the shared list of promoted app entries into the static DefJalnotiaApp.appList on a
 * worker thread, so activities using the list, such as BaseActivity's close-time promo, can read
 * it later. The back button simply finishes the activity.
 */
package mivavo.lib.base;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.InterstitialAd;

import mivavo.lib.awabeapp.AppEntry;
import mivavo.lib.awabeapp.JalnotiaAppController;
import mivavo.lib.awabeapp.DefJalnotiaApp;
import mivavo.lib.common.WebserviceMess;

import java.util.ArrayList;

public class BaseActionBarActivity extends AppCompatActivity {
    private InterstitialAd interstitial;
    @Override
    public void onBackPressed() {
        finish();
    }


    protected void getAppList(){

        // A non-empty list means it was already fetched, so no request is sent. A null or empty
        // list always triggers a new fetch.
        if (DefJalnotiaApp.appList !=null && DefJalnotiaApp.appList.size()>0) return;
        WebserviceMess request = new WebserviceMess();
        request.setMessId(0);
        // The Handler is bound to the calling thread's Looper, so the result is stored on that
        // thread. Returning false lets the Handler's own handleMessage also see the message.
        new JalnotiaAppController(this, new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                WebserviceMess result = (WebserviceMess) msg.obj;
                DefJalnotiaApp.appList = (ArrayList<AppEntry>) result.getData();
                return false;
            }
        }),request).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
