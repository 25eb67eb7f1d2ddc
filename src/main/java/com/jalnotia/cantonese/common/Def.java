/*
 * Holds constants shared by the app: storage folder and database file names, result and request
 * codes, timing and scoring values, intent extra keys and numeric type codes. The MESS_ID values
 * choose the work ServerDataController does, and they come back as the what of the Handler message
 * it sends.
 */
package com.jalnotia.cantonese.common;

public class Def {

	public static final String LANG_CODE_LEARNING = "zh-CN";

	/**
	 * Util and ServerDataController join this folder and SDCARD_DATA_FOLDER with File.separator,
	 * giving jalnotia.learningcantonese/data as the place where the database file is looked for.
	 */
	public static final String SDCARD_FOLDER = "jalnotia.learningcantonese";
	public static final String SDCARD_DATA_FOLDER = "data";
	public static final String SDCARD_RECORD_FOLDER_NAME = "recorder";
	public static final String URL_IMAGE_CATEGORY = "http://203.0.113.10/learningfrenchsnkskruhf/image/category/";

	/**
	 * After ServerDataController copies in the database named by SDCARD_DB_NEW, a file with this
	 * old name in the same folder is deleted.
	 */
	public static final String SDCARD_DB_OLD = "learn_cantonese_v1.sqlite";
	public static final String SDCARD_DB_NEW = "learn_cantonese_v2.sqlite";

	/** result code */
	public static final int RST_CODE_OK = 200;
	/**
	 * ServerDataController reports this when no storage directory with 2 MB free can be found for
	 * the database copy.
	 */
	public static final int RST_CODE_FAIL_SDCARD = 300;

	/** time right answer : 300 ms */
	public static final long DUR = 300;

	/** time right answer : 600 ms */
	public static final long DUR_MEDIUM = 600;

	public static final int NUMBER_SCORE_MAX = 300;

	/** score for each right answer */
	public static final int NUM_SCORE_CORRECT = 5;

	/** score for each wrong answer */
	public static final int NUM_SCORE_INCORRECT = -3;

	/** time to reminder to learn daily, NUM_DAY_ALARM_LEARN_DAILY */
	public static final int NUM_DAY_ALARM_LEARN_DAILY = 1;

	/** time to vibrator when incorrect answer: 1000 ~ 1s */
	public static final int NUM_MILLISECOND_VIBRATOR = 1000;

	public static final String TYPE_MP3_NAME = ".m4a";

	/**
	 * These three keys have the same string values as the keys of the same names in DefMessage, so
	 * either constant reads the same extra.
	 */
	public static final String EXTRA_CATEFORY_ENTRY = "EXTRA_CATEFORY_ENTRY";
	public static final String EXTRA_PHRASE_ENTRY = "EXTRA_PHRASE_ENTRY";
	public static final String EXTRA_PHRASE_ENTRY_POS = "EXTRA_PHRASE_ENTRY_POS";

	/**
	 * Util.translate puts the word, the source language and the target language code under these
	 * keys when it starts DictionaryActivity.
	 */
	public static final String EXTRA_WORD_TRANSLATE = "EXTRA_WORD_TRANSLATE";
	public static final String EXTRA_FROM_TRANSLATE = "EXTRA_FROM_TRANSLATE";
	public static final String EXTRA_TO_TRANSLATE = "EXTRA_TO_TRANSLATE";

	public static final int MESS_ID_CHECK_DB_ON_START_UP = 0;
	public static final int MESS_ID_GET_LIST_VIDEO_TOPIC = 1;
	public static final int MESS_ID_GET_LIST_CATEGORY = 2;
	public static final int MESS_ID_GET_LIST_TOPIC = 3;
	public static final int MESS_ID_GET_ALL_LIST_PHRASE = 4;

	public static final int TYPE_TEST_LISTENING_CHOOSE_KOREAN = 0;
	public static final int TYPE_TEST_LISTENING_CHOOSE_NATIVE = 1;
	public static final int TYPE_TEST_LISTENING_CHOOSE_PRONOUNCE = 2;
	public static final int TYPE_TEST_KOREAN_CHOOSE_NATIVE = 3;
	public static final int TYPE_TEST_KOREAN_CHOOSE_PRONOUNCE = 4;
	public static final int TYPE_TEST_NATIVE_CHOOSE_KOREAN = 5;
	public static final int TYPE_TEST_WORD_COMPLETE = 6;
	public static final int TYPE_TEST_WORD_COMPLETE_2 = 7;
	public static final int TYPE_TEST_WORD_COMPLETE_3 = 8;
	public static final int MAX_TYPE = 10;
	
	public static final int TYPE_CHANGE_FRAGMENT_PHRASE = 0;
	public static final int TYPE_CHANGE_FRAGMENT_SEARCH = 1;
	public static final int TYPE_CHANGE_FRAGMENT_FAV = 2;
	public static final int TYPE_CHANGE_FRAGMENT_SETTING = 4;

	public static final int TYPE_PHRASE = 0;

}
