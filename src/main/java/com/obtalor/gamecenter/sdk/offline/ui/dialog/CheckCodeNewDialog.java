/*
 * Shows a full-screen dialog that asks the user to enter a two-digit number by tapping digit
 * tiles, then reports pass or fail to a CheckCodeListener. show() builds a random question, which
 * is two digits plus six distinct digit tiles that include them. It then lays out the views for
 * the current orientation, wires the close button and plays an asset sound after a short delay.
 * Each tile tap appends that tile's digit to selectAnswer, and the second tap is checked against
 * correctAnswer. A wrong entry regenerates the question until the third wrong entry ends the
 * dialog; closing, passing and failing each send a click log from a background thread.
 */
package com.obtalor.gamecenter.sdk.offline.ui.dialog;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obtalor.gamecenter.sdk.offline.api.SdkAPI;
import com.obtalor.gamecenter.sdk.offline.biz.LogBiz;
import com.obtalor.gamecenter.sdk.offline.listener.CheckCodeListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

/**
 * 验证码页面
 */
public class CheckCodeNewDialog extends BaseDialog implements View.OnClickListener {

	/**
	 * Set in initView and used as the base for widths: the card is this minus getWidth(40), and
	 * the input box and tile rows take two thirds or three quarters of it.
	 */
	private int curWidth = 0;							// 屏幕较短边的长度
	/**
	 * The first digit followed by the second, so num_1 = 3 and num_2 = 7 give "37"; it is compared
	 * with selectAnswer after the second tap.
	 */
	private String correctAnswer = "";					// 正确答案
	/**
	 * Digits tapped so far, one character per tap because each tile holds a single digit; cleared
	 * after every wrong two-digit entry.
	 */
	private String selectAnswer = "";					// 选中答案
	/**
	 * Counts wrong entries whose question was regenerated, so it goes 0, 1, 2; a wrong entry while
	 * it is 2 fails the check, giving three attempts in all.
	 */
	private int errorTimes = 0;							// 验证码错误次数
	/**
	 * Digit shown on each of the six tiles, indexed by tile id; -1 marks a slot not yet filled,
	 * and only exists while loadQuestionData runs.
	 */
	private int [] answers = null;						// 6个数字答案
	// 2个数字
	private int num_1 = 0;
	/**
	 * Each is drawn from 0 to 9 independently, so they can be equal; then only one tile shows that
	 * digit and it must be tapped twice.
	 */
	private int num_2 = 0;
	// 选中的位置
	private int curSelectIndex = -1;
	// 答案控件列表
	private ArrayList<TextView> viewList = null;
	/**
	 * Created in initView; setFunction attaches its click handler, so setFunction must run after
	 * initView.
	 */
	private ImageView ivClose = null;					// 关闭按钮
	
	private Context mContext = null;					// 上下文

	// 验证码结果监听器
	private CheckCodeListener listener = null;
	
	private TextView tvLine_2_1 = null;					// 显示第1个数字
	private TextView tvLine_2_2 = null;					// 显示第2个数字
	
	private TextView tvLine_3 = null;					// 输入验证码文字框
	
	/**
	 * Created in playPromptSound on each show and released in dismiss; it stays null if show never
	 * got that far.
	 */
	SoundPool soundPool;
	/**
	 * Sample id returned by load; it keeps its previous value, 0 at first, if the asset cannot be
	 * opened.
	 */
	int id;
	/**
	 * Current music-stream volume as a fraction of its maximum, used for both channels.
	 */
	float volume;

	/**
	 * Only stores the context and listener and creates the empty tile list; the question and views
	 * are built later, in show.
	 */
	public CheckCodeNewDialog(Context context,
			CheckCodeListener listener) {
		// Translucent full-screen theme with no title bar, so the card floats over whatever is
		// behind the dialog.
		super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		// 设置上下文
		this.mContext = context;
		// Filled by initView with the six tiles in id order, which lets onClick use a view id as a
		// list index.
		viewList = new ArrayList<TextView>();
		// 监听器赋值
		this.listener = listener;
	}
	
	/**
	 * super.show() runs first, then the question is generated before initView because the views
	 * read num_1, num_2 and answers. setFunction needs ivClose, which initView creates.
	 */
	@Override
	public void show() {
		super.show();
		try {
			// 加载答案
			loadQuestionData();
			
			// 加载视图
			initView();
			// 设置功能
			setFunction();
			// 播放提示音
			playPromptSound();
		} catch (Exception e) {
			// Any exception while building the dialog closes it and reports failure, so the caller
			// still gets exactly one result on this path.
			e.printStackTrace();
			dismiss();
			listener.onResult(false);
		}
	}
	
	
	/**
	 * 延时播放提示音
	 */
	private void playPromptSound() {
		// 播放声音
		soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 100);  
        // Reads the music stream's volume, so the prompt plays at the same level as the stream it
        // uses.
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);             
        float currentVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);  
        float maxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);  
        // Example: a current volume of 6 with a maximum of 15 gives 0.4; both are floats, so the
        // division does not truncate to 0.
        volume = currentVolume/maxVolume;  
        // try-with-resources closes the descriptor once load has been called; an IOException is
        // only printed, and the later play then uses whatever id holds.
        try (AssetFileDescriptor afd = context.getAssets().openFd("code/mus.ogg")) {
        	id = soundPool.load(afd, 0);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
        
        // SoundPool.load works asynchronously, so playing at once can fail; the 500 ms delay gives
        // the sample time to load. The Handler posts to the looper of the thread running show.
        new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// Arguments are left and right volume, priority 1, loop 0 (play once) and a normal
				// rate of 1f.
				soundPool.play(id, volume, volume, 1, 0, 1f);  
			}
		}, 500);
	}
	
	

	/**
	 * 生成答案
	 */
	private void loadQuestionData() {
		// Turns false when num_2 already appears on a tile, which means it needs no tile of its
		// own.
		boolean hasNum = true;
		// Six tile slots, all marked free with -1; the last loop below fills every slot still
		// negative.
		answers = new int [] {-1,-1,-1,-1,-1,-1};
		
		Random rd = new Random();
		num_1 = rd.nextInt(10);
		num_2 = rd.nextInt(10);
		// String concatenation of the two digits, so 0 and 5 give "05" rather than a number.
		correctAnswer = String.valueOf(num_1) + num_2;
		
		// 答案控件索引，如果选中就清除此控件
		ArrayList<Integer> indexList = getAnswerIndex();
		// 答案列表，如果选中就清除
		ArrayList<Integer> answerList = getAnswers();
		
		// Places num_1, then num_2, each on a random free tile, removing the used position and
		// digit so no tile or value is reused.
		for (int i = 0; i < 2; i++) {
			switch (i) {
			// 随机从答案控件索引列表里，生成一个数，并清除已选中控件
			case 0:
				// Picks a random remaining position; at this point indexList holds all six
				// positions 0 to 5.
				int pos_1 = rd.nextInt(indexList.size());
				answers[indexList.get(pos_1)] = num_1;
				// The answerList.remove(num_1) that follows passes an int, so Java calls remove by
				// index, not by value; it removes the digit only because the list is still 0 to 9
				// in order.
				indexList.remove(pos_1);
				
				// 清除生成的答案列表（此时列表中下标与数值相同）
				answerList.remove(num_1);
				break;
				
			case 1:
				// Only num_1 has been placed so far, so this scan finds a match exactly when num_2
				// equals num_1.
				hasNum = true;
				for (int anwer : answers) {
					if (num_2 == anwer) {
						hasNum = false;
						break;
					}
				}
				if (hasNum) {
					// Five positions remain here, so the random index is from 0 to 4.
					int pos_2 = rd.nextInt(indexList.size());
					answers[indexList.get(pos_2)] = num_2; 
					indexList.remove(pos_2);
					
					// 清除生成的答案列表
					for (int j = 0; j < answerList.size(); j++) {
						// get returns an Integer that is unboxed for ==, so values are compared;
						// the digits are unique, so at most one entry is removed.
						if (answerList.get(j) == num_2) {
							answerList.remove(j);
						}
					}
				}
				break;
			default:
				break;
			}
		}
		
		// Fills the remaining free slots with unused digits. Example: with 3 and 7 placed, four
		// slots are drawn from the eight digits left; with 5 and 5, five slots are drawn from
		// nine.
		for (int i = 0; i < 6; i++) {
			// 如果还有控件没有添加
			if (answers[i] < 0) {
				// Each pick is removed from answerList, so the six tiles always hold distinct
				// digits.
				int pos = rd.nextInt(answerList.size());
				answers[i] = answerList.get(pos);
				answerList.remove(pos);
			}
		}
		
	}

	
	/**
	 * 生成答案控件索引列表
	 */
	private ArrayList<Integer> getAnswerIndex() {
		// 答案控件索引，如果选中就清除此控件
		int max = 5;
		// Positions 0 to 5, one per tile; loadQuestionData removes each position as it fills it.
		ArrayList<Integer> indexList = new ArrayList<Integer>();
		for (int i = 0; i <= max; i++) {
			indexList.add(i);
		}
		return indexList;
	}
	
	
	/**
	 * 生成答案列表
	 */
	private ArrayList<Integer> getAnswers() {
		// 答案列表，如果选中就清除
		int max = 9;
		// Digits 0 to 9 in order, so each index equals its value until the first removal.
		ArrayList<Integer> list = new ArrayList<Integer>();
		for (int i = 0; i <= max; i++) {
			list.add(i);
		}
		return list;
		
	}
	
	/**
	 * 加载视图
	 */
	private void initView() {
		// 取屏幕较短边
		if (width > height) {
			// Shorter side of the screen, e.g. 1080 for a 1920 by 1080 screen in either
			// orientation.
			curWidth = height;
		} else {
			curWidth = width;
		}
		
		// 加载视图
		if (width > height) {
			// Landscape branch; it builds the same tree as the portrait code below and returns
			// early. Its only difference is the content height.
			getWindow().setBackgroundDrawable(util.getDrawable("assets/adImg/translate.png"));
			
			RelativeLayout parentView = new RelativeLayout(mContext);
			RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			
			parentView.setLayoutParams(lp1);
			
			// 主窗口
			RelativeLayout rlContent = new RelativeLayout(mContext);
			// Card width is the shorter side less a getWidth(40) inset, e.g. 1080 - getWidth(40).
			RelativeLayout.LayoutParams rlContentLP = new RelativeLayout.LayoutParams(curWidth - getWidth(40), LayoutParams.WRAP_CONTENT);
			rlContentLP.addRule(RelativeLayout.CENTER_IN_PARENT);
			rlContent.setLayoutParams(rlContentLP);
			
			// 标题窗口
			RelativeLayout rlTitle = new RelativeLayout(mContext);
			// This id is what the content panel's BELOW rule refers to, so the panel sits under
			// the title bar.
			rlTitle.setId(4119);
			RelativeLayout.LayoutParams rlTitleLP = new RelativeLayout.LayoutParams(curWidth - getWidth(40), LayoutParams.WRAP_CONTENT);
			rlTitleLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			rlTitle.setLayoutParams(rlTitleLP);
			rlTitle.setBackgroundDrawable(util.getDrawable("assets/mail/draw_mail_title.png", scale));
			
			TextView tvHint = new TextView(mContext);
			RelativeLayout.LayoutParams tvHintLP = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			tvHintLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
			tvHintLP.addRule(RelativeLayout.CENTER_VERTICAL);
			tvHint.setLayoutParams(tvHintLP);
			tvHint.setText("验证");
			tvHint.setTextSize(20f);
			tvHint.getPaint().setFakeBoldText(true);
			tvHint.setTextColor(Color.WHITE);
			
				ivClose = new ImageView(mContext);
				RelativeLayout.LayoutParams ivCloseLP = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				ivCloseLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				ivCloseLP.addRule(RelativeLayout.CENTER_VERTICAL);
				ivClose.setLayoutParams(ivCloseLP);
				ivClose.setImageDrawable(util.getDrawable("assets/mail/draw_mail_detail_close.png", scale));
				
				// 内容
				RelativeLayout rlTrasParent = new RelativeLayout(mContext);
				// In landscape, width is the longer side, so the content height is half the longer
				// side, e.g. 960 for 1920 by 1080.
				RelativeLayout.LayoutParams rlTrasParentLP = new RelativeLayout.LayoutParams(curWidth - getWidth(40), width / 2);
				rlTrasParentLP.addRule(RelativeLayout.BELOW, rlTitle.getId());
				rlTrasParent.setLayoutParams(rlTrasParentLP);
				rlTrasParent.setBackgroundDrawable(util.getDrawable("assets/mail/draw_mail_detail_bg.png", scale));
				
				// 下面的父视图
				LinearLayout llPraent = new LinearLayout(mContext);
				llPraent.setId(0x400C);
				llPraent.setGravity(Gravity.CENTER);
				llPraent.setOrientation(LinearLayout.VERTICAL);
				RelativeLayout.LayoutParams llPraentLP = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				// Inset of getWidth(20) on every side between the content panel's edge and the
				// stacked rows.
				llPraentLP.setMargins(getWidth(20), getWidth(20), getWidth(20), getWidth(20));
				llPraent.setLayoutParams(llPraentLP);
				
				// 第一个子视图
				LinearLayout llLine_1 = new LinearLayout(mContext);
				llLine_1.setPadding(0, getWidth(40), 0, getWidth(20));
				RelativeLayout.LayoutParams llLine_1LP = new RelativeLayout.LayoutParams(curWidth, LayoutParams.WRAP_CONTENT);
				llLine_1LP.addRule(RelativeLayout.CENTER_IN_PARENT);
				llLine_1.setOrientation(LinearLayout.HORIZONTAL);
				llLine_1.setOrientation(LinearLayout.VERTICAL);
				llLine_1.setGravity(Gravity.CENTER);
				llLine_1.setLayoutParams(llLine_1LP);
				
					TextView tvTitle = new TextView(mContext);
					tvTitle.setGravity(Gravity.CENTER);
					RelativeLayout.LayoutParams tvTitleLP = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					tvTitle.setTextSize(20f);
					tvTitle.getPaint().setFakeBoldText(true);
					tvTitle.setTextColor(Color.WHITE);
					tvTitle.setLayoutParams(tvTitleLP);
					tvTitle.setText("请输入下面的数字：");
					
				// 第二个子视图
				LinearLayout llLine_2 = new LinearLayout(mContext);
				llLine_2.setGravity(Gravity.CENTER);
				llLine_2.setPadding(0, getWidth(20), 0, 0);
				RelativeLayout.LayoutParams llLine_2LP = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				llLine_2LP.addRule(RelativeLayout.CENTER_IN_PARENT);
				llLine_2.setOrientation(LinearLayout.HORIZONTAL);
				llLine_2.setLayoutParams(llLine_2LP);
				
					LinearLayout.LayoutParams llLine_2LP_2 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					
						// 第一个数字父控件
						LinearLayout llLine_2_1 = new LinearLayout(context);
						llLine_2_1.setGravity(Gravity.CENTER);
						llLine_2_1.setLayoutParams(llLine_2LP_2);
						
							// 第一个数字控件
							tvLine_2_1 = new TextView(context);
							tvLine_2_1.setGravity(Gravity.CENTER);
							// Square boxes of getWidth(180) for each of the two digits to copy.
							LinearLayout.LayoutParams tvLine_2_1LP = new LinearLayout.LayoutParams(getWidth(180), getWidth(180));
							tvLine_2_1.setLayoutParams(tvLine_2_1LP);
							tvLine_2_1.setBackgroundDrawable(util.getDrawable("assets/code/draw_code_num_1_bg.png", scale));
							tvLine_2_1.setTextSize(40f);
							tvLine_2_1.getPaint().setFakeBoldText(true);
							tvLine_2_1.setTextColor(Color.WHITE);
							tvLine_2_1.setText(String.valueOf(num_1));
							
						
						// 第二个数字父控件
						LinearLayout llLine_2_2 = new LinearLayout(context);
						llLine_2_2.setGravity(Gravity.CENTER);
						llLine_2_2.setLayoutParams(llLine_2LP_2);
						
							// 第二个数字控件
							tvLine_2_2 = new TextView(mContext);
							tvLine_2_2.setGravity(Gravity.CENTER);
							RelativeLayout.LayoutParams tvLine_2_2LP = new RelativeLayout.LayoutParams(getWidth(180), getWidth(180));
							tvLine_2_2.setLayoutParams(tvLine_2_2LP);
							tvLine_2_2.setBackgroundDrawable(util.getDrawable("assets/code/draw_code_num_2_bg.png", scale));
							tvLine_2_2.setTextSize(40f);
							tvLine_2_2.setText(String.valueOf(num_2));
							tvLine_2_2.setTextColor(Color.WHITE);
							tvLine_2_2.getPaint().setFakeBoldText(true);
							
				// 第三个子视图
				LinearLayout llLine_3 = new LinearLayout(mContext);
				llLine_3.setPadding(0, getWidth(20), 0, getWidth(20));
				// Input box width is two thirds of the shorter side, e.g. 720 for 1080, with a
				// fixed getWidth(120) height.
				RelativeLayout.LayoutParams llLine_3LP = new RelativeLayout.LayoutParams(2 * curWidth / 3, getWidth(120));
				llLine_3LP.addRule(RelativeLayout.CENTER_IN_PARENT);
				llLine_3.setOrientation(LinearLayout.HORIZONTAL);
				llLine_3.setOrientation(LinearLayout.VERTICAL);
				llLine_3.setLayoutParams(llLine_3LP);
				llLine_3.setBackgroundDrawable(util.getDrawable("assets/code/draw_code_input_bg.png", scale));
					
					tvLine_3 = new TextView(mContext);
					tvLine_3.setGravity(Gravity.CENTER);
					RelativeLayout.LayoutParams tvLine_3LP = new RelativeLayout.LayoutParams(2 * curWidth / 3, LayoutParams.WRAP_CONTENT);
					tvLine_3LP.setMargins(0, getWidth(10), 0, 0);
					tvLine_3.setTextSize(20f);
					// Starts empty; onClick shows the tapped digits here, or the retry message
					// after a wrong entry.
					tvLine_3.setText("");
					tvLine_3.setTextColor(Color.WHITE);
					tvLine_3.setLayoutParams(tvLine_3LP);
					tvLine_3.getPaint().setFakeBoldText(true);
					
				// 第四个子视图
				LinearLayout llLine_4 = new LinearLayout(mContext);
				llLine_4.setGravity(Gravity.CENTER);
				// Holds both tile rows and is three quarters of the shorter side wide, with a
				// getWidth(40) bottom margin.
				RelativeLayout.LayoutParams llLine_4LP = new RelativeLayout.LayoutParams(3 * curWidth / 4, LayoutParams.WRAP_CONTENT);
				llLine_4LP.setMargins(0, 0, 0, getWidth(40));
				llLine_4.setLayoutParams(llLine_4LP);
				llLine_4.setOrientation(LinearLayout.VERTICAL);
				
					LinearLayout llLine_4_1 = new LinearLayout(mContext);
					llLine_4_1.setGravity(Gravity.CENTER);
					RelativeLayout.LayoutParams llLine_4LP_1 = new RelativeLayout.LayoutParams(2 * curWidth / 3, LayoutParams.WRAP_CONTENT);
					llLine_4_1.setLayoutParams(llLine_4LP_1);
					llLine_4_1.setOrientation(LinearLayout.HORIZONTAL);
										
					// 第五个子视图
					LinearLayout llLine_5 = new LinearLayout(mContext);
					llLine_5.setPadding(0, getWidth(20), 0, 0);
					llLine_5.setGravity(Gravity.CENTER);
					RelativeLayout.LayoutParams llLine_5LP = new RelativeLayout.LayoutParams(2 * curWidth / 3, LayoutParams.WRAP_CONTENT);
					llLine_5LP.setMargins(0, getWidth(40), 0, 0);
					llLine_5.setLayoutParams(llLine_5LP);
					llLine_5.setOrientation(LinearLayout.HORIZONTAL);
					
					LinearLayout.LayoutParams llLine_5and4LP = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					// Equal weight shares the row width evenly among the three tile cells of each
					// row.
					llLine_5and4LP.weight = 1.0f;
					
					// Builds tiles 0 to 5 in order, which keeps each tile's id, its viewList
					// position and its answers index the same.
					for (int i = 0; i <= 5; i++) {
						// 控件父布局
						LinearLayout mLinearLayout = new LinearLayout(context);
						mLinearLayout.setGravity(Gravity.CENTER);
						mLinearLayout.setLayoutParams(llLine_5and4LP);
						
							// 验证码控件
							TextView mTextView = new TextView(context);
							// onClick reads this id back and uses it to index both viewList and
							// answers.
							mTextView.setId(i);
							mTextView.setGravity(Gravity.CENTER);
							mTextView.setOnClickListener(this);
							LinearLayout.LayoutParams mTextView_LP = new LinearLayout.LayoutParams(getWidth(160), getWidth(160));
							mTextView.setLayoutParams(mTextView_LP);
							mTextView.setBackgroundDrawable(util.getDrawable("assets/code/draw_code_answer_bg.png", scale));
							mTextView.setTextSize(24f);
							mTextView.getPaint().setFakeBoldText(true);
							mTextView.setTextColor(Color.WHITE);
							// Shows the digit generated for this slot; onClick later appends
							// answers[id], so the text and the value used stay in step.
							mTextView.setText(String.valueOf(answers[i]));
							
							mLinearLayout.addView(mTextView);
							
							// Tiles 0 to 2 go in the upper row and tiles 3 to 5 in the lower row.
							if (i < 3) {
								llLine_4_1.addView(mLinearLayout);
							} else {
								llLine_5.addView(mLinearLayout);
							}
							viewList.add(mTextView);
					}
					
					
			// Children are attached only after all views are built, from the inner views outward.
			rlTitle.addView(tvHint);
			rlTitle.addView(ivClose);
			
				llLine_2_1.addView(tvLine_2_1);
				llLine_2_2.addView(tvLine_2_2);
			
			llLine_1.addView(tvTitle);
			llLine_2.addView(llLine_2_1);
			llLine_2.addView(llLine_2_2);
			
				llLine_3.addView(tvLine_3);
			
				llLine_4.addView(llLine_4_1);
				llLine_4.addView(llLine_5);
			
			
			llPraent.addView(llLine_1);
			llPraent.addView(llLine_2);
			llPraent.addView(llLine_3);
			llPraent.addView(llLine_4);
			
				rlTrasParent.addView(llPraent);
			
			rlContent.addView(rlTrasParent);
			// Added after the content panel, so the title bar is drawn on top of it.
			rlContent.addView(rlTitle);
			
			parentView.addView(rlContent);
			
			// Replaces the dialog's content with the tree built above.
			setContentView(parentView);
			
			// Skips the portrait layout below.
			return;
		}
		
		// Portrait branch, the same tree as the landscape branch except for the content height.
		getWindow().setBackgroundDrawable(util.getDrawable("assets/adImg/translate.png"));
		
		RelativeLayout parentView = new RelativeLayout(mContext);
		RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		
		parentView.setLayoutParams(lp1);
		
		// 主窗口
		RelativeLayout rlContent = new RelativeLayout(mContext);
		RelativeLayout.LayoutParams rlContentLP = new RelativeLayout.LayoutParams(curWidth - getWidth(40), LayoutParams.WRAP_CONTENT);
		rlContentLP.addRule(RelativeLayout.CENTER_IN_PARENT);
		rlContent.setLayoutParams(rlContentLP);
		
		// 标题窗口
		RelativeLayout rlTitle = new RelativeLayout(mContext);
		rlTitle.setId(4119);
		RelativeLayout.LayoutParams rlTitleLP = new RelativeLayout.LayoutParams(curWidth - getWidth(40), LayoutParams.WRAP_CONTENT);
		rlTitleLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		rlTitle.setLayoutParams(rlTitleLP);
		rlTitle.setBackgroundDrawable(util.getDrawable("assets/mail/draw_mail_title.png", scale));
		
		TextView tvHint = new TextView(mContext);
		RelativeLayout.LayoutParams tvHintLP = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		tvHintLP.addRule(RelativeLayout.CENTER_HORIZONTAL);
		tvHintLP.addRule(RelativeLayout.CENTER_VERTICAL);
		tvHint.setLayoutParams(tvHintLP);
		tvHint.setText("验证");
		tvHint.setTextSize(20f);
		tvHint.getPaint().setFakeBoldText(true);
		tvHint.setTextColor(Color.WHITE);
		
			ivClose = new ImageView(mContext);
			RelativeLayout.LayoutParams ivCloseLP = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			ivCloseLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			ivCloseLP.addRule(RelativeLayout.CENTER_VERTICAL);
			ivClose.setLayoutParams(ivCloseLP);
			ivClose.setImageDrawable(util.getDrawable("assets/mail/draw_mail_detail_close.png", scale));
			
			// 内容
			RelativeLayout rlTrasParent = new RelativeLayout(mContext);
			// In portrait, height is the longer side, so the content height is again half the
			// longer side.
			RelativeLayout.LayoutParams rlTrasParentLP = new RelativeLayout.LayoutParams(curWidth - getWidth(40), height / 2);
			rlTrasParentLP.addRule(RelativeLayout.BELOW, rlTitle.getId());
			rlTrasParent.setLayoutParams(rlTrasParentLP);
			rlTrasParent.setBackgroundDrawable(util.getDrawable("assets/mail/draw_mail_detail_bg.png", scale));
			
			// 下面的父视图
			LinearLayout llPraent = new LinearLayout(mContext);
			llPraent.setId(0x400C);
			llPraent.setGravity(Gravity.CENTER);
			llPraent.setOrientation(LinearLayout.VERTICAL);
			RelativeLayout.LayoutParams llPraentLP = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			llPraentLP.setMargins(getWidth(20), getWidth(20), getWidth(20), getWidth(20));
			llPraent.setLayoutParams(llPraentLP);
			
			// 第一个子视图
			LinearLayout llLine_1 = new LinearLayout(mContext);
			llLine_1.setPadding(0, getWidth(40), 0, getWidth(20));
			RelativeLayout.LayoutParams llLine_1LP = new RelativeLayout.LayoutParams(curWidth, LayoutParams.WRAP_CONTENT);
			llLine_1LP.addRule(RelativeLayout.CENTER_IN_PARENT);
			llLine_1.setOrientation(LinearLayout.HORIZONTAL);
			llLine_1.setOrientation(LinearLayout.VERTICAL);
			llLine_1.setGravity(Gravity.CENTER);
			llLine_1.setLayoutParams(llLine_1LP);
			
				TextView tvTitle = new TextView(mContext);
				tvTitle.setGravity(Gravity.CENTER);
				RelativeLayout.LayoutParams tvTitleLP = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				tvTitle.setTextSize(20f);
				tvTitle.getPaint().setFakeBoldText(true);
				tvTitle.setTextColor(Color.WHITE);
				tvTitle.setLayoutParams(tvTitleLP);
				tvTitle.setText("请输入下面的数字：");
				
			// 第二个子视图
			LinearLayout llLine_2 = new LinearLayout(mContext);
			llLine_2.setGravity(Gravity.CENTER);
			llLine_2.setPadding(0, getWidth(20), 0, 0);
			RelativeLayout.LayoutParams llLine_2LP = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			llLine_2LP.addRule(RelativeLayout.CENTER_IN_PARENT);
			llLine_2.setOrientation(LinearLayout.HORIZONTAL);
			llLine_2.setLayoutParams(llLine_2LP);
			
				LinearLayout.LayoutParams llLine_2LP_2 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				
					// 第一个数字父控件
					LinearLayout llLine_2_1 = new LinearLayout(context);
					llLine_2_1.setGravity(Gravity.CENTER);
					llLine_2_1.setLayoutParams(llLine_2LP_2);
					
						// 第一个数字控件
						tvLine_2_1 = new TextView(context);
						tvLine_2_1.setGravity(Gravity.CENTER);
						LinearLayout.LayoutParams tvLine_2_1LP = new LinearLayout.LayoutParams(getWidth(180), getWidth(180));
						tvLine_2_1.setLayoutParams(tvLine_2_1LP);
						tvLine_2_1.setBackgroundDrawable(util.getDrawable("assets/code/draw_code_num_1_bg.png", scale));
						tvLine_2_1.setTextSize(40f);
						tvLine_2_1.getPaint().setFakeBoldText(true);
						tvLine_2_1.setTextColor(Color.WHITE);
						tvLine_2_1.setText(String.valueOf(num_1));
						
					
					// 第二个数字父控件
					LinearLayout llLine_2_2 = new LinearLayout(context);
					llLine_2_2.setGravity(Gravity.CENTER);
					llLine_2_2.setLayoutParams(llLine_2LP_2);
					
						// 第二个数字控件
						tvLine_2_2 = new TextView(mContext);
						tvLine_2_2.setGravity(Gravity.CENTER);
						RelativeLayout.LayoutParams tvLine_2_2LP = new RelativeLayout.LayoutParams(getWidth(180), getWidth(180));
						tvLine_2_2.setLayoutParams(tvLine_2_2LP);
						tvLine_2_2.setBackgroundDrawable(util.getDrawable("assets/code/draw_code_num_2_bg.png", scale));
						tvLine_2_2.setTextSize(40f);
						tvLine_2_2.setText(String.valueOf(num_2));
						tvLine_2_2.setTextColor(Color.WHITE);
						tvLine_2_2.getPaint().setFakeBoldText(true);
						
			// 第三个子视图
			LinearLayout llLine_3 = new LinearLayout(mContext);
			llLine_3.setPadding(0, getWidth(20), 0, getWidth(20));
			RelativeLayout.LayoutParams llLine_3LP = new RelativeLayout.LayoutParams(2 * curWidth / 3, getWidth(120));
			llLine_3LP.addRule(RelativeLayout.CENTER_IN_PARENT);
			llLine_3.setOrientation(LinearLayout.HORIZONTAL);
			llLine_3.setOrientation(LinearLayout.VERTICAL);
			llLine_3.setLayoutParams(llLine_3LP);
			llLine_3.setBackgroundDrawable(util.getDrawable("assets/code/draw_code_input_bg.png", scale));
				
				tvLine_3 = new TextView(mContext);
				tvLine_3.setGravity(Gravity.CENTER);
				RelativeLayout.LayoutParams tvLine_3LP = new RelativeLayout.LayoutParams(2 * curWidth / 3, LayoutParams.WRAP_CONTENT);
				tvLine_3LP.setMargins(0, getWidth(10), 0, 0);
				tvLine_3.setTextSize(20f);
				tvLine_3.setText("");
				tvLine_3.setTextColor(Color.WHITE);
				tvLine_3.setLayoutParams(tvLine_3LP);
				tvLine_3.getPaint().setFakeBoldText(true);
				
			// 第四个子视图
			LinearLayout llLine_4 = new LinearLayout(mContext);
			llLine_4.setGravity(Gravity.CENTER);
			RelativeLayout.LayoutParams llLine_4LP = new RelativeLayout.LayoutParams(3 * curWidth / 4, LayoutParams.WRAP_CONTENT);
			llLine_4LP.setMargins(0, 0, 0, getWidth(40));
			llLine_4.setLayoutParams(llLine_4LP);
			llLine_4.setOrientation(LinearLayout.VERTICAL);
			
					LinearLayout llLine_4_1 = new LinearLayout(mContext);
					llLine_4_1.setGravity(Gravity.CENTER);
					RelativeLayout.LayoutParams llLine_4LP_1 = new RelativeLayout.LayoutParams(2 * curWidth / 3, LayoutParams.WRAP_CONTENT);
					llLine_4_1.setLayoutParams(llLine_4LP_1);
					llLine_4_1.setOrientation(LinearLayout.HORIZONTAL);
										
			// 第五个子视图
			LinearLayout llLine_5 = new LinearLayout(mContext);
			llLine_5.setPadding(0, getWidth(20), 0, 0);
			llLine_5.setGravity(Gravity.CENTER);
			RelativeLayout.LayoutParams llLine_5LP = new RelativeLayout.LayoutParams(2 * curWidth / 3, LayoutParams.WRAP_CONTENT);
			llLine_5LP.setMargins(0, getWidth(40), 0, 0);
			llLine_5.setLayoutParams(llLine_5LP);
			llLine_5.setOrientation(LinearLayout.HORIZONTAL);
			
			LinearLayout.LayoutParams llLine_5and4LP = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			llLine_5and4LP.weight = 1.0f;
			
			// Same tile loop as the landscape branch; the ids must stay 0 to 5 for onClick to
			// index correctly.
			for (int i = 0; i <= 5; i++) {
				// 控件父布局
				LinearLayout mLinearLayout = new LinearLayout(context);
				mLinearLayout.setGravity(Gravity.CENTER);
				mLinearLayout.setLayoutParams(llLine_5and4LP);
				
					// 验证码控件
					TextView mTextView = new TextView(context);
					mTextView.setId(i);
					mTextView.setGravity(Gravity.CENTER);
					// The same listener as passing this: the dialog's own onClick handles every
					// tile.
					mTextView.setOnClickListener(CheckCodeNewDialog.this);
					LinearLayout.LayoutParams mTextView_LP = new LinearLayout.LayoutParams(getWidth(160), getWidth(160));
					mTextView.setLayoutParams(mTextView_LP);
					mTextView.setBackgroundDrawable(util.getDrawable("assets/code/draw_code_answer_bg.png", scale));
					mTextView.setTextSize(24f);
					mTextView.getPaint().setFakeBoldText(true);
					mTextView.setTextColor(Color.WHITE);
					mTextView.setText(String.valueOf(answers[i]));
					
					mLinearLayout.addView(mTextView);
					
					if (i < 3) {
						llLine_4_1.addView(mLinearLayout);
					} else {
						llLine_5.addView(mLinearLayout);
					}
					viewList.add(mTextView);
			}
			
			
		rlTitle.addView(tvHint);
		rlTitle.addView(ivClose);
		
			llLine_2_1.addView(tvLine_2_1);
			llLine_2_2.addView(tvLine_2_2);
		
		llLine_1.addView(tvTitle);
		llLine_2.addView(llLine_2_1);
		llLine_2.addView(llLine_2_2);
		
			llLine_3.addView(tvLine_3);
		
			llLine_4.addView(llLine_4_1);
			llLine_4.addView(llLine_5);
		
		
		llPraent.addView(llLine_1);
		llPraent.addView(llLine_2);
		llPraent.addView(llLine_3);
		llPraent.addView(llLine_4);
		
			rlTrasParent.addView(llPraent);
		
		rlContent.addView(rlTrasParent);
		rlContent.addView(rlTitle);
		
		parentView.addView(rlContent);
		
		setContentView(parentView);
	}
	
	
	/**
	 * 设置功能
	 */
	private void setFunction() {
		// The close button reports failure if a listener is set, logs result code 0 with the
		// current errorTimes, then closes.
		ivClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onResult(false);
				}
				// The log call runs on a new thread so the click handler does not wait for it.
				new Thread() {
					@Override
					public void run() {
						LogBiz.getInstance(mContext).addGameClickLog(SdkAPI.getToken(), 0, 107, errorTimes);
					};
				}.start();

				dismiss();
			}

		});
	}
	
	@Override
	public void dismiss() {
		// super.dismiss() runs first; the SoundPool is freed only if playPromptSound created it.
		super.dismiss();
		if(soundPool!=null)soundPool.release();
	}

	/**
	 * Each tile tap moves the highlight to that tile and appends its digit. The second digit
	 * triggers the check: success, a new question, or failure on the third wrong entry.
	 */
	@Override
	public void onClick(View v) {
		// 被选中的控件ID
		int selectViewId = v.getId();

		// Restores the normal background of the previously highlighted tile, if any; -1 means
		// none.
		if (curSelectIndex >= 0) {
			viewList.get(curSelectIndex).setBackgroundDrawable(util.getDrawable("assets/code/draw_code_answer_bg.png", scale));
		}

		// 被选中的控件
		TextView selectView = viewList.get(selectViewId);
		// Highlights the tapped tile and remembers it so the next tap or a new question can reset
		// it.
		if (selectView != null) {
			selectView.setBackgroundDrawable(util.getDrawable("assets/code/draw_code_answer_bg_selected.png", scale));
			curSelectIndex = selectViewId;
		}


		// A non-empty selectAnswer means this tap supplies the second digit. Example: with
		// correctAnswer "37", tapping 3 then 7 builds "37" and passes.
		if (selectAnswer.length() >= 1) {
			selectAnswer = selectAnswer + answers[selectViewId];
			tvLine_3.setText(selectAnswer);
			tvLine_3.setTextColor(Color.WHITE);
			tvLine_3.setTextSize(20f);

			// 检测验证码
			if (correctAnswer.equals(selectAnswer)) {
				dismiss();
				listener.onResult(true);
				// 上报验证结果
				new Thread() {
					@Override
					public void run() {
						LogBiz.getInstance(mContext).addGameClickLog(SdkAPI.getToken(), 2, 107, errorTimes);
					}
				}.start();
				
				return;
			}

			// 重新生成验证码
			if (errorTimes != 2) {
				// Fewer than three wrong entries: builds a fresh question and rewrites the two
				// digits and all six tiles in place, reusing the existing views.
				loadQuestionData();
				tvLine_2_1.setText(String.valueOf(num_1));
				tvLine_2_2.setText(String.valueOf(num_2));
				for (int i = 0; i < viewList.size(); i++) {
					viewList.get(i).setText(String.valueOf(answers[i]));
				}
				// Counts this wrong entry; after it reaches 2, the next wrong entry takes the
				// failure branch.
				errorTimes++;
				// Clears the highlight, since the tapped tile now shows a different digit.
				viewList.get(curSelectIndex).setBackgroundDrawable(util.getDrawable("assets/code/draw_code_answer_bg.png", scale));
				
			} else {
				// Third wrong entry: closes the dialog, reports failure and logs result code 1
				// with a fixed count of 3.
				dismiss();
				listener.onResult(false);
				// 上报验证结果
				new Thread() {
					@Override
					public void run() {
						LogBiz.getInstance(mContext).addGameClickLog(SdkAPI.getToken(), 1, 107, 3);
					};
				}.start();
			}
			
			// Shared by both wrong-entry paths: the typed digits are reset, and the input box
			// shows the retry message in a smaller font.
			selectAnswer = "";
			tvLine_3.setTextSize(16f);
			tvLine_3.setHintTextColor(Color.WHITE);
			tvLine_3.setText("输入有误，请重新输入");
			
		} else {
			// First digit of an entry: it is only shown and kept, with no check until the second
			// tap.
			selectAnswer = selectAnswer + answers[selectViewId];
			tvLine_3.setText(selectAnswer);
			tvLine_3.setTextColor(Color.WHITE);
			tvLine_3.setTextSize(20f);
		}
	}
}
