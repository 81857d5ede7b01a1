/*
 * Shows a modal prompt with a title, a close icon, a message and a cancel button, plus a confirm
 * button when num is 2. Each button records which choice was made and then calls dismiss. dismiss
 * turns that choice into a listener call: true only for confirm, false otherwise. setFunction must
 * run after initView, because it attaches handlers to the views initView creates.
 */
package com.obtalor.gamecenter.sdk.offline.ui.dialog;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obtalor.gamecenter.sdk.offline.listener.CheckCodeListener;

public class ConfirmCheckCodeDialog extends BaseDialog {
	/**
	 * Recorded in curClickType by the button handlers. dismiss compares only against CONFIRM_TYPE,
	 * so CANCEL_TYPE and the initial -1 both report false.
	 */
	private static final int CANCEL_TYPE = 0;
	private static final int CONFIRM_TYPE = 1;
	private Context mContext = null;
	/**屏幕的宽和高中最小的一边*/
	private int curWidth = 0;
	private ImageView ivCancel = null;
	private ImageView ivConfirm = null;
	private ImageView ivClose = null;
	private CheckCodeListener listener = null;
	/**
	 * Only the value 2 adds the confirm button; any other value shows cancel alone.
	 */
	private int buttonNum = 2;
	private String showText = "";
	/**
	 * Stays -1 until a button is tapped, so a dismissal that does not come from a button reports
	 * false.
	 */
	private int curClickType = -1;
	
	public ConfirmCheckCodeDialog(Context context, int num, String text, CheckCodeListener listener) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		mContext = context;
		this.listener = listener;
		buttonNum = num;
		showText = text;
	}
	
	/**
	 * Views are created after the window is shown, and each call to show builds a new tree.
	 */
	@Override
	public void show() {
		super.show();
		initView();
		setFunction();
	}

	/**
	 * Sizes everything from the shorter screen side, so the panel fits in either orientation.
	 * Example: a 1080 x 1920 screen gives curWidth 1080. That makes the panel and content area 945
	 * px wide (7/8), the content area 540 px tall (1/2), and the text and button rows 810 px wide
	 * (3/4).
	 */
	private void initView() {
		if (width > height) {
			curWidth = height;
		} else {
			curWidth = width;
		}
		getWindow().setBackgroundDrawable(util.getDrawable("assets/adImg/translate.png"));
		RelativeLayout mainLayout = new RelativeLayout(mContext);
		mainLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));

		RelativeLayout rlContent = new RelativeLayout(mContext);
		RelativeLayout.LayoutParams paramsRl = new RelativeLayout.LayoutParams(curWidth*7/8,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		paramsRl.addRule(RelativeLayout.CENTER_IN_PARENT);
		rlContent.setLayoutParams(paramsRl);

		//header
		RelativeLayout header = new RelativeLayout(mContext);
		header.setId(0x1017);
		RelativeLayout.LayoutParams headerParams = new RelativeLayout.LayoutParams(curWidth*7/8,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		headerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		header.setLayoutParams(headerParams);
		header.setBackgroundDrawable(util.getDrawable("assets/mail/draw_mail_title.png", scale));
		
		// header中的子元素
		ivClose = new ImageView(mContext);
		RelativeLayout.LayoutParams paramsClose = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		paramsClose.setMargins(0, 0, getWidth(20), 0);
		paramsClose.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		paramsClose.addRule(RelativeLayout.CENTER_VERTICAL);
		ivClose.setLayoutParams(paramsClose);
		ivClose.setImageDrawable(util.getDrawable(
				"assets/mail/draw_mail_detail_close.png", scale));
		
		TextView title = new TextView(mContext);
		RelativeLayout.LayoutParams paramsTitle = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		paramsTitle.addRule(RelativeLayout.CENTER_HORIZONTAL);
		paramsTitle.addRule(RelativeLayout.CENTER_VERTICAL);
		paramsTitle.setMargins(0, getWidth(20), 0, getWidth(20));
		title.setLayoutParams(paramsTitle);
		title.setText("提  示");
		title.setTextSize(20);
		title.getPaint().setFakeBoldText(true);
		title.setTextColor(Color.WHITE);
		
		//内容
		RelativeLayout rlContentBg = new RelativeLayout(mContext);
		RelativeLayout.LayoutParams rlContentParams = new RelativeLayout.LayoutParams(curWidth*7/8, curWidth/2);
		rlContentParams.addRule(RelativeLayout.BELOW,0x1017);
		rlContentBg.setLayoutParams(rlContentParams);
		rlContentBg.setBackgroundDrawable(util.getDrawable("assets/mail/draw_mail_detail_content_bg.png", scale));
		
		
		LinearLayout llText = new LinearLayout(mContext);
		llText.setPadding(getWidth(40), getWidth(100), getWidth(20), getWidth(40));
		RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(curWidth*3/4, RelativeLayout.LayoutParams.WRAP_CONTENT);
		textParams.setMargins(0, getWidth(60), 0, 0);
		llText.setOrientation(LinearLayout.VERTICAL);
		textParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		llText.setGravity(Gravity.CENTER);
		llText.setLayoutParams(textParams);
		
		TextView txMessage = new TextView(mContext);
		txMessage.setGravity(Gravity.CENTER);
		RelativeLayout.LayoutParams paramsMerssage = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		txMessage.setTextSize(18);
		txMessage.getPaint().setFakeBoldText(true);
		txMessage.setTextColor(Color.WHITE);
		txMessage.setLayoutParams(paramsMerssage);
		txMessage.setText(showText);
		
		//按钮部分 ，取消和确定
		LinearLayout llButtons = new LinearLayout(mContext);
		llButtons.setGravity(Gravity.CENTER);
		RelativeLayout.LayoutParams llButtonParams = new RelativeLayout.LayoutParams(curWidth*3/4, RelativeLayout.LayoutParams.WRAP_CONTENT);
		llButtonParams.setMargins(0, getWidth(40), 0, getWidth(40));
		llButtonParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		llButtons.setLayoutParams(llButtonParams);
		// The rule is added after setLayoutParams, but to the same params object the view holds,
		// so the button row is still pinned to the bottom when laid out.
		llButtonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		llButtons.setOrientation(LinearLayout.HORIZONTAL);
		
		LinearLayout.LayoutParams paramsButton = new LinearLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Both button slots share these params with weight 1. With two buttons, each takes half
		// the row; a lone cancel button fills the row, centered.
		paramsButton.weight =1 ;
		LinearLayout rightLayout = new LinearLayout(context);
		rightLayout.setGravity(Gravity.CENTER);
		rightLayout.setLayoutParams(paramsButton);
		
		ivConfirm = new ImageView(context);
		LinearLayout.LayoutParams paramsConfirm = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT
				, RelativeLayout.LayoutParams.WRAP_CONTENT);
		ivConfirm.setLayoutParams(paramsConfirm);
		ivConfirm.setBackgroundDrawable(util.getDrawable("assets/checkIcon/check_confirm_btn.png", scale));
		
		LinearLayout leftLayout = new LinearLayout(context);
		leftLayout.setGravity(Gravity.CENTER);
		leftLayout.setLayoutParams(paramsButton);
		
		ivCancel = new ImageView(context);
		LinearLayout.LayoutParams paramsCancel = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT
				, RelativeLayout.LayoutParams.WRAP_CONTENT);
		ivCancel.setLayoutParams(paramsCancel);
		ivCancel.setBackgroundDrawable(util.getDrawable("assets/checkIcon/check_back_btn.png", scale));
		
		header.addView(title);
		header.addView(ivClose);
		leftLayout.addView(ivCancel);
		llButtons.addView(leftLayout);
		// Confirm's slot is added only for two buttons; otherwise the confirm view is never shown
		// and its handler cannot fire.
		if (buttonNum == 2) {
			rightLayout.addView(ivConfirm);
			llButtons.addView(rightLayout);
		}
		llText.addView(txMessage);
		rlContentBg.addView(header);
		rlContentBg.addView(llText);
		rlContentBg.addView(llButtons);

		rlContent.addView(rlContentBg);
		mainLayout.addView(rlContent);
		setContentView(mainLayout);
	}

	/**
	 * Any call to dismiss reports to the listener after the window closes, and the result depends
	 * only on curClickType.
	 */
	@Override
	public void dismiss() {
		super.dismiss();
		if (listener != null) {	
			if (curClickType == CONFIRM_TYPE) {
				listener.onResult(true);
			} else {
				listener.onResult(false);
			}
		}
	}

	/**
	 * Close and cancel both set CANCEL_TYPE, so they give the same false result. Each handler sets
	 * the type before calling dismiss, because dismiss reads it.
	 */
	private void setFunction() {
		ivClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				curClickType = CANCEL_TYPE;
				dismiss();
			}
		});
		ivCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				curClickType = CANCEL_TYPE;
				dismiss();
			}
		});
		ivConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				curClickType = CONFIRM_TYPE;
				dismiss();
			}
		});
	}
}
