/*
 * Dialog-style screen that splits a phrase from the intent into words, shows them in a grid, and
 * translates a tapped word from the given source language. Every close uses a zoom transition.
 */
package mivavo.lib.base;

import android.app.Activity;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;

import com.jalnotia.cantonese.common.Util;
import com.mivavo.library.R;

import mivavo.lib.base.adapter.PlusTranslateAdapter;
import mivavo.lib.common.UtilFunction;
import mivavo.lib.common.UtilLanguage;

public class BasePlusTranslateActivity extends Activity {
    public final static String EXTRA_PHRASE = "EXTRA_PHRASE";
    public final static String EXTRA_FROM_TRANSLATE = "EXTRA_FROM_TRANSLATE";
    GridView list;
    /**
     * This source language code is used when the intent carries no EXTRA_FROM_TRANSLATE.
     */
    String fromLangCd = "en";
    String[] words;
    PlusTranslateAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UtilLanguage.updateLanguage(this);
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_dialog_plus);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Width comes from UtilFunction.getScreenWidth with factor 0.9, and height wraps the
        // content.
        getWindow().setLayout(UtilFunction.getScreenWidth(this, 0.9), ViewGroup.LayoutParams.WRAP_CONTENT);
        // The phrase is read as a Serializable and cast to String, so the sender must put a String
        // under EXTRA_PHRASE.
        String phrase = (String) getIntent().getSerializableExtra(EXTRA_PHRASE);
        if (getIntent().hasExtra(EXTRA_FROM_TRANSLATE)) {
            fromLangCd = getIntent().getStringExtra(EXTRA_FROM_TRANSLATE);
        }
        // For a null or empty phrase the grid and the close button get no adapter or handlers,
        // leaving only back to close the screen.
        if (phrase != null && !phrase.equals("")) {
            // Splitting on single spaces turns "good morning" into two words, while consecutive
            // spaces produce empty strings in words.
            words = phrase.split(" ");
            list = (GridView) findViewById(R.id.gridview_translate);
            if (phrase!=null){
                adapter = new PlusTranslateAdapter(this, words);
                list.setAdapter(adapter);
            }

            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The position indexes words directly because the adapter was built from
                    // this same array.
                    Util.translate(BasePlusTranslateActivity.this, words[position], fromLangCd);
                }
            });
            findViewById(R.id.tv_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

        }
    }


    /**
     * Back press also ends here, so the zoom animation applies to every close.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.animator.zoom_in, R.animator.zoom_out);
    }

}
