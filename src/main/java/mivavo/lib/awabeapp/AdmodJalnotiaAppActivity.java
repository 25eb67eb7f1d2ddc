package mivavo.lib.awabeapp;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.mivavo.library.R;

import mivavo.lib.common.UtilFunction;
import mivavo.lib.controler.ReferenceControl;

/**
 * The promo screen for the app of the extra "EXTRA_APP_ENTRY". Showing it counts for that app
 * (ReferenceControl's int keyed by its package, so it is not picked again) and for the app ads
 * shown in all (getNumAdsApp); it offers the app's store page.
 */
public class AdmodJalnotiaAppActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admod_jalnotia_app);
        final AppEntry entry = (AppEntry) getIntent().getSerializableExtra("EXTRA_APP_ENTRY");
        if (savedInstanceState == null) {
            ReferenceControl.setIntValue(this, entry.getStrpackage(),
                    ReferenceControl.getIntValue(this, entry.getStrpackage()) + 1);
            ReferenceControl.increaseNumAdsApp(this);
        }
        ((TextView) findViewById(R.id.tv_admod_app_name)).setText(entry.getName());
        ((TextView) findViewById(R.id.tv_admod_app_description)).setText(entry.getDescription());
        findViewById(R.id.btn_admod_app_install).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UtilFunction.gotoAppMarket(AdmodJalnotiaAppActivity.this, entry.getStrpackage());
                finish();
            }
        });
        findViewById(R.id.btn_admod_app_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
