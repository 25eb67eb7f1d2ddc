/*
 * Displays one phrase for a speaking exercise: its Korean text, its pinyin and, when one is
 * present, its translation, along with five stars that updateStar sets to a score. The entry comes
 * from newInstance's arguments or, after recreation, from the state written by
 * onSaveInstanceState. The skip button casts the host to TestActivity, so the fragment must be
 * placed in that activity.
 */
package com.jalnotia.cantonese.fragment.test;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnotia.cantonese.TestActivity;
import com.jalnotia.cantonese.entry.GeneralEntry;
import com.jalnotia.learningcantonese.R;

import java.util.Objects;

public class TestSpeakingFragment extends BaseFragment {
    private View fragment;
    private ImageView imgStar1, imgStar2, imgStar3, imgStar4, imgStar5;
    private TextView tvEnglish, tvPinyin, tvTranslate;
    /**
     * The only question data. It is read in onCreateView, so the arguments or the saved state must
     * provide it before the view is built.
     */
    private GeneralEntry phraseEntry;

    /**
     * The key used here must match the one read in onCreate and written in onSaveInstanceState.
     */
    public static TestSpeakingFragment newInstance(GeneralEntry phraseEntry) {
        TestSpeakingFragment fragment = new TestSpeakingFragment();
        Bundle args = new Bundle();
        args.putSerializable("EXTRA_PHRASE_ENTRY", phraseEntry);
        fragment.setArguments(args);
        return fragment;
    }

    public TestSpeakingFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            phraseEntry = (GeneralEntry) args.getSerializable("EXTRA_PHRASE_ENTRY");
        }
        // Read after the arguments, so the saved entry replaces the one from the arguments on
        // recreation.
        if (savedInstanceState != null) {
            phraseEntry = (GeneralEntry) savedInstanceState.getSerializable("EXTRA_PHRASE_ENTRY");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Writes the entry under the key onCreate reads, so the same phrase returns after the
        // fragment is recreated.
        outState.putSerializable("EXTRA_PHRASE_ENTRY", phraseEntry);
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        fragment = inflater.inflate(R.layout.fragment_test_speaking, container, false);
        tvEnglish = (TextView) fragment.findViewById(R.id.tvenglish);
        tvPinyin = (TextView) fragment.findViewById(R.id.tvyinpin);
        tvTranslate = (TextView) fragment.findViewById(R.id.tvtranslate);

        imgStar1 = (ImageView) fragment.findViewById(R.id.img_star1);
        imgStar2 = (ImageView) fragment.findViewById(R.id.img_star2);
        imgStar3 = (ImageView) fragment.findViewById(R.id.img_star3);
        imgStar4 = (ImageView) fragment.findViewById(R.id.img_star4);
        imgStar5 = (ImageView) fragment.findViewById(R.id.img_star5);

        // tvEnglish receives the Korean text, not an English one.
        tvEnglish.setText(phraseEntry.getKorean());
        tvPinyin.setText(phraseEntry.getPinyin());
        // An empty translation hides the view with GONE, so it takes no space in the layout;
        // otherwise its text is shown.
        if (phraseEntry.getTranslate().equals("")) {
            tvTranslate.setVisibility(View.GONE);
        } else {
            tvTranslate.setText(phraseEntry.getTranslate());
        }

        // The isAdded check avoids calling into the activity once the fragment is detached, and
        // requireNonNull throws instead of casting a null activity.
        fragment.findViewById(R.id.tv_skip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isAdded())
                    ((TestActivity) Objects.requireNonNull(getActivity())).skipQuestion();
            }
        });
        return fragment;
    }

    /**
     * Lights the first star positions and turns the rest off; for example, 3 turns stars 1 to 3 on
     * and stars 4 and 5 off. Returns at once when the fragment is not attached, so no view field
     * is touched then.
     */
    @Override
    public void updateStar(int star) {
        if (!isAdded()) return;
        switch (star) {
            case 1:
                imgStar1.setImageResource(com.mivavo.library.R.drawable.ic_star_on);
                imgStar2.setImageResource(com.mivavo.library.R.drawable.ic_star_off);
                imgStar3.setImageResource(com.mivavo.library.R.drawable.ic_star_off);
                imgStar4.setImageResource(com.mivavo.library.R.drawable.ic_star_off);
                imgStar5.setImageResource(com.mivavo.library.R.drawable.ic_star_off);
                break;

            case 2:
                imgStar1.setImageResource(com.mivavo.library.R.drawable.ic_star_on);
                imgStar2.setImageResource(com.mivavo.library.R.drawable.ic_star_on);
                imgStar3.setImageResource(com.mivavo.library.R.drawable.ic_star_off);
                imgStar4.setImageResource(com.mivavo.library.R.drawable.ic_star_off);
                imgStar5.setImageResource(com.mivavo.library.R.drawable.ic_star_off);
                break;

            case 3:
                imgStar1.setImageResource(com.mivavo.library.R.drawable.ic_star_on);
                imgStar2.setImageResource(com.mivavo.library.R.drawable.ic_star_on);
                imgStar3.setImageResource(com.mivavo.library.R.drawable.ic_star_on);
                imgStar4.setImageResource(com.mivavo.library.R.drawable.ic_star_off);
                imgStar5.setImageResource(com.mivavo.library.R.drawable.ic_star_off);
                break;

            case 4:
                imgStar1.setImageResource(com.mivavo.library.R.drawable.ic_star_on);
                imgStar2.setImageResource(com.mivavo.library.R.drawable.ic_star_on);
                imgStar3.setImageResource(com.mivavo.library.R.drawable.ic_star_on);
                imgStar4.setImageResource(com.mivavo.library.R.drawable.ic_star_on);
                imgStar5.setImageResource(com.mivavo.library.R.drawable.ic_star_off);
                break;

            case 5:
                imgStar1.setImageResource(com.mivavo.library.R.drawable.ic_star_on);
                imgStar2.setImageResource(com.mivavo.library.R.drawable.ic_star_on);
                imgStar3.setImageResource(com.mivavo.library.R.drawable.ic_star_on);
                imgStar4.setImageResource(com.mivavo.library.R.drawable.ic_star_on);
                imgStar5.setImageResource(com.mivavo.library.R.drawable.ic_star_on);
                break;

            // Any value outside 1 to 5, such as 0, a negative number or 6, turns all five stars
            // off.
            default:
                imgStar1.setImageResource(com.mivavo.library.R.drawable.ic_star_off);
                imgStar2.setImageResource(com.mivavo.library.R.drawable.ic_star_off);
                imgStar3.setImageResource(com.mivavo.library.R.drawable.ic_star_off);
                imgStar4.setImageResource(com.mivavo.library.R.drawable.ic_star_off);
                imgStar5.setImageResource(com.mivavo.library.R.drawable.ic_star_off);
        }
    }
}
