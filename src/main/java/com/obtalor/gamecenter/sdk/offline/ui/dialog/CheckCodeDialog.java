/*
 * Dialog that asks for the sum of two random digits from 0 to 9, first as a four-tile multiple
 * choice and then, after two wrong choices, as a typed answer, and reports the outcome through
 * CheckCodeListener.onResult. show builds the question, then the view tree, then the handlers, and
 * an exception in any of these dismisses the dialog with a false result. Tapping a tile records
 * its index. Confirm checks that index against answerIndex, or parses the typed text against
 * correctAnswer. Each wrong attempt raises errorTimes, which decides when the mode switches and
 * when the dialog gives up. Screen size, scale, drawables and getWidth are inherited, not declared
 * here.
 */
package com.obtalor.gamecenter.sdk.offline.ui.dialog;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obtalor.gamecenter.sdk.offline.listener.CheckCodeListener;

import java.util.ArrayList;
import java.util.Random;

public class CheckCodeDialog extends BaseDialog implements View.OnClickListener {

	/**
	 * Shorter screen side in pixels, set in initView and used as the base for most view sizes.
	 */
	private int curWidth = 0;
	/**
	 * Range 0 to 3; it is both an index into answers and the id of the matching tile.
	 */
	private int answerIndex = 0; // 答案所在位置；
	private int correctAnswer = 0; // 正确答案；
	/**
	 * Stays -1 until the first tile tap and is never set back to -1, so in typed mode the confirm
	 * guard still passes.
	 */
	private int curSelectIndex = -1;
	/**
	 * Counts wrong submissions across both modes: 1 means one wrong choice, and 2 or more means
	 * typed mode.
	 */
	private int errorTimes = 0;
	/**
	 * True while answers are chosen from the tiles; set to false for good after the second wrong
	 * choice.
	 */
	private boolean isSelect = true;
	/**
	 * Answers shown on the four tiles, in tile order; overwritten on every new question.
	 */
	private int[] answers = new int[4];
	private int num_1 = 0;
	private int num_2 = 0;
	/**
	 * The four answer tiles, in id order, so a tile's id is its index here and in answers.
	 */
	private ArrayList<TextView> viewList = null;
	private ImageView ivConfirm = null;
	private ImageView ivClose = null;
	private LinearLayout llEditText = null;
	private LinearLayout llLine_3 = null;
	private Context mContext = null;
	private CheckCodeListener listener = null;
	private EditText editText = null;
	private TextView tvLine_1 = null;
	private TextView tvLine_2 = null;

	public CheckCodeDialog(Context context, CheckCodeListener listener) {
		// Full-screen, translucent, no-title theme; initView sets the dimmed backdrop drawable.
		super(context,  android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		mContext = context;
		viewList = new ArrayList<TextView>();
		this.listener = listener;
		
	}

	@Override
	public void show() {
		super.show();
		// Order matters: initView writes num_1, num_2 and answers into views, and setFunction
		// attaches handlers to views created by initView.
		try {
			loadQuestionData();
			initView();
			setFunction();
		} catch (Exception e) {
			// Any failure in building the dialog counts as a failed check.
			dismiss();
			listener.onResult(false);
		}
	}

	/**
	 * 加载题目及其他数据；
	 */
	private void loadQuestionData() {
		// Each digit is 0 to 9, so correctAnswer is 0 to 18, the exact range returned by
		// getAnswers.
		num_1 = new Random().nextInt(10);
		num_2 = new Random().nextInt(10);
		answerIndex = new Random().nextInt(4);
		correctAnswer = num_1 + num_2;
		ArrayList<Integer> answersList = getAnswers();
		// With an int argument this is remove-by-index. Since entry i holds i, this drops the
		// value correctAnswer and leaves 18 distractor candidates.
		answersList.remove(correctAnswer);
		// Only the slot at answerIndex gets the sum. The other three draw distractors without
		// replacement, so the four tiles never repeat. For example, 3 + 5 with answerIndex 2 gives
		// answers[2] = 8, and the other slots get three distinct values from 0 to 18 other than 8.
		for (int i = 0; i < 4; i++) {
			if (i == answerIndex) {
				answers[i] = correctAnswer;
			} else {
				int curAnswer = new Random().nextInt(answersList.size());
				answers[i] = answersList.get(curAnswer);
				answersList.remove(curAnswer);
			}
		}

	}

	private ArrayList<Integer> getAnswers() {
		// Builds a new list each call, so repeated questions start from the full candidate set.
		ArrayList<Integer> list = new ArrayList<Integer>();
		for (int i = 0; i <= 18; i++) {
			list.add(i);
		}
		return list;
	}

	/**
	 * 初始化界面；
	 */
	private void initView() {
		// 取屏幕较短边作为界面宽度
		if(width > height){
			curWidth = height;
		}else{
			curWidth = width;
		}
		getWindow().setBackgroundDrawable(util.getDrawable("assets/adImg/translate.png"));
		// 根 RelativeLayout
		RelativeLayout rl_root = new RelativeLayout(mContext);
		RelativeLayout.LayoutParams llParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		rl_root.setLayoutParams(llParam);

		// 底层 RelativeLayout
		RelativeLayout rl_bg = new RelativeLayout(mContext);
		// Dialog width is the shorter side less getWidth(40), centred in the screen.
		RelativeLayout.LayoutParams rlBgParam = new RelativeLayout.LayoutParams(curWidth - getWidth(40),
				ViewGroup.LayoutParams.WRAP_CONTENT);
		rlBgParam.addRule(RelativeLayout.CENTER_IN_PARENT);
		rl_bg.setLayoutParams(rlBgParam);

		// 标题 RelativeLayout
		RelativeLayout rl_title = new RelativeLayout(mContext);
		// This id is what the content layout's BELOW rule refers to.
		rl_title.setId(0x1017);
		RelativeLayout.LayoutParams rlTitleParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		rlTitleParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		rl_title.setLayoutParams(rlTitleParam);
		rl_title.setBackgroundDrawable(util
				.getDrawable("assets/mail/draw_mail_title.png",scale));

		// 标题 TextView
		TextView tv_title = new TextView(mContext);
		RelativeLayout.LayoutParams tvTtileParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		tvTtileParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
		tvTtileParam.addRule(RelativeLayout.CENTER_VERTICAL);
		tv_title.setLayoutParams(tvTtileParam);
		tv_title.setText("付费验证");
		tv_title.setTextSize(20);
		tv_title.getPaint().setFakeBoldText(true);
		tv_title.setTextColor(Color.WHITE);

		// 关闭按钮
		ivClose = new ImageView(mContext);
		RelativeLayout.LayoutParams imgClosePam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		imgClosePam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		imgClosePam.addRule(RelativeLayout.CENTER_VERTICAL);
		ivClose.setLayoutParams(imgClosePam);
		ivClose.setImageDrawable(util
				.getDrawable("assets/mail/draw_mail_detail_close.png",scale));

		// 内容
		RelativeLayout rl_content = new RelativeLayout(mContext);
		// Content height is two thirds of the shorter side, e.g. 720 px on a 1080x1920 screen.
		RelativeLayout.LayoutParams rlContentParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, curWidth*2/3);
		rlContentParam.addRule(RelativeLayout.BELOW, 0x1017);
		rl_content.setLayoutParams(rlContentParam);
		rl_content.setBackgroundDrawable(util
				.getDrawable("assets/mail/draw_mail_detail_bg.png",scale));

		// 全部内容线性布局
		LinearLayout llAll = new LinearLayout(mContext);
		llAll.setId(0x400C);
		llAll.setGravity(Gravity.CENTER);
		llAll.setOrientation(LinearLayout.VERTICAL);
		RelativeLayout.LayoutParams linnerParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		linnerParam.setMargins(getWidth(20), getWidth(20), getWidth(20), getWidth(20));
		llAll.setLayoutParams(linnerParam);

		// 第一行题目
		LinearLayout llLine_1 = new LinearLayout(mContext);
		RelativeLayout.LayoutParams linnerTitleParam = new RelativeLayout.LayoutParams(curWidth / 2, ViewGroup.LayoutParams.WRAP_CONTENT);
		linnerTitleParam.addRule(RelativeLayout.CENTER_IN_PARENT);
		llLine_1.setOrientation(LinearLayout.HORIZONTAL);
		llLine_1.setOrientation(LinearLayout.VERTICAL);
		llLine_1.setGravity(Gravity.CENTER);
		llLine_1.setLayoutParams(linnerTitleParam);

		// 第一行题目;
		tvLine_1 = new TextView(mContext);
		tvLine_1.setGravity(Gravity.CENTER);
		RelativeLayout.LayoutParams tvLine_1_Parm = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		tvLine_1.setTextSize(30);
		tvLine_1.getPaint().setFakeBoldText(true);
		tvLine_1.setTextColor(Color.WHITE);
		tvLine_1.setLayoutParams(tvLine_1_Parm);
		tvLine_1.setText(num_1 + " + " + num_2 + " = ?");

		// 第二行提示；
		LinearLayout llLine_2 = new LinearLayout(mContext);
		llLine_2.setPadding(0, getWidth(40), 0, getWidth(40));
		RelativeLayout.LayoutParams linnerLine_2_Parm = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		linnerLine_2_Parm.addRule(RelativeLayout.CENTER_IN_PARENT);
		llLine_2.setOrientation(LinearLayout.HORIZONTAL);
		llLine_2.setOrientation(LinearLayout.VERTICAL);
		llLine_2.setLayoutParams(linnerLine_2_Parm);

		tvLine_2 = new TextView(mContext);
		tvLine_2.setGravity(Gravity.CENTER);
		RelativeLayout.LayoutParams tvLine_2_Parm = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		tvLine_2.setTextSize(16);
		tvLine_2.setText("请选择正确答案");
		tvLine_2.setTextColor(Color.WHITE);
		tvLine_2.setLayoutParams(tvLine_2_Parm);
		tvLine_2.getPaint().setFakeBoldText(true);

		// 第三行提示 答案；
		llLine_3 = new LinearLayout(mContext);
		llLine_3.setGravity(Gravity.CENTER);
		llLine_3.setPadding(getWidth(20), getWidth(20), getWidth(20), getWidth(20));
		RelativeLayout.LayoutParams linnerLine_3_Parm = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		llLine_3.setLayoutParams(linnerLine_3_Parm);
		llLine_3.setBackgroundDrawable(util
				.getDrawable("assets/code/draw_code_item_bg.png",scale));

		LinearLayout llAnswerLine = new LinearLayout(mContext);
		llAnswerLine.setGravity(Gravity.CENTER);
		// The answer row is three quarters of the shorter side, e.g. 810 px when curWidth is 1080,
		// split among the four tiles.
		RelativeLayout.LayoutParams llAnswerLineParam = new RelativeLayout.LayoutParams(curWidth * 3 / 4,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		llAnswerLineParam.setMargins(0, getWidth(40), 0, 0);
		llAnswerLine.setLayoutParams(llAnswerLineParam);
		llAnswerLine.setOrientation(LinearLayout.HORIZONTAL);

		// One params object with weight 1 is shared by all four cells, so they divide the row
		// equally.
		LinearLayout.LayoutParams weight = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		weight.weight = 1;
		for (int i = 0; i < 4; i++) {
			LinearLayout ll_single = new LinearLayout(context);
			ll_single.setGravity(Gravity.CENTER);
			ll_single.setLayoutParams(weight);

			TextView tv_single = new TextView(context);
			// Ids 0 to 3 let onClick map the tapped view straight to its viewList index.
			tv_single.setId(i);
			tv_single.setGravity(Gravity.CENTER);
			tv_single.setOnClickListener(this);
			LinearLayout.LayoutParams tv_singleParam = new LinearLayout.LayoutParams(getWidth(160), getWidth(160));
			tv_single.setLayoutParams(tv_singleParam);
			tv_single.setBackgroundDrawable(util
					.getDrawable("assets/code/draw_code_answer_bg.png",scale));
			tv_single.setTextSize(26);
			tv_single.getPaint().setFakeBoldText(true);
			tv_single.setTextColor(Color.WHITE);
			tv_single.setText(String.valueOf(answers[i]));

			ll_single.addView(tv_single);
			llAnswerLine.addView(ll_single);
			viewList.add(tv_single);
		}

		// 输入框；
		llEditText = new LinearLayout(mContext);
		llEditText.setGravity(Gravity.CENTER);
		llEditText.setPadding(getWidth(20), getWidth(20), getWidth(20), getWidth(20));
		RelativeLayout.LayoutParams llEditTextParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		llEditText.setLayoutParams(llEditTextParam);

		editText = new EditText(mContext);
		editText.setGravity(Gravity.CENTER);
		RelativeLayout.LayoutParams editTextParam = new RelativeLayout.LayoutParams(curWidth / 2, ViewGroup.LayoutParams.WRAP_CONTENT);
		editTextParam.setMargins(0, getWidth(40), 0, 0);
		editText.setLayoutParams(editTextParam);
		editText.setTextColor(Color.GRAY);
		editText.setHint("点击输入答案");
		editText.setSingleLine(true);
		editText.setBackgroundDrawable(util
				.getDrawable("assets/code/draw_code_input_bg.png",scale));

		// 确定按钮；
		ivConfirm = new ImageView(mContext);
		RelativeLayout.LayoutParams ivConfirmParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		ivConfirmParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
		ivConfirm.setLayoutParams(ivConfirmParam);
		// This changes the params object already passed to setLayoutParams, before the view is
		// attached, so the bottom margin still applies.
		ivConfirmParam.setMargins(0, 0, 0, getWidth(40));
		ivConfirmParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		// The confirm button starts with the drawable that the confirm handler sets whenever it
		// disables the button after a wrong answer.
		ivConfirm.setBackgroundDrawable(util
				.getDrawable("assets/code/draw_code_confirm_button_selected.png",scale));

		rl_title.addView(tv_title);
		rl_title.addView(ivClose);

		llLine_1.addView(tvLine_1);
		llLine_2.addView(tvLine_2);
		llEditText.addView(editText);
		llLine_3.addView(llAnswerLine);
		llAll.addView(llLine_1);
		llAll.addView(llLine_2);
		llAll.addView(llLine_3);
		llAll.addView(llEditText);
		rl_content.addView(llAll);
		rl_content.addView(ivConfirm);

		// The input row stays hidden until the second wrong choice makes it visible and hides the
		// tiles.
		llEditText.setVisibility(View.GONE);

		rl_bg.addView(rl_title);
		rl_bg.addView(rl_content);
		rl_root.addView(rl_bg);
		setContentView(rl_root);
	}

	/**
	 * 设置功能；
	 */
	private void setFunction() {
		ivClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Closing counts as a failed check.
				if (listener != null) {
					listener.onResult(false);
				}
				dismiss();
			}
		});

		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Runs after any edit, including the clear done on a wrong typed answer, and
				// enables confirm with its normal drawable.
				editText.setHint("");
				editText.setTextColor(Color.WHITE);
				ivConfirm.setEnabled(true);
				ivConfirm.setBackgroundDrawable(util
						.getDrawable("assets/code/draw_code_confirm_button.png",scale));

			}
		});

		ivConfirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Confirm does nothing until some tile has been tapped at least once.
				if (curSelectIndex != -1) {
					if (isSelect) { // 普通选择
						if (curSelectIndex == answerIndex) {
							if (listener != null) {
								listener.onResult(true);
								dismiss();
							}
						} else {
							// errorTimes is 1 only on the second wrong choice, which switches to
							// typed mode. The first wrong choice just resets the tile highlight.
							if (errorTimes == 1) {// 进入输入运算结果；
								isSelect = false;
								tvLine_2.setText("请输入正确答案");
								llEditText.setVisibility(View.VISIBLE);
								llLine_3.setVisibility(View.GONE);
							} else {// 进入重新选择；
								viewList.get(curSelectIndex).setBackgroundDrawable(
										util.getDrawable("assets/code/draw_code_answer_bg.png",scale));
							}

							// Each wrong choice replaces the question and tile values and disables
							// confirm until the next tile tap.
							loadQuestionData();
							ivConfirm
									.setBackgroundDrawable(util
											.getDrawable(
													"assets/code/draw_code_confirm_button_selected.png", scale));
							ivConfirm.setEnabled(false);
							tvLine_1.setText(num_1 + " + " + num_2 + " = ?");

							// 重新随机答案；
							for (int i = 0; i < viewList.size(); i++) {
								viewList.get(i).setText(
										String.valueOf(answers[i]));
							}
							errorTimes ++;
							Toast.makeText(mContext, "答案错误", Toast.LENGTH_LONG)
									.show();
						}
					} else {// 计算结果
						try {
							// Empty, non-numeric or out-of-range text throws here and is handled
							// like a wrong answer in the catch below.
							int editNum = Integer.parseInt(editText.getText().toString());
							if (editNum == correctAnswer) {
								if (listener != null) {
									listener.onResult(true);
									dismiss();
								}
							} else {
								
								// errorTimes is 2 when typed mode begins. The first wrong typed
								// answer only clears the field and raises it to 3; the second
								// dismisses with a false result. So four wrong attempts in all end
								// the check.
								if(errorTimes == 3){
									dismiss();
									if (listener != null) {
										listener.onResult(false);
										dismiss();
									}
								}else{
									// Clearing the text fires afterTextChanged, which enables
									// confirm. The setEnabled(false) below runs later and wins, so
									// this order must stay.
									editText.setText("");
								}

								ivConfirm
										.setBackgroundDrawable(util
												.getDrawable(
														"assets/code/draw_code_confirm_button_selected.png", scale));
								ivConfirm.setEnabled(false);
								errorTimes++;
								Toast.makeText(mContext, "答案错误",
										Toast.LENGTH_LONG).show();

							}
						} catch (Exception e) {
							e.printStackTrace();
							
							// Same limit as a wrong number: unparsable input counts toward the
							// four attempts.
							if(errorTimes == 3){
								dismiss();
								if (listener != null) {
									listener.onResult(false);
									dismiss();
								}
							}else{
								editText.setText("");
							}

							ivConfirm
									.setBackgroundDrawable(util
											.getDrawable(
													"assets/code/draw_code_confirm_button_selected.png", scale));
							ivConfirm.setEnabled(false);
							errorTimes++;
							Toast.makeText(mContext, "答案错误",
									Toast.LENGTH_LONG).show();
						}
					}

				}
			}
		});

	}

	@Override
	public void onClick(View v) {
		// The id is 0 to 3 and doubles as the viewList index. Only the answer tiles register this
		// listener.
		int viewId = v.getId();
		ivConfirm.setBackgroundDrawable(util
				.getDrawable("assets/code/draw_code_confirm_button.png",scale));
		ivConfirm.setEnabled(true);
		// Unhighlights the previous tile before highlighting the new one, so at most one tile
		// looks selected.
		if (curSelectIndex >= 0) {
			viewList.get(curSelectIndex).setBackgroundDrawable(
					util.getDrawable("assets/code/draw_code_answer_bg.png",scale));
		}
		TextView selectView = viewList.get(viewId);
		if (selectView != null) {
			selectView.setBackgroundDrawable(util
					.getDrawable("assets/code/draw_code_answer_bg_selected.png",scale));
			curSelectIndex = viewId;

		}

	}

}
