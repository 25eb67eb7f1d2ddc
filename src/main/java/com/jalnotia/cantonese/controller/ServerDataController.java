/*
 * Runs one database task off the main thread and hands its result to a Handler. The request's
 * message id picks the work in doInBackground, where each branch either reads through a new ReadDB
 * or copies the database at start-up. onPostExecute sends the resulting WebserviceMess as the obj
 * of a message whose what is that same id. setProgressBar must be called before execute, because
 * onPreExecute reads its fields to decide whether to show the dialog, which is dismissed after the
 * message is sent or on cancel.
 */
package com.jalnotia.cantonese.controller;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.jalnotia.cantonese.common.Def;
import com.jalnotia.cantonese.database.ReadDB;

import mivavo.lib.common.UtilStorage;
import mivavo.lib.common.WebserviceMess;

import java.io.File;

public class ServerDataController extends AsyncTask<Void, Void, Object> {
	protected static final String TAG = "ServerDataController";
	/**
	 * Created in onPreExecute whether or not it is shown, and left null if creation throws;
	 * dismissDialog checks for null.
	 */
	private ProgressDialog progress = null;// waiting
	private final Context context;
	private final Handler handler;
	private final WebserviceMess reqMessage;
	private String progressTitle;
	private String progressContent;
	private Boolean showProgressBar;

	public ServerDataController(Context context, Handler handler, WebserviceMess reqMessage) {
		this.context = context;
		this.handler = handler;
		this.reqMessage = reqMessage;
		showProgressBar = false;
		System.gc();
	}

	public void setProgressBar(String title, String content) {
		showProgressBar = true;
		progressTitle = title;
		progressContent = content;
	}

	public void setProgressBar(String title, int contentId) {
		showProgressBar = true;
		this.progressTitle = title;
		this.progressContent = context.getString(contentId);

	}

	@Override
	protected void onPreExecute() {
		// If the dialog cannot be created, the method returns early and the task still runs
		// without a dialog.
		try{
		progress = new ProgressDialog(context);
		}catch(Exception e){
			return;
		}
		if (showProgressBar) {
			progress.setTitle(progressTitle);
			progress.setMessage(progressContent);
			progress.show();
			// Back presses do not cancel the dialog, so the listener below runs only if the dialog
			// is cancelled from code, and it then cancels the task too.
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
		// A cancelled task sends no message.
		if (isCancelled()) {
			return;
		}
		if (handler != null) {
			Message mess = handler.obtainMessage(reqMessage.getMessId());
			mess.obj = result;
			mess.sendToTarget();
		}

		dismissDialog();
	}

	private void dismissDialog() {
		if (progress != null) {
			// Dismissing is skipped while the owning activity is finishing, and any exception from
			// dismiss is ignored.
			if (context != null && context instanceof Activity && ((Activity) context).isFinishing()) {
				return;
			}
			try {
				progress.dismiss();
			} catch (Exception e) {
				// do nothing
			}
		}
	}

	@Override
	protected Object doInBackground(Void... params) {
		WebserviceMess resultMess = new WebserviceMess();
		int reqId = reqMessage.getMessId();
		// An id with no case returns an empty WebserviceMess, but onPostExecute still sends it
		// under the request id.
		switch (reqId) {
		case Def.MESS_ID_CHECK_DB_ON_START_UP:
			resultMess = homeCopyDB();
			break;
		case Def.MESS_ID_GET_LIST_VIDEO_TOPIC:
			resultMess = getListVideo();
			break;
		case Def.MESS_ID_GET_LIST_CATEGORY:
			resultMess = getListCategory();
			break;
		case Def.MESS_ID_GET_LIST_TOPIC:
			resultMess = getListPharse();
			break;
		case Def.MESS_ID_GET_ALL_LIST_PHRASE:
			resultMess = getAllListPharse();
			break;
		}
		return resultMess;
	}

	/**
	 * Like the other readers, this copies the request id into a fresh result and fills its data
	 * from a new ReadDB.
	 */
	private WebserviceMess getAllListPharse() {
		WebserviceMess resultMess = new WebserviceMess();
		resultMess.setMessId(reqMessage.getMessId());
		ReadDB readDB = new ReadDB(context);
		resultMess.setData(readDB.getAllListPharse());
		return resultMess;
	}

	private WebserviceMess getListPharse() {
		WebserviceMess resultMess = new WebserviceMess();
		resultMess.setMessId(reqMessage.getMessId());
		ReadDB readDB = new ReadDB(context);
		// The request data must be an Integer here; getListVideo below expects a String.
		resultMess.setData(readDB.getListPharse((Integer) reqMessage.getData()));
		return resultMess;
	}

	private WebserviceMess getListCategory() {
		WebserviceMess resultMess = new WebserviceMess();
		resultMess.setMessId(reqMessage.getMessId());
		ReadDB readDB = new ReadDB(context);
		resultMess.setData(readDB.getListCategory());
		return resultMess;
	}


	/** get list of videos */
	private WebserviceMess getListVideo() {
		WebserviceMess resultMess = new WebserviceMess();
		resultMess.setMessId(reqMessage.getMessId());
		ReadDB readDB = new ReadDB(context);
		resultMess.setData(readDB.getListVideo((String) reqMessage.getData()));
		return resultMess;
	}


	/** copy file db to sdcard */
	private WebserviceMess homeCopyDB() {
		WebserviceMess resultMess = new WebserviceMess();
		resultMess.setMessId(reqMessage.getMessId());
		resultMess.setErrorCode(Def.RST_CODE_OK);

		// If the new database is already present on some storage, the copy is skipped and OK is
		// returned, so the assets are copied only when the database is missing.
		if (UtilStorage.getCacheFile(context, Def.SDCARD_FOLDER + File.separator + Def.SDCARD_DATA_FOLDER,
				Def.SDCARD_DB_NEW) != null) {
			return resultMess;
		}
		// get first file data in sdcard contain enough minimum free space
		File parentDir = UtilStorage.getStorageDirByMinFreeSpace(context, Def.SDCARD_FOLDER,
				2 * 1024 * 1024, true);
		// The directory needs at least 2 * 1024 * 1024 = 2,097,152 bytes free; when none has that,
		// FAIL_SDCARD is returned and nothing is copied.
		if (parentDir != null) {

			UtilStorage.copyFileOrDir(context.getAssets(), context, Def.SDCARD_DATA_FOLDER,
					parentDir.getAbsolutePath());
			// The old database file is removed only after the assets data folder has been copied
			// over.
			deleteDBOld();
		} else {
			resultMess.setErrorCode(Def.RST_CODE_FAIL_SDCARD);
		}
		return resultMess;
	}

	private void deleteDBOld() {
		// old database file, if present
		File fileOld = UtilStorage.getCacheFile(context, Def.SDCARD_FOLDER + File.separator
				+ Def.SDCARD_DATA_FOLDER, Def.SDCARD_DB_OLD);

		// A null result means no old file was found, and then nothing is deleted.
		if (fileOld != null) {
			fileOld.delete();
		}

	}

}
