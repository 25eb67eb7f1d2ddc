package mivavo.lib.awabeapp;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.mivavo.library.R;

import mivavo.lib.common.UtilFunction;
import mivavo.lib.controler.ReferenceControl;

/**
 * Asks the user to rate this app: rate opens its store page and marks it rated, later only closes,
 * never marks the rating as skipped.
 */
public class RatingJalnotiaAppActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rating_jalnotia_app);
        findViewById(R.id.btn_rating_app_rate).setOnClickListener(this);
        findViewById(R.id.btn_rating_app_later).setOnClickListener(this);
        findViewById(R.id.btn_rating_app_never).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_rating_app_rate) {
            UtilFunction.gotoAppMarket(this, getPackageName());
            ReferenceControl.setRatedApp(this, true);
        } else if (id == R.id.btn_rating_app_never) {
            ReferenceControl.setSkipRatingApp(this, true);
        }
        finish();
    }
}
