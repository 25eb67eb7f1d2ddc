/*
 * Reads categories, phrases and video lists from the bundled database that Util.getDatabasePath
 * locates, turning each row into a TopicEntry. Every query opens its own read-write connection,
 * reads all rows while holding a lock on the interned database-name string, then closes the cursor
 * and connection. A missing file, failed open or failed query gives an empty list. Translations
 * come from the column named by the device language code and fall back to "en"; phrase text and
 * audio names are unshifted with Util.decryption, keyed by the row id.
 */
package com.jalnotia.learningspanish.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalnotia.learningspanish.common.Util;
import com.jalnotia.learningspanish.entry.TopicEntry;

import mivavo.lib.common.UtilLanguage;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class KoreanDB {
    protected SQLiteDatabase sqlLiteDB = null;
    /**
     * Resolved once in the constructor, so an instance made before the database is copied stays
     * null and returns empty lists.
     */
    protected String filePath;
    protected Context context;

    public KoreanDB(Context context) {
        filePath = Util.getDatabasePath(context);
        this.context = context;
    }

    /**
     * Returns null for a null path, a missing file, or a failed open. NO_LOCALIZED_COLLATORS lets
     * the file open without the android_metadata locale table.
     */
    private SQLiteDatabase getWritableDatabase() {
        SQLiteDatabase db = null;
        if (filePath == null) return db;
        File file = new File(filePath);
        try {
            if (!file.exists())
                return db;
        } catch (Exception e) {
            return db;
        }

        // The lock is the interned literal from getDatabaseName, shared with the query blocks
        // below, so opening and reading never overlap across instances.
        synchronized (Util.getDatabaseName()) {
            try {
                db = SQLiteDatabase.openDatabase(filePath, null, SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            } catch (Exception e) {
                db = null;
            }
        }
        return db;
    }

    public ArrayList<TopicEntry> getListVideo(String tableName) {
        ArrayList<TopicEntry> listItem = new ArrayList<TopicEntry>();
        SQLiteDatabase db = getWritableDatabase();
        if (db != null) {
            // The table named by tableName must have id, title and videoid columns.
            String cmd = String.format(Locale.ENGLISH,
                    "SELECT * FROM " + tableName + " order by id asc");
            synchronized (Util.getDatabaseName()) {
                Cursor c = null;
                try {
                    // A failed query leaves c null, and the method then returns an empty list
                    // after closing the connection.
                    c = db.rawQuery(cmd, null);
                } catch (Exception e) {
                }
                if (c != null) {

                    // A fresh cursor starts before the first row, so moveToNext visits every row
                    // in order.
                    while (c.moveToNext()) {
                        TopicEntry e = new TopicEntry();
                        e.setId(c.getInt(c.getColumnIndex("id")));
                        e.setTitle(c.getString(c.getColumnIndex("title")));
                        e.setVideoId(c.getString(c.getColumnIndex("videoid")));
                        listItem.add(e);
                    }
                }

                if (c != null) {
                    try {
                        c.close();
                    } catch (Exception e) {
                    }
                }
                try {
                    db.close();
                } catch (Exception e) {

                }
            }
        }

        return listItem;
    }

    /**
     * Reads category rows by _id: thumbnail goes to icon, the cantonese column to title, plus one
     * translation column.
     */
    public ArrayList<TopicEntry> getListCategory() {
        ArrayList<TopicEntry> listItem = new ArrayList<TopicEntry>();
        SQLiteDatabase db = getWritableDatabase();
        if (db != null) {
            String cmd = String.format(Locale.ENGLISH,
                    "SELECT * FROM " + "category" + " order by " + "_id" + " asc");
            synchronized (Util.getDatabaseName()) {
                Cursor c = null;
                try {
                    c = db.rawQuery(cmd, null);
                } catch (Exception e) {
                }
                if (c != null) {
                    while (c.moveToNext()) {
                        TopicEntry e = new TopicEntry();
                        e.setId(c.getInt(c.getColumnIndex("_id")));
                        e.setIcon(c.getString(c.getColumnIndex("thumbnail")));
                        e.setTitle(c.getString(c.getColumnIndex("cantonese")));
                        try{
                            // getColumnIndex gives -1 when no column matches the language code,
                            // and reading index -1 throws, so the catch falls back to the en
                            // column.
                            e.setTranslate(c.getString(c.getColumnIndex(UtilLanguage.getLanguageCode(context))));
                        }catch (Exception ex){
                            e.setTranslate(c.getString(c.getColumnIndex("en")));
                        }
                        listItem.add(e);
                    }
                }

                if (c != null) {
                    try {
                        c.close();
                    } catch (Exception e) {
                    }
                }
                try {
                    db.close();
                } catch (Exception e) {

                }
            }
        }

        return listItem;
    }

    public ArrayList<TopicEntry> getListPharse(int categoryid) {
        ArrayList<TopicEntry> listItem = new ArrayList<TopicEntry>();
        SQLiteDatabase db = getWritableDatabase();
        if (db != null) {
            // Locale.ENGLISH keeps %d in ASCII digits whatever the device locale is, so the WHERE
            // clause stays valid SQL.
            String cmd = String.format(Locale.ENGLISH,
                    "SELECT * FROM " + "phrase" + " WHERE " + "category_id" + " = %d order by "
                            + "_id" + " asc", categoryid);
            synchronized (Util.getDatabaseName()) {
                Cursor c = null;
                try {
                    c = db.rawQuery(cmd, null);
                } catch (Exception e) {
                }
                if (c != null) {

                    while (c.moveToNext()) {
                        TopicEntry e = new TopicEntry();
                        e.setId(c.getInt(c.getColumnIndex("_id")));
                        // The row id must be set first because it keys the shift: an id of 17
                        // subtracts 49 + 7 = 56 from each character in both the chinese and voice
                        // columns.
                        e.setKorean(Util.decryption(c.getString(c.getColumnIndex("chinese")), e.getId()));
                        e.setPinyin(c.getString(c.getColumnIndex("pinyin")));
                        e.setMp3(Util.decryption(c.getString(c.getColumnIndex("voice")), e.getId()));
                        try{
                            e.setTranslate(c.getString(c.getColumnIndex(UtilLanguage.getLanguageCode(context))));
                        }catch (Exception ex){
                            e.setTranslate(c.getString(c.getColumnIndex("en")));
                        }
                        listItem.add(e);
                    }
                }

                if (c != null) {
                    try {
                        c.close();
                    } catch (Exception e) {
                    }
                }
                try {
                    db.close();
                } catch (Exception e) {

                }
            }
        }

        return listItem;
    }

    /**
     * Same mapping as getListPharse over every phrase row. It also fills the raw vnRaw text when
     * the device language is Vietnamese.
     */
    public ArrayList<TopicEntry> getAllListPharse() {
        ArrayList<TopicEntry> listItem = new ArrayList<TopicEntry>();
        SQLiteDatabase db = getWritableDatabase();
        if (db != null) {
            String cmd = String.format(Locale.ENGLISH,
                    "SELECT * FROM " + "phrase" + " order by "
                            + "_id" + " asc");
            synchronized (Util.getDatabaseName()) {
                Cursor c = null;
                try {
                    c = db.rawQuery(cmd, null);
                } catch (Exception e) {
                }
                if (c != null) {

                    while (c.moveToNext()) {
                        TopicEntry e = new TopicEntry();
                        e.setId(c.getInt(c.getColumnIndex("_id")));
                        e.setKorean(Util.decryption(c.getString(c.getColumnIndex("chinese")), e.getId()));
                        e.setPinyin(c.getString(c.getColumnIndex("pinyin")));
                        e.setMp3(Util.decryption(c.getString(c.getColumnIndex("voice")), e.getId()));
                        try{
                            e.setTranslate(c.getString(c.getColumnIndex(UtilLanguage.getLanguageCode(context))));
                        }catch (Exception ex){
                            e.setTranslate(c.getString(c.getColumnIndex("en")));
                        }
                        // raw Vietnamese text for Vietnamese users
                        if(UtilLanguage.isVietnamese(context)){
                            e.setVi_(c.getString(c.getColumnIndex("vnRaw")));
                        }
                        listItem.add(e);
                    }
                }

                if (c != null) {
                    try {
                        c.close();
                    } catch (Exception e) {
                    }
                }
                try {
                    // The connection is closed after each query, so every call reopens the file.
                    db.close();
                } catch (Exception e) {

                }
            }
        }

        return listItem;
    }
}
