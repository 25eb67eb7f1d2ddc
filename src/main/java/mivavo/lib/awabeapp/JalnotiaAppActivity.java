/*
 * Binds the shared static app list to a ListView through an inline adapter. Both the row's action
 * label and the tap handler ask UtilFunction whether the package is installed each time they run,
 * so neither keeps an install state of its own.
 */
package mivavo.lib.awabeapp;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.mivavo.library.R;

import mivavo.lib.common.UtilFunction;

import java.util.ArrayList;

/**
 * Lists the other apps of {@link DefJalnotiaApp#appList}; a tap opens the app when it is
 * installed, else its store page.
 */
public class JalnotiaAppActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jalnotia_app);
        // A null list means the loader has not filled it yet in this process; ArrayAdapter needs a
        // non-null list, and an empty one lets the empty view show.
        ArrayList<AppEntry> apps = DefJalnotiaApp.appList != null ? DefJalnotiaApp.appList
                : new ArrayList<AppEntry>();
        ListView list = (ListView) findViewById(R.id.lv_jalnotia_app);
        list.setEmptyView(findViewById(R.id.tv_jalnotia_app_empty));
        // Resource id 0 is passed because getView always inflates its own row layout and never
        // calls the adapter's default.
        list.setAdapter(new ArrayAdapter<AppEntry>(this, 0, apps) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Recycled rows arrive as convertView; inflating with attach false takes layout
                // params from the parent without adding the row to it twice.
                if (convertView == null) {
                    convertView = LayoutInflater.from(getContext()).inflate(
                            R.layout.item_jalnotia_app, parent, false);
                }
                AppEntry entry = getItem(position);
                ((TextView) convertView.findViewById(R.id.tv_jalnotia_app_name)).setText(entry.getName());
                ((TextView) convertView.findViewById(R.id.tv_jalnotia_app_description))
                        .setText(entry.getDescription());
                ((TextView) convertView.findViewById(R.id.tv_jalnotia_app_action)).setText(
                        UtilFunction.isAppInstall(getContext(), entry.getStrpackage())
                                ? R.string.jalnotia_app_open : R.string.jalnotia_app_install);
                return convertView;
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AppEntry entry = (AppEntry) parent.getItemAtPosition(position);
                // Install state is read again at tap time, so an app installed or removed since
                // the row was drawn still gets the right action.
                if (UtilFunction.isAppInstall(JalnotiaAppActivity.this, entry.getStrpackage())) {
                    UtilFunction.openApp(JalnotiaAppActivity.this, entry.getStrpackage());
                } else {
                    UtilFunction.gotoAppMarket(JalnotiaAppActivity.this, entry.getStrpackage());
                }
            }
        });
    }
}
