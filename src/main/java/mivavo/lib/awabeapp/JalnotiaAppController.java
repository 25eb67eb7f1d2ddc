package mivavo.lib.awabeapp;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.mivavo.library.R;

import mivavo.lib.common.UtilStorage;
import mivavo.lib.common.WebserviceMess;

import java.io.File;
import java.util.ArrayList;

/**
 * Reads the apps list file that Home downloads into the "com.jalnotia" storage folder, off the UI
 * thread, and hands the handler a WebserviceMess whose data is the ArrayList of AppEntry (empty
 * when there is no file), with the request's id as "what".
 * The file is SQLite: table app (_id INTEGER PRIMARY KEY, name TEXT, package TEXT,
 * description TEXT), listed by _id.
 */
public class JalnotiaAppController extends AsyncTask<Void, Void, Object> {
    private final Context context;
    private final Handler handler;
    private final WebserviceMess reqMessage;

    public JalnotiaAppController(Context context, Handler handler, WebserviceMess reqMessage) {
        this.context = context;
        this.handler = handler;
        this.reqMessage = reqMessage;
    }

    @Override
    protected Object doInBackground(Void... params) {
        WebserviceMess resultMess = new WebserviceMess();
        resultMess.setMessId(reqMessage.getMessId());
        resultMess.setData(readAppList());
        return resultMess;
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        if (handler != null) {
            Message mess = handler.obtainMessage(reqMessage.getMessId());
            mess.obj = result;
            mess.sendToTarget();
        }
    }

    private ArrayList<AppEntry> readAppList() {
        ArrayList<AppEntry> list = new ArrayList<AppEntry>();
        // The same folder that Home downloads into.
        File dir = UtilStorage.getStorageDirByMinFreeSpace(context, "com.jalnotia",
                2 * 1024 * 1024, true);
        if (dir == null) {
            return list;
        }
        File file = new File(dir, context.getString(R.string.sdcard_jalnotia_db_new));
        if (!file.isFile()) {
            return list;
        }
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = SQLiteDatabase.openDatabase(file.getAbsolutePath(), null,
                    SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            cursor = db.rawQuery("SELECT name, package, description FROM app ORDER BY _id", null);
            while (cursor.moveToNext()) {
                AppEntry entry = new AppEntry();
                entry.setName(cursor.getString(0));
                entry.setStrpackage(cursor.getString(1));
                entry.setDescription(cursor.getString(2));
                list.add(entry);
            }
        } catch (Exception e) {
            // A damaged file gives the apps read so far.
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return list;
    }
}
