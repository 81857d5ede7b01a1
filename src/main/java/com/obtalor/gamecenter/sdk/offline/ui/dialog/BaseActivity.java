/*
 * Base activity that, on creation, removes the window title, measures the screen and sorts its
 * shorter side into one of three scale tiers, and starts a Home-key watcher that finishes the
 * activity when Home is pressed. The width, height and scale fields set in onCreate drive the
 * protected adapterWidth and getWidth helpers, so subclasses can use those helpers only after
 * super.onCreate has run. The watcher is stopped in finish, or in onDestroy when the activity is
 * destroyed without finishing.
 */
package com.obtalor.gamecenter.sdk.offline.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.obtalor.gamecenter.sdk.offline.listener.HomeWatcher;
import com.obtalor.gamecenter.sdk.offline.utils.Log;
import com.obtalor.gamecenter.sdk.offline.utils.SDKDrawableUtil;

/**
 * 基础Activity
 */
public class BaseActivity extends Activity {  
	
	
	/**
	 * Layout-parameter shorthands; the RL_ and LL_ pairs hold the same ViewGroup values.
	 */
	protected static final int RL_MP = ViewGroup.LayoutParams.MATCH_PARENT;
	protected static final int RL_WP = ViewGroup.LayoutParams.WRAP_CONTENT;
	
	
	protected static final int LL_MP = ViewGroup.LayoutParams.MATCH_PARENT;
	protected static final int LL_WP = ViewGroup.LayoutParams.WRAP_CONTENT;
	
	//关键对象。图片资源获取对象
	protected SDKDrawableUtil util = null;
	/**
	 * 上下文
	 */
	protected Context context;
	
	/**
	 * 设备屏幕宽度
	 */
	protected int width;
	
	/**
	 * 设备屏幕高度
	 */
	protected int height;
	
	
	/**
	 *  按比例获取的对应尺寸 
	 */
	protected float scale;
	
	/**
	 * Filled by calc during onCreate; null before then.
	 */
	protected DisplayMetrics dm = null;
	
	// Home键按下Watcher对象
	private HomeWatcher mHomeWatcher = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// context has to be set first, because SDKDrawableUtil.getInstance and calc both read it.
		context = this;
		util =  SDKDrawableUtil.getInstance(context);
		
		// 去掉标题
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		
		// 初始化
		 calc();
		
		 // Any exception while setting up the watcher is caught and printed, so onCreate still
		 // completes.
		 startHomeWatcher();
		
	}
	
	private void startHomeWatcher()
	{

		try
		{
			// 获取Home键按下Watcher对象
			mHomeWatcher = new HomeWatcher(context);

			// 设置Home按键监听
			mHomeWatcher.setOnHomePressedListener(new HomeWatcher.OnHomePressedListener()
			{
				@Override
				public void onHomePressed()
				{
					/*
					 * Home键按下，关闭Activity
					 */
					finish();
				}

				@Override
				public void onHomeLongPressed()
				{
				}
			});

			mHomeWatcher.startWatch();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}
	
	/**
	 * 根据屏幕尺寸计算缩放比例
	 */
	private void calc() {
		WindowManager wm =   (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		 dm = new DisplayMetrics();
		//通过WindowManager获取屏幕尺寸
		wm.getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;
		height = dm.heightPixels;
		Log.i("BaseDialog", "width ="+width);
		Log.i("BaseDialog", "height ="+height);
		Log.i("BaseDialog", "dpi ="+dm.densityDpi);
		Log.i("BaseDialog", "density ="+dm.density);
		
		// Only the shorter side counts. At least 1000 px gives 1.0, 720 to 999 gives 0.6, and
		// below 720 gives 0.4. For example, 1080x1920 gives 1.0, and 1280x720 in landscape gives
		// 0.6 from its height of 720.
		if(width < height){
			if(width >= 1000){
				scale =1.0f;
			}else if(width >= 720 && width < 1000){
				scale =0.6f;
			}else{
				scale =0.4f;
			}
		}else{
			if(height >= 1000){
				scale =1.0f;
			}else if(height >= 720 && height < 1000){
				scale =0.6f;
			}else {
				scale =0.4f;
			}
		}
		
	}

	
	
	/**
	 * Uses the same tiers as calc, with integer math that truncates. For example, 160 becomes 96
	 * on a 720-wide screen and 64 below 720.
	 */
	protected int adapterWidth(int dimens){
		int returnDimens = 0;
		if(width < height){
			if(width >= 1000){
				return dimens;
			}else if(width >= 720 && width < 1000){
				returnDimens = dimens*6/10;
			}else{
				returnDimens = dimens*4/10;
			}
		}else{
			if(height >= 1000){
				return dimens;
			}else if(height >= 720 && height < 1000){
				returnDimens = dimens*6/10;
			}else{
				returnDimens = dimens*4/10;
			}
		}
		
		return returnDimens;
	}
	
	/**
	 * Differs from adapterWidth only in the lowest tier, which keeps half instead of four tenths.
	 * For example, 160 becomes 80 below 720 px.
	 */
	protected int getWidth(int dimens){
		int returnDimens = 0;
		if(width < height){
			if(width >= 1000){
				return dimens;
			}else if(width >= 720 && width < 1000){
				returnDimens = dimens*6/10;
			}else{
				returnDimens = dimens*5/10;
			}
		}else{
			if(height >= 1000){
				return dimens;
			}else if(height >= 720 && height < 1000){
				returnDimens = dimens*6/10;
			}else{
				returnDimens = dimens*5/10;
			}
		}
		
		return returnDimens;
	}
	
	
	@Override
	public void finish() {
		// The watcher is stopped on every finish, whether it came from a Home press or from
		// elsewhere; any error from stopping it is printed and ignored.
		super.finish();
		try
		{
			if (mHomeWatcher != null)
			{
				mHomeWatcher.stopWatch();
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	
	}
	
	/**
	 * Stops the Home watcher when the system destroys the activity without finish, e.g. on
	 * rotation; finish() has already stopped it otherwise.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try
		{
			if (mHomeWatcher != null && !isFinishing())
			{
				mHomeWatcher.stopWatch();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	
}
