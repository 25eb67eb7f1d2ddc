/*
 * Holds the SQL names for the reminder table, its create and drop statements, which BookMarkDB
 * gets by implementing this interface.
 */
package com.jalnotia.learningspanish.database;

public interface DefDataName {
    final static String STR_CREATE_REMIND_TABLE = "CREATE TABLE IF NOT EXISTS remind_tbl_v1(id INTEGER UNIQUE PRIMARY KEY AUTOINCREMENT, word_id INTEGER, name TEXT, trans TEXT, pinyin TEXT, mp3 TEXT );";
    static final String STR_DROP_REMIND_TABLE = "DROP TABLE IF EXISTS remind_tbl_v1";
    static final String REMIND_TABLE = "remind_tbl_v1";
}
