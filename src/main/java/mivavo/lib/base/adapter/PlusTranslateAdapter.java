/*
 * Gives a list or grid one cell per word from the array the constructor stores by reference,
 * without copying it. Item ids are positions, so they only hold while that array stays unchanged.
 */
package mivavo.lib.base.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mivavo.library.R;

/**
 * One cell a word of the phrase, in the order given.
 */
public class PlusTranslateAdapter extends BaseAdapter {
    Activity activity;
    String[] words;

    public PlusTranslateAdapter(Activity activity, String[] words) {
        this.activity = activity;
        this.words = words;
    }

    @Override
    public int getCount() {
        return words.length;
    }

    @Override
    public Object getItem(int position) {
        return words[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflate only when no recycled cell is offered.
            convertView = activity.getLayoutInflater().inflate(R.layout.item_plus_translate, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_word)).setText(words[position]);
        return convertView;
    }
}
