/*
 * Base class for the quiz fragments. It sends every sound request to an injected OnClickPhrase and
 * does nothing when none is set, and it offers correct/incorrect cue shortcuts plus an empty
 * updateStar hook.
 */
package com.jalnotia.cantonese.fragment.test;

import android.app.Fragment;

import com.jalnotia.cantonese.interfaceobject.OnClickPhrase;

public class BaseFragment extends Fragment {
    OnClickPhrase onClickPhrase;
    public void setOnClickPhrase(OnClickPhrase onClickPhrase) {
        this.onClickPhrase = onClickPhrase;
    }

    protected void playincorrect() {
        playSound("incorrect.mp3");
    }

    protected void playCorrect() {
        playSound("correct.mp3");
    }

    protected void playSound(String uriFileMp3) {
        if (onClickPhrase != null) {
            onClickPhrase.playSound(uriFileMp3);
        }
    }

    public void updateStar(int number) {

    }
}
