/*
 * Callback contract with two playback requests: by file name or by list position.
 */
package com.jalnotia.cantonese.interfaceobject;

public interface OnClickPhrase {

    void playSound(String filename);

    void playSoundPhrase(int position);
}
