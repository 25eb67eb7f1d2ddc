/*
 * Stores reminder (bookmark) words in a local bookmark.db, one row per word with its id, text,
 * translation, pinyin and audio name. The constructor opens a writable connection kept in db and
 * runs the create statement. Every method returns a neutral value (0, -1, false, null or an empty
 * list) when that connection could not be opened. Statements run under a lock on the static TAG
 * string, which all instances share. Rows come back newest first, and TopicEntry objects are
 * rebuilt from the stored columns with their remind flag set.
 */
package com.jalnotia.learningspanish.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jalnotia.learningspanish.entry.TopicEntry;

import java.util.ArrayList;

public class BookMarkDB extends SQLiteOpenHelper implements DefDataName {
    public static final String TAG = BookMarkDB.class.getName();
    public static final String DATABASE_NAME = "bookmark.db";
    public static final int DATABASE_VERSION = 1;
    /**
     * Null after a failed open or after closeDatabase, and every query method checks for that
     * first.
     */
    SQLiteDatabase db = null;

    public BookMarkDB(Context _context) {
        super(_context, DATABASE_NAME, null, DATABASE_VERSION);

        synchronized (TAG) {
            try {
                db = getWritableDatabase();
            } catch (Exception e) {
                return;
            }
            // SQLiteOpenHelper calls onCreate only when the file is first made; calling it here
            // too is harmless because the statement uses CREATE TABLE IF NOT EXISTS.
            onCreate(db);
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        if (db == null)
            return;
        synchronized (TAG) {
            db.execSQL(STR_CREATE_REMIND_TABLE);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVertion, int newVertion) {
        if (db == null)
            return;
        synchronized (TAG) {
            // Dropping the table discards every saved reminder before onCreate rebuilds it empty.
            db.execSQL(STR_DROP_REMIND_TABLE);
        }
        onCreate(db);
    }

    public void closeDatabase() {
        try {
            if (db != null && db.isOpen())
                db.close();
        } catch (Exception e) {
        }
        db = null;
    }

    public int getCurrentVertion() {
        return DATABASE_VERSION;
    }


    /**
     * Returns 0 for a null entry, -1 without a connection, and otherwise the insert result (the
     * new row id, or -1 on failure). The delete first keeps one row per word and gives the
     * re-added word a higher id, so it moves to the front of the newest-first list.
     */
    public long addRemindEntry(TopicEntry te) {
        if (te == null)
            return 0;
        if (db == null)
            return -1;
        ContentValues v = new ContentValues();

        v.put("word_id", te.getId());
        v.put("name", te.getKorean());
        v.put("trans", te.getTranslate());
        v.put("pinyin", te.getPinyin());
        v.put("mp3", te.getMp3());
        synchronized (TAG) {
            db.delete(REMIND_TABLE, "word_id = " + te.getId(), null);
            return db.insert(REMIND_TABLE, null, v);
        }
    }

    /**
     * Clears the remind flag on every entry passed in, then sets it on those whose id matches a
     * stored row. This compares each pair, so the cost grows with list size times stored count.
     */
    public void setRemind(ArrayList<TopicEntry> _listTe) {
        if (_listTe == null || _listTe.size() == 0) return;
        ArrayList<TopicEntry> stored = getAllRemindEntry();
        for (TopicEntry e : _listTe) {
            e.setRemind(false);
        }
        for (TopicEntry storedEntry : stored) {
            for (TopicEntry e : _listTe) {
                if (e.getId() == storedEntry.getId()) {
                    e.setRemind(true);
                }
            }
        }
    }

    public ArrayList<TopicEntry> getAllRemindEntry() {
        ArrayList<TopicEntry> _list = new ArrayList<TopicEntry>();
        if (db == null) return _list;
        synchronized (TAG) {
            // Ordering by the autoincrement id descending puts the most recently added reminder
            // first.
            Cursor c = db.rawQuery("select * from " + REMIND_TABLE + " order by id DESC", null);
            if (c != null && c.moveToFirst()) {
                do {
                    TopicEntry _te = new TopicEntry();
                    _te.setId(c.getInt(c.getColumnIndex("word_id")));
                    _te.setKorean(c.getString(c.getColumnIndex("name")));
                    _te.setTranslate(c.getString(c.getColumnIndex("trans")));
                    _te.setPinyin(c.getString(c.getColumnIndex("pinyin")));
                    _te.setMp3(c.getString(c.getColumnIndex("mp3")));
                    _te.setRemind(true);
                    _list.add(_te);
                } while (c.moveToNext());
            }
            if (!c.isClosed())
                c.close();
        }
        return _list;
    }

    public long removeRemindEntry(TopicEntry _te) {

        if (db == null || _te == null) return 0;
        long _ret = 0;
        synchronized (TAG) {
            // Returns the number of rows deleted, so 0 means the word was not stored.
            _ret = db.delete(REMIND_TABLE, String.format("word_id=%d", _te.getId()), null);
        }
        return _ret;
    }

    // _id = id_word
    public boolean isRemind(int _id) {
        // Any row from "select 1" means true. Query errors are swallowed and leave the result
        // false.
        boolean _ret = false;
        if (db == null) return _ret;
        synchronized (TAG) {
            try {
                String sql = String.format("select 1 from " + REMIND_TABLE + " where word_id=%d", _id);
                Cursor c = db.rawQuery(sql, null);
                if (c != null) {
                    if (c.moveToFirst()) {
                        _ret = true;
                    }
                    c.close();
                }
            } catch (Exception e) {
            }
        }
        return _ret;
    }

    // return first item
    public TopicEntry getRemindEntry() {
        // Because the list is newest first, this returns the latest reminder, or null when none
        // are stored.
        ArrayList<TopicEntry> all = getAllRemindEntry();
        if (all == null || all.size() == 0) {
            return null;
        } else {
            return all.get(0);
        }
    }
}
