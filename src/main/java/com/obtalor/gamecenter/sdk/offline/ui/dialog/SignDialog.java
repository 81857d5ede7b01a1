/*
 * Shows a full-screen sign-in campaign dialog whose whole view tree is built in code from bundled
 * image assets, with one layout for portrait screens and another for landscape. show() calls
 * loadView to build the views, then setFunction to attach listeners; if no SignData was given it
 * dismisses instead. The sign buttons open an installed game-center app through a custom URI, or
 * start a download when that app is missing. The exchange button redeems a code on a worker thread
 * and posts the outcome to mHandler, which updates views on the main thread. curSignData is the
 * shared state: a successful seven-character redemption replaces it, and the progress bar and
 * award button read it.
 */
package com.obtalor.gamecenter.sdk.offline.ui.dialog;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obtalor.gamecenter.sdk.offline.Global;
import com.obtalor.gamecenter.sdk.offline.api.SdkAPI;
import com.obtalor.gamecenter.sdk.offline.api.SingleAPI;
import com.obtalor.gamecenter.sdk.offline.biz.SignBiz;
import com.obtalor.gamecenter.sdk.offline.models.SignData;
import com.obtalor.gamecenter.sdk.offline.utils.AnimationUtil;
import com.obtalor.gamecenter.sdk.offline.utils.JarResLoader;
import com.obtalor.gamecenter.sdk.offline.utils.SignDownloadUtil;
import com.obtalor.gamecenter.sdk.offline.utils.SysCaller;

import java.net.URLEncoder;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignDialog extends BaseDialog {
	/**
	 * Message codes for mHandler. EXCHANGE_CODE carries the raw CDKey response string in msg.obj;
	 * the other three are sent empty, and the handler reads curSignData directly for them.
	 */
	private static final int EXCHANGE_CODE = 1;
	private static final int EXCHANGE_SPECIAL_CODE_SUCCESS = 2;
	private static final int SHOW_PROGRESS = 3;
	private static final int EXCHANGE_SPECIAL_CODE_FAIL = 4;
	private Button signBtn = null;
	private Button fingerBtn = null;
	private EditText codeEt = null;
	private Button titleBtn = null;
	private Button pasteBtn = null;
	private Button exchangeBtn = null;
	private Button awardBtn = null;
	/**
	 * Set when a redemption starts and cleared by the worker thread and the handler, so a second
	 * tap while a request runs only shows a toast instead of starting another request.
	 */
	private boolean isExchange = false;
	private RelativeLayout rlBn = null;
	private ImageView ivBefore = null;
	private ImageView ivLast = null;
	private ImageView ivPro = null;
	private ImageView ivClose = null;
	private TextView tvProgress = null;
	private RelativeLayout rlProBg = null;
	private HorizontalScrollView imgScroll = null;
	/**
	 * Filled once in the constructor and read many times: it builds the package name checked in
	 * goTo, the URI scheme and the portrait title text.
	 */
	private StringBuffer sb = null;
	/**
	 * Source image for the progress bar, loaded from the jar on the first getBitmap call and
	 * reused by every redraw after that.
	 */
	private Bitmap progressBitmap = null;
	/**
	 * Stays null when the constructor gets null data, and show() then dismisses at once; a
	 * successful seven-character code later replaces it with data that has a higher count.
	 */
	private SignData curSignData = null;

	public SignDialog(Context context, SignData data) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		// Null data is skipped rather than stored, so the null check in show() is the only gate
		// against a dialog without data.
		if (data != null) {
			this.curSignData = data;
		}
		// The characters are appended one by one and the result is read back with sb.toString()
		// wherever the string is needed.
		sb = new StringBuffer();
		sb.append("4");
		sb.append("3");
		sb.append("9");
		sb.append("9");
	}

	/*
	 * 到签到页面
	 */
	private void goTo() {
		// Sends the user to the campaign page when the target app is installed; otherwise starts
		// the download helper. The package checked is "com.m" plus the constructor string plus
		// ".gamecenter".
		boolean isInstall = SysCaller.isInstall(context, "com.m" + sb.toString()
				+ ".gamecenter");
		if (isInstall) {
			try {
				// Log event 1 is sent before the intent is built, so it is recorded even if the
				// launch that follows throws.
				SignBiz.getInstance(context).sendSignLog(1);
				String url = URLEncoder.encode(curSignData.getUrl(), "utf-8");
				Intent intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse("m" + sb.toString() + "://activityDetail?id="
								+ "3615" + "&url=" + url));
				// Any failure here, such as no activity handling the scheme, is only printed and
				// the dialog stays open.
				context.startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// isLoading is a static flag on SignDownloadUtil, so only one download runs across all
			// dialog instances. The download is started with Global.gameContext rather than the
			// dialog's context.
			if (!SignDownloadUtil.isLoading) {
				SignDownloadUtil.getInstance(Global.gameContext).updateGame();
			} else {
				// Shown when a download is already running, so a repeat tap gives feedback instead
				// of starting a second download.
				Toast.makeText(context, "正在下载中...", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/*
	 * 绑定事件
	 */
	private void setFunction() {
		// Must run after loadView, because every listener here is attached to a field that
		// loadView assigns. Three views (the banner area, the sign button and the finger button)
		// all lead to goTo.
		rlBn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				goTo();
			}
		});
		signBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				goTo();
			}
		});
		fingerBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goTo();
			}
		});
		ivBefore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Moves the reward strip one focus step left; the next listener moves it right.
				// The scroll view holds one child row built by getImageList.
				imgScroll.arrowScroll(View.FOCUS_LEFT);
			}
		});
		ivLast.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				imgScroll.arrowScroll(View.FOCUS_RIGHT);
			}
		});
		pasteBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Copies the clipboard text into the code field, replacing whatever was typed. The
				// platform text clipboard API is used here.
				ClipboardManager cm = (ClipboardManager) context
						.getSystemService(Context.CLIPBOARD_SERVICE);
				codeEt.setText(cm.getText());
			}
		});
		/*
		 * 关闭
		 */
		ivClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				dismiss();
			}
		});
		/*
		 * 兑换码
		 */
		exchangeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The check and the set both run on the main thread in this click handler, so two
				// quick taps cannot both pass.
				if (!isExchange) {
					isExchange = true;
					final String strCode = codeEt.getText().toString().trim();
					// Blank input after trimming is rejected without a network call, and the flag
					// is cleared so the user can try again.
					if ("".equals(strCode)) {
						Toast.makeText(context, "请输入正确的兑换码",
								Toast.LENGTH_SHORT).show();
						isExchange = false;
					} else {
						new Thread() {
							@Override
							public void run() {
								// 7位为签到兑换码，其余走CDKey兑换
								if (strCode.length() == 7) {
									SignData data = SignBiz.getInstance(context)
											.getSignInfo(strCode);
									if (data != null
											&& data.getCount() > curSignData
													.getCount()) {
										// The new data is stored before the message is posted, so
										// the handler's showProgress call reads the updated count
										// and total.
										curSignData = data;
										mHandler.sendEmptyMessage(EXCHANGE_SPECIAL_CODE_SUCCESS);
										isExchange = false;
									} else {
										mHandler.sendEmptyMessage(EXCHANGE_SPECIAL_CODE_FAIL);
									}
								} else {
									// The raw response string is passed to the main thread
									// unparsed; all JSON handling happens in the handler's
									// EXCHANGE_CODE case.
									String result = SdkAPI.getCDKey(strCode);
									Message msg = new Message();
									msg.what = EXCHANGE_CODE;
									msg.obj = result;
									mHandler.sendMessage(msg);
								}
								// Runs after both branches, so the failure and CDKey paths also
								// release the guard even though their handler cases do not clear
								// it first.
								isExchange = false;
							}
						}.start();
					}
				} else {
					Toast.makeText(context, "兑换中...", Toast.LENGTH_SHORT)
							.show();
				}

			}
		});
		awardBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Checks the award in order. If user info is already recorded for this data's
				// version, a toast says so. Otherwise, when total is positive, an unfinished count
				// (e.g. 5 of 7) gives a toast and a finished one (7 of 7) opens SignInfoDialog. A
				// total of zero or less does nothing.
				boolean isExist = SignBiz.getInstance(context)
						.isRecordUserInfo(curSignData.getVersion());
				if (isExist) {
					Toast.makeText(context, "已经提交过信息，等待客服联系",
							Toast.LENGTH_SHORT).show();
				} else if (curSignData.getTotal() > 0) {
					if (curSignData.getCount() < curSignData.getTotal()) {
						Toast.makeText(context, "还没有完成所有签到任务",
								Toast.LENGTH_SHORT).show();
					} else {
						new SignInfoDialog(context, curSignData.getVersion())
								.show();
					}
				}
			}
		});
	}

	/*
	 * handler
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case EXCHANGE_CODE:
				// Cleared here as well as in the worker thread; both reach the same false value,
				// so the order does not matter.
				isExchange = false;
				String result = (String) msg.obj;
				try {
					// The reply is handled only when it has a "status" key. Status 1 shows
					// success, forwards the whole JSON string to Unity as "giveUserReward" and
					// clears the field; any other status asks for a valid code. A reply without
					// the key shows nothing.
					JSONObject json = new JSONObject(result);
					if (json.has("status")) {
						if (json.getInt("status") == 1) {
							Toast.makeText(context, "奖励已发放，请查收",
									Toast.LENGTH_SHORT).show();
							SingleAPI.sendMessageToUnity("giveUserReward",
									result);
							codeEt.setText("");

						} else {
							Toast.makeText(context, "请输入正确兑换码",
									Toast.LENGTH_SHORT).show();
						}
					}
				} catch (Exception e) {
					// An unparseable reply lands here and shows a generic retry toast instead of
					// crashing the handler.
					e.printStackTrace();
					Toast.makeText(context, "数据异常，请稍后再试",
							Toast.LENGTH_SHORT).show();
				}

				break;
			case EXCHANGE_SPECIAL_CODE_SUCCESS:
				// Logs event 2, then redraws the progress from the curSignData that the worker
				// thread already replaced.
				SignBiz.getInstance(context).sendSignLog(2);
				showProgress(curSignData.getCount(), curSignData.getTotal());
				codeEt.setText("");
				Toast.makeText(context, "奖励已发放，请查收", Toast.LENGTH_SHORT)
						.show();
				break;
			case EXCHANGE_SPECIAL_CODE_FAIL:
				Toast.makeText(context, "兑换码错误或已经使用", Toast.LENGTH_SHORT)
						.show();
				// The field is cleared on failure too, so the user has to type or paste the next
				// code again.
				codeEt.setText("");
				break;
			case SHOW_PROGRESS:
				// Posted by loadView once the layout is in place; it draws the bar and the
				// "count/total" label from curSignData.
				showProgress(curSignData.getCount(), curSignData.getTotal());
				break;
			default:
				break;
			}
		}
	};

	/*
	 * 签到进度
	 */
	private void showProgress(int count, int total) {
		// Portrait (height greater than width) uses the cropped bitmap scaled by scale. Otherwise
		// it crops at 1.4 times scale and passes the result through util.getBitmap with scale
		// before wrapping it as a background drawable.
		if (height > width) {
			ivPro.setBackgroundDrawable(new BitmapDrawable(context
					.getResources(), getBitmap(count, total, scale)));
		} else {
			ivPro.setBackgroundDrawable(new BitmapDrawable(context
					.getResources(), util.getBitmap(getBitmap(count, total,
					1.4f * scale), scale)));
		}
		// Label text is count, a slash, then total, e.g. count 3 and total 7 give "3/7".
		tvProgress.setText(new StringBuilder(String.valueOf(count))
				.append("/").append(total).toString());
	}

	/**
	 * Crops the left part of the progress image in proportion to count/total and scales it by the
	 * matrix. In landscape the crop width comes from the image, e.g. width 300, count 3, total 7
	 * gives 300*3/7 = 128 px; multiplying before dividing keeps that precision. Otherwise it comes
	 * from rlProBg's laid-out width.
	 */
	private Bitmap getBitmap(int count, int total, float scale) {
		Bitmap bitmap = null;
		try {
			if (progressBitmap == null) {
				progressBitmap = JarResLoader.getBitmap(context,
						"assets/sign/draw_progress.png");
			}
			Matrix matrix = new Matrix();
			// Scaling is applied inside createBitmap through this matrix, so the crop rectangle
			// stays in source pixels.
			matrix.postScale(scale, scale);
			if (height < width) {
				bitmap = Bitmap.createBitmap(progressBitmap, 0, 0,
						progressBitmap.getWidth() * count / total,
						progressBitmap.getHeight(), matrix, true);
			} else {
				bitmap = Bitmap.createBitmap(progressBitmap, 0, 0,
						rlProBg.getWidth() * count / total,
						progressBitmap.getHeight(), matrix, true);
			}
		} catch (Exception e) {
			// Any exception gives a null result. This includes total 0 (ArithmeticException), a
			// crop width of 0 (count 0 or an rlProBg not yet measured), and a crop wider than the
			// source image, which makes createBitmap throw.
			e.printStackTrace();
			bitmap = null;
		}
		return bitmap;
	}

	private void loadView() {
		// Both branches first set the window background, then build the tree leaf to root and call
		// setContentView once at the end.
		this.getWindow().setBackgroundDrawable(
				util.getDrawable("assets/adImg/translate.png"));
		// Portrait branch, used when width is smaller than height. The outer container is 6/7 of
		// the screen height, e.g. 1080x1920 gives 1080x1645.
		if (width < height) {
			RelativeLayout.LayoutParams params;
			LinearLayout.LayoutParams llParams;

			// rl 1
			final RelativeLayout rlContent = new RelativeLayout(context);
			params = new RelativeLayout.LayoutParams(width, height * 6 / 7);
			rlContent.setLayoutParams(params);

			// rl 1.2--大背景
			RelativeLayout rlMain = new RelativeLayout(context);
			params = new RelativeLayout.LayoutParams(width, height * 6 / 7);
			rlMain.setBackgroundDrawable(util.getDrawable(
					"assets/sign/draw_bg.png", scale));
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			rlMain.setLayoutParams(params);

			// close
			ivClose = new ImageView(context);
			params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.setMargins(0, getWidth(50), getWidth(40), 0);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			ivClose.setLayoutParams(params);
			ivClose.setBackgroundDrawable(util.getDrawable(
					"assets/sign/draw_close.png", 1.4f * scale));

			// title
			titleBtn = new Button(context);
			params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_HORIZONTAL);
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			titleBtn.setLayoutParams(params);
			// The title is the constructor string followed by a fixed Chinese suffix; only the
			// portrait branch sets title text.
			titleBtn.setText(new StringBuilder(sb.toString()).append("游戏盒")
					.toString());
			titleBtn.setTextColor(Color.WHITE);
			titleBtn.getPaint().setFakeBoldText(true);
			titleBtn.setBackgroundDrawable(util.getDrawable(
					"assets/sign/draw_title_btn.png", 1.2f * scale));

			// rl 3--ll
			final LinearLayout llContent = new LinearLayout(context);
			llContent.setGravity(Gravity.CENTER);
			llContent.setOrientation(LinearLayout.VERTICAL);
			params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			llContent.setLayoutParams(params);

			// 按钮背景
			rlBn = new RelativeLayout(context);
			// The banner is kept at a 2:1 ratio: its height is half its width of width minus
			// getWidth(100).
			llParams = new LinearLayout.LayoutParams(width - getWidth(100),
					(width - getWidth(100)) / 2);
			rlBn.setLayoutParams(llParams);
			rlBn.setBackgroundDrawable(util.getDrawable(
					"assets/sign/draw_bn_img.png", scale));
			// 马上签到
			signBtn = new Button(context);
			params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			params.setMargins(0, 0, getWidth(20), getWidth(20));
			signBtn.setLayoutParams(params);
			signBtn.setBackgroundDrawable(util.getDrawable(
					"assets/sign/draw_sign_btn.png", 0.8f * scale));

			// 移动的手指
			fingerBtn = new Button(context);
			params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			params.setMargins(0, 0, getWidth(20), getWidth(40));
			fingerBtn.setLayoutParams(params);

			// 分隔线
			TextView tvLine = new TextView(context);
			llParams = new LinearLayout.LayoutParams(width - getWidth(100),
					getWidth(60));
			tvLine.setLayoutParams(llParams);
			tvLine.setBackgroundDrawable(util
					.getDrawable("assets/sign/draw_line.png"));

			// ll 4.1
			final LinearLayout llLine = new LinearLayout(context);
			llLine.setOrientation(LinearLayout.VERTICAL);
			llParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			llLine.setLayoutParams(llParams);
			llLine.setBackgroundDrawable(util.getDrawable(
					"assets/sign/draw_exchange_bg.png", scale));

			// rl 4.1.1
			final RelativeLayout rlExchange = new RelativeLayout(context);
			rlExchange.setPadding(getWidth(100), getWidth(40), getWidth(100),
					getWidth(40));
			params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			rlExchange.setLayoutParams(params);

			// code
			codeEt = new EditText(context);
			// An explicit id lets pasteBtn position itself RIGHT_OF the code field. RelativeLayout
			// resolves these rules by id among siblings in the same parent.
			codeEt.setId(0x4000 + 11);
			params = new RelativeLayout.LayoutParams(width / 2 - getWidth(100), LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			codeEt.setLayoutParams(params);
			codeEt.setTextColor(Color.GRAY);
			codeEt.getPaint().setFakeBoldText(true);
			codeEt.setHint("点击输入兑换码");
			codeEt.setSingleLine();
			codeEt.setBackgroundDrawable(util.getDrawable(
					"assets/sign/draw_edit_bg.png", 0.8f * scale));

			// paste
			pasteBtn = new Button(context);
			params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_VERTICAL);
			params.addRule(RelativeLayout.RIGHT_OF, 0x4000 + 11);
			params.setMargins(getWidth(20), 0, 0, 0);
			pasteBtn.setLayoutParams(params);
			pasteBtn.setBackgroundDrawable(util.getDrawable(
					"assets/sign/draw_paste_btn.png", scale));

			// exchange
			exchangeBtn = new Button(context);
			params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			params.addRule(RelativeLayout.CENTER_VERTICAL);
			params.setMargins(getWidth(20), 0, 0, 0);
			exchangeBtn.setLayoutParams(params);
			exchangeBtn.setBackgroundDrawable(util.getDrawable(
					"assets/sign/draw_exchange_btn.png", scale));

			// rl 4.1.2
			final RelativeLayout rlAward = new RelativeLayout(context);
			rlAward.setPadding(getWidth(100), getWidth(20), getWidth(100),
					getWidth(20));
			params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			rlAward.setLayoutParams(params);

			// 领取奖励按钮
			awardBtn = new Button(context);
			// This id is the anchor for the RIGHT_OF rules on the progress views below.
			awardBtn.setId(0x3000 + 7);
			params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			awardBtn.setLayoutParams(params);
			awardBtn.setBackgroundDrawable(util.getDrawable(
					"assets/sign/draw_sign_award_btn.png", 1.2f * scale));

			// 进度背景布局
			rlProBg = new RelativeLayout(context);
			params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.RIGHT_OF, 0x3000 + 7);
			params.addRule(RelativeLayout.CENTER_VERTICAL);
			params.setMargins(getWidth(20), 0, getWidth(20), 0);
			rlProBg.setLayoutParams(params);
			rlProBg.setBackgroundDrawable(util.getDrawable(
					"assets/sign/draw_progress_bg.png", scale));

			// 进度条
			ivPro = new ImageView(context);
			params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.setMargins(getWidth(15), 0, 0, 0);
			params.addRule(RelativeLayout.CENTER_VERTICAL);
			ivPro.setLayoutParams(params);

			// 进度文本
			tvProgress = new TextView(context);
			params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.RIGHT_OF, 0x3000 + 7);
			params.addRule(RelativeLayout.CENTER_VERTICAL);
			params.addRule(RelativeLayout.CENTER_HORIZONTAL);
			params.setMargins(getWidth(20), 0, getWidth(20), 0);
			tvProgress.setLayoutParams(params);
			tvProgress.setTextColor(Color.WHITE);
			tvProgress.getPaint().setFakeBoldText(true);

			// rl 5--img
			final RelativeLayout rlImg = new RelativeLayout(context);
			params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			rlImg.setLayoutParams(params);

			// before
			ivBefore = new ImageView(context);
			params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			params.addRule(RelativeLayout.CENTER_VERTICAL);
			ivBefore.setLayoutParams(params);
			ivBefore.setBackgroundDrawable(util.getDrawable(
					"assets/sign/draw_before_btn.png", 2f * scale));

			// last
			ivLast = new ImageView(context);
			params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			params.addRule(RelativeLayout.CENTER_VERTICAL);
			ivLast.setLayoutParams(params);
			ivLast.setBackgroundDrawable(util.getDrawable(
					"assets/sign/draw_last_btn.png", 2f * scale));

			// 滑动布局
			imgScroll = new HorizontalScrollView(context);
			params = new RelativeLayout.LayoutParams(width * 4 / 5, LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_HORIZONTAL);
			imgScroll.setLayoutParams(params);

			// ll 9--img
			final LinearLayout llImg = new LinearLayout(context);
			llImg.setOrientation(LinearLayout.HORIZONTAL);
			llParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			llImg.setLayoutParams(llParams);

			// false selects the portrait cell sizes and day-label margin in getImageList.
			getImageList(llImg, false);
			imgScroll.addView(llImg);

			// add
			rlImg.addView(ivBefore);
			rlImg.addView(imgScroll);
			rlImg.addView(ivLast);

			rlAward.addView(awardBtn);
			rlProBg.addView(ivPro);
			rlProBg.addView(tvProgress);
			rlAward.addView(rlProBg);

			rlExchange.addView(codeEt);
			rlExchange.addView(pasteBtn);
			rlExchange.addView(exchangeBtn);

			llLine.addView(rlExchange);
			llLine.addView(rlAward);

			rlBn.addView(signBtn);
			rlBn.addView(fingerBtn);

			llContent.addView(titleBtn);
			llContent.addView(rlBn);
			llContent.addView(tvLine);
			llContent.addView(llLine);
			llContent.addView(rlImg);

			rlMain.addView(llContent);
			rlMain.addView(ivClose);

			rlContent.addView(rlMain);
			setContentView(rlContent);
			// 等布局完成后再绘制进度
			final Timer timer = new Timer();
			timer.schedule(new TimerTask() {

				@Override
				public void run() {
					mHandler.sendEmptyMessage(SHOW_PROGRESS);
					timer.cancel();
				}
			}, 100);
		} else {

			// Landscape branch, used when width is at least height. The container takes 4/5 of the
			// width and the full height, e.g. 1920x1080 gives 1536x1080.
			RelativeLayout.LayoutParams params;
			LinearLayout.LayoutParams llParams;

			// rl 1
			final RelativeLayout rlContent = new RelativeLayout(context);
			params = new RelativeLayout.LayoutParams(width * 4 / 5, height);
			rlContent.setLayoutParams(params);

			// rl 1.2
			RelativeLayout rlMain = new RelativeLayout(context);
			params = new RelativeLayout.LayoutParams(width * 4 / 5, height);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			rlMain.setLayoutParams(params);

			// close
			ivClose = new ImageView(context);
			params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.setMargins(0, 0, getWidth(60), 0);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			ivClose.setLayoutParams(params);
			ivClose.setBackgroundDrawable(util.getDrawable(
					"assets/sign/draw_close.png", 1.4f * scale));

			TextView textTime = new TextView(context);
			params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			params.setMargins(0, 0, getWidth(170), getWidth(85));
			textTime.setLayoutParams(params);
			textTime.setTextColor(Color.WHITE);
			// Reading curSignData here is fine because show() only calls loadView when it is
			// non-null.
			textTime.setText("活动时间:" + curSignData.getTimeTitle());

			// title
			titleBtn = new Button(context);
			params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_HORIZONTAL);
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			titleBtn.setLayoutParams(params);
			titleBtn.setBackgroundDrawable(util.getDrawable(
					"assets/sign/draw_title_btn.png", 1.2f * scale));

			// rl 3--大背景
			final RelativeLayout rlContentMain = new RelativeLayout(context);
			params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			params.setMargins(getWidth(40), getWidth(80), getWidth(40), 0);
			rlContentMain.setBackgroundDrawable(util.getDrawable(
					"assets/sign/draw_bg.png", scale));
			rlContentMain.setLayoutParams(params);
			// 按钮背景
			rlBn = new RelativeLayout(context);
			// Anchor for llExchangeMain's BELOW rule.
			rlBn.setId(0x1000 + 23);
			// The banner is kept at a 4:1 ratio: width*2/3 minus getWidth(100), with a quarter of
			// that as height.
			params = new RelativeLayout.LayoutParams(width * 2 / 3 - getWidth(100),
					(width * 2 / 3 - getWidth(100)) / 4);
			params.addRule(RelativeLayout.CENTER_HORIZONTAL);
			params.setMargins(0, getWidth(100), 0, 0);
			rlBn.setLayoutParams(params);
			rlBn.setBackgroundDrawable(util.getDrawable(
					"assets/sign/draw_bn_img.png", scale));
			// 马上签到
			signBtn = new Button(context);
			params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			params.setMargins(0, getWidth(20), 0, 0);
			signBtn.setLayoutParams(params);
			signBtn.setBackgroundDrawable(util.getDrawable(
					"assets/sign/draw_sign_btn.png", scale));

			// 移动的手指
			fingerBtn = new Button(context);
			params = new RelativeLayout.LayoutParams(getWidth(100), getWidth(100));
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			params.setMargins(0, getWidth(60), getWidth(20), 0);
			fingerBtn.setLayoutParams(params);
			fingerBtn.setBackgroundDrawable(util.getDrawable(
					"assets/sign/draw_finger.png", scale));
			// Moves the finger image horizontally between getWidth(-60) and getWidth(40) over 450
			// ms; only the landscape branch animates it.
			AnimationUtil.getInstance().translateAnimation(fingerBtn,
					getWidth(-60), getWidth(40), 0f, 0f, 450, true, true);

			// rl 4.1.1
			final LinearLayout llExchangeMain = new LinearLayout(context);
			// Anchor for the reward strip's BELOW rule, so the strip sits under the exchange
			// block.
			llExchangeMain.setId(0x4000 + 12);
			llExchangeMain.setOrientation(LinearLayout.VERTICAL);
			params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.setMargins(0, getWidth(20), 0, 0);
			params.addRule(RelativeLayout.BELOW, 0x1000 + 23);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			params.addRule(RelativeLayout.CENTER_VERTICAL);
			llExchangeMain.setLayoutParams(params);
			llExchangeMain.setBackgroundDrawable(util.getDrawable(
					"assets/sign/draw_exchange_bg.png", scale));
			// 4.1.2
			final RelativeLayout rlExchange = new RelativeLayout(context);
			rlExchange.setPadding(0, 0, getWidth(100), getWidth(10));
			params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			rlExchange.setLayoutParams(params);

			// 兑换码入口
			final LinearLayout llExchangeBtn = new LinearLayout(context);
			llExchangeBtn.setOrientation(LinearLayout.HORIZONTAL);
			llExchangeBtn.setGravity(Gravity.CENTER_VERTICAL);
			params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			llExchangeBtn.setLayoutParams(params);
			// code
			codeEt = new EditText(context);
			llParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			codeEt.setLayoutParams(llParams);
			codeEt.setTextColor(Color.GRAY);
			codeEt.getPaint().setFakeBoldText(true);
			codeEt.setTextSize(14f);
			codeEt.setHint("点击输入兑换码");
			codeEt.setSingleLine();
			codeEt.setBackgroundDrawable(util.getDrawable(
					"assets/sign/draw_edit_bg.png", scale * 0.7f));

			// paste
			pasteBtn = new Button(context);
			llParams = new LinearLayout.LayoutParams(getWidth(200), getWidth(100));
			llParams.setMargins(getWidth(5), 0, 0, 0);
			pasteBtn.setLayoutParams(llParams);
			pasteBtn.setBackgroundDrawable(util.getDrawable(
					"assets/sign/draw_paste_btn.png", scale));

			// exchange
			exchangeBtn = new Button(context);
			llParams = new LinearLayout.LayoutParams(getWidth(200), getWidth(100));
			llParams.setMargins(getWidth(5), 0, getWidth(10), 0);
			exchangeBtn.setLayoutParams(llParams);
			exchangeBtn.setBackgroundDrawable(util.getDrawable(
					"assets/sign/draw_exchange_btn.png", scale));

			// rl 4.1.2
			final RelativeLayout rlAward = new RelativeLayout(context);
			rlAward.setPadding(0, getWidth(20), getWidth(100), getWidth(10));
			params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			rlAward.setLayoutParams(params);

			// 领取奖励
			final LinearLayout llAward = new LinearLayout(context);
			llAward.setOrientation(LinearLayout.HORIZONTAL);
			llAward.setGravity(Gravity.CENTER_VERTICAL);
			params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			llAward.setLayoutParams(params);

			awardBtn = new Button(context);
			awardBtn.setId(0x3000 + 7);
			llParams = new LinearLayout.LayoutParams(getWidth(231), getWidth(99));
			awardBtn.setLayoutParams(llParams);
			awardBtn.setBackgroundDrawable(util.getDrawable(
					"assets/sign/draw_sign_award_btn.png", scale));

			// 进度背景布局
			final RelativeLayout rlProBg = new RelativeLayout(context);
			llParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			llParams.setMargins(getWidth(20), 0, getWidth(20), 0);
			rlProBg.setLayoutParams(llParams);
			rlProBg.setBackgroundDrawable(util.getDrawable(
					"assets/sign/draw_progress_bg.png", scale * 1.4f));

			// 进度条
			ivPro = new ImageView(context);
			params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_VERTICAL);
			ivPro.setLayoutParams(params);

			// 进度文本
			tvProgress = new TextView(context);
			params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.RIGHT_OF, 0x3000 + 7);
			params.addRule(RelativeLayout.CENTER_VERTICAL);
			params.addRule(RelativeLayout.CENTER_HORIZONTAL);
			params.setMargins(getWidth(20), 0, getWidth(20), 0);
			tvProgress.setLayoutParams(params);
			tvProgress.setTextColor(Color.WHITE);
			tvProgress.getPaint().setFakeBoldText(true);

			final LinearLayout llImg = new LinearLayout(context);
			llImg.setOrientation(LinearLayout.HORIZONTAL);
			llImg.setGravity(Gravity.CENTER_VERTICAL);
			params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.setMargins(0, getWidth(20), 0, 0);
			params.addRule(RelativeLayout.BELOW, llExchangeMain.getId());
			params.addRule(RelativeLayout.CENTER_HORIZONTAL);
			llImg.setLayoutParams(params);

			// before
			ivBefore = new ImageView(context);
			llParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			llParams.setMargins(getWidth(20), 0, 0, 0);
			ivBefore.setLayoutParams(llParams);
			ivBefore.setBackgroundDrawable(util.getDrawable(
					"assets/sign/draw_before_btn.png", 2f * scale));

			// 滑动布局
			imgScroll = new HorizontalScrollView(context);
			// The visible part of the reward strip is width/2 plus getWidth(60); cells beyond it
			// are reached by scrolling or the arrow buttons.
			llParams = new LinearLayout.LayoutParams(width / 2 + getWidth(60), LayoutParams.WRAP_CONTENT);
			imgScroll.setLayoutParams(llParams);

			// ll 9--img
			final LinearLayout llImgMain = new LinearLayout(context);
			llImgMain.setOrientation(LinearLayout.HORIZONTAL);
			llParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			llImgMain.setLayoutParams(llParams);

			// last
			ivLast = new ImageView(context);
			llParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			llParams.setMargins(0, 0, getWidth(20), 0);
			ivLast.setLayoutParams(llParams);
			ivLast.setBackgroundDrawable(util.getDrawable(
					"assets/sign/draw_last_btn.png", 1.8f * scale));

			// true selects the landscape cell sizes and the centred day label in getImageList.
			getImageList(llImgMain, true);
			imgScroll.addView(llImgMain);

			ImageView ivLeft = new ImageView(context);
			params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			params.setMargins(0, getWidth(20), 0, 0);
			ivLeft.setLayoutParams(params);
			ivLeft.setBackgroundDrawable(util.getDrawable(
					"assets/sign/draw_left_logo.png", scale * 1.35f));

			ImageView ivRight = new ImageView(context);
			params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.setMargins(0, getWidth(200), 0, 0);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			ivRight.setLayoutParams(params);
			ivRight.setBackgroundDrawable(util.getDrawable(
					"assets/sign/draw_right_logo.png", 1.6f * scale));

			// Arrows and the scroll view sit side by side in one horizontal row here, unlike the
			// portrait branch, which uses a RelativeLayout.
			llImg.addView(ivBefore);
			llImg.addView(imgScroll);
			llImg.addView(ivLast);

			// add
			llAward.addView(awardBtn);
			rlProBg.addView(ivPro);
			rlProBg.addView(tvProgress);
			llAward.addView(rlProBg);

			rlAward.addView(llAward);

			llExchangeBtn.addView(codeEt);
			llExchangeBtn.addView(pasteBtn);
			llExchangeBtn.addView(exchangeBtn);

			rlExchange.addView(llExchangeBtn);

			llExchangeMain.addView(rlExchange);
			llExchangeMain.addView(rlAward);

			rlBn.addView(signBtn);
			rlBn.addView(fingerBtn);
			rlBn.addView(textTime);

			rlContentMain.addView(rlBn);
			rlContentMain.addView(llExchangeMain);
			rlContentMain.addView(ivLeft);
			rlContentMain.addView(ivRight);
			rlContentMain.addView(llImg);

			rlMain.addView(rlContentMain);
			rlMain.addView(ivClose);
			rlMain.addView(titleBtn);

			rlContent.addView(rlMain);

			setContentView(rlContent);
			// Landscape progress does not depend on measured view sizes, so the message is posted
			// right away. It is still handled after loadView and setFunction return, because it is
			// queued on the main looper.
			mHandler.sendEmptyMessage(SHOW_PROGRESS);

		}
	}

	/*
	 * 获取签到图片列表
	 */
	private void getImageList(LinearLayout llImg, boolean isLandscape) {
		try {
			String strJson = "";
			if (height > width) {
				strJson = "[{\"day\":\"20\",\"img\":\"draw_sign_day_20\",\"money\":\"20\"},{\"day\":\"1\",\"img\":\"draw_sign_day\",\"money\":\"5\"},{\"day\":\"3\",\"img\":\"draw_sign_day\",\"money\":\"7\"},{\"day\":\"5\",\"img\":\"draw_sign_day\",\"money\":\"10\"},{\"day\":\"7\",\"img\":\"draw_sign_day_7\",\"money\":\"12\"},{\"day\":\"12\",\"img\":\"draw_sign_day\",\"money\":\"18\"},{\"day\":\"其他\",\"img\":\"draw_sign_day_other\",\"money\":\"4\"}]";
			} else {
				strJson = "[{\"day\":\"20\",\"img\":\"draw_sign_day_20\",\"money\":\"20\"},{\"day\":\"1\",\"img\":\"draw_sign_day_other\",\"money\":\"5\"},{\"day\":\"3\",\"img\":\"draw_sign_day_20\",\"money\":\"7\"},{\"day\":\"5\",\"img\":\"draw_sign_day_7\",\"money\":\"10\"},{\"day\":\"7\",\"img\":\"draw_sign_day_20\",\"money\":\"12\"},{\"day\":\"12\",\"img\":\"draw_sign_day\",\"money\":\"18\"},{\"day\":\"其他\",\"img\":\"draw_sign_day_other\",\"money\":\"4\"}]";
			}
			JSONArray jsonArray = new JSONArray(strJson);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject json = jsonArray.getJSONObject(i);
				RelativeLayout rlLay = new RelativeLayout(context);
				LinearLayout.LayoutParams llp = null;
				if (isLandscape) {
					// Landscape cells are width/6 by width*179/1464, e.g. width 1920 gives
					// 320x234; portrait cells are width/4 by width*13/40, e.g. width 1080 gives
					// 270x351.
					llp = new LinearLayout.LayoutParams(width / 6, width * 179
							/ 1464);
				} else {
					llp = new LinearLayout.LayoutParams(width / 4,
							width * 13 / 40);
				}
				// Only the first cell has no left margin, so the spacing of getWidth(30) appears
				// only between cells.
				if (i == 0) {
					llp.setMargins(getWidth(0), 0, 0, 0);
				} else {
					llp.setMargins(getWidth(30), 0, 0, 0);
				}
				rlLay.setBackgroundDrawable(util.getDrawable("assets/sign/"
						+ json.getString("img") + ".png", scale));
				rlLay.setLayoutParams(llp);

				TextView tvDay = new TextView(context);
				RelativeLayout.LayoutParams rlp1 = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				rlp1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				if (isLandscape) {
					rlp1.addRule(RelativeLayout.CENTER_HORIZONTAL);
				} else {
					rlp1.setMargins(getWidth(40), getWidth(5), 0, 0);
				}
				tvDay.setLayoutParams(rlp1);
				tvDay.getPaint().setFakeBoldText(true);
				tvDay.setTextColor(Color.WHITE);
				// The last entry always gets a fixed label instead of the "第N天" form built from
				// its day value.
				if (i == jsonArray.length() - 1) {
					tvDay.setText("其他天数");
				} else {
					tvDay.setText(new StringBuilder("第")
							.append(json.getString("day")).append("天")
							.toString());
				}

				TextView tvMoney = new TextView(context);
				RelativeLayout.LayoutParams rlp2 = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				rlp2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				rlp2.addRule(RelativeLayout.CENTER_HORIZONTAL);
				rlp2.setMargins(0, 0, 0, getWidth(10));
				tvMoney.setLayoutParams(rlp2);
				tvMoney.getPaint().setFakeBoldText(true);
				tvMoney.setTextColor(Color.YELLOW);
				// The bottom label wraps the entry's money value, e.g. "20" becomes "价值20元".
				tvMoney.setText(new StringBuilder("价值")
						.append(json.getString("money")).append("元").toString());

				rlLay.addView(tvDay);
				rlLay.addView(tvMoney);
				llImg.addView(rlLay);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void show() {
		// The base show() runs before the null check, so a dialog with no data appears and is
		// dismissed at once.
		super.show();
		if (curSignData == null) {
			dismiss();
		} else {
			// Each call to show rebuilds the whole tree and binds listeners again, replacing the
			// previous content view. loadView must come first, because setFunction dereferences
			// the views it creates.
			loadView();
			setFunction();
		}
	}

}
