/*
 * Robolectric tests for BaseActivity, run through a minimal subclass. They check the scale it
 * picks under different screen qualifiers and how it reacts to the close-system-dialogs broadcast.
 * The Home tests send that broadcast and then drain the main looper so the receiver has run before
 * the asserts. The last checks confirm that no receiver is left registered on the application
 * after the activity finishes or is destroyed.
 */
package com.obtalor.gamecenter.sdk.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.obtalor.gamecenter.sdk.offline.ui.dialog.BaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A game activity extending BaseActivity. */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

	public static class GameActivity extends BaseActivity {
		/**
		 * Exposes the inherited scale field, which the tests read after setup has run.
		 */
		float scale() {
			return scale;
		}
	}

	/**
	 * setup takes the activity through create, start and resume, so the scale is already computed
	 * when it is returned.
	 */
	private static GameActivity open() {
		return Robolectric.buildActivity(GameActivity.class).setup().get();
	}

	private static void pressHome(GameActivity activity, String reason) {
		activity.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", reason));
		// Broadcasts reach receivers through the main looper, so idling it here runs the receiver
		// before the caller asserts.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	@Test
	@Config(qualifiers = "w1080dp-h1920dp-mdpi")
	public void aLargeScreenGetsFullScale() {
		assertEquals(1.0f, open().scale(), 0f);
	}

	@Test
	@Config(qualifiers = "w1280dp-h720dp-mdpi")
	public void theShorterSideDecidesTheScale() {
		// Landscape 1280x720: the 720 side, not the 1280 one, sets the result to 0.6.
		assertEquals(0.6f, open().scale(), 0f);
	}

	@Test
	public void aSmallScreenGetsTheSmallestScale() {
		// With no qualifiers, Robolectric's default screen is smaller than both cases above and
		// gets the smallest scale, 0.4.
		assertEquals(0.4f, open().scale(), 0f);
	}

	@Test
	public void homeClosesTheActivityAndStopsTheWatcher() {
		GameActivity activity = open();
		// A reason of recentapps must leave the activity open; only homekey closes it.
		pressHome(activity, "recentapps");
		assertFalse(activity.isFinishing());
		pressHome(activity, "homekey");
		assertTrue(activity.isFinishing());
		// Finishing must also unregister the receiver, so the application holds none afterwards.
		assertTrue(shadowOf(activity.getApplication()).getRegisteredReceivers().isEmpty());
	}

	@Test
	public void anActivityDestroyedWithoutFinishStopsTheWatcher() {
		// The activity is destroyed without ever calling finish, and the receiver must still be
		// unregistered.
		GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().pause().stop().destroy().get();
		assertFalse(activity.isFinishing());
		assertTrue(shadowOf(activity.getApplication()).getRegisteredReceivers().isEmpty());
	}
}
