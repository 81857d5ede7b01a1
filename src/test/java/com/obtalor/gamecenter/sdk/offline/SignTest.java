/*
 * Robolectric tests for the sign-in dialog, run against the stub server that SdkTestCase starts.
 * Each test writes JSON answers, opens the dialog with sign info fetched through SignBiz, and
 * clicks private views found by field name. It then waits on the main looper for toasts, progress
 * text, recorded requests or lines logged for Unity. An answer is read only when its request is
 * made, so a test overwrites getAddCodeInfo before open() to change the first page, or between
 * open() and a click to change what the next fetch returns.
 */
package com.obtalor.gamecenter.sdk.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obtalor.gamecenter.sdk.offline.biz.SignBiz;
import com.obtalor.gamecenter.sdk.offline.ui.dialog.SignDialog;
import com.obtalor.gamecenter.sdk.offline.ui.dialog.SignInfoDialog;

import java.io.File;
import java.net.URLEncoder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The sign-in page, the companion app and the physical award. */
@RunWith(RobolectricTestRunner.class)
public class SignTest extends SdkTestCase {
	/**
	 * The sign page address the server returns; the companion-app test expects it URL-encoded at
	 * the end of the started intent's data.
	 */
	private static final String URL = "http://users.example:8100/sign/activity?id=1";
	private SignDialog dialog;

	/**
	 * Builds a getAddCodeInfo answer whose count and total the dialog shows as progress, so
	 * signInfo(3, 7) appears as "3/7".
	 */
	private static String signInfo(int count, int total) {
		return "{\"status\":1,\"data\":{\"url\":\"" + URL + "\",\"count\":" + count + ",\"total\":" + total
				+ ",\"version\":1,\"time_title\":\"12.20-1.20\"}}";
	}

	/**
	 * JUnit runs the superclass's setUpSdk first, so the answer folder and server already exist
	 * when the default 3/7 answer is written.
	 */
	@Before
	public void openPage() throws Exception {
		answer("getAddCodeInfo", signInfo(3, 7));
	}

	/**
	 * tvProgress gaining text shows that the server's answer has reached the page. await does not
	 * fail after its 200 rounds of 25 ms, so a page that never fills is caught by the asserts that
	 * follow.
	 */
	private void open() throws Exception {
		dialog = new SignDialog(activity, SignBiz.getInstance(activity).getSignInfo(""));
		dialog.show();
		final TextView progress = field(dialog, "tvProgress");
		await(() -> progress.getText().length() > 0);
	}

	private String progress() throws Exception {
		return ((TextView) field(dialog, "tvProgress")).getText().toString();
	}

	/**
	 * What the click does depends on the typed code, as the tests below show: seven characters,
	 * another code, or blanks.
	 */
	private void exchange(String code) throws Exception {
		((EditText) field(dialog, "codeEt")).setText(code);
		((View) field(dialog, "exchangeBtn")).performClick();
	}

	/**
	 * await returns silently on timeout, so the assert is what reports the latest toast when the
	 * expected one never came.
	 */
	private void awaitToast(final String text) throws Exception {
		await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(text, ShadowToast.getTextOfLatestToast());
	}

	// the page and its codes

	@Test
	public void thePageShowsTheServersProgressInPortrait() throws Exception {
		open();
		assertEquals("3/7", progress());
		assertTrue(dialog.isShowing());
		assertTrue(withText(dialog.getWindow().getDecorView(), "价值20元") != null);
	}

	@Test
	@Config(qualifiers = "land")
	public void thePageShowsTheServersProgressInLandscape() throws Exception {
		open();
		assertEquals("3/7", progress());
		assertTrue(withText(dialog.getWindow().getDecorView(), "活动时间:12.20-1.20") != null);
	}

	@Test
	public void aSevenCharacterCodeWithAHigherCountRaisesTheProgress() throws Exception {
		open();
		// Rewritten after open() so that the fetch made for the code returns count 5 where the
		// first one returned 3.
		answer("getAddCodeInfo", signInfo(5, 7));
		exchange("ABC1234");
		await(() -> "5/7".equals(progressOrEmpty()));
		assertEquals("5/7", progress());
		awaitRequest("/game/getAddCodeInfo", "code=ABC1234");
		awaitRequest("/game/clickLog", "click_type=2", "page=108");
	}

	/**
	 * progress() declares Exception because of reflection, and the BooleanSupplier given to await
	 * cannot throw it; failures read as "" and the wait goes on.
	 */
	private String progressOrEmpty() {
		try {
			return progress();
		} catch (Exception e) {
			return "";
		}
	}

	@Test
	public void aSevenCharacterCodeWithoutAHigherCountIsRefused() throws Exception {
		// The answer still says 3/7, so the count does not rise and the code is refused.
		open();
		exchange("ABC1234");
		awaitToast("兑换码错误或已经使用");
		assertEquals("3/7", progress());
	}

	@Test
	public void anotherCodeGoesToTheCDKeyCallAndItsRewardToUnity() throws Exception {
		open();
		answer("getCDKey", "{\"status\":1,\"data\":{\"gold\":500}}");
		// "GIFT-2026" has nine characters, so it is not treated as a sign code; the whole getCDKey
		// reply is passed to Unity unchanged.
		exchange("GIFT-2026");
		awaitToast("奖励已发放，请查收");
		awaitRequest("/game/getCDKey", "code=GIFT-2026", "token=");
		assertEquals("GameCenterSDK.giveUserReward({\"status\":1,\"data\":{\"gold\":500}})", unity().get(0));
	}

	@Test
	public void aRefusedCDKeySendsNothingToUnity() throws Exception {
		open();
		answer("getCDKey", "{\"status\":0}");
		exchange("GIFT-2026");
		awaitToast("请输入正确兑换码");
		assertTrue(unity().isEmpty());
	}

	@Test
	public void anEmptyCodeOnlyGivesAToast() throws Exception {
		open();
		exchange("  ");
		assertEquals("请输入正确的兑换码", ShadowToast.getTextOfLatestToast());
		// The pause lets any stray request reach the server before counting; the single
		// getAddCodeInfo is the one open() made.
		Thread.sleep(200);
		assertEquals(1, requests("/game/getAddCodeInfo").size());
		assertTrue(requests("/game/getCDKey").isEmpty());
	}

	@Test
	public void pasteFillsTheFieldFromTheClipboard() throws Exception {
		open();
		((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).setText("PASTE12");
		((View) field(dialog, "pasteBtn")).performClick();
		assertEquals("PASTE12", ((EditText) field(dialog, "codeEt")).getText().toString());
	}

	@Test
	public void withoutSignDataThePageCloses() throws Exception {
		// With nothing listening, getSignInfo gets no data and the dialog closes itself at once.
		serverDown();
		dialog = new SignDialog(activity, SignBiz.getInstance(activity).getSignInfo(""));
		dialog.show();
		assertTrue(!dialog.isShowing());
	}

	// the companion app

	@Test
	public void anInstalledCompanionAppOpensAtTheSignUrl() throws Exception {
		open();
		PackageInfo companion = new PackageInfo();
		// the companion's name is built the way the page builds it
		companion.packageName = "com.m" + field(dialog, "sb") + ".gamecenter";
		// Registering a package under that name makes the page treat the companion app as
		// installed.
		shadowOf(activity.getPackageManager()).installPackage(companion);
		((View) field(dialog, "signBtn")).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		// Only the end of the data is checked, so the scheme in front of it is left open.
		assertTrue(intent.getDataString().endsWith("://activityDetail?id=3615&url=" + URLEncoder.encode(URL, "utf-8")));
		awaitRequest("/game/clickLog", "click_type=1", "page=108");
	}

	@Test
	public void withoutTheCompanionAppItIsDownloadedAndInstalledOnce() throws Exception {
		// The apk is saved under external storage, so the test marks it mounted before the
		// download starts.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		open();
		((View) field(dialog, "fingerBtn")).performClick();
		((View) field(dialog, "rlBn")).performClick();
		assertEquals("正在下载中...", ShadowToast.getTextOfLatestToast());
		// The download finishes off the main thread, so the test waits for the install intent
		// rather than checking right after the click.
		await(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", intent.getType());
		File apk = new File(intent.getData().getPath());
		assertEquals(new File(Environment.getExternalStorageDirectory(), "gamecenter/gamecenter.apk"), apk);
		assertTrue(apk.length() > 0);
		// A single apk request shows the two clicks, on fingerBtn and on rlBn, started one
		// download between them.
		assertEquals(1, requests("/game/gamecenter.apk").size());
	}

	// the physical award

	@Test
	public void belowTheTotalTheAwardOnlySaysSo() throws Exception {
		open();
		((View) field(dialog, "awardBtn")).performClick();
		assertEquals("还没有完成所有签到任务", ShadowToast.getTextOfLatestToast());
		assertTrue(!(ShadowDialog.getLatestDialog() instanceof SignInfoDialog));
	}

	@Test
	public void atTheTotalTheFormSendsTheContactAndRecordsIt() throws Exception {
		// A count equal to the total makes the award button open the contact form instead of a
		// toast.
		answer("getAddCodeInfo", signInfo(7, 7));
		open();
		((View) field(dialog, "awardBtn")).performClick();
		SignInfoDialog form = (SignInfoDialog) ShadowDialog.getLatestDialog();
		View submit = withText(form.getWindow().getDecorView(), "提交");
		((EditText) field(form, "etName")).setText("张三");
		((EditText) field(form, "etPhone")).setText("13800000000");
		submit.performClick();
		// The form refuses to send while any of the three fields is empty; no request is expected
		// at this point.
		assertEquals("请填写完整的收货信息", ShadowToast.getTextOfLatestToast());

		((EditText) field(form, "etAddress")).setText("北京市");
		submit.performClick();
		awaitToast("提交成功，等待客服联系");
		String sent = awaitRequest("/game/getRealGoods");
		assertTrue(sent, sent.contains("\"phone\":\"13800000000\",\"address\":\"北京市\",\"username\":\"张三\""));
		assertTrue(sent, sent.contains("\"reward_name\":\"1\""));
		// One getRealGoods request in all, so the first, incomplete submit never reached the
		// server.
		assertEquals(1, requests("/game/getRealGoods").size());
		assertTrue(!form.isShowing());

		((View) field(dialog, "awardBtn")).performClick();
		assertEquals("已经提交过信息，等待客服联系", ShadowToast.getTextOfLatestToast());
		assertTrue(!SignBiz.getInstance(activity).isRecordUserInfo(2));
	}

	@Test
	public void aRefusedFormIsNotRecorded() throws Exception {
		answer("getAddCodeInfo", signInfo(7, 7));
		// A status of 0 makes the submit fail, so the form stays open and nothing is recorded.
		answer("getRealGoods", "{\"status\":0}");
		open();
		((View) field(dialog, "awardBtn")).performClick();
		SignInfoDialog form = (SignInfoDialog) ShadowDialog.getLatestDialog();
		((EditText) field(form, "etName")).setText("张三");
		((EditText) field(form, "etPhone")).setText("13800000000");
		((EditText) field(form, "etAddress")).setText("北京市");
		withText(form.getWindow().getDecorView(), "提交").performClick();
		awaitToast("提交失败，请稍后再试");
		assertTrue(form.isShowing());
		assertTrue(!SignBiz.getInstance(activity).isRecordUserInfo(1));
	}
}
