/*
 * Robolectric tests that drive NewYearBiz.showPage the way a game does, then inspect the dialogs
 * it opens and the calls it forwards to Unity. External storage is mounted before each test so the
 * resource zip can be saved under the app's external files directory. When the resources are
 * missing, a DownloadDialog comes first; when the stored version matches, NewYearDialog opens at
 * once. Dialogs are reached through their static fields, through private fields read with field(),
 * and through view ids. Touch events on the fu card simulate scratching, and unity() lists the
 * recorded script calls in order.
 */
package com.obtalor.gamecenter.sdk.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obtalor.gamecenter.sdk.offline.biz.NewYearBiz;
import com.obtalor.gamecenter.sdk.offline.ui.dialog.DownloadDialog;
import com.obtalor.gamecenter.sdk.offline.ui.dialog.ExchangeDetailDialog;
import com.obtalor.gamecenter.sdk.offline.ui.dialog.FuRuleDialog;
import com.obtalor.gamecenter.sdk.offline.ui.dialog.NewYearDialog;

import java.io.File;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The New Year activity, its download, limited gifts, fu card and exchange. */
@RunWith(RobolectricTestRunner.class)
public class NewYearTest extends SdkTestCase {
	/**
	 * A fixed date is passed in as today, so the sign-in checks do not depend on the real clock.
	 */
	private static final String TODAY = "2026-12-17";

	@Before
	public void mountStorage() {
		// Each test needs mounted storage, because the downloaded resources are written under
		// external files.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** Enters the activity as a game does and waits for NewYearDialog. */
	private NewYearDialog enter(int count, int signSwitch, int version, String date, boolean hideFirstGift)
			throws Exception {
		// showPage may download first, so the helper waits until the static newYearDialog field is
		// set.
		NewYearBiz.getInstance().showPage(count, signSwitch, version, date, hideFirstGift);
		await(() -> NewYearDialog.newYearDialog != null);
		assertNotNull("NewYearDialog did not open", NewYearDialog.newYearDialog);
		return NewYearDialog.newYearDialog;
	}

	private NewYearDialog enter() throws Exception {
		// Thirty red packets, sign-in switched on, version 1, today's date, and the first gift
		// shown.
		return enter(30, 1, 1, TODAY, false);
	}

	// entering, with and without resources

	@Test
	public void withoutResourcesTheActivityIsDownloadedThenOpened() throws Exception {
		NewYearBiz.getInstance().showPage(30, 1, 1, TODAY, false);
		// On a first entry there are no resources yet, so the latest dialog is the download
		// dialog.
		Dialog download = ShadowDialog.getLatestDialog();
		assertTrue(download instanceof DownloadDialog);
		// Entering again with the same arguments waits out the first download; the dialog it
		// returns comes from that download.
		NewYearDialog dialog = enter();
		assertFalse(download.isShowing());
		assertFalse(DownloadDialog.isShow);
		assertEquals(4, NewYearBiz.getInstance().getDownloadStatus());
		assertEquals(1, NewYearBiz.getInstance().getVersion());
		assertTrue(NewYearBiz.getInstance().isHasFile());
		// The resources are written under the app-specific external files directory, and nothing
		// is created under the shared storage root.
		assertTrue(new File(activity.getExternalFilesDir(null), "gamecenter/newyear/new_year_activity.xml").exists());
		assertFalse(new File(Environment.getExternalStorageDirectory(), "gamecenter/newyear").exists());
		// With signSwitch 1, the tab strip with id 12295 holds three tabs.
		LinearLayout tabs = dialog.findViewById(12295);
		assertEquals(3, tabs.getChildCount());
		// One zip fetch, then one page log for the download screen and one for the activity
		// screen.
		awaitRequest("/1151/newyear.zip");
		awaitRequest("/game/pageLog", "page_to=资源下载界面");
		awaitRequest("/game/pageLog", "page_to=周年活动界面");
	}

	@Test
	public void withResourcesTheSameVersionOpensAtOnceAndANewVersionDownloadsAgain() throws Exception {
		enter().dismiss();
		// The zip was fetched once by the first entry.
		assertEquals(1, requests("/1151/newyear.zip").size());

		// Same version with signSwitch 0: nothing is downloaded, the dialog is showing right after
		// the call, and there is one tab fewer.
		NewYearBiz.getInstance().showPage(30, 0, 1, TODAY, false);
		NewYearDialog dialog = NewYearDialog.newYearDialog;
		assertTrue(dialog.isShowing());
		assertEquals(2, ((LinearLayout) dialog.findViewById(12295)).getChildCount());
		dialog.dismiss();

		// Version 2 differs from the stored version 1, so the zip is fetched again and the new
		// version is stored.
		enter(30, 1, 2, TODAY, false);
		assertEquals(2, requests("/1151/newyear.zip").size());
		assertEquals(2, NewYearBiz.getInstance().getVersion());
	}

	@Test
	public void aFailedDownloadSaysSoAndCanBeClosed() throws Exception {
		// With the server down the zip cannot be fetched; the error toast appears and the close
		// button becomes visible so the user can leave.
		serverDown();
		NewYearBiz.getInstance().showPage(30, 1, 1, TODAY, false);
		final DownloadDialog download = (DownloadDialog) ShadowDialog.getLatestDialog();
		await(() -> "资源下载失败，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("资源下载失败，请稍后再试", ShadowToast.getTextOfLatestToast());
		View close = field(download, "ivClose");
		assertEquals(View.VISIBLE, close.getVisibility());
		close.performClick();
		assertFalse(DownloadDialog.isShow);
		// Closing after a failed download must not open the activity.
		assertNull(NewYearDialog.newYearDialog);
	}

	// limited gifts

	@Test
	public void aChargePointGoesToUnityAndClosesTheActivity() throws Exception {
		NewYearDialog dialog = enter();
		// The charge point with id 10001 sends three Unity calls in this exact order and closes
		// the activity.
		dialog.findViewById(10001).performClick();
		assertEquals(Arrays.asList("GameCenterSDK.setSecondAnniversaryUIPos()", "GameCenterSDK.discount(102)",
				"GameCenterSDK.unlockBtn()"), unity());
		assertFalse(dialog.isShowing());
		assertFalse(NewYearDialog.isShow);
	}

	@Test
	public void hideFirstGiftHidesTheFirstChargePoint() throws Exception {
		NewYearDialog dialog = enter(30, 1, 1, TODAY, true);
		// With hideFirstGift, only the view with id 10000 is hidden; the next charge point stays
		// visible.
		assertEquals(View.GONE, dialog.findViewById(10000).getVisibility());
		assertEquals(View.VISIBLE, dialog.findViewById(10001).getVisibility());
	}

	// the fu scratch card

	private void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// The down time and event time are the same, and the event is recycled after dispatch
		// because obtain takes it from a pool.
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	/** Opens the fu tab and drags a finger over the card's rows up to the given share. */
	private View scratch(NewYearDialog dialog, float share) throws Exception {
		((View) withText(dialog.getWindow().getDecorView(), "贴福字活动").getParent()).performClick();
		// Idling lets the tab switch lay out the card, so its width and height are known before
		// any touches.
		idle();
		View card = field(dialog, "fuView");
		int w = card.getWidth();
		int h = card.getHeight();
		assertTrue(w > 0 && h > 0);
		touch(card, MotionEvent.ACTION_DOWN, 1, 1);
		// Zigzags across the card in ten bands, each band crossed edge to edge at y = row * h / 10
		// + 1; share 1 sweeps rows 0 to 9, while 0.3 stops after the first few rows.
		for (int row = 0; row < 10 * share; row++) {
			float y = row * h / 10f + 1;
			touch(card, MotionEvent.ACTION_MOVE, row % 2 == 0 ? 1 : w - 1, y);
			touch(card, MotionEvent.ACTION_MOVE, row % 2 == 0 ? w - 1 : 1, y);
		}
		touch(card, MotionEvent.ACTION_UP, 1, 1);
		idle();
		return card;
	}

	@Test
	public void scratchingHalfTheCardSignsTodayOnce() throws Exception {
		NewYearDialog dialog = enter();
		// The hand hint is present before any scratching.
		assertNotNull(dialog.ivHand);
		// A partial scratch removes the hint and sets isGuaFu, but it does not sign, so the day
		// count stays 0.
		scratch(dialog, 0.3f);
		assertNull(dialog.ivHand);
		assertTrue(NewYearBiz.getInstance().isGuaFu());
		assertEquals(0, NewYearBiz.getInstance().getSignInDays());

		// A full scratch signs today once: one day counted, a gold reward through Unity, a success
		// toast, and a page log with remark 1.
		scratch(dialog, 1f);
		assertEquals(1, NewYearBiz.getInstance().getSignInDays());
		assertFalse(NewYearBiz.getInstance().isCanSignIn(TODAY));
		assertEquals(Arrays.asList("GameCenterSDK.giveUserReward({\"gold\":100})"), unity());
		assertEquals("签到成功", ShadowToast.getTextOfLatestToast());
		awaitRequest("/game/pageLog", "page_from=贴福字活动", "page_remark=1");

		// Scratching again on the same day leaves the count at one.
		scratch(dialog, 1f);
		assertEquals(1, NewYearBiz.getInstance().getSignInDays());
		dialog.dismiss();

		// Entering again after signing today shows neither the card nor the hint.
		dialog = enter();
		assertNull(field(dialog, "fuView"));
		assertNull(dialog.ivHand);
	}

	@Test
	public void theSeventhDayAddsFiftyEightRedPackets() throws Exception {
		// Six days are stored with the last one on the day before TODAY, so today's scratch is the
		// seventh day.
		activity.getSharedPreferences("new_year_activity_file", 0).edit()
				.putInt("new_year_sign_in_days", 6).putString("new_year_sign_in_date", "2026-12-16").commit();
		NewYearDialog dialog = enter();
		scratch(dialog, 1f);
		assertEquals(7, NewYearBiz.getInstance().getSignInDays());
		assertEquals("GameCenterSDK.giveUserReward({\"gold\":1000})", unity().get(0));
		// The seventh day adds 58 red packets to the 30 passed in: 30 + 58 = 88.
		assertEquals("拥有红包88个", ((TextView) field(dialog, "tvAmount")).getText().toString());
	}

	@Test
	public void theRulesOpenFromTheFuTab() throws Exception {
		NewYearDialog dialog = enter();
		((View) withText(dialog.getWindow().getDecorView(), "规则").getParent()).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof FuRuleDialog);
	}

	// the red-packet exchange

	@Test
	public void anAffordablePropRoundTripsThroughUnity() throws Exception {
		NewYearDialog dialog = enter();
		// With enough red packets, the item with id 20000 only asks Unity to check, passing item,
		// count and index as JSON.
		dialog.findViewById(20000).performClick();
		String request = "{\"item\":2001,\"num\":1,\"index\":0}";
		assertEquals(Arrays.asList("GameCenterSDK.checkExchange(" + request + ")"), unity());

		// This stands for Unity's positive answer. The count drops from 30 to 20, so this prop
		// costs 10, and Unity is told to take items and then give the prop.
		NewYearBiz.getInstance().checkExchange(request, true);
		idle();
		assertEquals("拥有红包20个", ((TextView) field(dialog, "tvAmount")).getText().toString());
		assertEquals(Arrays.asList("GameCenterSDK.checkExchange(" + request + ")",
				"GameCenterSDK.reduceUserItems(9001_10)", "GameCenterSDK.giveUserReward({\"item\":2001,\"num\":1})"),
				unity());
		awaitRequest("/game/pageLog", "page_from=红包兑换", "page_to=0");
	}

	@Test
	public void anOwnedPropIsRefusedAndTheExchangeReopens() throws Exception {
		NewYearDialog dialog = enter();
		dialog.findViewById(20001).performClick();
		// A negative answer for index 1 shows the already-owned toast and deducts nothing. It also
		// re-enables the item, so a second click sends a second check.
		NewYearBiz.getInstance().checkExchange("{\"index\":1}", false);
		idle();
		assertEquals("该物品已经存在，请勿重复兑换", ShadowToast.getTextOfLatestToast());
		assertEquals("拥有红包30个", ((TextView) field(dialog, "tvAmount")).getText().toString());
		dialog.findViewById(20001).performClick();
		// One checkExchange call recorded per click.
		assertEquals(2, unity().size());
	}

	@Test
	public void tooFewRedPacketsOpenTheDetailWhoseButtonsCloseOrReenable() throws Exception {
		NewYearDialog dialog = enter();
		// The item with id 20002 costs more than the 30 packets held, so nothing goes to Unity and
		// a detail dialog opens instead.
		dialog.findViewById(20002).performClick();
		ExchangeDetailDialog detail = (ExchangeDetailDialog) ShadowDialog.getLatestDialog();
		assertTrue(unity().isEmpty());
		((LinearLayout) withText(detail.getWindow().getDecorView(), "确定").getParent()).getChildAt(0).performClick();
		assertFalse(detail.isShowing());
		assertTrue(dialog.isShowing());

		dialog.findViewById(20002).performClick();
		detail = (ExchangeDetailDialog) ShadowDialog.getLatestDialog();
		// 确定 closes the activity as well and unlocks the game's buttons through Unity.
		withText(detail.getWindow().getDecorView(), "确定").performClick();
		assertFalse(dialog.isShowing());
		assertEquals(Arrays.asList("GameCenterSDK.unlockBtn()"), unity());
	}
}
