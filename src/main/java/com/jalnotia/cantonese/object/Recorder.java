/*
 * Records the microphone to a cache file named after the given text, and plays that take back. The
 * constructor builds the file name with getFileName and sets isRecorded when a cached file already
 * exists. start() and stop() drive one MediaRecorder and update isRecording and isRecorded.
 * playSoundRecorded() reuses one MediaPlayer to play the same file. Player access is serialized on
 * the instance lock, while recorder access is not, and release() frees both.
 */
package com.jalnotia.cantonese.object;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;

import mivavo.lib.common.UtilStorage;

import java.io.File;
import java.io.FileInputStream;
import java.util.Locale;

public class Recorder {

    /**
     * Non-null from a successful start() until release(). start() only builds a recorder while
     * this is null, so a stopped recorder must be released before another take can begin.
     */
    private MediaRecorder mRecorder = null;
    Context context;
    String name;
    private MediaPlayer player;
    boolean isRecording = false;
    boolean isRecorded = false;

    public Recorder(Context context, String name) {
        this.context = context;
        this.name = name;
        // Passes the same folder pieces and file name that start() and playSoundRecorded() use, so
        // a take saved in an earlier session counts as recorded.
        File recorded = UtilStorage.getCacheFile(context, "jalnotia.learningcantonese" + File.separator + "recorder", getFileName());
        if(recorded != null) {
            isRecorded = true;
        } else {
            isRecorded = false;
        }
    }

    public boolean isRecording() {
        return isRecording;
    }

    public void setRecording(boolean recording) {
        isRecording = recording;
    }

    public boolean isRecorded() {
        return isRecorded;
    }

    public void setRecorded(boolean recorded) {
        isRecorded = recorded;
    }

    public void start() {
        if (mRecorder == null) {
            mRecorder = new MediaRecorder();
            // MediaRecorder needs this order: audio source, output format, encoder, then output
            // file, all before prepare() and start().
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            File recordingCache = UtilStorage.createCacheFile(context, 1024 * 1024, "jalnotia.learningcantonese", "recorder", getFileName(), false);
            // If no cache file is available, recording does not start and isRecording stays false.
            // The recorder is released, so a later start() can try again.
            if (recordingCache == null) {
                mRecorder.release();
                mRecorder = null;
                return;
            }
            mRecorder.setOutputFile(recordingCache.getAbsolutePath());
            try {
                // Either call can throw, and isRecording becomes true only after both succeed.
                mRecorder.prepare();
                mRecorder.start();
                setRecording(true);
            } catch (Exception e) {
                // Releasing the recorder on failure lets a later start() build a new one.
                mRecorder.release();
                mRecorder = null;
            }
        }
    }

    public void stop() {
        if (mRecorder != null) {
            try {
                mRecorder.stop();
            } catch (Exception ex) {
                // No audio was captured, so the file holds no take.
                setRecording(false);
                setRecorded(false);
                return;
            }
        }
        setRecording(false);
        setRecorded(true);
    }

    /**
     * getMaxAmplitude() gives the peak sampled since its previous call, so polling yields one peak
     * per interval; the result is 0 while no recorder exists, before start() or after release().
     */
    public double getAmplitude() {
        if (mRecorder != null)
            return (mRecorder.getMaxAmplitude());
        else
            return 0;

    }

    private String getFileName() {
        // Example: "Don't go, Tom!" becomes "dont go tom" after trimming, lower-casing in the
        // device locale and removing ? ' . , and !, then "dont_go_tom" below.
        String file = name.trim().toLowerCase(Locale.getDefault()).replace("?","").replace("'", "").trim().replace(".", "").trim().trim().replace(",", "").trim().trim().replace("!","").trim();
        // Spaces, hyphens and slashes become underscores, so a slash cannot act as a path
        // separator in the cache file name.
        if (file.contains(" "))
            file = file.replace(" ", "_");
        if (file.contains("-"))
            file = file.replace("-", "_");
        if (file.contains("/"))
            file = file.replace("/", "_");
        return file;
    }

    /**
     * Releases the player, playing or not, and drops the reference.
     */
    public void stopPlayRecorded() {
        synchronized (this) {
            try {
                if (player != null) {
                    player.release();
                }
            } catch (Exception ex) {

            }
            player = null;
        }
    }

    /**
     * Returns the take's duration in milliseconds from getDuration(), or 0 when an exception
     * dropped the player.
     */
    public int playSoundRecorded() {
        synchronized (this) {
            try {
                if (player != null) {
                    // reset() puts an existing player back in the idle state so a new data source
                    // can be set; this also stops a take that is still playing.
                    player.reset();
                } else {
                    player = new MediaPlayer();
                }
                File recordingCache = UtilStorage.getCacheFile(context, "jalnotia.learningcantonese" + File.separator + "recorder", getFileName());
                if (recordingCache != null) {
                    FileInputStream fileInputStream = new FileInputStream(recordingCache);
                    try {
                        player.setDataSource(fileInputStream.getFD());
                    } finally {
                        // The descriptor may be closed as soon as setDataSource returns, and
                        // finally closes it even when that call throws.
                        fileInputStream.close();
                    }
                    // prepare() is synchronous, so the duration is known by the time this method
                    // returns.
                    player.prepare();
                    player.start();
                }

            } catch (Exception e) {
                // After any failure the player is freed, so the next call builds a fresh one.
                if (player != null) {
                    player.release();
                }
                player = null;
            }
        }

        return (player != null ? player.getDuration() : 0);
    }

    /**
     * Frees the player under the lock and then the recorder. Exceptions from either release are
     * swallowed, so the second release still runs.
     */
    public void release() {
        synchronized (this) {
            if (player != null) {
                try {
                    player.release();
                } catch (Exception ex) {

                }
                player = null;
            }
        }

        if (mRecorder != null) {
            try{
                mRecorder.release();
            } catch (Exception ex) {}
            mRecorder = null;
        }
    }
}
