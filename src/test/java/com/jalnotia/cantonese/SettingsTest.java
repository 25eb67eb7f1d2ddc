/*
 * Tests the settings screen's choosers for reminder sound, reminder interval and language. Each
 * opens an AlertDialog, and pick clicks an item in its list. The sound pick is checked in
 * ReferenceControl and in its label, and the interval pick in its label. The language pick is
 * checked by waiting for a new resumed HomeActivity, whose categories read Vietnamese and whose
 * favourite alarm uses the interval picked before.
 */
package com.jalnotia.cantonese;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.jalnotia.cantonese.fragment.PhraseFragment;
import com.jalnotia.cantonese.fragment.SettingFragment;
import com.jalnotia.cantonese.receiver.AlarmReceiver;
import com.jalnotia.learningcantonese.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import mivavo.lib.controler.ReferenceControl;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@Test
	public void soundAndIntervalAreStoredAndTheCategoriesFollowTheChosenLanguage() throws Exception {
		HomeActivity home = App.startHome();
		HomeMenuTest.choose(home, R.id.menu_setting);
		App.until("the settings", () -> HomeMenuTest.main(home) instanceof SettingFragment);
		View settings = HomeMenuTest.main(home).getView();
		String[] sounds = home.getResources().getStringArray(R.array.sound_remind);
		String[] intervals = home.getResources().getStringArray(R.array.interval_remind);
		// The defaults are English and the second interval item.
		assertEquals("English", text(settings, R.id.tv_language));
		assertEquals(intervals[1], text(settings, R.id.tv_interval_remind));

		settings.findViewById(R.id.ln_sound_remind).performClick();
		pick(2);
		assertEquals(2, ReferenceControl.getSoundRemind(home));
		assertEquals(sounds[2], text(settings, R.id.tv_sound_remind));

		settings.findViewById(R.id.ln_interval_remind).performClick();
		// pick(5) is the sixth item, and it shows up later as six half hours.
		pick(5);
		assertEquals(intervals[5], text(settings, R.id.tv_interval_remind));

		settings.findViewById(R.id.ln_choose_language).performClick();
		pick(1);
		// Home is made again in the new language: its categories read the vi column, and its
		// reminder is set with the interval picked above (six half hours).
		App.until("Home made again", () -> resumedHome() != null && resumedHome() != home);
		HomeActivity again = resumedHome();
		App.until("the categories", () -> HomeMenuTest.main(again) instanceof PhraseFragment);
		ListView categories = again.findViewById(R.id.listcategory);
		App.until("the categories", () -> categories.getAdapter() != null);
		assertEquals("Chào hỏi", text(categories.getAdapter().getView(0, null, categories), R.id.tv_translate));

		ShadowAlarmManager alarms = shadowOf((AlarmManager) again.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm reminder = null;
		// Scans the scheduled alarms for the one aimed at AlarmReceiver; if several match, the
		// last one is kept.
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			if (AlarmReceiver.class.getName().equals(
					shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) reminder = alarm;
		}
		assertNotNull(reminder);
		assertEquals(6 * AlarmManager.INTERVAL_HALF_HOUR, reminder.interval);
	}

	/** Picks the item in the open chooser. */
	private static void pick(int item) {
		// The latest alert dialog is the chooser just opened. Its item is clicked with a row view
		// built by the adapter, and item is passed as both position and id; idling then runs the
		// listener's work.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		ListView list = dialog.getListView();
		list.performItemClick(list.getAdapter().getView(item, null, list), item, item);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Returns the first HomeActivity in the RESUMED stage, or null while none is resumed, as
	 * during the switch to the new language.
	 */
	private static HomeActivity resumedHome() {
		for (Object a : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED)) {
			if (a instanceof HomeActivity) return (HomeActivity) a;
		}
		return null;
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}
}
