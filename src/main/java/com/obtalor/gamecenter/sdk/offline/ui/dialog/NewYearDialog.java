/*
 * Builds a full-screen, three-tab activity panel from views created in code: a charge-offer list,
 * a daily scratch-card sign-in with a seven-day progress row, and a prop exchange grid priced
 * against a local counter. show() loads the XML config through NewYearBiz, builds every panel,
 * then wires the listeners, and dismisses itself if any of those steps throws. Taps on offers and
 * props, and the results of sign-in and exchange, are sent to the Unity side as named messages
 * through SingleAPI. The public callbacks refreshIvHander, getAward and checkExchange only post
 * messages to mHandler, so the view and counter changes they cause run on the handler's looper.
 */
package com.obtalor.gamecenter.sdk.offline.ui.dialog;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.obtalor.gamecenter.sdk.offline.api.SingleAPI;
import com.obtalor.gamecenter.sdk.offline.biz.NewYearBiz;
import com.obtalor.gamecenter.sdk.offline.listener.PageCloseListener;
import com.obtalor.gamecenter.sdk.offline.models.NewYearChargePoint;
import com.obtalor.gamecenter.sdk.offline.models.NewYearProp;
import com.obtalor.gamecenter.sdk.offline.models.NewYearSignIn;
import com.obtalor.gamecenter.sdk.offline.ui.widgets.GuaGuaKaView;
import com.obtalor.gamecenter.sdk.offline.utils.AnimationUtil;
import com.obtalor.gamecenter.sdk.offline.utils.NewYearXmlConfigUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class NewYearDialog extends BaseDialog implements View.OnClickListener{
	/**
	 * Message codes handled only by mHandler's switch; each public callback posts one of them.
	 */
	private static final int REFRESH_PAGE = 1;
	private static final int SIGN_SUCCESS = 3;
	private static final int EXCHANGE_SUCCESS = 4;
	private static final int EXCHANGE_FAILED = 5;
	/**
	 * Points at the instance most recently constructed and is cleared in dismiss(), giving other
	 * code a way to reach the open dialog.
	 */
	public static NewYearDialog newYearDialog = null;
	/**
	 * Shared scratch state: read from NewYearBiz at construction and set true when the hand guide
	 * is removed; while false, getFu adds the animated hand.
	 */
	public static boolean isGuaFu = false;
	/**
	 * Only ever set to false in this class, inside dismiss().
	 */
	public static boolean isShow = false;
	private Button ivClose = null;
	private LinearLayout llBtn_1 = null;
	private LinearLayout llBtn_2 = null;
	private LinearLayout llBtn_3 = null;
	private RelativeLayout limitGiftContent = null;
	private RelativeLayout fuContent = null;
	private RelativeLayout exchangeContent = null;
	private LinearLayout llRule = null;
	private TextView tvAmount = null;
	public ImageView ivHand = null;
	/**
	 * Whether today's sign-in is still open, taken from NewYearBiz.isCanSignIn(date); getAward
	 * clears it, so one dialog grants the sign-in at most once.
	 */
	private boolean isCanGuaFu = false;
	/**
	 * Guard against overlapping exchanges: set before a request goes to Unity or a detail dialog
	 * opens, and cleared by EXCHANGE_FAILED, a successful EXCHANGE_SUCCESS, or the detail dialog
	 * closing with "close"; prop taps are ignored while it is true.
	 */
	private boolean isExchange = false;
	private GuaGuaKaView fuView = null;
	private String date = "";
	private ArrayList<NewYearChargePoint> chargeList = null;
	private HashMap<Integer, NewYearSignIn> signMap = null;
	private ArrayList<NewYearProp> propList = null;
	private int signInSwitch;
	/**
	 * Local count shown in tvAmount; raised by the day-7 sign-in bonus and lowered by successful
	 * exchanges.
	 */
	private int curAmount = 0; 
	private Context mContext = null;
	/**
	 * Stays -1 until loadData reads the stored count, so the view builders must run after
	 * loadData.
	 */
	private int signInDays = -1;
	private float mScale;
	/**
	 * When true, getLimitGift hides the first charge entry.
	 */
	private boolean isShowGift = false;
	private ArrayList<ImageView> ivList = null;
	/**
	 * The date is kept so getAward can pass the same day to addSignInDays that was used to decide
	 * isCanGuaFu.
	 */
	public NewYearDialog(Context context, int amount, int switchs,String date, boolean show) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		newYearDialog = this;
		isGuaFu = NewYearBiz.getInstance().isGuaFu();
		isCanGuaFu = NewYearBiz.getInstance().isCanSignIn(date);
		this.date = date;
		this.curAmount = amount;
		this.signInSwitch = switchs;
		this.mContext = context;
		// Copies the inherited scale so the handler can load drawables with the same value used
		// when building the views.
		this.mScale = scale;
		this.isShowGift = show;
	}

	@Override
	public void show() {
		super.show();
		// The window background is replaced only after super.show(), once the window exists.
		this.getWindow().setBackgroundDrawable(util.getDrawable("assets/adImg/translate.png"));
		// Any exception while loading data or building views closes the dialog instead of leaving
		// a half-built screen.
		try{
			loadData();
			initView();
			// 设置监听事件
			setFunction();
		}catch (Exception e) {
			this.dismiss();
			e.printStackTrace();
		}
	}

	/**
	 * Clears the static reference and flag and sends "unlockBtn" to Unity before closing; this
	 * runs on every close path, including the failure path in show().
	 */
	public void dismiss() {
		newYearDialog = null;
		isShow = false;
		SingleAPI.sendMessageToUnity("unlockBtn", "");
		super.dismiss();
	}

	/**
	 * Parses the XML stream into the charge list, the sign-in map keyed by day, and the prop list;
	 * if the stream is null the three fields stay null and the later view builders throw, which
	 * show() catches by dismissing.
	 */
	private void loadData() {
		InputStream in = NewYearBiz.getInstance().getXmlImputStream();
		if (in != null) {
			NewYearXmlConfigUtil config = new NewYearXmlConfigUtil();
			config.init(in);
			chargeList = config.getChargeList();
			signMap = config.getSignMap();
			propList = config.getPropList();
		}
		// Read whether or not the XML loaded; it drives both the scratch-card icon choice and the
		// progress boxes.
		signInDays = NewYearBiz.getInstance().getSignInDays();
	}

	/**
	 * Assembles the root: close button, tab row and three equally sized content panels stacked in
	 * the same place below the tabs, with only the charge panel visible at first.
	 */
	private void initView() {
		RelativeLayout rlRoot = new RelativeLayout(context);
		RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		rlRoot.setLayoutParams(layout);

		RelativeLayout rlContent = new RelativeLayout(context);
		rlContent.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
		rlContent.setBackgroundDrawable(NewYearBiz.getInstance().getDrawable("draw_newyear_activity_bg.png",scale));

		ivClose = new Button(context);
		RelativeLayout.LayoutParams ivCloseLayout = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		ivClose.setLayoutParams(ivCloseLayout);
		ivCloseLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		ivCloseLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		ivCloseLayout.setMargins(0, getWidth(50), getWidth(50), 0);
		ivClose.setBackgroundDrawable(util.getDrawable("assets/download/draw_newyear_download_close_btn.png",scale));

		LinearLayout llBtn = new LinearLayout(context);
		// This id is the anchor for the BELOW rules of all three content panels.
		llBtn.setId(12295);
		llBtn.setOrientation(LinearLayout.HORIZONTAL);
		RelativeLayout.LayoutParams llBtnLayout = null;

		// With sign-in on, three tabs share four fifths of the width; otherwise two tabs share
		// three fifths with wider side padding.
		if (signInSwitch == 1) {
			llBtnLayout = new RelativeLayout.LayoutParams(width * 4 / 5, LayoutParams.WRAP_CONTENT);
			llBtn.setPadding(getWidth(10), getWidth(20), getWidth(10), 0);
		} else {
			llBtnLayout = new RelativeLayout.LayoutParams(width * 3 / 5, LayoutParams.WRAP_CONTENT);
			llBtn.setPadding(getWidth(40), getWidth(20), getWidth(40), 0);
		}

		llBtnLayout.setMargins(0, getWidth(20), 0, 0);
		llBtnLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		llBtnLayout.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// This second setMargins replaces the first, so the row's top margin is width * 3 / 7.
		llBtnLayout.setMargins(0, width * 3 / 7, 0, 0);

		llBtn.setLayoutParams(llBtnLayout);

		// One params object is shared by every tab; weight 1 splits the row evenly among the tabs
		// that are added.
		LinearLayout.LayoutParams llBtnParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		llBtnParams.weight = 1;
		LinearLayout.LayoutParams tvTextParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		tvTextParams.setMargins(0, getWidth(20), 0, getWidth(40));
		llBtn_1 = new LinearLayout(context);
		llBtn_1.setOrientation(LinearLayout.HORIZONTAL);
		llBtn_1.setGravity(Gravity.CENTER_HORIZONTAL);
		llBtn_1.setBackgroundDrawable(NewYearBiz.getInstance().getDrawable("draw_newyear_activity_btn_selected.png",scale));
		llBtn_1.setLayoutParams(llBtnParams);

		TextView tvShouCeng = new TextView(context);
		tvShouCeng.setText("两周年限定");
		tvShouCeng.setGravity(Gravity.CENTER_HORIZONTAL);
		tvShouCeng.getPaint().setFakeBoldText(true);
		tvShouCeng.setTextSize(14);
		tvShouCeng.setTextColor(Color.WHITE);
		tvShouCeng.setLayoutParams(tvTextParams);
		tvShouCeng.setGravity(Gravity.CENTER);

		llBtn_2 = new LinearLayout(context);
		llBtn_2.setGravity(Gravity.CENTER_HORIZONTAL);
		llBtn_2.setOrientation(LinearLayout.HORIZONTAL);
		llBtn_2.setLayoutParams(llBtnParams);
		llBtn_2.setBackgroundDrawable(NewYearBiz.getInstance().getDrawable("draw_newyear_activity_btn.png",scale));
		TextView tvMeiRi = new TextView(context);
		tvMeiRi.setText("贴福字活动");
		tvMeiRi.setGravity(Gravity.CENTER_HORIZONTAL);
		tvMeiRi.getPaint().setFakeBoldText(true);
		tvMeiRi.setTextSize(14);
		tvMeiRi.setTextColor(Color.WHITE);
		tvMeiRi.setLayoutParams(tvTextParams);
		tvMeiRi.setGravity(Gravity.CENTER);

		llBtn_3 = new LinearLayout(context);
		llBtn_3.setGravity(Gravity.CENTER_HORIZONTAL);
		llBtn_3.setOrientation(LinearLayout.HORIZONTAL);
		llBtn_3.setLayoutParams(llBtnParams);
		llBtn_3.setBackgroundDrawable(NewYearBiz.getInstance().getDrawable("draw_newyear_activity_btn.png",scale));
		TextView tvExchange = new TextView(context);
		tvExchange.setText("红包券兑换");
		tvExchange.setGravity(Gravity.CENTER_HORIZONTAL);
		tvExchange.getPaint().setFakeBoldText(true);
		tvExchange.setTextSize(14);
		tvExchange.setTextColor(Color.WHITE);
		tvExchange.setLayoutParams(tvTextParams);
		tvExchange.setGravity(Gravity.CENTER);

		// Each panel is built by its own method and then given the same size (three quarters of
		// the width, four sevenths of the height) and position, so switching tabs only changes
		// visibility.
		limitGiftContent = getLimitGift();
		RelativeLayout.LayoutParams limitGiftParams = new RelativeLayout.LayoutParams(width * 3 / 4, height * 4 / 7);
		limitGiftParams.addRule(RelativeLayout.BELOW, 12295);
		limitGiftParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		limitGiftParams.setMargins(0, getWidth(70), 0, 0);
		limitGiftContent.setLayoutParams(limitGiftParams);
		limitGiftContent.setBackgroundDrawable(NewYearBiz.getInstance().getDrawable("draw_newyear_activity_chargeId_bg.png",scale));
		fuContent = getFu();
		RelativeLayout.LayoutParams fuContentParams = new RelativeLayout.LayoutParams(width * 3 / 4, height * 4 / 7);
		fuContentParams.addRule(RelativeLayout.BELOW, 12295);
		fuContentParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		fuContentParams.setMargins(0, getWidth(70), 0, 0);
		fuContent.setLayoutParams(fuContentParams);
		fuContent.setBackgroundDrawable(NewYearBiz.getInstance().getDrawable("draw_newyear_activity_ggl_bg.png",scale));
		exchangeContent = getExchange();
		RelativeLayout.LayoutParams exchangeContentParams = new RelativeLayout.LayoutParams(width * 3 / 4, height * 4 / 7);
		exchangeContentParams.addRule(RelativeLayout.BELOW, 12295);
		exchangeContentParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		exchangeContentParams.setMargins(0, getWidth(70), 0, 0);
		exchangeContent.setLayoutParams(exchangeContentParams);
		exchangeContent.setBackgroundDrawable(NewYearBiz.getInstance().getDrawable("draw_newyear_activity_exchange_bg.png",scale));
		
		llBtn_1.addView(tvShouCeng);
		llBtn_2.addView(tvMeiRi);
		llBtn_3.addView(tvExchange);
		llBtn.addView(llBtn_1);
		// The sign-in tab and its panel are attached only when signInSwitch is 1; the panel is
		// still built so its field is never null.
		if (signInSwitch == 1) {
			llBtn.addView(llBtn_2);
		}
		llBtn.addView(llBtn_3);

		rlContent.addView(ivClose);
		rlContent.addView(llBtn);
		rlContent.addView(limitGiftContent);
		if (signInSwitch == 1) {
			rlContent.addView(fuContent);
		}
		rlContent.addView(exchangeContent);

		rlRoot.addView(rlContent);
		setContentView(rlRoot);
		// fuContent is hidden even when it was never attached, which lets the tab listeners treat
		// all three panels alike.
		limitGiftContent.setVisibility(View.VISIBLE);
		fuContent.setVisibility(View.GONE);
		exchangeContent.setVisibility(View.GONE);
	}

	/**
	 * Builds the exchange panel: a title, an amount badge holding tvAmount, and up to three rows
	 * of prop icons separated by line images, all inside a ScrollView.
	 */
	private RelativeLayout getExchange() {
		RelativeLayout rlMain = new RelativeLayout(context);
		ScrollView scrollView = new ScrollView(context);
		RelativeLayout.LayoutParams scrollParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		scrollParams.setMargins(0, getWidth(30), 0, 0);
		scrollParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		scrollView.setLayoutParams(scrollParams);

		RelativeLayout rlContent = new RelativeLayout(context);
		RelativeLayout.LayoutParams rlContentParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		rlContentParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		rlContent.setLayoutParams(rlContentParams);

		TextView tvTitle = new TextView(mContext);
		tvTitle.setGravity(Gravity.CENTER_VERTICAL);
		// Height keeps a 66:699 ratio to the screen width; for a width of 699 the title and badge
		// are 66 pixels tall.
		RelativeLayout.LayoutParams tvTitleParams = new RelativeLayout.LayoutParams(width / 3,width * 66 / 699);
		tvTitleParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		tvTitleParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		tvTitleParams.setMargins(getWidth(40), getWidth(10), 0, 0);
		tvTitle.setLayoutParams(tvTitleParams);
		tvTitle.setText("新春版限时活动");
		tvTitle.setTextSize(14.0f);
		tvTitle.getPaint().setFakeBoldText(true);
		tvTitle.setTextColor(Color.WHITE);

		RelativeLayout rlPrice = new RelativeLayout(context);
		// Id used so the prop area can be placed BELOW the amount badge.
		rlPrice.setId(4119);
		RelativeLayout.LayoutParams rlPriceParams = new RelativeLayout.LayoutParams(width / 3, width * 66 / 699);
		rlPriceParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rlPriceParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		rlPriceParams.setMargins(0, getWidth(10), getWidth(40), 0);
		rlPrice.setLayoutParams(rlPriceParams);
		rlPrice.setBackgroundDrawable(NewYearBiz.getInstance().getDrawable("draw_newyear_activity_exchange_amount_bg.png",scale));

		tvAmount = new TextView(context);
		RelativeLayout.LayoutParams tvAmountParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		tvAmountParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		tvAmountParams.setMargins(0, getWidth(25), getWidth(20), 0);
		tvAmount.setLayoutParams(tvAmountParams);
		// tvAmount is a field so the handler can rewrite this text after sign-in bonuses and
		// exchanges.
		tvAmount.setText("拥有红包"+curAmount+"个");
		tvAmount.setTextSize(12);
		tvAmount.setTextColor(Color.WHITE);

		LinearLayout llMain = new LinearLayout(context);
		llMain.setOrientation(LinearLayout.VERTICAL);
		llMain.setGravity(Gravity.CENTER);
		RelativeLayout.LayoutParams llMainParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		llMainParams.setMargins(getWidth(20), getWidth(20), getWidth(20), 0);
		llMainParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		llMainParams.addRule(RelativeLayout.BELOW, 4119);
		llMain.setLayoutParams(llMainParams);

		LinearLayout.LayoutParams llMainSubParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		llMainSubParams.setMargins(0, getWidth(10), 0, 0);
		LinearLayout llSubMain_1 = new LinearLayout(context);
		llSubMain_1.setLayoutParams(llMainSubParams);
		llSubMain_1.setBackgroundDrawable(NewYearBiz.getInstance().getDrawable("draw_newyear_activity_exchange_line.png",scale));
		LinearLayout llSubMain_2 = new LinearLayout(context);
		llSubMain_2.setLayoutParams(llMainSubParams);
		llSubMain_2.setBackgroundDrawable(NewYearBiz.getInstance().getDrawable("draw_newyear_activity_exchange_line.png",scale));
		LinearLayout llSubMain_3 = new LinearLayout(context);
		llSubMain_3.setLayoutParams(llMainSubParams);
		llSubMain_3.setBackgroundDrawable(NewYearBiz.getInstance().getDrawable("draw_newyear_activity_exchange_line.png",scale));

		LinearLayout.LayoutParams llChild_1 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		llChild_1.setMargins(0, getWidth(10), 0, 0);
		LinearLayout llChild_1_1 = new LinearLayout(context);
		llChild_1_1.setGravity(Gravity.CENTER);
		llChild_1_1.setOrientation(LinearLayout.HORIZONTAL);
		llChild_1_1.setLayoutParams(llChild_1);
		LinearLayout llChild_1_2 = new LinearLayout(context);
		llChild_1_2.setOrientation(LinearLayout.HORIZONTAL);
		llChild_1_2.setGravity(Gravity.CENTER);
		llChild_1_2.setLayoutParams(llChild_1);
		LinearLayout llChild_1_3 = new LinearLayout(context);
		llChild_1_3.setOrientation(LinearLayout.HORIZONTAL);
		llChild_1_3.setGravity(Gravity.CENTER);
		llChild_1_3.setLayoutParams(llChild_1);

		// Shared square params of a quarter screen width, weighted so icons split each row evenly.
		LinearLayout.LayoutParams ivPropParams = new LinearLayout.LayoutParams(width / 4, width / 4);
		ivPropParams.weight = 1;
		// Each icon gets id 20000 + index so onClick can map it back to propList; icons 0-2 go to
		// the first row, 3-5 to the second, and index 6 and above all go to the third.
		for(int i=0;i<propList.size();i++) {
			NewYearProp prop = propList.get(i);
			ImageView ivProp = new ImageView(context);
			ivProp.setOnClickListener(this);
			ivProp.setId(20000+i);
			ivProp.setLayoutParams(ivPropParams);
			ivProp.setBackgroundDrawable(NewYearBiz.getInstance().getDrawable(prop.getPropIcon(), scale));
			if(i<3)
			     llChild_1_1.addView(ivProp);
			else if(i>=3 && i<6)
				  llChild_1_2.addView(ivProp);
			else 
				  llChild_1_3.addView(ivProp);
		}

		rlPrice.addView(tvAmount);
		llMain.addView(llSubMain_1);
		llMain.addView(llChild_1_1);
		llMain.addView(llSubMain_2);
		llMain.addView(llChild_1_2);
		llMain.addView(llSubMain_3);
		llMain.addView(llChild_1_3);
		rlContent.addView(tvTitle);
		rlContent.addView(rlPrice);
		rlContent.addView(llMain);
		scrollView.addView(rlContent);
		rlMain.addView(scrollView);
		return rlMain;
	}

	/**
	 * Builds the sign-in panel: a description banner, the day's icon with an optional scratch
	 * layer and hand guide, seven cumulative-day boxes, and a rule button pinned bottom right.
	 */
	private RelativeLayout getFu() {
		RelativeLayout rlMain = new RelativeLayout(context);
		ScrollView scrollView = new ScrollView(context);
		RelativeLayout.LayoutParams scrollParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		scrollParams.setMargins(0, getWidth(30), 0, 0);
		scrollParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		scrollView.setLayoutParams(scrollParams);

		LinearLayout llContent = new LinearLayout(context);
		llContent.setOrientation(LinearLayout.VERTICAL);
		llContent.setGravity(Gravity.CENTER);
		RelativeLayout.LayoutParams llContentParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		llContentParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		llContent.setLayoutParams(llContentParams);

		// 说明背景
		RelativeLayout rlDesc = new RelativeLayout(context);
		rlDesc.setGravity(Gravity.CENTER);
		// The banner keeps a 436:142 ratio; a banner 436 pixels wide is 142 tall.
		LinearLayout.LayoutParams rlDescParams = new LinearLayout.LayoutParams(width * 3 / 5 + getWidth(20),
				(width * 3 / 5 + getWidth(20)) * 142 / 436);
		rlDesc.setLayoutParams(rlDescParams);
		rlDesc.setBackgroundDrawable(NewYearBiz.getInstance().getDrawable("draw_newyear_activity_ggl_text_bg.png",scale));

		// 说明
		TextView tvDesc = new TextView(context);
		tvDesc.setText("春节贴\"福\"字，是中国由来已久传统风俗，小伙伴们快去贴一个福字，预祝美好的未来，并且领取熊大为您准备的新春礼物吧！");
		RelativeLayout.LayoutParams tvDescParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		tvDescParams.setMargins(getWidth(50), getWidth(30), getWidth(50), getWidth(40));
		tvDesc.getPaint().setFakeBoldText(true);
		tvDesc.setTextColor(Color.WHITE);
		tvDesc.setTextSize(9.0f);
		tvDesc.setLayoutParams(tvDescParams);

		// 福字图片
		RelativeLayout rlFu = new RelativeLayout(context);
		LinearLayout.LayoutParams rlFuParams = new LinearLayout.LayoutParams(width / 3 + getWidth(50), width / 3 + getWidth(50));
		rlFuParams.setMargins(0, getWidth(20), 0, 0);
		// Chooses which day's entry to show, clamped to days 1-7; when today's sign-in is still
		// open the next day is shown, otherwise the last one reached. With signInDays = 3 that is
		// day 4 if isCanGuaFu, else day 3; 0 or less gives day 1 and 7 or more gives day 7.
		NewYearSignIn sign = null;
		if(isCanGuaFu){
			if(signInDays<=0) {
				sign = signMap.get(1);
			} else {
				if(signInDays >= 7){
					sign = signMap.get(7);
				} else {
					sign = signMap.get(signInDays+1);
				}
			}
		} else {
			if(signInDays<=0) {
				sign = signMap.get(1);
			} else {
				if(signInDays >= 7){
					sign = signMap.get(7);
				} else {
					sign = signMap.get(signInDays);
				}
			}
		}
		// If the map has no entry for that day, the icon area is left without a background.
		if(sign != null) rlFu.setBackgroundDrawable(NewYearBiz.getInstance().getDrawable(sign.getSignIcon(), scale));
		rlFu.setLayoutParams(rlFuParams);
		// The scratch layer sits on top of the icon only while sign-in is still open, so a used
		// day shows the icon uncovered.
		if(isCanGuaFu) {
			// 刮刮卡
			fuView = new GuaGuaKaView(context, scale);
			RelativeLayout.LayoutParams fuViewParams = new RelativeLayout.LayoutParams(width / 3 + getWidth(50),
					width / 3 + getWidth(50));
			fuView.setLayoutParams(fuViewParams);
		}
		
		// The guide hand is created only before the first scratch; REFRESH_PAGE later removes it
		// and records the scratch in NewYearBiz.
		if (!isGuaFu) {// 还没刮过时显示引导的手
			ivHand = new ImageView(context);
			RelativeLayout.LayoutParams ivParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			ivParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			ivParams.addRule(RelativeLayout.CENTER_VERTICAL);
			ivHand.setLayoutParams(ivParams);
			ivHand.setBackgroundDrawable(NewYearBiz.getInstance().getDrawable("draw_newyear_activity_ggl_shou.png", scale));
			AnimationUtil.getInstance().translateAnimation(ivHand, -100, 100, 100, -100, 500, true, true);
		}

		// 福字图片说明
		LinearLayout llDesp = new LinearLayout(context);
		llDesp.setOrientation(LinearLayout.VERTICAL);
		llDesp.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams llDespParams = new LinearLayout.LayoutParams(width * 3 / 5,LayoutParams.WRAP_CONTENT);
		llDespParams.setMargins(0, getWidth(20), 0, 0);
		llDesp.setLayoutParams(llDespParams);

		LinearLayout llChild_1 = new LinearLayout(context);
		llChild_1.setGravity(Gravity.CENTER);
		llChild_1.setOrientation(LinearLayout.HORIZONTAL);
		llChild_1.setLayoutParams(new LinearLayout.LayoutParams(width * 3 / 5,LayoutParams.WRAP_CONTENT));

		LinearLayout llChild_2 = new LinearLayout(context);
		llChild_2.setOrientation(LinearLayout.HORIZONTAL);
		llChild_2.setGravity(Gravity.CENTER);
		llChild_2.setLayoutParams(new LinearLayout.LayoutParams(width * 2 / 5, LayoutParams.WRAP_CONTENT));
		// Keeps the seven box images in day order so SIGN_SUCCESS can mark box day - 1.
		ivList = new ArrayList<ImageView>(7);
		for (int i = 0; i < 7; i++) {
			LinearLayout ll = new LinearLayout(context);
			ll.setOrientation(LinearLayout.VERTICAL);
			ll.setGravity(Gravity.CENTER);
			LinearLayout.LayoutParams llDespChild_1Params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
			llDespChild_1Params.setMargins(getWidth(5), 0, getWidth(5), 0);
			llDespChild_1Params.weight = 1;
			ll.setLayoutParams(llDespChild_1Params);

			ImageView iv = new ImageView(context);
			iv.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
			// Box i is marked when more than i days are counted; signInDays = 3 marks boxes 0, 1
			// and 2.
			if (signInDays > i)
			iv.setBackgroundDrawable(NewYearBiz.getInstance().getDrawable("draw_newyear_activity_ggl_baoxiang_selected.png", scale));
			else
				iv.setBackgroundDrawable(NewYearBiz.getInstance().getDrawable("draw_newyear_activity_ggl_baoxiang.png",scale));
			TextView tv = new TextView(context);
			tv.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			tv.setText("累计" + (i + 1) + "天");
			tv.setTextSize(9.0f);
			tv.setTextColor(Color.BLACK);
			ivList.add(iv);
			ll.addView(iv);
			ll.addView(tv);
			// Days 1-4 go in the wider first row, days 5-7 in the narrower second row.
			if (i < 4) {
				llChild_1.addView(ll);
			} else {
				llChild_2.addView(ll);
			}
			
		}

		// 规则
		llRule = new LinearLayout(context);
		llRule.setPadding(getWidth(30), getWidth(10), getWidth(40), getWidth(10));
		RelativeLayout.LayoutParams llRuleParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		llRuleParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		llRuleParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		llRuleParams.setMargins(0, 0, getWidth(20), getWidth(40));
		llRule.setGravity(Gravity.CENTER_HORIZONTAL);
		llRule.setBackgroundDrawable(NewYearBiz.getInstance().getDrawable("draw_newyear_activity_ggl_rule_btn.png",scale));
		llRule.setLayoutParams(llRuleParams);

		TextView tvRule = new TextView(context);
		RelativeLayout.LayoutParams tvRuleParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		tvRule.setText("规则");
		tvRule.getPaint().setFakeBoldText(true);
		tvRule.setTextSize(16.0f);
		tvRule.setTextColor(Color.WHITE);
		tvRule.setLayoutParams(tvRuleParams);

		rlDesc.addView(tvDesc);
		// fuView and ivHand exist only under these same conditions, so each add mirrors the check
		// that created it.
		if(isCanGuaFu)
		rlFu.addView(fuView);
		if (!isGuaFu)
			rlFu.addView(ivHand);
		llDesp.addView(llChild_1);
		llDesp.addView(llChild_2);
		llContent.addView(rlDesc);
		llContent.addView(rlFu);
		llContent.addView(llDesp);
		llRule.addView(tvRule);
		scrollView.addView(llContent);
		rlMain.addView(scrollView);
		rlMain.addView(llRule);
		return rlMain;
	}

	/**
	 * Builds the offer panel: one tappable image per charge point, stacked vertically inside a
	 * ScrollView.
	 */
	private RelativeLayout getLimitGift() {
		RelativeLayout rlMain = new RelativeLayout(context); //为视图添加滚动效果
		ScrollView scrollView = new ScrollView(context);
		RelativeLayout.LayoutParams scrollParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		scrollParams.setMargins(0, getWidth(30), 0, 0);
		scrollParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		scrollView.setLayoutParams(scrollParams);

		LinearLayout llContent = new LinearLayout(context);
		llContent.setOrientation(LinearLayout.VERTICAL);
		llContent.setGravity(Gravity.CENTER);
		llContent.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));

		// Ids are 10000 + index so onClick can map a tap back to chargeList.
		for (int i=0; i < chargeList.size(); i++) {
			NewYearChargePoint point = chargeList.get(i);
			ImageView ivCharge = new ImageView(context);
			ivCharge.setOnClickListener(this);
			ivCharge.setId(10000+i);
			// Size keeps a 510:210 ratio; if width - getWidth(50) is 1000 the image is 750 wide
			// and 3000 * 210 / 2040 = 308 tall after integer division.
			ivCharge.setLayoutParams(new LinearLayout.LayoutParams((width-getWidth(50)) * 3 / 4,
			(width-getWidth(50)) * 3 * 210 / 2040));
			ivCharge.setBackgroundDrawable(NewYearBiz.getInstance().getDrawable(point.getChargeIcon(), scale));
			// The first entry is hidden rather than skipped, so ids still line up with chargeList
			// indexes.
			if(i==0 && isShowGift) 
				ivCharge.setVisibility(View.GONE);
			llContent.addView(ivCharge);
		}
		scrollView.addView(llContent);
		rlMain.addView(scrollView);
		return rlMain;
	}

	/**
	 * Must run after initView, because every listener here uses a view field that initView
	 * assigns.
	 */
	private void setFunction() {
		ivClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		// Each tab shows its own panel, hides the other two and moves the selected background to
		// itself.
		llBtn_1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				limitGiftContent.setVisibility(View.VISIBLE);
				fuContent.setVisibility(View.GONE);
				exchangeContent.setVisibility(View.GONE);
				llBtn_1.setBackgroundDrawable(NewYearBiz.getInstance().getDrawable("draw_newyear_activity_btn_selected.png",scale));
				llBtn_2.setBackgroundDrawable(NewYearBiz.getInstance().getDrawable("draw_newyear_activity_btn.png",scale));
				llBtn_3.setBackgroundDrawable(NewYearBiz.getInstance().getDrawable("draw_newyear_activity_btn.png",scale));
			}
		});
		llBtn_2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				limitGiftContent.setVisibility(View.GONE);
				fuContent.setVisibility(View.VISIBLE);
				exchangeContent.setVisibility(View.GONE);
				llBtn_1.setBackgroundDrawable(NewYearBiz.getInstance().getDrawable("draw_newyear_activity_btn.png", scale));
				llBtn_2.setBackgroundDrawable(NewYearBiz.getInstance().getDrawable("draw_newyear_activity_btn_selected.png",scale));
				llBtn_3.setBackgroundDrawable(NewYearBiz.getInstance().getDrawable("draw_newyear_activity_btn.png", scale));
			}
		});
		llBtn_3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				limitGiftContent.setVisibility(View.GONE);
				fuContent.setVisibility(View.GONE);
				exchangeContent.setVisibility(View.VISIBLE);
				llBtn_1.setBackgroundDrawable(NewYearBiz.getInstance().getDrawable("draw_newyear_activity_btn.png", scale));
				llBtn_2.setBackgroundDrawable(NewYearBiz.getInstance().getDrawable("draw_newyear_activity_btn.png", scale));
				llBtn_3.setBackgroundDrawable(NewYearBiz.getInstance().getDrawable("draw_newyear_activity_btn_selected.png",scale));
			}
		});

		// Opens the rule dialog on top of this one without changing any state here.
		llRule.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new FuRuleDialog(context).show();
			}
		});
	}

	/**
	 * Only posts REFRESH_PAGE, so the hand removal happens on the handler's looper whatever thread
	 * calls this.
	 */
	public void refreshIvHander(){
		mHandler.sendEmptyMessage(REFRESH_PAGE);
	}

	/**
	 * Acts only while today's sign-in is open: it clears the flag first, so a repeated call does
	 * nothing, records the day through NewYearBiz, and posts the new total count to SIGN_SUCCESS.
	 */
	public void getAward() {
		if(isCanGuaFu) {
			isCanGuaFu=false;
			NewYearBiz.getInstance().addSignInDays(date);
			int day = NewYearBiz.getInstance().getSignInDays();
			Message msg = new Message();
			msg.what = SIGN_SUCCESS;
			msg.obj = day;
			mHandler.sendMessage(msg);
		}
	}
	/**
	 * On success num must be a JSON string with an "index" field, the same shape onClick sends
	 * with "checkExchange"; on failure only the guard is reset and a message is shown.
	 */
	public void checkExchange(String num,boolean isSuccess) {
		if(isSuccess) {
			Message msg = new Message();
			msg.what = EXCHANGE_SUCCESS;
			msg.obj = num;
			mHandler.sendMessage(msg);
		} else {
			mHandler.sendEmptyMessage(EXCHANGE_FAILED);
		}
	}
	/**
	 * Prop icon ids start at 20000 and charge ids at 10000, so one comparison separates the two;
	 * any exception here closes the dialog.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		try{
			if(id >= 20000){ 
				if(!isExchange) {
					NewYearProp prop = propList.get(id-20000);
					// A consume string without "_" makes the tap do nothing; the cost is the
					// number after the last underscore, so "a_b_30" costs 30.
					if(!"".equals(prop.getPropConsume()) && prop.getPropConsume().contains("_")) {
						String temp[] = prop.getPropConsume().split("_");
						int exchange = Integer.parseInt(temp[temp.length-1]); 
						if(curAmount >= exchange) {
							if(!"".equals(prop.getPropAward())) {
								try {
									// The award JSON is sent with the prop's index added, so the
									// reply can identify which prop it concerns; an award that
									// fails to parse leaves isExchange false.
									JSONObject jsonObject = new JSONObject(prop.getPropAward());
									jsonObject.put("index", id-20000);
									isExchange = true;
									SingleAPI.sendMessageToUnity("checkExchange",  jsonObject.toString());
								}catch (Exception e) {
									e.printStackTrace();
								}
							}
						} else {
							// When the count is too low a detail dialog opens; closing it with
							// "close" re-enables exchanges, and "btn" closes this dialog as well.
							isExchange = true;
							new ExchangeDetailDialog(context,new PageCloseListener() {
								@Override
								public void onClose(Object object) {
									String type = (String)object;
									if("close".equals(type)) {
										isExchange = false;
									} else if ("btn".equals(type)) {
										dismiss();
									}

								}
							}).show();
						}
					}
				} 
			} else {
				// A charge tap sends two messages to Unity, the second carrying the chosen charge
				// point, then closes the dialog.
				NewYearChargePoint point = chargeList.get(id - 10000);
				SingleAPI.sendMessageToUnity("setSecondAnniversaryUIPos", "");
				SingleAPI.sendMessageToUnity("discount", point.getChargePoint());
				dismiss();
			}

		}catch (Exception e) {
			dismiss();
			e.printStackTrace();
		}

	}
	/**
	 * Created at field initialisation, so it runs messages on the looper of the thread that
	 * constructed the dialog.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_PAGE:
				// ivHand is nulled after removal, so a second REFRESH_PAGE does nothing.
				if(ivHand != null) {
					isGuaFu =true;
					NewYearBiz.getInstance().setGuaFuStatus(true);
					ivHand.clearAnimation();
					ivHand.setVisibility(View.GONE);
					ivHand = null;
				}
				break;
			// Logs the sign-in, then grants the award for the counted day and marks its box.
			case SIGN_SUCCESS:
				// 签到成功
				NewYearBiz.getInstance().sendFuLog(); 
				int day = (Integer)msg.obj;
				// Clamps the count to 1-7: 9 gives 7, 0 gives 1, 4 stays 4; this keeps both the
				// map lookup and ivList.get(day - 1) in range.
				day = (day >= 7) ? 7 : ((day > 0)? day : 1);
				NewYearSignIn sign = signMap.get(day);
				if(sign != null) {
					SingleAPI.sendMessageToUnity("giveUserReward", sign.getSignAward());
					// Only reaching day 7 adds 58 to the local count, which the label reflects
					// right away.
					if (day >= 7) curAmount = curAmount + 58;
					tvAmount.setText("拥有红包"+curAmount+"个");
					ivList.get(day-1).setBackgroundDrawable(NewYearBiz.getInstance()
							.getDrawable("draw_newyear_activity_ggl_baoxiang_selected.png",mScale));
					Toast.makeText(mContext, "签到成功", Toast.LENGTH_SHORT).show();
				}
				break;
			// Rechecks the price against the current count before deducting, because the count may
			// have changed since the request was sent.
			case EXCHANGE_SUCCESS :
				String content = (String)msg.obj;
				try {
					JSONObject jsonObject = new JSONObject(content);
					int index = jsonObject.getInt("index");
					// An out-of-range index leaves isExchange set and does nothing else.
					if(index < propList.size()) {
						isExchange = false;
						NewYearProp prop = propList.get(index);
						if("".equals(prop.getPropConsume()) || !prop.getPropConsume().contains("_")) {
							// Returning leaves handleMessage; the guard was already cleared above.
							return;
						}
						String temp[] = prop.getPropConsume().split("_");
						int exchange = Integer.parseInt(temp[temp.length-1]); 
						// Deducts the cost, tells Unity to remove the consumed items and grant the
						// award, and logs the exchange by index.
						if(curAmount >= exchange) {
							curAmount = curAmount - exchange;
							tvAmount.setText("拥有红包"+curAmount+"个");
							SingleAPI.sendMessageToUnity("reduceUserItems", prop.getPropConsume());
							SingleAPI.sendMessageToUnity("giveUserReward", prop.getPropAward());
							NewYearBiz.getInstance().sendExchangeLog(index);
							Toast.makeText(context, "兑换成功", Toast.LENGTH_SHORT).show();
							isExchange=false;
						} else {
							// If the count no longer covers the cost, closing the detail dialog
							// also closes this one.
							new ExchangeDetailDialog(context, new PageCloseListener() {
								@Override
								public void onClose(Object object) {
									dismiss();
								}
							}).show();
						}
					}
				}catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// Clears the guard so the player can pick again, and shows a notice that the item
			// already exists.
			case EXCHANGE_FAILED :
				isExchange=false;
				Toast.makeText(mContext, "该物品已经存在，请勿重复兑换", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
}
