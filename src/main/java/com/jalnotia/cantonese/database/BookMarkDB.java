/*
 * Keeps word bookmarks, reminder flags, stars and per-category scores in a local SQLite database,
 * and copies them onto GeneralEntry lists built elsewhere. The constructor opens one writable
 * connection in db, and every method uses it. When opening failed, methods return an empty list,
 * -1 or false. Writes replace rather than update: each add deletes the matching row and inserts a
 * new one, so the autoincrement id records write order. The set methods load the stored rows and
 * overwrite fields on the caller's items in place.
 */
package com.jalnotia.cantonese.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jalnotia.cantonese.entry.GeneralEntry;

import java.util.ArrayList;

public class BookMarkDB extends SQLiteOpenHelper implements DefDataName {
	/**
	 * TAG is one static String object, so locking on it serializes database access across every
	 * BookMarkDB instance, not only within one.
	 */
	public static final String TAG = BookMarkDB.class.getName();
	public static final String DATABASE_NAME = "bookmark.db";
	/**
	 * Raising this makes onUpgrade drop and recreate both tables, discarding all stored bookmarks
	 * and scores.
	 */
	public static final int DATABASE_VERSION = 2;

	SQLiteDatabase db = null;

	public BookMarkDB(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);

		// If opening throws, db stays null, onCreate returns at once, and the other methods fall
		// back to their empty results. Calling onCreate here makes sure both tables exist even for
		// a file that already existed; the IF NOT EXISTS clauses make the repeat harmless.
		synchronized (TAG) {
			try {
				db = getWritableDatabase();
			} catch (Exception e) {

			}

			onCreate(db);
		}
	}

	public int getCurrentVertion() {
		return DATABASE_VERSION;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		if (db == null) {
			return;
		}

		synchronized (TAG) {
			db.execSQL(STR_CREATE_REMIND_TABLE);
			db.execSQL(STR_CREATE_CATEGORY_TABLE);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int currentVersion) {
		if (db == null) {
			return;
		}

		synchronized (TAG) {
			db.execSQL(STR_DROP_REMIND_TABLE);
			db.execSQL(STR_DROP_CATEGORY_TABLE);
		}

		onCreate(db);
	}

	/**
	 * Afterwards db is null, so later calls on this object return their empty or -1 results
	 * instead of reopening.
	 */
	public void closeDatabase() {
		try {
			if (db != null && db.isOpen()) {
				db.close();
			}
		} catch (Exception e) {

		}

		db = null;
	}

	/**
	 * Returns 0 for a null item, -1 with no open database, and otherwise the result of insert (the
	 * new row id, or -1 if the insert fails). The flag comes from item.isRemind(), so this also
	 * stores words whose reminder is off.
	 */
	public long addBookmarkEntry(GeneralEntry item) {
		if (item == null) {
			return 0;
		}

		if (db == null) {
			return -1;
		}

		ContentValues initialValues = new ContentValues();
		initialValues.put("word_id", item.getId());
		initialValues.put("name", item.getKorean());
		initialValues.put("trans", item.getTranslate());
		initialValues.put("pinyin", item.getPinyin());
		initialValues.put("mp3", item.getMp3());
		initialValues.put("star", item.getStar());
		initialValues.put("is_remind", item.isRemind());

		synchronized (TAG) {
			// Deleting by word_id first keeps one row per word and gives the new row a larger id.
			// For example, adding words 5, 9, then 5 again leaves row 2 (word 9) and row 3 (word
			// 5).
			db.delete(REMIND_TABLE, "word_id = " + item.getId(), null);
			return db.insert(REMIND_TABLE, null, initialValues);
		}
	}

	/**
	 * Category rows are keyed by the pair (category_id, type), so one category can hold a separate
	 * star and num_correct for each type. The item must not be null here.
	 */
	public long addCategoryBookmark(GeneralEntry item, int type) {
		if (db == null) {
			return -1;
		}

		ContentValues initialValues = new ContentValues();
		initialValues.put("category_id", item.getId());
		initialValues.put("star", item.getStar());
		initialValues.put("num_correct", item.getScore());
		initialValues.put("type", type);

		synchronized (TAG) {
			db.delete(CATEGORY_TABLE, "category_id = " + item.getId()
					+ " and type = " + type, null);
			return db.insert(CATEGORY_TABLE, null, initialValues);
		}
	}

	/**
	 * Uses the same table as addBookmarkEntry, with is_remind 1 and the entry's star, so the
	 * practice star survives the delete of the old row.
	 */
	public long addRemindEntry(GeneralEntry item) {
		if (item == null) {
			return 0;
		}

		if (db == null) {
			return -1;
		}

		ContentValues initialValues = new ContentValues();
		initialValues.put("word_id", item.getId());
		initialValues.put("name", item.getKorean());
		initialValues.put("trans", item.getTranslate());
		initialValues.put("pinyin", item.getPinyin());
		initialValues.put("mp3", item.getMp3());
		initialValues.put("star", item.getStar());
		// Unlike addBookmarkEntry, this forces the flag to 1 whatever item.isRemind() holds.
		initialValues.put("is_remind", 1);

		synchronized (TAG) {
			db.delete(REMIND_TABLE, "word_id = " + item.getId(), null);
			return db.insert(REMIND_TABLE, null, initialValues);
		}
	}

	/**
	 * Items with no stored row keep their star and score. The match compares ids only, ignoring
	 * type. When several rows share an id, the one with the highest row id is left on the item,
	 * because later matches overwrite earlier ones.
	 */
	public void setCategoryBookMark(ArrayList<GeneralEntry> items) {
		if (items == null || items.size() == 0) {
			return;
		}
		ArrayList<GeneralEntry> list = getAllCategoryBookMark();

		for (GeneralEntry stored : list) {
			for (GeneralEntry item : items) {
				if (item.getId() == stored.getId()) {
					item.setStar(stored.getStar());
					item.setScore(stored.getScore());
				}
			}
		}
	}

	/**
	 * Returns every category row, oldest write first, as entries carrying only id, star and score.
	 */
	public ArrayList<GeneralEntry> getAllCategoryBookMark() {
		ArrayList<GeneralEntry> entries = new ArrayList<GeneralEntry>();

		if (db == null) {
			return entries;
		}

		Cursor cursor = null;

		String stringQuery = "select * from " + CATEGORY_TABLE
				+ " order by id ASC";

		synchronized (TAG) {

			cursor = db.rawQuery(stringQuery, null);

			if (cursor != null && cursor.moveToFirst()) {
				do {
					GeneralEntry entry = new GeneralEntry();
					entry.setId(cursor.getInt(cursor
							.getColumnIndex("category_id")));

					entry.setStar(cursor.getInt(cursor.getColumnIndex("star")));
					entry.setScore(cursor.getInt(cursor.getColumnIndex("num_correct")));

					entries.add(entry);

				} while (cursor.moveToNext());
			}

			if (!cursor.isClosed()) {
				cursor.close();
			}
		}

		return entries;

	}

	/**
	 * Remind is reset on every item first, so only items with a stored is_remind 1 row end up
	 * true. Star, however, is copied only when a row matches and is otherwise left as the caller
	 * set it.
	 */
	public void setBookmark(ArrayList<GeneralEntry> items) {
		if (items == null || items.size() == 0) {
			return;
		}

		ArrayList<GeneralEntry> list = getAllBookMarkEntry();

		for (GeneralEntry item : items) {
			item.setRemind(false);
		}

		for (GeneralEntry stored : list) {
			for (GeneralEntry item : items) {
				if (item.getId() == stored.getId()) {
					item.setRemind(stored.isRemind());
					item.setStar(stored.getStar());
				}
			}
		}
	}

	/**
	 * Only a row with is_remind 1 for the id sets remind to true.
	 */
	public void setRemind(ArrayList<GeneralEntry> items) {
		if (items == null || items.size() == 0) {
			return;
		}

		ArrayList<GeneralEntry> list = getAllRemindEntry();

		for (GeneralEntry item : items) {
			item.setRemind(false);
		}

		for (GeneralEntry stored : list) {
			for (GeneralEntry item : items) {
				if (item.getId() == stored.getId()) {
					item.setRemind(true);
				}
			}
		}
	}

	/**
	 * Only rows with is_remind 1, newest first (id DESC), with their star. Every returned entry has
	 * remind set to true.
	 */
	public ArrayList<GeneralEntry> getAllRemindEntry() {
		ArrayList<GeneralEntry> entries = new ArrayList<GeneralEntry>();

		if (db == null) {
			return entries;
		}

		Cursor cursor = null;

		// Descending id puts the most recently written remind row first, which getRemindEntry
		// relies on.
		String stringQuery = "select * from " + REMIND_TABLE + " where is_remind = 1 order by id DESC";

		synchronized (TAG) {

			cursor = db.rawQuery(stringQuery, null);

			if (cursor != null && cursor.moveToFirst()) {
				do {
					GeneralEntry entry = new GeneralEntry();
					entry.setId(cursor.getInt(cursor.getColumnIndex("word_id")));

					entry.setKorean(cursor.getString(cursor.getColumnIndex("name")));

					entry.setTranslate(cursor.getString(cursor.getColumnIndex("trans")));
					entry.setPinyin(cursor.getString(cursor.getColumnIndex("pinyin")));
					entry.setMp3(cursor.getString(cursor.getColumnIndex("mp3")));
					entry.setStar(cursor.getInt(cursor.getColumnIndex("star")));
					entry.setRemind(true);

					entries.add(entry);

				} while (cursor.moveToNext());
			}

			if (!cursor.isClosed()) {
				cursor.close();
			}
		}

		return entries;
	}

	/**
	 * The word's row is kept but rewritten with is_remind 0 through addBookmarkEntry, so its star
	 * stays stored. As a side effect, the caller's item is changed to remind false.
	 */
	public long removeRemindEntry(GeneralEntry item) {
		if (item == null) {
			return 0;
		}

		item.setRemind(false);

		return addBookmarkEntry(item);
	}

	/**
	 * Tests whether a row with this word_id and is_remind 1 exists. Any exception gives false.
	 */
	public boolean isRemind(int id) {
		if (db == null) {
			return false;
		}

		Cursor cursor = null;
		boolean exists = false;

		synchronized (TAG) {

			try {
				// %d writes the id as a decimal integer, so only a number enters the SQL text.
				cursor = db.rawQuery(String.format("select 1 from "
						+ REMIND_TABLE + " where word_id=%d and is_remind = 1", id), null);

				if (cursor != null) {
					exists = (cursor.moveToFirst());
					cursor.close();
				}
			} catch (Exception e) {

			}

		}

		return exists;
	}

	/**
	 * Returns all word rows, reminded or not, oldest write first. An is_remind of 1 maps to true,
	 * and any other value maps to false.
	 */
	public ArrayList<GeneralEntry> getAllBookMarkEntry() {
		ArrayList<GeneralEntry> entries = new ArrayList<GeneralEntry>();

		if (db == null) {
			return entries;
		}

		Cursor cursor = null;

		String stringQuery = "select * from " + REMIND_TABLE + " order by id ASC";

		synchronized (TAG) {

			cursor = db.rawQuery(stringQuery, null);

			if (cursor != null && cursor.moveToFirst()) {
				do {
					GeneralEntry entry = new GeneralEntry();
					entry.setId(cursor.getInt(cursor.getColumnIndex("word_id")));
					entry.setKorean(cursor.getString(cursor
							.getColumnIndex("name")));

					entry.setTranslate(cursor.getString(cursor
							.getColumnIndex("trans")));
					entry.setPinyin(cursor.getString(cursor
							.getColumnIndex("pinyin")));
					entry.setMp3(cursor.getString(cursor.getColumnIndex("mp3")));
					entry.setStar(cursor.getInt(cursor.getColumnIndex("star")));

					int val = (cursor.getInt(cursor.getColumnIndex("is_remind")));
					if(val == 1){
						entry.setRemind(true);
					} else{
						entry.setRemind(false);
					}

					entries.add(entry);

				} while (cursor.moveToNext());
			}

			if (!cursor.isClosed()) {
				cursor.close();
			}
		}

		return entries;

	}

	/**
	 * Returns the most recently added favourite, or null when there is none.
	 */
	public GeneralEntry getRemindEntry() {
		ArrayList<GeneralEntry> entries = getAllRemindEntry();

		if (entries == null || entries.size() == 0) {
			return null;
		}

		// Index 0 holds the highest id, because getAllRemindEntry sorts in descending order.
		return entries.get(0);
	}
}
