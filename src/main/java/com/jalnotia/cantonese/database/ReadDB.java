/*
 * Reads the app's prebuilt content database, found at Util.getDatabasePath, into GeneralEntry
 * lists of videos, categories and phrases. Each public method opens its own connection through
 * getWritableDatabase and runs one ordered query while holding the lock on Util.getDatabaseName().
 * It copies each row into a new entry, then closes the cursor and the connection. Translations
 * come from the column named by the device language code, with en as the fallback, and phrase text
 * and audio pass through Util.decryption. If the file cannot be found, opened or queried, the
 * method yields an empty list.
 */
package com.jalnotia.cantonese.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalnotia.cantonese.common.Util;
import com.jalnotia.cantonese.entry.GeneralEntry;

import mivavo.lib.common.UtilLanguage;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class ReadDB {
    protected Context context;
    protected String filePath;
    protected SQLiteDatabase sqlLiteDB = null;
    /**
     * Only the path and context are stored here; no file is opened until a query runs.
     */
    public ReadDB(Context context) {
        filePath = Util.getDatabasePath(context);
        this.context = context;
    }

    /**
     * Returns null when the path is unset, the existence check throws, the file is missing, or
     * opening throws; callers treat null as an empty result. NO_LOCALIZED_COLLATORS opens the file
     * without creating the LOCALIZED collator.
     */
    private SQLiteDatabase getWritableDatabase() {
        if (filePath == null) {
            return null;
        }

        File file = new File(filePath);

        boolean exists = false;
        try {
            exists = file.exists();
        } catch (Exception e) {
            return null;
        }

        if (!exists) {
            return null;
        }

        // Opening holds the same lock that the query blocks below hold.
        synchronized (Util.getDatabaseName()) {
            SQLiteDatabase database = null;
            try {
                database = SQLiteDatabase.openDatabase(filePath, null,
                        SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            } catch (Exception e) {

            }

            return database;
        }
    }

    /**
     * The caller picks the table, which must have id, title and videoid columns; rows come back in
     * ascending id order.
     */
    public ArrayList<GeneralEntry> getListVideo(String table) {
        ArrayList<GeneralEntry> temp = new ArrayList<GeneralEntry>();

        SQLiteDatabase database = getWritableDatabase();

        if (database == null) {
            return temp;
        }

        String buildString = String.format(Locale.ENGLISH, "SELECT * FROM "+table+" order by id asc");
        synchronized (Util.getDatabaseName()) {
            Cursor cursor = null;

            try {
                cursor = database.rawQuery(buildString, null);
            } catch (Exception e) {

            }

            if (cursor != null) {

                // A fresh cursor sits before the first row, so moveToNext alone visits every row,
                // and an empty table gives an empty list.
                while (cursor.moveToNext()) {
                    GeneralEntry item = new GeneralEntry();
                    item.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    item.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                    item.setVideoId(cursor.getString(cursor.getColumnIndex("videoid")));
                    temp.add(item);
                }
            }

            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {

                }
            }

            // Closed here after reading, since each call opens its own connection.
            try {

                database.close();
            } catch (Exception e) {

            }

        }

        return temp;

    }

    /**
     * Reads category rows by ascending _id, trims the thumbnail name, and takes the title from the
     * cantonese column.
     */
    public ArrayList<GeneralEntry> getListCategory() {
        ArrayList<GeneralEntry> temp = new ArrayList<GeneralEntry>();

        SQLiteDatabase database = getWritableDatabase();

        if (database == null) {
            return temp;
        }

        String buildString = String.format(Locale.ENGLISH, "SELECT * FROM category order by _id asc");

        synchronized (Util.getDatabaseName()) {
            Cursor cursor = null;

            try {
                cursor = database.rawQuery(buildString, null);
            } catch (Exception e) {

            }

            if (cursor != null) {

                while (cursor.moveToNext()) {
                    GeneralEntry item = new GeneralEntry();
                    item.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                    item.setIcon(cursor.getString(cursor.getColumnIndex("thumbnail")).trim());
                    item.setTitle(cursor.getString(cursor.getColumnIndex("cantonese")));

                    // If reading the column named by the language code throws, the entry takes its
                    // text from en and is marked with setShowTranslate(true).
                    try {
                        item.setTranslate(cursor.getString(cursor.getColumnIndex(UtilLanguage.getLanguageCodeReadDb(context))));
                    } catch (Exception e){
                        item.setShowTranslate(true);
                        item.setTranslate(cursor.getString(cursor.getColumnIndex("en")));
                    }

                    temp.add(item);
                }
            }

            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {

                }
            }

            try {

                database.close();
            } catch (Exception e) {

            }

        }

        return temp;

    }

    /**
     * Reads one category's phrases in ascending _id order; %d inserts category as a decimal
     * integer.
     */
    public ArrayList<GeneralEntry> getListPharse(int category) {
        ArrayList<GeneralEntry> temp = new ArrayList<GeneralEntry>();

        SQLiteDatabase database = getWritableDatabase();

        if (database == null) {
            return temp;
        }

        String buildString = String.format(Locale.ENGLISH, "SELECT * FROM phrase WHERE category_id = %d order by _id asc", category);

        synchronized (Util.getDatabaseName()) {
            Cursor cursor = null;

            try {
                cursor = database.rawQuery(buildString, null);
            } catch (Exception e) {

            }

            if (cursor != null) {

                while (cursor.moveToNext()) {

                    GeneralEntry item = new GeneralEntry();

                    // The id has to be set first, because both decryption calls pass item.getId()
                    // as their second argument.
                    item.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                    item.setKorean(Util.decryption(cursor.getString(cursor.getColumnIndex("chinese")), item.getId()));
                    item.setPinyin(cursor.getString(cursor.getColumnIndex("pinyin")));
                    item.setMp3(Util.decryption(cursor.getString(cursor.getColumnIndex("voice")), item.getId()));
                    // vnRaw is read here for every language.
                    item.setVi_(cursor.getString(cursor.getColumnIndex("vnRaw")));

                    try{
                        item.setTranslate(cursor.getString(cursor.getColumnIndex(UtilLanguage.getLanguageCodeReadDb(context))));
                    } catch (Exception e){
                        item.setShowTranslate(true);
                        item.setTranslate(cursor.getString(cursor.getColumnIndex("en")));
                    }

                    temp.add(item);
                }
            }

            // The cursor and the connection are closed in separate try blocks, so a failure
            // closing one still lets the other close.
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {

                }
            }

            try {
                database.close();
            } catch (Exception e) {

            }

        }

        return temp;

    }

    /**
     * Uses the same row mapping as getListPharse over the whole phrase table. The one difference
     * is that vnRaw is filled only when UtilLanguage.isVietnamese(context) is true.
     */
    public ArrayList<GeneralEntry> getAllListPharse() {
        ArrayList<GeneralEntry> temp = new ArrayList<GeneralEntry>();

        SQLiteDatabase database = getWritableDatabase();

        if (database == null) {
            return temp;
        }

        String buildString = String.format(Locale.ENGLISH, "SELECT * FROM phrase order by _id asc");

        synchronized (Util.getDatabaseName()) {
            Cursor cursor = null;

            try {
                cursor = database.rawQuery(buildString, null);
            } catch (Exception e) {

            }

            if (cursor != null) {

                while (cursor.moveToNext()) {

                    GeneralEntry item = new GeneralEntry();
                    item.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                    item.setKorean(Util.decryption(cursor.getString(cursor.getColumnIndex("chinese")), item.getId()));
                    item.setPinyin(cursor.getString(cursor.getColumnIndex("pinyin")));
                    item.setMp3(Util.decryption(cursor.getString(cursor.getColumnIndex("voice")), item.getId()));

                    try {
                        item.setTranslate(cursor.getString(cursor.getColumnIndex(UtilLanguage.getLanguageCodeReadDb(context))));
                    } catch (Exception e){
                        item.setShowTranslate(true);
                        item.setTranslate(cursor.getString(cursor.getColumnIndex("en")));
                    }

                    if(UtilLanguage.isVietnamese(context)){
                        item.setVi_(cursor.getString(cursor.getColumnIndex("vnRaw")));
                    }


                    temp.add(item);
                }
            }

            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {

                }
            }

            try {

                database.close();
            } catch (Exception e) {

            }

        }

        return temp;

    }

}
