/*
 * Notice shown when the player lacks red packets. Its close button and OK button both dismiss it
 * and then tell the listener which one was used.
 */
package com.obtalor.gamecenter.sdk.offline.ui.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.obtalor.gamecenter.sdk.offline.listener.PageCloseListener;

/**
 * 红包不足提示：关闭报告 "close"，按钮报告 "btn"
 */
public class ExchangeDetailDialog extends BaseDialog {
	private PageCloseListener listener = null;

	public ExchangeDetailDialog(Context context, PageCloseListener listener) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		this.listener = listener;
		// 只能通过关闭或按钮离开，保证监听器得到结果
		setCancelable(false);
	}

	@Override
	public void show() {
		super.show();
		// A non-null close listener replaces the default dismiss, so closing also reports back.
		LinearLayout llContent = setPanelView("红包数量不足，快去参加活动获得更多红包吧！", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close("close");
			}
		});

		Button btn = new Button(context);
		btn.setText("确定");
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close("btn");
			}
		});

		llContent.addView(btn);
	}

	/**
	 * Dismisses before notifying, so the listener can open another page; a null listener is
	 * skipped.
	 */
	private void close(String type) {
		dismiss();
		if (listener != null) {
			listener.onClose(type);
		}
	}
}
