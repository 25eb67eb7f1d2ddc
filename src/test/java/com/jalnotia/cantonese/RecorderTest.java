/*
 * Drives the recorder screen end to end, opened from the first category's phrase list. It checks
 * the reference sound, the microphone permission request, the three-second count down, where the
 * take is written, favourites, wrap-around moves between phrases, and what moving on does to a
 * count down or a take. The helpers click views of the current fragment or of the activity and
 * then idle the main looper, so each assertion sees the work that click queued. The list from
 * App.sounds() is read throughout to check which sources were played and in what order.
 */
package com.jalnotia.cantonese;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnotia.cantonese.database.BookMarkDB;
import com.jalnotia.cantonese.entry.GeneralEntry;
import com.jalnotia.cantonese.object.Recorder;
import com.jalnotia.learningcantonese.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecorderTest {
	/**
	 * Idling this looper runs posted UI work, and idleFor also advances the fake clock so delayed
	 * tasks, such as the count down ticks, run.
	 */
	private final ShadowLooper main = shadowOf(Looper.getMainLooper());
	private RecorderActivity rec;

	/**
	 * Reads from the fragment shown now, so after a move the lookups follow the new fragment's
	 * views.
	 */
	private View view(int id) {
		return rec.curentFragment.getView().findViewById(id);
	}

	private String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	private void tap(int id) {
		view(id).performClick();
		main.idle();
	}

	/**
	 * The left and right hands belong to the activity, not to the fragment, so they are found on
	 * rec itself.
	 */
	private void move(int hand) {
		rec.findViewById(hand).performClick();
		main.idle();
	}

	@Test
	public void recorderPlaysTheReferenceCountsDownRecordsStopsAndPlaysTheTake() throws Exception {
		// The list is taken before any screen opens, so the check below can expect exactly one
		// entry: the first phrase's reference.
		List<String> sounds = App.sounds();
		ListPharseActivity list = PhrasesTest.openCategory(App.startHome(), 0).get();
		List<GeneralEntry> phrases = list.lsttopic;
		list.findViewById(R.id.cb_recorder).performClick();
		rec = App.follow(list, RecorderActivity.class);
		main.idle();

		GeneralEntry hello = phrases.get(0);
		assertEquals(hello.getKorean(), text(R.id.tvenglish));
		// A reference is asked for as "mp3/" + the phrase's mp3 name + ".m4a".
		assertEquals(List.of("mp3/" + hello.getMp3() + ".m4a"), sounds);
		assertEquals(View.GONE, view(R.id.ln_btn_listen).getVisibility());

		// Without RECORD_AUDIO the first tap only asks for it, and the label keeps the record
		// text.
		tap(R.id.ln_btn_record);
		assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(rec).getLastRequestedPermission().requestedPermissions[0]);
		assertEquals(rec.getString(R.string.btn_record), text(R.id.tv_record));
		shadowOf(rec.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);

		// Once allowed, the count starts at 3 and drops by one each second: after 1000 ms it reads
		// 2, and after 2010 ms more (3010 ms in all) the take has begun and stop is shown.
		tap(R.id.ln_btn_record);
		assertEquals("3", text(R.id.tv_record));
		main.idleFor(Duration.ofMillis(1000));
		assertEquals("2", text(R.id.tv_record));
		assertEquals(View.GONE, view(R.id.ln_btn_stop).getVisibility());
		main.idleFor(Duration.ofMillis(2010));
		assertEquals(rec.getString(R.string.btn_recording), text(R.id.tv_record));
		assertEquals(View.VISIBLE, view(R.id.ln_btn_stop).getVisibility());
		assertEquals("9", text(R.id.tv_stop));
		// The microphone writes the take where the recorder put it.
		File take = new File(rec.getExternalFilesDir(null), "jalnotia.learningcantonese/recorder/" + hello.getKorean());
		assertTrue(take.getParentFile().isDirectory());
		Files.write(take.toPath(), new byte[]{1, 2, 3});

		tap(R.id.ln_btn_stop);
		assertEquals(View.GONE, view(R.id.ln_btn_stop).getVisibility());
		assertEquals(View.VISIBLE, view(R.id.ln_btn_listen).getVisibility());
		assertEquals(rec.getString(R.string.btn_record), text(R.id.tv_record));
		main.idleFor(Duration.ofSeconds(10));
		tap(R.id.ln_btn_listen);
		// Playing the take adds "file" as the last source, unlike the "mp3/…" names of the
		// references.
		assertEquals("file", sounds.get(sounds.size() - 1));

		// Favourite: stored as a reminder and shown; a second tap takes it back.
		tap(R.id.img_fav);
		assertEquals(R.drawable.ic_favorate_on, shadowOf(((ImageView) view(R.id.img_fav)).getDrawable()).getCreatedFromResId());
		// A new BookMarkDB is opened for each check, so the stored rows are what is read.
		assertTrue(new BookMarkDB(rec).getAllBookMarkEntry().stream().anyMatch(e -> e.getId() == hello.getId() && e.isRemind()));
		tap(R.id.img_fav);
		assertTrue(new BookMarkDB(rec).getAllBookMarkEntry().stream().noneMatch(e -> e.getId() == hello.getId() && e.isRemind()));

		// Previous from the first phrase wraps to the last, next from the last back to the first.
		move(R.id.img_hand_left);
		// Left from index 0 lands on the last phrase. The take belongs to phrase 0, so listen is
		// hidden here and shown again once back on it.
		assertEquals(phrases.get(phrases.size() - 1).getKorean(), text(R.id.tvenglish));
		assertEquals(View.GONE, view(R.id.ln_btn_listen).getVisibility());
		move(R.id.img_hand_right);
		assertEquals(hello.getKorean(), text(R.id.tvenglish));
		assertEquals(View.VISIBLE, view(R.id.ln_btn_listen).getVisibility());
		move(R.id.img_hand_right);
		assertEquals(phrases.get(1).getKorean(), text(R.id.tvenglish));
		assertEquals("mp3/" + phrases.get(1).getMp3() + ".m4a", sounds.get(sounds.size() - 1));

		// Moving on during the count down: the screen goes on with the next phrase.
		tap(R.id.ln_btn_record);
		// This move is clicked without idling, so it lands while the 3-second count down is still
		// pending. 3100 ms later the screen shows phrase 2 with the record label, not the
		// recording one.
		rec.findViewById(R.id.img_hand_right).performClick();
		main.idleFor(Duration.ofMillis(3100));
		assertEquals(phrases.get(2).getKorean(), text(R.id.tvenglish));
		assertEquals(rec.getString(R.string.btn_record), text(R.id.tv_record));

		// Moving on during a take ends it.
		tap(R.id.ln_btn_record);
		main.idleFor(Duration.ofMillis(3100));
		// App.field reads the fragment's private recorder by name. It is taken before the move so
		// its state can still be checked once the screen has moved on.
		Recorder recorder = App.field(rec.curentFragment, "recorder");
		assertTrue(recorder.isRecording());
		move(R.id.img_hand_right);
		assertFalse(recorder.isRecording());
	}
}
