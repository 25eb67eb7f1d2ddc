/*
 * Runs one of five local data jobs off the UI thread and posts its WebserviceMess result to a
 * Handler. The job is picked by the request message id. The caller builds the task with a request
 * message, may call setProgressBar, and then executes it. onPreExecute reads the progress
 * settings, so setProgressBar has to come before execute. When the job finishes and the task was
 * not cancelled, the result goes out as a Message whose what is the request id, and the dialog is
 * dismissed.
 */
package com.jalnotia.learningspanish.controller;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.jalnotia.learningspanish.database.KoreanDB;

import mivavo.lib.common.UtilStorage;
import mivavo.lib.common.WebserviceMess;

import java.io.File;

public class ServerDataController extends AsyncTask<Void, Void, Object> {

    protected static final String TAG = "ServerDataController";
    private ProgressDialog progress = null;
    private final Context context;
    private final Handler handler;
    private final WebserviceMess reqMessage;
    private String progressContent;
    /**
     * False unless setProgressBar was called. When it stays false, onPreExecute still creates a
     * dialog but never shows it.
     */
    private Boolean showProgressBar = false;
    private String progressTitle;

    public ServerDataController(Context _context, Handler _handler, WebserviceMess _mess) {
        context = _context;
        handler = _handler;
        reqMessage = _mess;
        showProgressBar = false;

        System.gc();
    }

    public void setProgressBar(String progressTitle, String progressContent) {
        this.showProgressBar = true;
        this.progressTitle = progressTitle;
        this.progressContent = progressContent;
    }

    /**
     * Resolves progressContent as a string resource id through the context.
     */
    public void setProgressBar(String progressTitle, int progressContent) {
        this.showProgressBar = true;
        this.progressTitle = progressTitle;
        this.progressContent = context.getString(progressContent);
    }

    @Override
    protected void onPreExecute() {
        try {
            // If the dialog constructor throws, the method returns early: progress stays null,
            // dismissDialog then does nothing, and super.onPreExecute is skipped.
            this.progress = new ProgressDialog(context);
        } catch (Exception e1) {
            return;
        }
        if (this.showProgressBar) {
            progress.setTitle(this.progressTitle);
            progress.setMessage(this.progressContent);
            progress.show();
            // With cancelable set to false, back presses do not cancel the dialog. The listener
            // below runs only if the dialog is cancelled in code; it then interrupts the task and
            // dismisses the dialog.
            progress.setCancelable(false);
            progress.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    ServerDataController.this.cancel(true);
                    dismissDialog();
                }
            });
        }
        super.onPreExecute();
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        // When the task was cancelled, the handler gets no message and the dialog is not dismissed
        // here.
        if (!isCancelled()) {
            if (handler != null) {
                // Message.what carries the request id, so one handler can tell the five job
                // results apart. obj holds the WebserviceMess.
                Message lResponseMess = handler.obtainMessage(reqMessage.getMessId());
                lResponseMess.obj = result;
                lResponseMess.sendToTarget();
            }
            dismissDialog();
        }
    }

    /**
     * Skips dismissal while the owning Activity is finishing, and ignores any exception dismiss
     * throws.
     */
    private void dismissDialog() {
        if (progress != null) {
            if (context != null && context instanceof Activity) {
                Activity act = (Activity) context;
                if (act.isFinishing())
                    return;
            }
            try {
                progress.dismiss();
            } catch (Exception e) {

            }
        }
    }

    @Override
    protected Object doInBackground(Void... params) {
        WebserviceMess resMessage = new WebserviceMess();
        // Ids map as 0 copy database, 1 videos, 2 categories, 3 phrases of one category, 4 all
        // phrases. Any other id returns a fresh WebserviceMess with no fields set.
        switch (reqMessage.getMessId()) {
            case 0:
                resMessage = homeCopyDB();
                break;
            case 1:
                resMessage = getListVideo();
                break;
            case 2:
                resMessage = getListCategory();
                break;
            case 3:
                resMessage = getListPharse();
                break;
            case 4:
                resMessage = getAllListPharse();
                break;
            default:
                break;
        }
        return resMessage;
    }

    private WebserviceMess getAllListPharse() {
        WebserviceMess res = new WebserviceMess();
        res.setMessId(reqMessage.getMessId());
        // Each job opens its own KoreanDB, which looks up the file path at construction, so the
        // copy job (id 0) must have finished before these jobs can return rows.
        KoreanDB topicDb = new KoreanDB(context);
        res.setData(topicDb.getAllListPharse());
        return res;
    }

    private WebserviceMess getListPharse() {
        WebserviceMess res = new WebserviceMess();
        res.setMessId(reqMessage.getMessId());
        KoreanDB topicDb = new KoreanDB(context);
        // For id 3 the request data must be a non-null Integer: the cast unboxes it as the
        // category id.
        int categoryid = (int) reqMessage.getData();
        res.setData(topicDb.getListPharse(categoryid));
        return res;
    }

    private WebserviceMess getListCategory() {
        WebserviceMess res = new WebserviceMess();
        res.setMessId(reqMessage.getMessId());
        KoreanDB topicDb = new KoreanDB(context);
        res.setData(topicDb.getListCategory());
        return res;
    }

    private WebserviceMess getListVideo() {
        WebserviceMess res = new WebserviceMess();
        res.setMessId(reqMessage.getMessId());
        KoreanDB topicDb = new KoreanDB(context);
        // For id 1 the request data is the table name, which KoreanDB puts directly into its
        // SELECT.
        String tableName = (String) reqMessage.getData();
        res.setData(topicDb.getListVideo(tableName));
        return res;
    }

    /**
     * Starts with error code 200. If the cached database file is not found, it looks for a folder
     * with 2,097,152 bytes (2 MiB) free: none sets code 300; otherwise the assets "data" folder is
     * copied there and the older file is deleted.
     */
    private WebserviceMess homeCopyDB() {
        WebserviceMess res = new WebserviceMess();
        res.setMessId(reqMessage.getMessId());
        res.setErrorCode(200);
        File file = UtilStorage.getCacheFile(context, ".jalnotia.learningcantonese" + File.separator + "data", "learn_cantonese_v0.sqlite");

        if (file == null) {
            File storageDir = UtilStorage.getStorageDirByMinFreeSpace(context, ".jalnotia.learningcantonese", 2097152L, true);
            if (storageDir == null) {
                // not enough free space
                res.setErrorCode(300);
            } else {
                // copy the bundled database from assets
                UtilStorage.copyFileOrDir(context.getAssets(), context, "data", storageDir.getAbsolutePath());
                deleteDBOld();
            }
        }

        return res;
    }

    private void deleteDBOld() {
        // Deletes the earlier learn_cantonese.sqlite, if one exists, so only the versioned file
        // remains in the data folder.
        File file = UtilStorage.getCacheFile(context, ".jalnotia.learningcantonese" + File.separator + "data", "learn_cantonese.sqlite");
        if (file != null)
            file.delete();
    }
}
