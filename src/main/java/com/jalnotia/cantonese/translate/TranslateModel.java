package com.jalnotia.cantonese.translate;

/**
 * A word's meaning found in a local dictionary or the history. TranslateView only names the type:
 * nothing here produces one.
 */
public class TranslateModel {
}
