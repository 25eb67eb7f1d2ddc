/*
 * Shows and edits three settings in a settings screen: display language, reminder sound and
 * reminder interval. onCreateView inflates the layout, retitles the activity's shared toolbar,
 * wires the three rows to onClick and fills their labels through updateUI, which also loads the
 * two string arrays the dialogs later reuse. onClick dispatches on the row id. The language row
 * hands off to UtilLanguage and recreates the activity after a choice. The other two rows open
 * single-choice dialogs that save the chosen index through ReferenceControl and update the label
 * at once.
 */
package com.jalnotia.cantonese.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.jalnotia.learningcantonese.R;

import mivavo.lib.common.AdsUtil;
import mivavo.lib.common.UtilFunction;
import mivavo.lib.common.UtilLanguage;
import mivavo.lib.controler.ReferenceControl;

public class SettingFragment extends Fragment implements View.OnClickListener{
	View fragment;
	Toolbar toolbar;
	LinearLayout lnChooseLanguage;
	TextView tvLanguage,tvSoundRemind,tvIntervalReminder;
	/**
	 * Filled by updateUI; both dialogs index into these arrays, so updateUI must run before either
	 * dialog opens.
	 */
	String[] arrSoundRemind,arrIntervalRemind;
	@Override 
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		fragment = inflater.inflate(R.layout.fragment_setting, container,false);
		
		toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
		toolbar.setTitle(getString(com.mivavo.library.R.string.menu_setting));
		lnChooseLanguage = (LinearLayout) fragment.findViewById(R.id.ln_choose_language);
		tvLanguage = (TextView)fragment.findViewById(R.id.tv_language);
		tvSoundRemind = (TextView)fragment.findViewById(R.id.tv_sound_remind);
		tvIntervalReminder = (TextView)fragment.findViewById(R.id.tv_interval_remind);
		
		lnChooseLanguage.setOnClickListener(this);
		fragment.findViewById(R.id.ln_sound_remind).setOnClickListener(this);
		fragment.findViewById(R.id.ln_interval_remind).setOnClickListener(this);
		
		// Runs before any click can arrive, so both arrays are loaded by the time
		// chooseSoundRemind or chooseIntervalRemind reads them.
		updateUI();
		UtilFunction.fadeInView(fragment, 400);
		ViewGroup ad = (ViewGroup) fragment.findViewById(R.id.lnAdmob);
		AdsUtil.addAdMod(getActivity(), ad);
		return fragment;
	}
	private void updateUI(){
		tvLanguage.setText(UtilLanguage.getLanguage(getActivity()));
		
		arrSoundRemind = getResources().getStringArray(com.mivavo.library.R.array.sound_remind);
		// The stored sound value is used directly as a 0-based index into the array.
		tvSoundRemind.setText(arrSoundRemind[ReferenceControl.getSoundRemind(getActivity())]);
		arrIntervalRemind = getResources().getStringArray(com.mivavo.library.R.array.interval_remind);
		// The stored interval is 1-based, so 1 is subtracted: a stored 3 shows
		// arrIntervalRemind[2].
		tvIntervalReminder.setText(arrIntervalRemind[ReferenceControl.getIntervalHaftHourReminder(getActivity())-1]);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ln_choose_language:
			UtilLanguage.chooseLanguage(getActivity(), new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Once a language is chosen, the setting is applied and the labels refreshed,
					// then the activity is recreated so its screens reload their strings.
					UtilLanguage.updateLanguage(getActivity());
					updateUI();
					getActivity().recreate();
				}
			}, true);
			break;
		case R.id.ln_sound_remind:
			chooseSoundRemind();
			break;
		case R.id.ln_interval_remind:
			chooseIntervalRemind();
			break;
		default:
			break;
		}
	}
	private void chooseSoundRemind() {
		AlertDialog.Builder optionSoundRemind = new AlertDialog.Builder(
				getActivity());
		// Below SDK 11 the builder takes no theme; from 11 on it is built with the device-default
		// light theme.
		if (android.os.Build.VERSION.SDK_INT < 11) {
			optionSoundRemind = new AlertDialog.Builder(getActivity());
		} else {
			optionSoundRemind = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
		}
		optionSoundRemind.setTitle(com.mivavo.library.R.string.sound_remind);
		// set listview
		optionSoundRemind.setSingleChoiceItems(arrSoundRemind, ReferenceControl.getSoundRemind(getActivity()),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int position) {
						// The tapped index is saved and the label set directly, without calling
						// updateUI, before the dialog closes.
						ReferenceControl.setSoundRemind(getActivity(), position);
						tvSoundRemind.setText(arrSoundRemind[position]);						
						dialog.cancel();
					}
				});
		final AlertDialog alertDialog = optionSoundRemind.create();

		alertDialog.show();
		// Tapping outside the dialog dismisses it without changing the setting.
		alertDialog.setCanceledOnTouchOutside(true);
	}

	private void chooseIntervalRemind() {
		AlertDialog.Builder optionIntervalRemind = new AlertDialog.Builder(
				getActivity());
		// Same theme choice by SDK level as the sound dialog.
		if (android.os.Build.VERSION.SDK_INT < 11) {
			optionIntervalRemind = new AlertDialog.Builder(getActivity());
		} else {
			optionIntervalRemind = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
		}
		optionIntervalRemind.setTitle(com.mivavo.library.R.string.reminder_interval);
		// set listview
		optionIntervalRemind.setSingleChoiceItems(arrIntervalRemind, ReferenceControl.getIntervalHaftHourReminder(getActivity())-1 ,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int position) {
						// Positions are 0-based but the interval is stored 1-based, so picking the
						// first row (position 0) saves 1, matching the -1 used when reading it
						// back.
						ReferenceControl.setIntervalHaftHourReminder(getActivity(), position+1);
						tvIntervalReminder.setText(arrIntervalRemind[position]);						
						dialog.cancel();
					}
				});
		final AlertDialog alertDialog = optionIntervalRemind.create();

		alertDialog.show();
		alertDialog.setCanceledOnTouchOutside(true);
	}
}
