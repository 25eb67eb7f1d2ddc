/*
 * Covers a category's phrase list: stars from stored practice, per-row and looping playback,
 * favouriting one or all phrases, and the buttons that open search, recorder, speaking and
 * listening. Most static helpers here are shared with the other suites. openCategory drives Home
 * through to a built ListPharseActivity, and row lays the window out so list children exist. entry
 * makes a bare GeneralEntry from an id and a star. A category's stored star is a whole-number
 * average of its phrases' stars, checked here and in PracticePhraseTest.
 */
package com.jalnotia.cantonese;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.*;

import androidx.fragment.app.Fragment;

import com.jalnotia.cantonese.database.BookMarkDB;
import com.jalnotia.cantonese.entry.GeneralEntry;
import com.jalnotia.cantonese.fragment.PhraseFragment;
import com.jalnotia.learningcantonese.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PhrasesTest {
	/**
	 * Resource ids of the lit and unlit star drawables from the shared library, compared with the
	 * id a drawable was created from.
	 */
	static final int STAR_ON = com.mivavo.library.R.drawable.ic_star_on, STAR_OFF = com.mivavo.library.R.drawable.ic_star_off;

	@Test
	public void phrasesPlayLoopFavouriteAndOpenTheirTools() throws Exception {
		// Every data source reports a 500 ms clip, so playback length is fixed for the timing
		// below.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(500, 0));
		BookMarkDB db = new BookMarkDB(RuntimeEnvironment.getApplication());
		int[] practised = {5, 4, 3};
		// Phrases 1 to 3 get practice stars 5, 4 and 3, and phrases 4 and 5 have none.
		for (int i = 0; i < practised.length; i++) db.addBookmarkEntry(entry(i + 1, practised[i]));
		ActivityController<ListPharseActivity> screen = openCategory(App.startHome(), 0);
		ListPharseActivity phrases = screen.get();
		ListView list = phrases.findViewById(R.id.listtopic);
		assertEquals("你好", text(row(list, 0), R.id.tvkorean));
		assertEquals(STAR_ON, res(row(list, 0), R.id.img_star5));
		// Pausing and resuming makes the list store its category star. 5+4+3+0+0 is 12, and 12
		// over 5 phrases is 2.4, stored as 2.
		screen.pause().resume();
		assertEquals("stars 5+4+3+0+0 over 5 phrases", 2, db.getAllCategoryBookMark().get(0).getStar());

		row(list, 1).findViewById(R.id.ic_speak).performClick();
		assertTrue(phrases.mp.isPlaying());
		// The phrase being played is marked by purple text in its row.
		assertEquals(purple(), color(list, 1));

		phrases.findViewById(R.id.ic_play_all_sound).performClick();
		// Play-all moves the highlight row by row. After 8.1 s in all it has wrapped from the end
		// back to row 0.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		assertEquals(purple(), color(list, 2));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6000));
		assertEquals("the loop wraps to the first phrase", purple(), color(list, 0));

		row(list, 1).findViewById(R.id.img_fav).performClick();
		assertEquals(R.drawable.ic_favorate_on, res(row(list, 1), R.id.img_fav));
		favouriteAll(phrases);
		// Favourite-all marks all five, one of which was already a favourite, so five reminder
		// rows exist.
		assertEquals(5, db.getAllRemindEntry().size());
		screen.pause().resume();
		// Favouriting leaves the practice stars alone, so the category average stays 2.
		assertEquals("favourites keep the practice stars", 2, db.getAllCategoryBookMark().get(0).getStar());
		assertEquals(STAR_ON, res(row(list, 0), R.id.img_star5));

		assertEquals(SearchActivity.class.getName(), next(phrases, R.id.img_search).getComponent().getClassName());
		Intent recorder = next(phrases, R.id.cb_recorder);
		assertEquals(RecorderActivity.class.getName(), recorder.getComponent().getClassName());
		// The recorder receives the whole list of five phrases as a serializable extra.
		assertEquals(5, ((List<?>) recorder.getSerializableExtra("EXTRA_PHRASE_LIST_DATA")).size());
		assertEquals(PracticePhraseActivity.class.getName(), next(phrases, R.id.cb_speaking).getComponent().getClassName());
		assertEquals(ListeningTestActivity.class.getName(), next(phrases, R.id.cb_listening).getComponent().getClassName());
	}

	@Test
	public void favouriteAllBeforeThePhrasesArriveAddsNothing() throws Exception {
		HomeActivity home = App.startHome();
		ListView categories = home.findViewById(R.id.listcategory);
		App.until("the categories", () -> categories.getAdapter() != null);
		List<Runnable> held = new ArrayList<>();
		// Async tasks are held instead of run, so the phrase list is still empty when
		// favourite-all is confirmed.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		row(categories, 0).findViewById(R.id.item_general).performClick();
		ListPharseActivity phrases = Robolectric.buildActivity(ListPharseActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		List<Throwable> crashes = Collections.synchronizedList(new ArrayList<>());
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		// Any uncaught exception, on any thread, is collected in crashes. The previous handler is
		// restored in the finally block.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
		try {
			phrases.findViewById(R.id.img_favorite).performClick();
			ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_ok).performClick();
			// Gives background work started by the confirmation time to fail before crashes is
			// checked.
			Thread.sleep(500);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
		assertEquals(List.of(), crashes);
		// Only now are the held tasks released and the phrases loaded, and none of them may have
		// been favourited.
		held.forEach(Runnable::run);
		ListView list = phrases.findViewById(R.id.listtopic);
		App.until("the phrases", () -> list.getAdapter() != null);
		assertEquals(0, new BookMarkDB(phrases).getAllRemindEntry().size());
	}

	static void favouriteAll(Activity phrases) {
		// The count before the tap is kept so the wait needs a new toast, not one shown earlier.
		int toasts = ShadowToast.shownToastCount();
		phrases.findViewById(R.id.img_favorite).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_ok).performClick();
		App.until("favourite all", () -> ShadowToast.shownToastCount() > toasts);
	}

	static GeneralEntry entry(int id, int star) {
		GeneralEntry entry = new GeneralEntry();
		entry.setId(id);
		entry.setStar(star);
		return entry;
	}

	static int purple() {
		return RuntimeEnvironment.getApplication().getColor(com.mivavo.library.R.color.background_purple_500_color);
	}

	static int color(ListView list, int pos) {
		return ((TextView) row(list, pos).findViewById(R.id.tvkorean)).getCurrentTextColor();
	}

	static Intent next(Activity activity, int button) {
		activity.findViewById(button).performClick();
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Lays the window out as a frame would and returns the list's row at pos. */
	static View row(AbsListView list, int pos) {
		View root = list.getRootView();
		// Without this measure and layout pass at 1080 by 1920 the ListView would have no child
		// views. Only rows on screen exist as children, so pos is shifted by the first visible
		// position.
		root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 1080, 1920);
		return list.getChildAt(pos - list.getFirstVisiblePosition());
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	static int res(View view, int id) {
		// Returns the resource id that the ImageView's current drawable was created from, read
		// through its shadow.
		return shadowOf(((ImageView) view.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** Picks a side-menu item and waits for the fragment it shows. */
	@SuppressWarnings("unchecked")
	static <F extends Fragment> F menu(HomeActivity home, int item, Class<F> type) {
		Fragment before = home.getSupportFragmentManager().findFragmentByTag("fragment");
		home.findViewById(item).performClick();
		App.until(type.getSimpleName(), () -> {
			Fragment now = home.getSupportFragmentManager().findFragmentByTag("fragment");
			// The new fragment is compared by identity with the old one, so the wait needs a new
			// instance of the right type that has reached resumed.
			return now != before && type.isInstance(now) && now.isResumed();
		});
		return (F) home.getSupportFragmentManager().findFragmentByTag("fragment");
	}

	/** Taps a category on Home (switching to the categories first) and shows its phrase list. */
	static ActivityController<ListPharseActivity> openCategory(HomeActivity home, int pos) {
		// Home may be showing another fragment left by a previous menu choice.
		if (!(home.getSupportFragmentManager().findFragmentByTag("fragment") instanceof PhraseFragment)) {
			menu(home, R.id.menu_phrase, PhraseFragment.class);
		}
		ListView categories = home.findViewById(R.id.listcategory);
		App.until("the categories", () -> categories.getAdapter() != null);
		row(categories, pos).findViewById(R.id.item_general).performClick();
		// The intent Home started is taken off the queue and used to build the list screen, so its
		// extras reach the activity.
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(ListPharseActivity.class.getName(), next.getComponent().getClassName());
		ActivityController<ListPharseActivity> screen = Robolectric.buildActivity(ListPharseActivity.class, next).setup();
		ListView list = screen.get().findViewById(R.id.listtopic);
		App.until("the phrases", () -> list.getAdapter() != null);
		// The controller is returned so callers can step the list's lifecycle, since pause and
		// resume make it store stars.
		return screen;
	}
}
