/*
 * Runs an image-matching check before a payment flow continues: show() picks a random puzzle in
 * loadData, builds the views in initView, then wires the close button in setFunction. A reference
 * picture sits above three options, and exactly one of them matches it. Taps go to onClick, which
 * counts misses and redraws a fresh puzzle through refreshPage after two misses in one round. The
 * check ends with listener.onResult(true) on a match, or with onResult(false) after too many
 * misses, on a confirmed close, or if building fails. Each ending is also logged on a background
 * thread with a type code and the miss count.
 */
package com.obtalor.gamecenter.sdk.offline.ui.dialog;

import android.content.Context;
import android.graphics.Color;
import android.media.SoundPool;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obtalor.gamecenter.sdk.offline.api.SdkAPI;
import com.obtalor.gamecenter.sdk.offline.biz.LogBiz;
import com.obtalor.gamecenter.sdk.offline.listener.CheckCodeListener;

import java.util.ArrayList;
import java.util.Random;

public class CheckIconDialog extends BaseDialog implements View.OnClickListener {

	/**
	 * Option containers whose backgrounds show the option pictures; refreshPage repaints them in
	 * place rather than rebuilding the layout.
	 */
	private ArrayList<LinearLayout> layoutList = null;
	/**
	 * Overlay views on the options, indexed by position 0 to 2; onClick draws the right or wrong
	 * mark on them and refreshPage clears it.
	 */
	private ArrayList<ImageView> imageList = null;
	private ImageView ivClose = null;
	private ImageView ivIcon = null;
	private CheckCodeListener listener = null;
	
	private int showPosition = 0; // 正确答案显示的位置
	/**
	 * Each entry is a two-character code that becomes part of the asset name
	 * check_icon_<code>.png.
	 */
	private String[] showImages = new String[3]; // 显示的图片
	
	/**
	 * Stays true after a final right or failed answer, so later taps are ignored while the dialog
	 * closes.
	 */
	private boolean isClick = false; // 屏蔽快速点击
	/**
	 * Reset to zero by refreshPage; a second miss in the same round triggers the redraw.
	 */
	private int errorTimes = 0; // 本轮错误的次数
	/**
	 * Sent with every log entry and never reset; once it reaches 4 the next miss fails the check,
	 * so the fifth miss overall ends it.
	 */
	private int totalTimes = 0; // 总共错误的次数

	public CheckIconDialog(
			Context context, CheckCodeListener listener) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		layoutList = new ArrayList<LinearLayout>();
		imageList = new ArrayList<ImageView>();
		this.listener = listener;
	}

	/**
	 * The window is shown before the views exist. Any exception while choosing the puzzle or
	 * building views closes the dialog and reports failure, so the caller still gets a result.
	 */
	@Override
	public void show() {
		super.show();
		try {
			loadData();
			initView();
			setFunction();
		} catch (Exception e) {
			e.printStackTrace();
			dismiss();
			listener.onResult(false);
		}
	}
	
	/**
	 * Picks a puzzle type, 0 or 1, and the slot of the correct answer. The correct slot gets the
	 * doubled type code, "00" or "11". The other two slots take the opposite first digit followed
	 * by 0 and then 1 from the list. Example: type 1 at position 2 gives {"00","01","11"}, and the
	 * reference shows "11". The list holds exactly two entries because exactly two slots are not
	 * the answer.
	 */
	private void loadData() {
		int showType = new Random().nextInt(2);
		showPosition = new Random().nextInt(3);
		ArrayList<Integer> list = new ArrayList<Integer>();
		list.add(0);
		list.add(1);
		for (int i = 0; i < showImages.length; i++) {
				if (showPosition == i) {
					showImages[i] = showType +""+ showType;
				} else {
					if (showType == 0) {
						showImages[i] = "1"+list.get(0);
						list.remove(0);
					} else {
						showImages[i] = "0"+list.get(0);
						list.remove(0);
					}
				}
			}
		
	}

	/**
	 * Builds the view tree in code: a full-screen layout centers a panel holding the header, the
	 * reference picture, the hint text and a row of three options. It reads showImages, so
	 * loadData must run first.
	 */
	private void initView() {
		getWindow().setBackgroundDrawable(
				util.getDrawable("assets/adImg/translate.png"));
		RelativeLayout mainLayout = new RelativeLayout(context);
		mainLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));

		RelativeLayout rlContent = new RelativeLayout(context);
		RelativeLayout.LayoutParams paramsRl = new RelativeLayout.LayoutParams(
				width - getWidth(60), RelativeLayout.LayoutParams.WRAP_CONTENT);
		paramsRl.addRule(RelativeLayout.CENTER_IN_PARENT);
		rlContent.setLayoutParams(paramsRl);

		// header
		RelativeLayout header = new RelativeLayout(context);
		header.setId(0x1017);
		RelativeLayout.LayoutParams headerParams = new RelativeLayout.LayoutParams(
				width - getWidth(70), getWidth(100));
		headerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		header.setLayoutParams(headerParams);
		header.setBackgroundDrawable(util.getDrawable("assets/mail/draw_mail_title.png"
				, scale));

		// header中的子元素
		TextView title = new TextView(context);
		RelativeLayout.LayoutParams paramsTitle = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		paramsTitle.addRule(RelativeLayout.CENTER_HORIZONTAL);
		paramsTitle.addRule(RelativeLayout.CENTER_VERTICAL);
		title.setLayoutParams(paramsTitle);
		title.setText("付费验证");
		title.setTextSize(20);
		title.getPaint().setFakeBoldText(true);
		title.setTextColor(Color.WHITE);

		ivClose = new ImageView(context);
		RelativeLayout.LayoutParams paramsClose = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		paramsClose.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		paramsClose.addRule(RelativeLayout.CENTER_VERTICAL);
		ivClose.setLayoutParams(paramsClose);
		ivClose.setImageDrawable(util.getDrawable(
				"assets/mail/draw_mail_detail_close.png",
				scale));
		// Hidden at first; onClick reveals it after the first wrong answer in a round, so the
		// player must try at least once before closing.
		ivClose.setVisibility(View.GONE);

		// content部分
		LinearLayout llContent = new LinearLayout(context);

		llContent.setGravity(Gravity.CENTER);
		llContent.setOrientation(LinearLayout.VERTICAL);
		RelativeLayout.LayoutParams paramContent = new RelativeLayout.LayoutParams(width
				- getWidth(60), RelativeLayout.LayoutParams.WRAP_CONTENT);
		paramContent.addRule(RelativeLayout.BELOW, 0x1017);
		llContent.setLayoutParams(paramContent);
		llContent.setBackgroundDrawable(util.getDrawable(
				"assets/mail/draw_mail_detail_content_bg.png",
				scale));

		ivIcon = new ImageView(context);
		LinearLayout.LayoutParams paramIvIcon = new LinearLayout.LayoutParams(getWidth(350),
				getWidth(350));
		paramIvIcon.setMargins(0, getWidth(30), 0, getWidth(50));
		ivIcon.setLayoutParams(paramIvIcon);

		ivIcon.setImageDrawable(util.getDrawable("assets/checkIcon/check_icon_"+showImages[showPosition]+".png"));
		
		TextView txHint = new TextView(context);
		LinearLayout.LayoutParams paramTxt = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		txHint.setText("请点击以下相同的图片继续付费流程");
		txHint.setTextSize(16);
		txHint.getPaint().setFakeBoldText(true);
		txHint.setTextColor(Color.WHITE);
		txHint.setLayoutParams(paramTxt);

		// 三个选项
		LinearLayout llOptions = new LinearLayout(context);
		llOptions.setPadding(getWidth(20), getWidth(20), getWidth(20), getWidth(20));
		llOptions.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams paramOption = new LinearLayout.LayoutParams(width
				- getWidth(150), LinearLayout.LayoutParams.WRAP_CONTENT);
		paramOption.setMargins(0, getWidth(30), 0, getWidth(100));
		llOptions.setLayoutParams(paramOption);

		llOptions.setOrientation(LinearLayout.HORIZONTAL);
		llOptions
				.setBackgroundDrawable(util.getDrawable("assets/checkIcon/check_icon_bg.png"));

		LinearLayout.LayoutParams paramOptionLeft = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Weight 1 on one shared params object splits the row into three equal slots.
		paramOptionLeft.weight = 1;
		for (int i = 0; i < 3; i++) {
			LinearLayout rlLeft = new LinearLayout(context);
			rlLeft.setGravity(Gravity.CENTER);
			rlLeft.setLayoutParams(paramOptionLeft);

			LinearLayout llImage = new LinearLayout(context);
			llImage.setGravity(Gravity.CENTER);
			llImage.setLayoutParams(new LinearLayout.LayoutParams(getWidth(250),
					getWidth(250)));
			// The option picture is the container's background, so the child image view can show
			// the right or wrong mark on top without replacing the picture.
			llImage.setBackgroundDrawable(util.getDrawable(
					"assets/checkIcon/check_icon_"+showImages[i]+".png"));

			// id 即选项位置，点击时与 showPosition 比较
			ImageView iv = new ImageView(context);
			iv.setOnClickListener(this);
			iv.setId(i);
			iv.setLayoutParams(new LinearLayout.LayoutParams(getWidth(200),
					getWidth(200)));
			// Stored in creation order so index i matches position i when refreshPage repaints.
			layoutList.add(llImage);
			imageList.add(iv);

			rlLeft.addView(llImage);
			llImage.addView(iv);
			llOptions.addView(rlLeft);
		}

		header.addView(title);
		header.addView(ivClose);

		llContent.addView(header);
		llContent.addView(ivIcon);
		llContent.addView(txHint);
		llContent.addView(llOptions);

		rlContent.addView(llContent);
		mainLayout.addView(rlContent);

		setContentView(mainLayout);
	}

	/**
	 * Only the close button is wired here; the options were wired in initView. Closing opens a
	 * two-button ConfirmCheckCodeDialog. Only a confirmed answer logs type 0, reports failure to
	 * the caller and closes this dialog; a declined prompt leaves the check open.
	 */
	private void setFunction() {
		ivClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new ConfirmCheckCodeDialog(context, 2, "若取消将无法获得更好的游戏体验，确定取消吗？",
						new CheckCodeListener() {
							@Override
							public void onResult(boolean result) {
								if (result) {
									  // Log calls run on their own thread so the UI thread does
									  // not wait. The second argument gives the outcome: 0
									  // confirmed close, 1 failed, 2 passed, 3 back key.
									  new Thread(){
										  public void run() {
											  LogBiz.getInstance(context).addGameClickLog(SdkAPI.getToken(), 0, 107, totalTimes); 
										  }; 
									  }.start();
									if (listener != null) {
										listener.onResult(false);
									}
									dismiss();
								}
							}
						}).show();
			}
		});
	}

	@Override
	public void dismiss() {
		super.dismiss();
		if (soundPool != null) {
			soundPool.release();
		}
	}

	/**
	 * Only the first press of the back key (repeat count 0) logs type 3 with the miss count; the
	 * key is then passed to the base dialog handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			 new Thread(){
				  public void run() {
					  LogBiz.getInstance(context).addGameClickLog(SdkAPI.getToken(), 3, 107, totalTimes); 
				  }
			  }.start();
		}
		return super.onKeyDown(keyCode, event);
	}

	SoundPool soundPool;
	float volume;
	int id;
	/**
	 * Handles a tap on one of the three options. A match shows the right mark and, after a 500 ms
	 * timer, logs, closes and reports true. A miss shows the wrong mark. On the fifth miss
	 * overall, the same delay ends with failure. Otherwise, the first miss in a round allows a
	 * retry and reveals the close button, and the second miss redraws a new puzzle after 500 ms.
	 */
	@Override
	public void onClick(View v) {
		if (!isClick) {
			isClick = true;
			if (v.getId() == showPosition ) {
				((ImageView)v).setImageDrawable(util.getDrawable("assets/checkIcon/check_right.png"));
				// isClick stays true during the delay, so further taps are ignored; only onFinish
				// does work.
				new CountDownTimer(500, 500) {
					
					@Override
					public void onTick(long l) {
						
					}
					
					@Override
					public void onFinish() {
						 new Thread(){
							  public void run() {
								  LogBiz.getInstance(context).addGameClickLog(SdkAPI.getToken(), 2, 107, totalTimes); 
							  }; 
						  }.start();
						dismiss();
						if (listener != null) {
							listener.onResult(true);
						}
					}
				}.start();
			} else {
				((ImageView)v).setImageDrawable(util.getDrawable("assets/checkIcon/check_error.png"));
				// 错误次数达到上限，验证失败
				if(totalTimes>=4){
					new CountDownTimer(500, 500) {

						@Override
						public void onTick(long l) {

						}

						@Override
						public void onFinish() {
							new Thread() {
								public void run() {
									LogBiz.getInstance(context)
											.addGameClickLog(
													SdkAPI.getToken(),
													1,
													107,
													totalTimes);
								};
							}.start();
							dismiss();
							if (listener != null) {
								listener.onResult(false);
							}
						}
					}.start();
				}else{
					// Counted before the round check, so after the fourth miss totalTimes is 4 and
					// the next miss takes the failure branch above.
					totalTimes += 1;
					if (errorTimes >= 1) {
						new CountDownTimer(500, 500) {
							
							@Override
							public void onTick(long l) {
								
							}
							
							@Override
							public void onFinish() {
								// refreshPage clears isClick, which stayed true during the delay.
								refreshPage();
							}
						}.start();
					} else {
						// Reopens input so the same puzzle can be tried again.
						isClick = false;
						ivClose.setVisibility(View.VISIBLE);
						errorTimes++;
						((ImageView)v).setImageDrawable(util.getDrawable("assets/checkIcon/check_error.png"));
					}
				}
			}
		}
		
	}

	/**
	 * Starts a new round in the existing views. It resets the round state, draws a new puzzle with
	 * loadData, repaints the reference and option backgrounds, and clears the marks left on the
	 * overlays. totalTimes is kept, so misses add up across rounds.
	 */
	private void refreshPage() {
		isClick = false;
		errorTimes = 0;
		loadData();
		ivIcon.setImageDrawable(util.getDrawable("assets/checkIcon/check_icon_"+showImages[showPosition]+".png"));
		for (int i = 0; i < 3; i++) {
			layoutList.get(i).setBackgroundDrawable(util.getDrawable("assets/checkIcon/check_icon_"+showImages[i]+".png"));
			imageList.get(i).setImageDrawable(null);
		}
	}
}
