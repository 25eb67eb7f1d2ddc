/*
 * Defines the table names and the create and drop statements for the two bookmark tables;
 * BookMarkDB implements this interface to use them unqualified.
 */
package com.jalnotia.cantonese.database;

public interface DefDataName {
	public static final String REMIND_TABLE = "remind_tbl_v1";
	/**
	 * id only orders rows, while word_id is the lookup key; BookMarkDB keeps word_id unique by
	 * deleting before each insert.
	 */
	public static final String STR_CREATE_REMIND_TABLE =
			"CREATE TABLE IF NOT EXISTS "
					+ REMIND_TABLE
					+ "(id INTEGER UNIQUE PRIMARY KEY AUTOINCREMENT, "
					+ "word_id INTEGER, "
					+ "name TEXT, "
					+ "trans TEXT, "
					+ "pinyin TEXT, "
					+ "star INTEGER, "
					+ "is_remind INTEGER, " + "is_record INTEGER, "+ "type INTEGER, "
					+ "mp3 TEXT );";
	public static final String STR_DROP_REMIND_TABLE = "DROP TABLE IF EXISTS "
			+ REMIND_TABLE;

	public static final String CATEGORY_TABLE = "category_tbl_v0";
	public static final String STR_CREATE_CATEGORY_TABLE = "CREATE TABLE IF NOT EXISTS "
			+ CATEGORY_TABLE
			+ "(id INTEGER UNIQUE PRIMARY KEY AUTOINCREMENT, "
			+ "category_id INTEGER, "
			+ "name TEXT, "
			+ "trans TEXT, "
			+ "star INTEGER, " + "percent INTEGER, "
			+ "num_correct INTEGER, " + "type INTEGER);";
	public static final String STR_DROP_CATEGORY_TABLE = "DROP TABLE IF EXISTS "
			+ CATEGORY_TABLE;
}
