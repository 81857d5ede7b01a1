/*
 * Robolectric tests that open each payment check dialog directly, answer it through its private
 * views, and record every result the callback reports in results. Three checks are covered: an
 * arithmetic question answered by tile or by typing, a two-digit tap sequence, and a picture
 * match. A confirm prompt guards closing the picture check and is also tested alone. Logged passes
 * and failures are matched against clickLog requests by click type, page and error count.
 */
package com.obtalor.gamecenter.sdk.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtalor.gamecenter.sdk.offline.ui.dialog.CheckCodeDialog;
import com.obtalor.gamecenter.sdk.offline.ui.dialog.CheckCodeNewDialog;
import com.obtalor.gamecenter.sdk.offline.ui.dialog.CheckIconDialog;
import com.obtalor.gamecenter.sdk.offline.ui.dialog.ConfirmCheckCodeDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The payment checks as a game opens them. */
@RunWith(RobolectricTestRunner.class)
public class PaymentCheckTest extends SdkTestCase {
	/**
	 * Collects each callback value in order, so a test can tell one pass from one fail, or from
	 * nothing reported yet.
	 */
	private final List<Boolean> results = new ArrayList<Boolean>();

	// arithmetic check

	private int sum(CheckCodeDialog dialog) throws Exception {
		// The question is split on spaces and parts 0 and 2 are read as the operands; for example,
		// "3 + 4" gives 7.
		String[] question = ((TextView) field(dialog, "tvLine_1")).getText().toString().split(" ");
		return Integer.parseInt(question[0]) + Integer.parseInt(question[2]);
	}

	/** Taps the tile showing the sum (right) or another one, then confirm. */
	private void pick(CheckCodeDialog dialog, boolean right) throws Exception {
		int sum = sum(dialog);
		List<TextView> tiles = field(dialog, "viewList");
		for (TextView tile : tiles) {
			// Comparing the match with right picks the first tile showing the sum when right is
			// true, and the first other tile when it is false.
			if (tile.getText().toString().equals(String.valueOf(sum)) == right) {
				tile.performClick();
				break;
			}
		}
		((View) field(dialog, "ivConfirm")).performClick();
	}

	/**
	 * Fills the typed-answer box and confirms; used once the check has switched to typing.
	 */
	private void type(CheckCodeDialog dialog, String answer) throws Exception {
		((EditText) field(dialog, "editText")).setText(answer);
		((View) field(dialog, "ivConfirm")).performClick();
	}

	@Test
	public void arithmeticCheckPassesOnTheRightPick() throws Exception {
		CheckCodeDialog dialog = new CheckCodeDialog(activity, results::add);
		dialog.show();
		// One correct pick reports true once and dismisses the dialog.
		pick(dialog, true);
		assertEquals(Arrays.asList(true), results);
		assertFalse(dialog.isShowing());
	}

	@Test
	public void twoWrongPicksSwitchToTypingWhereTheRightSumPasses() throws Exception {
		CheckCodeDialog dialog = new CheckCodeDialog(activity, results::add);
		dialog.show();
		// The first miss stays in tile mode; the second switches to typing, showing the input row
		// and hiding llLine_3, and still reports nothing.
		pick(dialog, false);
		assertEquals(View.GONE, ((View) field(dialog, "llEditText")).getVisibility());
		pick(dialog, false);
		assertEquals(View.VISIBLE, ((View) field(dialog, "llEditText")).getVisibility());
		assertEquals(View.GONE, ((View) field(dialog, "llLine_3")).getVisibility());
		assertTrue(results.isEmpty());
		type(dialog, String.valueOf(sum(dialog)));
		assertEquals(Arrays.asList(true), results);
	}

	@Test
	public void anEmptyAnswerCountsAsWrongAndTheFourthWrongAnswerFails() throws Exception {
		CheckCodeDialog dialog = new CheckCodeDialog(activity, results::add);
		dialog.show();
		pick(dialog, false);
		pick(dialog, false);
		// An empty entry counts as the third wrong answer but is not yet a failure; the sum plus
		// one is then the fourth and fails.
		type(dialog, "");
		assertTrue(results.isEmpty());
		type(dialog, String.valueOf(sum(dialog) + 1));
		assertEquals(Arrays.asList(false), results);
		assertFalse(dialog.isShowing());
	}

	@Test
	@Config(qualifiers = "w640dp-h360dp-land")
	public void inLandscapeTheArithmeticCheckFitsTheScreen() throws Exception {
		CheckCodeDialog dialog = new CheckCodeDialog(activity, results::add);
		dialog.show();
		// The view with id 0x400C sits inside the content, and the content's set height must be
		// below the height of the 360dp landscape screen.
		View content = (View) dialog.findViewById(0x400C).getParent();
		assertTrue(content.getLayoutParams().height < activity.getResources().getDisplayMetrics().heightPixels);
	}

	@Test
	public void closingTheArithmeticCheckFails() throws Exception {
		CheckCodeDialog dialog = new CheckCodeDialog(activity, results::add);
		dialog.show();
		((View) field(dialog, "ivClose")).performClick();
		assertEquals(Arrays.asList(false), results);
		assertFalse(dialog.isShowing());
	}

	// digit-pair check

	private TextView tile(CheckCodeNewDialog dialog, String digit, boolean same) throws Exception {
		// Returns the first tile whose text equals the digit when same is true, or the first tile
		// that differs when it is false.
		List<TextView> tiles = field(dialog, "viewList");
		for (TextView tile : tiles) {
			if (tile.getText().toString().equals(digit) == same) {
				return tile;
			}
		}
		throw new AssertionError("no tile");
	}

	private String digit(CheckCodeNewDialog dialog, String name) throws Exception {
		return ((TextView) field(dialog, name)).getText().toString();
	}

	@Test
	public void tappingTheTwoDigitsInOrderPassesAndIsLogged() throws Exception {
		CheckCodeNewDialog dialog = new CheckCodeNewDialog(activity, results::add);
		dialog.show();
		// The two target digits are read from tvLine_2_1 and tvLine_2_2 and tapped in that order.
		tile(dialog, digit(dialog, "tvLine_2_1"), true).performClick();
		tile(dialog, digit(dialog, "tvLine_2_2"), true).performClick();
		assertEquals(Arrays.asList(true), results);
		assertFalse(dialog.isShowing());
		// A pass is logged as click_type 2 with no errors.
		awaitRequest("/game/clickLog", "click_type=2", "page=107", "times=0");
	}

	@Test
	public void wrongPairsBringNewDigitsAndTheThirdFails() throws Exception {
		CheckCodeNewDialog dialog = new CheckCodeNewDialog(activity, results::add);
		dialog.show();
		// The targets are read again each round because a wrong pair brings new digits.
		for (int i = 0; i < 2; i++) {
			// A wrong first tap followed by the right second one counts as one error: the error
			// text shows, errorTimes rises, and the dialog stays open.
			tile(dialog, digit(dialog, "tvLine_2_1"), false).performClick();
			tile(dialog, digit(dialog, "tvLine_2_2"), true).performClick();
			assertEquals("输入有误，请重新输入", digit(dialog, "tvLine_3"));
			assertEquals(i + 1, (int) field(dialog, "errorTimes"));
			assertTrue(dialog.isShowing());
		}
		// The third wrong pair fails and is logged as click_type 1 with times 3.
		tile(dialog, digit(dialog, "tvLine_2_1"), false).performClick();
		tile(dialog, digit(dialog, "tvLine_2_2"), true).performClick();
		assertEquals(Arrays.asList(false), results);
		awaitRequest("/game/clickLog", "click_type=1", "page=107", "times=3");
	}

	@Test
	public void closingTheDigitCheckFailsAndIsLogged() throws Exception {
		CheckCodeNewDialog dialog = new CheckCodeNewDialog(activity, results::add);
		dialog.show();
		((View) field(dialog, "ivClose")).performClick();
		// Closing reports false and is logged as click_type 0.
		assertEquals(Arrays.asList(false), results);
		awaitRequest("/game/clickLog", "click_type=0", "page=107");
	}

	// picture-match check

	private ImageView option(CheckIconDialog dialog, boolean right) throws Exception {
		// showPosition is the index of the right picture; the wrong one is the next of three, so
		// an answer of 2 gives index 0.
		int answer = field(dialog, "showPosition");
		List<ImageView> options = field(dialog, "imageList");
		return options.get(right ? answer : (answer + 1) % 3);
	}

	@Test
	public void tappingTheMatchingPicturePassesAfterItsMark() throws Exception {
		CheckIconDialog dialog = new CheckIconDialog(activity, results::add);
		dialog.show();
		ImageView right = option(dialog, true);
		// The tap shows a mark at once, but the result arrives only after a delay that 600 ms of
		// idling covers.
		right.performClick();
		assertNotNull(right.getDrawable());
		assertTrue(results.isEmpty());
		idleFor(600);
		assertEquals(Arrays.asList(true), results);
		awaitRequest("/game/clickLog", "click_type=2", "page=107", "times=0");
	}

	@Test
	public void twoMissesBringANewRoundAndTheFifthMissFails() throws Exception {
		CheckIconDialog dialog = new CheckIconDialog(activity, results::add);
		dialog.show();
		// After each delay, an odd miss keeps its mark, while an even miss ends the round and
		// clears the marks.
		for (int miss = 1; miss <= 4; miss++) {
			ImageView wrong = option(dialog, false);
			wrong.performClick();
			assertNotNull(wrong.getDrawable());
			idleFor(600);
			// the second miss of a round clears the marks for a new round
			assertEquals(miss % 2 == 1, wrong.getDrawable() != null);
		}
		assertTrue(results.isEmpty());
		// The fifth miss fails and is logged as click_type 1 with times 4.
		option(dialog, false).performClick();
		idleFor(600);
		assertEquals(Arrays.asList(false), results);
		awaitRequest("/game/clickLog", "click_type=1", "page=107", "times=4");
	}

	@Test
	public void closeAppearsAfterAMissAndOnlyTheConfirmedPromptFails() throws Exception {
		CheckIconDialog dialog = new CheckIconDialog(activity, results::add);
		dialog.show();
		View close = field(dialog, "ivClose");
		// The close button stays hidden until the first miss.
		assertEquals(View.GONE, close.getVisibility());
		option(dialog, false).performClick();
		assertEquals(View.VISIBLE, close.getVisibility());

		close.performClick();
		ConfirmCheckCodeDialog prompt = (ConfirmCheckCodeDialog) ShadowDialog.getLatestDialog();
		((View) field(prompt, "ivCancel")).performClick();
		assertTrue(results.isEmpty());
		assertTrue(dialog.isShowing());

		close.performClick();
		prompt = (ConfirmCheckCodeDialog) ShadowDialog.getLatestDialog();
		((View) field(prompt, "ivConfirm")).performClick();
		assertEquals(Arrays.asList(false), results);
		assertFalse(dialog.isShowing());
		awaitRequest("/game/clickLog", "click_type=0", "page=107", "times=1");
	}

	@Test
	public void theBackKeyOnThePictureCheckIsLogged() throws Exception {
		CheckIconDialog dialog = new CheckIconDialog(activity, results::add);
		dialog.show();
		// The back key is logged as click_type 3.
		dialog.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		awaitRequest("/game/clickLog", "click_type=3", "page=107");
	}

	// confirm prompt

	private ConfirmCheckCodeDialog prompt(int buttons) {
		// buttons sets how many buttons the prompt shows; the message is the same for every test.
		ConfirmCheckCodeDialog prompt = new ConfirmCheckCodeDialog(activity, buttons, "确定取消吗？", results::add);
		prompt.show();
		return prompt;
	}

	@Test
	public void confirmReportsTrue() throws Exception {
		((View) field(prompt(2), "ivConfirm")).performClick();
		assertEquals(Arrays.asList(true), results);
	}

	@Test
	public void cancelCloseAndBackReportFalse() throws Exception {
		((View) field(prompt(2), "ivCancel")).performClick();
		((View) field(prompt(2), "ivClose")).performClick();
		prompt(2).onBackPressed();
		assertEquals(Arrays.asList(false, false, false), results);
	}

	@Test
	public void withOneButtonOnlyCancelShows() throws Exception {
		ConfirmCheckCodeDialog prompt = prompt(1);
		// With one button the confirm view is never attached to a parent, while cancel is.
		assertNull(((View) field(prompt, "ivConfirm")).getParent());
		assertNotNull(((View) field(prompt, "ivCancel")).getParent());
	}
}
