/*
 * Collects a prize winner's name, phone and address and submits them through SignBiz.awardInfo on
 * a worker thread, together with the player token and this dialog's version. The result comes back
 * to mHandler on the main thread. Status 1 records the version with SignBiz, confirms and closes;
 * anything else shows an error and keeps the form open for another try.
 */
package com.obtalor.gamecenter.sdk.offline.ui.dialog;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.obtalor.gamecenter.sdk.offline.api.SdkAPI;
import com.obtalor.gamecenter.sdk.offline.biz.SignBiz;

import org.json.JSONObject;

/**
 * 签到实物奖励：填写姓名、电话、地址并提交
 */
public class SignInfoDialog extends BaseDialog {
	private int version;
	private EditText etName = null;
	private EditText etPhone = null;
	private EditText etAddress = null;

	public SignInfoDialog(Context context, int version) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		this.version = version;
	}

	@Override
	public void show() {
		super.show();
		LinearLayout llContent = setPanelView("请填写收货信息", null);
		etName = addField(llContent, "姓名");
		etPhone = addField(llContent, "电话");
		etAddress = addField(llContent, "地址");

		Button btnSubmit = new Button(context);
		btnSubmit.setText("提交");
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
		llContent.addView(btnSubmit);
	}

	/**
	 * Each field spans the panel width, takes one line and is added in call order, before the
	 * submit button.
	 */
	private EditText addField(LinearLayout llContent, String hint) {
		EditText et = new EditText(context);
		et.setHint(hint);
		et.setSingleLine();
		et.setTextColor(Color.WHITE);
		et.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		llContent.addView(et);
		return et;
	}

	private void submit() {
		// Text is read here on the main thread into finals, because the worker thread must not
		// touch the views.
		final String name = etName.getText().toString().trim();
		final String phone = etPhone.getText().toString().trim();
		final String address = etAddress.getText().toString().trim();
		// Whitespace-only input is empty after trim, so a field holding only spaces is rejected
		// with a toast and nothing is sent.
		if ("".equals(name) || "".equals(phone) || "".equals(address)) {
			Toast.makeText(context, "请填写完整的收货信息", Toast.LENGTH_SHORT).show();
			return;
		}
		new Thread() {
			@Override
			public void run() {
				JSONObject result = SignBiz.getInstance(context).awardInfo(SdkAPI.getToken(),
						String.valueOf(version), name, phone, address, "");
				// A null reply or any status other than 1 becomes message 0, the failure branch.
				mHandler.sendEmptyMessage(result != null && result.optInt("status") == 1 ? 1 : 0);
			}
		}.start();
	}

	/**
	 * Bound to the looper of the thread that built the dialog, which must be the main thread for
	 * the toasts and dismiss.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				SignBiz.getInstance(context).setRecordUserInfo(version);
				Toast.makeText(context, "提交成功，等待客服联系", Toast.LENGTH_SHORT).show();
				dismiss();
			} else {
				Toast.makeText(context, "提交失败，请稍后再试", Toast.LENGTH_SHORT).show();
			}
		}
	};
}
