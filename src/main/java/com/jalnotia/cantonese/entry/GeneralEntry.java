/*
 * Holds one phrase as a serializable record: its text fields, audio file name, video id, star and
 * score, a remind flag and a show-translation flag. A row type and an optional native ad let the
 * same list carry phrase rows and ad rows.
 */
package com.jalnotia.cantonese.entry;

import com.google.android.gms.ads.nativead.NativeAd;
import com.jalnotia.cantonese.common.Def;

import java.io.Serializable;

public class GeneralEntry implements Serializable{
	/**
	 * An id of -1 is the default until setId is called.
	 */
	int id =-1;
	int star = 0;
	int score = 0;
	String title = "";
	String videoId = "9bgQY3rY4JM";
	String pinyin = "";
	String korean = "";
	String mp3 = "";
	String vi = "";
	String translate = "";
	String icon = "";
	String vi_ = "";
	boolean isRemind = false;

	public boolean isRemind() {
		return isRemind;
	}

	public void setRemind(boolean remind) {
		isRemind = remind;
	}

	public String getVi_() {
		return vi_;
	}

	public void setVi_(String vi_) {
		this.vi_ = vi_;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getTranslate() {
		return translate;
	}

	public void setTranslate(String translate) {
		this.translate = translate;
	}

	public String getPinyin() {
		return pinyin;
	}

	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}

	public String getKorean() {
		return korean;
	}

	public void setKorean(String korean) {
		this.korean = korean;
	}

	public String getMp3() {
		return mp3;
	}

	public void setMp3(String mp3) {
		this.mp3 = mp3;
	}

	public String getVi() {
		return vi;
	}

	public void setVi(String vi) {
		this.vi = vi;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getVideoId() {
		return videoId;
	}

	public void setVideoId(String videoId) {
		this.videoId = videoId;
	}

	public int getStar() {
		return star;
	}

	public void setStar(int star) {
		this.star = star;
	}

	/**
	 * A per-entry flag for whether the translation is shown, false until setShowTranslate sets it.
	 */
	boolean isShowTranslate = false;
	
	public boolean isShowTranslate() {
		return isShowTranslate;
	}
	public void setShowTranslate(boolean visible) {
		this.isShowTranslate = visible;
	}
	

	/**
	 * A negative stored score reads as 0 here, but setScore stores any value it is given.
	 */
	public int getScore() {
		return score < 0? 0: score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public int getPercent(){
		// NUMBER_SCORE_MAX (300) counts as a full score, and integer division truncates: 150 gives 50, 200 gives 66,
		// and 450 is capped to 100 below.
		int percent = score * 100 / Def.NUMBER_SCORE_MAX;

		// Only the upper end is capped, and the percent comes from the raw score field, not from
		// getScore.
		return percent <= 100? percent : 100;
	}

	/**
	 * Every entry starts as CONTENT_TYPE, and setUnifiedNativeAd does not change it, so the row
	 * type has to be set separately through setType.
	 */
	private int type = CONTENT_TYPE;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	private NativeAd unifiedNativeAd;

	public NativeAd getUnifiedNativeAd() {
		return unifiedNativeAd;
	}

	public void setUnifiedNativeAd(NativeAd unifiedNativeAd) {
		this.unifiedNativeAd = unifiedNativeAd;
	}

	/**
	 * These two distinct values are what getType can report for a phrase row and for a native ad
	 * row.
	 */
	public static final int CONTENT_TYPE = 1;
	public static final int UNIFIED_NATIVE_AD_VIEW_TYPE = 10;

}
