/*
 * Tests how the database copy is found. Before the splash no database path exists. The splash
 * makes one and opens Home, which lists 4 categories. When the copied folder is moved from
 * external to internal storage, Util.getDatabasePath finds it there, and ReadDB still reads 4
 * categories.
 */
package com.jalnotia.cantonese;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.ListView;

import com.jalnotia.cantonese.common.Def;
import com.jalnotia.cantonese.common.Util;
import com.jalnotia.cantonese.database.ReadDB;
import com.jalnotia.learningcantonese.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	@Test
	public void splashCopiesTheDatabaseAndOpensHomeWithTheCategories() throws Exception {
		StandInServer.start();
		// No database path exists yet, so the splash has to make the copy.
		assertNull(Util.getDatabasePath(RuntimeEnvironment.getApplication()));
		SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);

		HomeActivity home = App.follow(splash, HomeActivity.class);
		assertNotNull(Util.getDatabasePath(splash));

		ListView categories = home.findViewById(R.id.listcategory);
		App.until("the categories", () -> categories.getAdapter() != null);
		assertEquals(4, categories.getAdapter().getCount());
	}

	@Test
	public void theDatabaseIsFoundOnTheInternalStorageToo() throws Exception {
		// Where the external storage has too little room, the copy goes to the internal one.
		App.startHome();
		Context app = RuntimeEnvironment.getApplication();
		File internal = new File(app.getFilesDir(), Def.SDCARD_FOLDER);
		// renameTo moves the whole Def.SDCARD_FOLDER into the internal files folder, and it
		// returns true only if the move succeeded.
		assertTrue(new File(app.getExternalFilesDir(null), Def.SDCARD_FOLDER).renameTo(internal));
		// The expected path is internal/Def.SDCARD_DATA_FOLDER/Def.SDCARD_DB_NEW.
		assertEquals(new File(internal, Def.SDCARD_DATA_FOLDER + File.separator + Def.SDCARD_DB_NEW).getAbsolutePath(),
				Util.getDatabasePath(app));
		assertEquals(4, new ReadDB(app).getListCategory().size());
	}
}
