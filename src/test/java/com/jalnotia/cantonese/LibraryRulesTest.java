/*
 * Exercises two shared library helpers. The storage picker resolves a folder under the app's
 * external files directory and copies asset trees into it. In the random helpers, the last two
 * arguments bound an inclusive range and any earlier arguments are values to skip. Four hundred
 * draws per call make it practically certain that every allowed value appears.
 */
package com.jalnotia.cantonese;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import mivavo.lib.common.UtilRandom;
import mivavo.lib.common.UtilStorage;

@RunWith(RobolectricTestRunner.class)
public class LibraryRulesTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void storageTakesTheFirstWithTheFreeSpaceAndCopiesAssetFilesAndFolders() throws Exception {
		File dir = UtilStorage.getStorageDirByMinFreeSpace(context, "x", 0, false);
		assertEquals(new File(context.getExternalFilesDir(null), "x"), dir);
		// The false flag only resolves the path. Passing true also creates the folder, and a
		// free-space need of Long.MAX_VALUE yields null.
		assertFalse(dir.exists());
		assertTrue(UtilStorage.getStorageDirByMinFreeSpace(context, "x", 0, true).isDirectory());
		assertNull(UtilStorage.getStorageDirByMinFreeSpace(context, "x", Long.MAX_VALUE, true));

		UtilStorage.copyFileOrDir(context.getAssets(), context, "mp3", dir.getPath());
		assertEquals(20, new File(dir, "mp3").list().length);
		try (InputStream in = context.getAssets().open("mp3/phrase_01.m4a")) {
			// The copy's length must match the asset's available() count for the same file.
			assertEquals(in.available(), new File(dir, "mp3/phrase_01.m4a").length());
		}
	}

	@Test
	public void randomIncludesBothEndsAndIndexesAvoidTheGivenOnes() {
		Set<Integer> any = new HashSet<>(), one = new HashSet<>(), two = new HashSet<>(), three = new HashSet<>();
		for (int i = 0; i < 400; i++) {
			any.add(UtilRandom.random(0, 3));
			one.add(UtilRandom.getRandomIndex(1, 0, 3));
			two.add(UtilRandom.getRandomIndex(0, 3, 0, 3));
			three.add(UtilRandom.getRandomIndex(0, 1, 3, 0, 4));
		}
		assertEquals(new HashSet<>(Arrays.asList(0, 1, 2, 3)), any);
		// Skipping 1 from 0..3 leaves 0, 2 and 3. Skipping 0 and 3 leaves 1 and 2. Skipping 0, 1
		// and 3 from 0..4 leaves 2 and 4.
		assertEquals(new HashSet<>(Arrays.asList(0, 2, 3)), one);
		assertEquals(new HashSet<>(Arrays.asList(1, 2)), two);
		assertEquals(new HashSet<>(Arrays.asList(2, 4)), three);
	}
}
