/*
 * Base for the SDK's full-screen dialogs. The constructor captures the screen size and an image
 * scale taken from the shorter side, getWidth scales layout sizes by similar tiers, and
 * setPanelView builds the centred panel that subclasses fill from their show().
 */
package com.obtalor.gamecenter.sdk.offline.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obtalor.gamecenter.sdk.offline.utils.SDKDrawableUtil;

/**
 * 对话框基类：尺寸与缩放比例按屏幕较短边计算，与BaseActivity相同
 */
public class BaseDialog extends Dialog {
	protected Context context;
	protected SDKDrawableUtil util = null;
	protected int width;
	protected int height;
	protected float scale;

	public BaseDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
		util = SDKDrawableUtil.getInstance(context);
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		width = dm.widthPixels;
		height = dm.heightPixels;
		// Screen size is read once here, so a later rotation does not change these values. Image
		// scale tiers: 1080x1920 gives 1.0, 720x1280 gives 0.6 and 480x800 gives 0.4.
		int shortSide = Math.min(width, height);
		scale = shortSide >= 1000 ? 1.0f : (shortSide >= 720 ? 0.6f : 0.4f);
	}

	/** 较短边 1000 以上取原值，720 以上取 6/10，其余取一半 */
	protected int getWidth(int dimens) {
		int shortSide = Math.min(width, height);
		// Integer math truncates; for example 60 becomes 36 on a screen whose short side is 720
		// and 30 on one whose short side is 480.
		return shortSide >= 1000 ? dimens : (shortSide >= 720 ? dimens * 6 / 10 : dimens * 5 / 10);
	}

	/**
	 * 居中的内容面板：关闭按钮（closeListener 为 null 时关闭对话框）和标题，子类往返回的面板里添加内容
	 */
	protected LinearLayout setPanelView(String title, final View.OnClickListener closeListener) {
		getWindow().setBackgroundDrawable(util.getDrawable("assets/adImg/translate.png"));
		RelativeLayout rlRoot = new RelativeLayout(context);
		LinearLayout llContent = new LinearLayout(context);
		llContent.setOrientation(LinearLayout.VERTICAL);
		llContent.setGravity(Gravity.CENTER_HORIZONTAL);
		llContent.setPadding(getWidth(60), getWidth(40), getWidth(60), getWidth(60));
		// Panel width is 7/8 of the shorter side, for example 945 px on a 1080x1920 screen, and
		// its height fits its children.
		RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(
				Math.min(width, height) * 7 / 8, RelativeLayout.LayoutParams.WRAP_CONTENT);
		contentParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		llContent.setLayoutParams(contentParams);
		llContent.setBackgroundDrawable(util.getDrawable("assets/mail/draw_mail_detail_content_bg.png", scale));

		ImageView ivClose = new ImageView(context);
		ivClose.setImageDrawable(util.getDrawable("assets/download/draw_newyear_download_close_btn.png", scale));
		ivClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (closeListener != null) {
					closeListener.onClick(v);
				} else {
					dismiss();
				}
			}
		});
		TextView tvTitle = new TextView(context);
		tvTitle.setText(title);
		tvTitle.setTextSize(18);
		tvTitle.getPaint().setFakeBoldText(true);
		tvTitle.setTextColor(Color.WHITE);

		// The close button is added first, so subclasses find it as child 0, and their own views
		// follow the title.
		llContent.addView(ivClose);
		llContent.addView(tvTitle);
		rlRoot.addView(llContent);
		setContentView(rlRoot);
		return llContent;
	}
}
