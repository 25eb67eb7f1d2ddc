/*
 * Holds the error bundle key and integer error codes. DictionaryActivity.showError compares its
 * parsed code with ErrorCode.GOOGLEAPI.
 */
package com.jalnotia.cantonese.translate;

public class Contants {

    public  static final String  BRIDGE_ARG_ERROR_BUNDLE = "error";

    public static class ErrorCode {
        public static int TEXT_EMPTY = 2223;
        public static int API = 2224;
        public static int NETWORK = 2225;
        public static int NULL = 2226;
        public static int GOOGLEAPI = 2228;
    }

    public static final int TARGET_NODE_NOT_CONNECTED = 4000;
}
