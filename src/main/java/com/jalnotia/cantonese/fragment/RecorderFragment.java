/*
 * Shows one phrase entry for speaking practice: text, pinyin, translation, stars and a reminder
 * toggle, plus buttons to record the user's voice, stop, and play back the take. The host
 * activity, which must be a RecorderActivity, plays the reference audio once when the view is
 * built and again on each tap. Recording runs in steps: Record checks the microphone permission, a
 * three-second count down disables Record and Listen, startRecorder opens a new Recorder and a
 * nine-second auto-stop timer, and stopRecorder, reached from Stop or that timer, ends the take
 * and restores the buttons. onDestroyView cancels the timer, stops any running take and releases
 * the recorder.
 */
package com.jalnotia.cantonese.fragment;

import android.Manifest;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import at.markushi.ui.CircleButton;

import com.jalnotia.cantonese.RecorderActivity;
import com.jalnotia.cantonese.common.Util;
import com.jalnotia.cantonese.database.BookMarkDB;
import com.jalnotia.cantonese.entry.GeneralEntry;
import com.jalnotia.cantonese.object.Recorder;
import com.jalnotia.learningcantonese.R;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link RecorderFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class RecorderFragment extends Fragment {
    private GeneralEntry phraseEntry;
    private TextView tvEnglish, tvPinyin, tvTranslate;
    private ImageView imgStar1, imgStar2, imgStar3, imgStar4, imgStar5;
    private ImageView imgFav, imgTranslate;
    private View fragment;
    private CircleButton cbPlaySound;
    private LinearLayout lnBtnRecord, lnBtnStop, lnBtnListen;
    /**
     * Created from getKorean() in onCreateView and again for every new take in startRecorder.
     */
    private Recorder recorder;
    /**
     * Auto-stop timer of the current take; null until the first startRecorder, and cancelled by
     * stopRecorder and onDestroyView.
     */
    private CountDownTimer countDownTimer;
    /**
     * tvRecord shows the count down and the recording state on the Record button, tvStop the
     * seconds left on the Stop button.
     */
    private TextView tvStop, tvRecord;

    public RecorderFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param phraseEntry: entry.
     * @return A new instance of fragment RecorderFragment.
     */
    public static RecorderFragment newInstance(GeneralEntry phraseEntry) {
        RecorderFragment fragment = new RecorderFragment();
        Bundle args = new Bundle();
        args.putSerializable("EXTRA_PHRASE_ENTRY", phraseEntry);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            phraseEntry = (GeneralEntry) bundle.getSerializable("EXTRA_PHRASE_ENTRY");
        }

        if (savedInstanceState != null) {
            // Saved state overrides the arguments, so a recreated fragment keeps the reminder flag
            // as last toggled.
            phraseEntry = (GeneralEntry) savedInstanceState.getSerializable("EXTRA_PHRASE_ENTRY");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("EXTRA_PHRASE_ENTRY", phraseEntry);
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragment = inflater.inflate(R.layout.fragment_recorder, container, false);
        tvEnglish = (TextView) fragment.findViewById(R.id.tvenglish);
        tvPinyin = (TextView) fragment.findViewById(R.id.tvyinpin);
        tvTranslate = (TextView) fragment.findViewById(R.id.tvtranslate);
        cbPlaySound = (CircleButton) fragment.findViewById(R.id.ic_speak);
        imgFav = (ImageView) fragment.findViewById(R.id.img_fav);
        imgTranslate = (ImageView) fragment.findViewById(R.id.img_translate);

        imgStar1 = (ImageView) fragment.findViewById(R.id.img_star1);
        imgStar2 = (ImageView) fragment.findViewById(R.id.img_star2);
        imgStar3 = (ImageView) fragment.findViewById(R.id.img_star3);
        imgStar4 = (ImageView) fragment.findViewById(R.id.img_star4);
        imgStar5 = (ImageView) fragment.findViewById(R.id.img_star5);

        lnBtnRecord = (LinearLayout) fragment.findViewById(R.id.ln_btn_record);
        lnBtnStop = (LinearLayout) fragment.findViewById(R.id.ln_btn_stop);
        lnBtnListen = (LinearLayout) fragment.findViewById(R.id.ln_btn_listen);
        tvRecord = (TextView) fragment.findViewById(R.id.tv_record);
        tvStop = (TextView) fragment.findViewById(R.id.tv_stop);

        tvEnglish.setText(phraseEntry.getKorean());
        tvPinyin.setText(phraseEntry.getPinyin());
        // An empty translation hides the view; getTranslate must not return null here.
        if (phraseEntry.getTranslate().equals("")) {
            tvTranslate.setVisibility(View.GONE);
        } else {
            tvTranslate.setText(phraseEntry.getTranslate());
        }
        if (phraseEntry.isShowTranslate()) {
            imgTranslate.setVisibility(View.VISIBLE);
        } else {
            imgTranslate.setVisibility(View.GONE);
        }
        updateStar(phraseEntry.getStar());
        updateRemindUI();

        // Built from getKorean() so a take saved earlier for this phrase is found: isRecorded
        // decides whether Listen shows on entry, and Listen plays through this instance until
        // startRecorder replaces it with a new take.
        recorder = new Recorder(getActivity(), phraseEntry.getKorean());
        if (recorder.isRecorded()) {
            lnBtnListen.setVisibility(View.VISIBLE);
        } else {
            lnBtnListen.setVisibility(View.GONE);
        }

        ((RecorderActivity) getActivity()).playSoundFromAsset("mp3/" + phraseEntry.getMp3() + ".m4a");
        // Each tap asks the host activity to play the phrase's asset audio, as the line above does
        // once when the view is built; the cast fails if the host is not a RecorderActivity.
        cbPlaySound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((RecorderActivity) getActivity()).playSoundFromAsset("mp3/" + phraseEntry.getMp3() + ".m4a");
            }
        });

        imgFav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addFav();
            }
        });

        lnBtnRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without microphone permission the tap only asks for it, with request code 10,
                // and returns; recording needs a second tap once the user grants it.
                if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(getActivity(), new String[]{
                            Manifest.permission.RECORD_AUDIO}, 10);
                    return;
                }

                // Record and Listen stay unclickable from here until stopRecorder, so a second
                // count down or a playback cannot overlap the take.
                lnBtnRecord.setClickable(false);
                lnBtnListen.setClickable(false);

                // Count down before recording starts
                new CountDownTimer(3000 + 10, 1000) {
                    // The extra 10 ms keeps each tick just over a whole second, so ticks near
                    // 3010, 2010 and 1010 ms left show 3, 2 and 1 after integer division.
                    public void onTick(long millisUntilFinished) {
                        tvRecord.setText("" + millisUntilFinished / 1000);
                    }

                    public void onFinish() {
                        // The user may have moved on or closed the screen during the count down.
                        if (!isAdded()) return;
                        // The label switches to the recording text only once the count down ends,
                        // right before the take opens.
                        tvRecord.setText(R.string.btn_recording);
                        startRecorder();
                    }
                }.start();
            }
        });

        lnBtnStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopRecorder();
            }
        });

        lnBtnListen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recorder.playSoundRecorded();
            }
        });

        imgTranslate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.translate(getActivity(), phraseEntry.getKorean(), "zh-CN");
            }
        });

        return fragment;
    }

    /**
     * Opens a fresh Recorder for this phrase and starts capturing, then starts a 9,020 ms timer
     * whose finish calls stopRecorder, and shows Stop; the take ends on whichever comes first, a
     * Stop tap or the timer.
     */
    private void startRecorder() {
        recorder = new Recorder(getActivity(), phraseEntry.getKorean());
        recorder.start();

        // Recording stops automatically when the count down ends
        countDownTimer = new CountDownTimer(9000 + 20, 1000) {

            // As with the start count down, the extra 20 ms makes the label read 9 down to 1:
            // 9020/1000 = 9 on the first tick.
            public void onTick(long millisUntilFinished) {
                tvStop.setText("" + millisUntilFinished / 1000);
            }

            public void onFinish() {
                stopRecorder();
            }
        }.start();

        lnBtnStop.setVisibility(View.VISIBLE);
    }

    /**
     * Undoes what the Record tap and startRecorder changed: hides Stop, makes Record and Listen
     * clickable again, resets the Record label and shows Listen for the new take. It expects
     * startRecorder to have run, since it uses the recorder and countDownTimer set there.
     */
    private void stopRecorder() {
        recorder.stop();
        // Cancelling matters when Stop is tapped; when the timer itself called this, no ticks
        // remain to stop.
        countDownTimer.cancel();

        lnBtnStop.setVisibility(View.GONE);
        lnBtnRecord.setClickable(true);
        lnBtnListen.setClickable(true);
        tvRecord.setText(R.string.btn_record);
        lnBtnListen.setVisibility(View.VISIBLE);
    }

    /**
     * Leaving the phrase, or the screen, during a take ends it: the microphone is freed and the
     * auto-stop timer cancelled.
     */
    @Override
    public void onDestroyView() {
        // The timer is null if no take was ever started.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (recorder != null) {
            // Only a take still in progress is stopped; release then runs for the Recorder in
            // either case.
            if (recorder.isRecording()) {
                recorder.stop();
            }
            recorder.release();
        }
        super.onDestroyView();
    }

    /**
     * Values 1 to 5 light that many stars from the left, e.g. 2 gives on, on, off, off, off; any
     * other value turns all five off. The star views must be bound first, as onCreateView does.
     */
    public void updateStar(int star) {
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
            default:
                imgStar1.setImageResource(com.mivavo.library.R.drawable.ic_star_off);
                imgStar2.setImageResource(com.mivavo.library.R.drawable.ic_star_off);
                imgStar3.setImageResource(com.mivavo.library.R.drawable.ic_star_off);
                imgStar4.setImageResource(com.mivavo.library.R.drawable.ic_star_off);
                imgStar5.setImageResource(com.mivavo.library.R.drawable.ic_star_off);
        }
    }

    /**
     * When the reminder is set it clears the flag and removes the entry from the bookmark
     * database, otherwise it sets the flag and adds it; a toast follows either way, then the icon
     * is redrawn.
     */
    private void addFav() {
        BookMarkDB bookMarkDB = new BookMarkDB(getActivity());
        if (phraseEntry.isRemind()) {
            phraseEntry.setRemind(false);
            bookMarkDB.removeRemindEntry(phraseEntry);
            Toast.makeText(getActivity(), R.string.delete_remind, Toast.LENGTH_LONG).show();
        } else {
            phraseEntry.setRemind(true);
            bookMarkDB.addBookmarkEntry(phraseEntry);
            Toast.makeText(getActivity(), R.string.add_remind_sucessful, Toast.LENGTH_LONG).show();
        }
        updateRemindUI();
    }

    /**
     * The icon follows the entry's flag; it runs once imgFav is bound in onCreateView and again
     * after each toggle in addFav.
     */
    private void updateRemindUI() {
        if (phraseEntry.isRemind()) {
            imgFav.setImageResource(R.drawable.ic_favorate_on);
        } else {
            imgFav.setImageResource(R.drawable.ic_favorate_off);
        }
    }
}
