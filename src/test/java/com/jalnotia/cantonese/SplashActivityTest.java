package com.jalnotia.cantonese;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.widget.ListView;

import com.jalnotia.cantonese.common.Util;
import com.jalnotia.learningcantonese.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	@Test
	public void splashCopiesTheDatabaseAndOpensHomeWithTheCategories() throws Exception {
		StandInServer.start();
		assertNull(Util.getDatabasePath(RuntimeEnvironment.getApplication()));
		SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);

		HomeActivity home = App.follow(splash, HomeActivity.class);
		assertNotNull(Util.getDatabasePath(splash));

		ListView categories = home.findViewById(R.id.listcategory);
		App.until("the categories", () -> categories.getAdapter() != null);
		assertEquals(4, categories.getAdapter().getCount());
	}
}
