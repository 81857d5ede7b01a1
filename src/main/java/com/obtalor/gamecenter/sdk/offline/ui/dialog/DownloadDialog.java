/*
 * Shows a progress panel while a worker thread downloads and unzips the New Year resources through
 * NewYearBiz, then reports back through mHandler on the main thread. On success it records status
 * 4 and the version, closes this dialog and opens the New Year page with the constructor's values.
 * On failure the player can close it.
 */
package com.obtalor.gamecenter.sdk.offline.ui.dialog;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obtalor.gamecenter.sdk.offline.biz.NewYearBiz;

/**
 * 新年活动资源下载界面：下载并解压 newyear.zip，成功后进入新年活动
 */
public class DownloadDialog extends BaseDialog {
	private static final int PROGRESS = 1;
	private static final int SUCCESS = 2;
	private static final int FAILED = 3;
	/**
	 * Static, so every instance shares it; dismiss resets it to false.
	 */
	public static boolean isShow = false;
	private int amount;
	private int signInSwitch;
	private int version;
	private String date;
	private boolean isShowGift;
	private TextView tvProgress = null;
	private View ivClose = null;

	public DownloadDialog(Context context, int amount, int signInSwitch, int version,
			String date, boolean isShowGift) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		this.amount = amount;
		this.signInSwitch = signInSwitch;
		this.version = version;
		this.date = date;
		this.isShowGift = isShowGift;
	}

	@Override
	public void show() {
		super.show();
		// The panel and tvProgress must exist before the worker starts, because mHandler writes to
		// them.
		initView();
		new Thread() {
			@Override
			public void run() {
				try {
					NewYearBiz.getInstance().downloadUpdateFile(mHandler);
					NewYearBiz.getInstance().Unzip();
					// A missing file after unzip is handled the same as any other failure.
					if (!NewYearBiz.getInstance().isHasFile()) {
						throw new Exception("unzip failed");
					}
					mHandler.sendEmptyMessage(SUCCESS);
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(FAILED);
				}
			}
		}.start();
	}

	private void initView() {
		// 下载中不能关闭，失败后才显示关闭按钮
		setCancelable(false);
		LinearLayout llContent = setPanelView("正在下载活动资源", null);
		// Child 0 is the close button that setPanelView adds first; with a null listener it simply
		// dismisses.
		ivClose = llContent.getChildAt(0);
		ivClose.setVisibility(View.GONE);

		tvProgress = new TextView(context);
		tvProgress.setText("0%");
		tvProgress.setTextSize(16);
		tvProgress.setTextColor(Color.WHITE);

		llContent.addView(tvProgress);
	}

	@Override
	public void dismiss() {
		isShow = false;
		super.dismiss();
	}

	/**
	 * Created while the dialog is constructed, so it runs on that thread's looper; construct the
	 * dialog on the main thread so the UI updates are allowed. PROGRESS messages carry the percent
	 * in obj.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PROGRESS:
				tvProgress.setText(msg.obj + "%");
				break;
			case SUCCESS:
				NewYearBiz.getInstance().setDownLoadStatus(4);
				NewYearBiz.getInstance().setVersion(version);
				// Dismissed before showPage, so this panel is gone and isShow is false when the
				// next page opens.
				dismiss();
				NewYearBiz.getInstance().showPage(amount, signInSwitch, version, date, isShowGift);
				break;
			case FAILED:
				Toast.makeText(context, "资源下载失败，请稍后再试", Toast.LENGTH_SHORT).show();
				tvProgress.setText("下载失败");
				setCancelable(true);
				ivClose.setVisibility(View.VISIBLE);
				break;
			}
		}
	};
}
