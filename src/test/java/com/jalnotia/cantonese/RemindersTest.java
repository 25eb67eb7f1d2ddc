/*
 * Tests the two alarm-driven reminders: a daily one handled by AlarmLearnKoreanReceiver and a
 * repeating favourite one handled by AlarmReceiver. An alarm is found in the shadow AlarmManager
 * by the receiver class named in its saved intent, and is fired through the shadow. The
 * notification posted under id 111 is then read and cleared, so the next fire starts with none. A
 * tap sends the notification's content intent and builds the HomeActivity it starts, so the tests
 * can check which fragment opens. Other tests cover the notification banner on the favourites
 * screen, the interval chosen in settings, and rescheduling on boot.
 */
package com.jalnotia.cantonese;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;

import com.jalnotia.cantonese.adapter.PhraseAdapter;
import com.jalnotia.cantonese.entry.GeneralEntry;
import com.jalnotia.cantonese.fragment.FavoriteFragment;
import com.jalnotia.cantonese.fragment.PhraseFragment;
import com.jalnotia.cantonese.fragment.SettingFragment;
import com.jalnotia.cantonese.receiver.AlarmLearnKoreanReceiver;
import com.jalnotia.cantonese.receiver.AlarmReceiver;
import com.jalnotia.learningcantonese.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.time.Duration;

/** The daily and favourite-phrase reminders: alarms, notifications and their taps. */
@RunWith(RobolectricTestRunner.class)
public class RemindersTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The shadows of these two services hold the scheduled alarms and posted notifications that
	 * the helpers below inspect.
	 */
	private final AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
	private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

	@Test
	public void allowedNotificationsRemindDailyAndOfAFavouriteWhoseTapPlaysIt() throws Exception {
		// Every MediaPlayer source reports 500 ms of length and no preparation delay, so a tapped
		// favourite can start playing.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(500, 0));
		HomeActivity home = App.startHome();
		// Home asks to allow notifications; once allowed, both reminders are set again from now.
		String[] asked = shadowOf(home).getLastRequestedPermission().requestedPermissions;
		assertEquals(Manifest.permission.POST_NOTIFICATIONS, asked[0]);
		// The time is taken before the grant, so alarms set from "now" afterwards trigger at or
		// after allowed plus their delay.
		long allowed = System.currentTimeMillis();
		shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
		// The permission result is delivered by calling the activity's callback directly with the
		// asked permissions and a granted result.
		home.onRequestPermissionsResult(100, asked, new int[] {PackageManager.PERMISSION_GRANTED});
		// The daily alarm first fires no sooner than a day after the grant; the favourite alarm no
		// sooner than an hour (two half hours).
		assertTrue(alarm(AlarmLearnKoreanReceiver.class).triggerAtTime >= allowed + AlarmManager.INTERVAL_DAY);
		assertTrue(alarm(AlarmReceiver.class).triggerAtTime >= allowed + 2 * AlarmManager.INTERVAL_HALF_HOUR);

		Notification daily = fire(AlarmLearnKoreanReceiver.class);
		assertEquals(app.getString(R.string.alarm_learn_spanish), daily.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		HomeActivity fromDaily = tap(daily);
		// The daily notification carries no phrase position, so the default -1 comes back, and
		// Home opens on the phrase categories.
		assertEquals(-1, fromDaily.getIntent().getIntExtra("EXTRA_PHRASE_ENTRY_POS", -1));
		assertTrue(fromDaily.getSupportFragmentManager().findFragmentByTag("fragment") instanceof PhraseFragment);

		// The user favourites two phrases of the first category.
		ListView categories = home.findViewById(R.id.listcategory);
		App.until("the category rows", () -> categories.getChildCount() > 0);
		categories.getChildAt(0).findViewById(R.id.item_general).performClick();
		ListPharseActivity phrases = App.follow(home, ListPharseActivity.class);
		ListView rows = phrases.findViewById(R.id.listtopic);
		App.until("the phrase rows", () -> rows.getChildCount() > 1);
		// Favouriting two phrases gives the favourites screen two rows. The looper is idled after
		// each click so its work is done before the next one.
		rows.getChildAt(0).findViewById(R.id.img_fav).performClick();
		shadowOf(getMainLooper()).idle();
		rows.getChildAt(1).findViewById(R.id.img_fav).performClick();
		shadowOf(getMainLooper()).idle();

		Notification favourite = fire(AlarmReceiver.class);
		HomeActivity fromFavourite = tap(favourite);
		FavoriteFragment fragment = (FavoriteFragment) fromFavourite.getSupportFragmentManager().findFragmentByTag("fragment");
		ListView favourites = fromFavourite.findViewById(R.id.list_fav);
		App.until("the favourites", () -> favourites.getAdapter() != null);
		// A further 400 ms of delayed work runs before the adapter and the player are checked.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(400));
		PhraseAdapter adapter = (PhraseAdapter) favourites.getAdapter();
		assertEquals(2, adapter.getCount());
		// getPosReminder gives the adapter position of the reminded phrase, whose text must equal
		// the notification's title.
		GeneralEntry shown = (GeneralEntry) adapter.getItem(adapter.getPosReminder());
		assertEquals(favourite.extras.getCharSequence(Notification.EXTRA_TITLE).toString(), shown.getKorean());
		// mp is private, so it is read by reflection.
		Field mp = FavoriteFragment.class.getDeclaredField("mp");
		mp.setAccessible(true);
		assertTrue(((MediaPlayer) mp.get(fragment)).isPlaying());
	}

	@Test
	public void favouritesAskToAllowNotificationsInTheAppSettings() throws Exception {
		HomeActivity home = App.startHome();
		// Without POST_NOTIFICATIONS, the favourites screen shows a banner, and clicking it opens
		// the app details settings for this package.
		home.findViewById(R.id.menu_fav).performClick();
		App.until("the favourites", () -> home.findViewById(R.id.list_fav) != null);
		View banner = home.findViewById(R.id.ln_enable_notify);
		assertEquals(View.VISIBLE, banner.getVisibility());
		banner.performClick();
		Intent settings = shadowOf(home).getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
		assertEquals("package:" + app.getPackageName(), settings.getDataString());

		// Allowed there, the favourites show no banner.
		shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
		home.findViewById(R.id.menu_fav).performClick();
		// Opening favourites again makes a new view, so the wait lasts until the banner is a
		// different view from the old one.
		App.until("the favourites again", () -> home.findViewById(R.id.ln_enable_notify) != banner);
		assertEquals(View.GONE, home.findViewById(R.id.ln_enable_notify).getVisibility());
	}

	@Test
	public void favouriteReminderNeedsAFavouriteAndFollowsTheIntervalSetOnBoot() throws Exception {
		// The permission is granted before Home starts. Home then schedules the favourite alarm
		// with a default interval of two half hours.
		shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
		HomeActivity home = App.startHome();
		assertEquals(2 * AlarmManager.INTERVAL_HALF_HOUR, alarm(AlarmReceiver.class).interval);
		// With no favourites stored, firing the favourite alarm posts no notification.
		shadowOf(alarms).fireAlarm(alarm(AlarmReceiver.class));
		shadowOf(getMainLooper()).idle();
		assertEquals(0, shadowOf(notifications).size());

		// Settings: the interval's fifth item is five half hours; the next boot sets both alarms with it.
		home.findViewById(R.id.menu_setting).performClick();
		App.until("the settings", () -> home.getSupportFragmentManager().findFragmentByTag("fragment") instanceof SettingFragment
				&& home.findViewById(R.id.ln_interval_remind) != null);
		home.findViewById(R.id.ln_interval_remind).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// clickOnItem(4) picks the fifth item. The boot broadcast, addressed to this package, then
		// sets both alarms again. Exactly two alarms remain, so the old ones were replaced rather
		// than added to.
		shadowOf(dialog).clickOnItem(4);
		long boot = System.currentTimeMillis();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
		shadowOf(getMainLooper()).idle();
		assertEquals(5 * AlarmManager.INTERVAL_HALF_HOUR, alarm(AlarmReceiver.class).interval);
		assertEquals(AlarmManager.INTERVAL_DAY, alarm(AlarmLearnKoreanReceiver.class).interval);
		assertTrue(alarm(AlarmLearnKoreanReceiver.class).triggerAtTime >= boot + AlarmManager.INTERVAL_DAY);
		assertEquals(2, shadowOf(alarms).getScheduledAlarms().size());
	}

	/**
	 * Returns the first scheduled alarm whose PendingIntent targets the given receiver class. If
	 * there is none, it throws an AssertionError naming the receiver, so the test fails with a
	 * clear message.
	 */
	private ScheduledAlarm alarm(Class<?> receiver) {
		for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
			if (receiver.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) return alarm;
		}
		throw new AssertionError("no alarm for " + receiver.getSimpleName());
	}

	/** Fires the receiver's alarm as the system would and returns the notification it posts. */
	private Notification fire(Class<?> receiver) {
		shadowOf(alarms).fireAlarm(alarm(receiver));
		shadowOf(getMainLooper()).idle();
		// The reminder is looked up under id 111. cancelAll then clears it, so a later fire cannot
		// return this old notification.
		Notification posted = shadowOf(notifications).getNotification(111);
		assertNotNull(posted);
		notifications.cancelAll();
		return posted;
	}

	/** Sends the notification's content intent and opens the screen it starts. */
	private HomeActivity tap(Notification notification) throws Exception {
		notification.contentIntent.send();
		Intent started = shadowOf(app).getNextStartedActivity();
		// The shadow only records the started intent, so a new HomeActivity is built and set up
		// from it here.
		assertEquals(HomeActivity.class.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(HomeActivity.class, started).setup().get();
	}
}
