package com.jalnotia.cantonese;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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

		Wait.until("Home to be started", () -> shadowOf(splash).peekNextStartedActivity() != null);
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
		assertNotNull(Util.getDatabasePath(splash));

		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
		ListView categories = home.findViewById(R.id.listcategory);
		Wait.until("the categories", () -> categories.getAdapter() != null);
		assertEquals(4, categories.getAdapter().getCount());
	}
}
