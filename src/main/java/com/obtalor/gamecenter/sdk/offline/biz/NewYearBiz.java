/*
 * Keeps per-device activity state (a sign-in counter and last sign-in date, a boolean flag, a
 * download status code and a version number) in one private SharedPreferences file, and fetches
 * and unpacks a resource archive into a "newyear" folder under the SDK directory. The XML and
 * image loaders read from that folder; when a file is missing they start one background
 * download-and-unzip. showPage compares the stored version and download status to decide between
 * the activity dialog and the download dialog. Global.gameContext must be set before the first
 * call to getInstance.
 */
package com.obtalor.gamecenter.sdk.offline.biz;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;

import com.obtalor.gamecenter.sdk.offline.Global;
import com.obtalor.gamecenter.sdk.offline.api.LogAPI;
import com.obtalor.gamecenter.sdk.offline.config.Constants;
import com.obtalor.gamecenter.sdk.offline.ui.dialog.DownloadDialog;
import com.obtalor.gamecenter.sdk.offline.ui.dialog.NewYearDialog;
import com.obtalor.gamecenter.sdk.offline.utils.FileUtil;
import com.obtalor.gamecenter.sdk.offline.utils.ImageDownloader;
import com.obtalor.gamecenter.sdk.offline.utils.Log;
import com.obtalor.gamecenter.sdk.offline.utils.Tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

public class NewYearBiz {

	/**
	 * Lazily created singleton; the constructor reads Global.gameContext, so the first getInstance
	 * call must come after that context exists.
	 */
	private static NewYearBiz instance = null;
	/**
	 * Every accessor reloads this if it is null before reading or writing, so all of them share
	 * the single "new_year_activity_file" preference file.
	 */
	private SharedPreferences newYearSPF = null;
	//图片缓存
	private final HashMap<String,WeakReference<Bitmap>> drawables = new HashMap<String, WeakReference<Bitmap>>(); 
	//资源下载地址
	private String downloadUrl = "http://resources.example/1151/newyear.zip";
	/**
	 * Set to true before the first background fetch starts and never cleared here, so for the life
	 * of the singleton at most one download-and-unzip thread is started by the XML and image
	 * loaders.
	 */
	private boolean isDownload = false;
	
	private NewYearBiz(){
		newYearSPF = Global.gameContext.getSharedPreferences("new_year_activity_file", Context.MODE_PRIVATE);
	}
	
	public static NewYearBiz getInstance(){
		if(instance==null)
			instance = new NewYearBiz();
		return instance;
	}
	
	/**
	 * 获取是否贴福状态
	 * @return
	 */
	public boolean isGuaFu(){
		if(newYearSPF==null){
			newYearSPF = Global.gameContext.getSharedPreferences("new_year_activity_file", Context.MODE_PRIVATE);
		}
		return newYearSPF.getBoolean("new_year_gua_fu", false);
	}
	
	/**
	 * 读取活动的xml文件
	 * @return
	 */
	public InputStream getXmlImputStream(){
		try {
			String filePath = getFilePath()+"newyear/new_year_activity.xml";
			File file = new File(filePath);
			// The caller owns the returned stream and must close it.
			if(file.exists()){//文件存在，直接读取xml
				return new FileInputStream(file);
			}else{
				// Missing XML starts the background fetch and returns null at once; callers must
				// retry later, because the file only appears after the thread has downloaded and
				// unzipped the archive.
				if(!isDownload){
					isDownload = true;
					Thread drawableThread = new Thread(){
						@Override
						public void run() {
							ImageDownloader downloader = new ImageDownloader(Global.gameContext);
							downloader.downloadFile(getFilePath(), downloadUrl);
							Unzip();
						}
					};
					drawableThread.start();
				}
			}
		} catch (Exception e) {
			// Any I/O failure is swallowed and the method returns null, the same result as "not
			// downloaded yet".
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 设置是否贴福状态
	 */
	public void setGuaFuStatus(Boolean isGuaFu){
		if(newYearSPF==null){
			newYearSPF = Global.gameContext.getSharedPreferences("new_year_activity_file", Context.MODE_PRIVATE);
		}
		SharedPreferences.Editor editor = newYearSPF.edit();
		editor.putBoolean("new_year_gua_fu", isGuaFu);
		// commit() writes synchronously, so a following read sees the new value.
		editor.commit();
	}
	
	/**
	 * 获取下载状态
	 * @return
	 */
	public int getDownloadStatus(){
		if(newYearSPF==null){
			newYearSPF = Global.gameContext.getSharedPreferences("new_year_activity_file", Context.MODE_PRIVATE);
		}
		// 0 is returned until a status has been stored; showPage writes 1 or 3 itself and treats
		// only 4 as ready.
		return newYearSPF.getInt("new_year_download_status", 0);
	}
	
	/**
	 * 设置下载状态
	 */
	public void setDownLoadStatus(int downloadStatus){
		if(newYearSPF==null){
			newYearSPF = Global.gameContext.getSharedPreferences("new_year_activity_file", Context.MODE_PRIVATE);
		}
		SharedPreferences.Editor editor = newYearSPF.edit();
		editor.putInt("new_year_download_status", downloadStatus);
		editor.commit();
	}
	
	/**
	 * 是否可以签到
	 * @return
	 */
	public boolean isCanSignIn(String dateMsg){
		if(newYearSPF==null){
			newYearSPF = Global.gameContext.getSharedPreferences("new_year_activity_file", Context.MODE_PRIVATE);
		}
		
		// Defaults to "" when no sign-in has been recorded, so any non-empty dateMsg counts as a
		// new day.
		String signInDate = newYearSPF.getString("new_year_sign_in_date", "");
		
		// Pure string comparison: stored "2-01" against dateMsg "2-02" returns true, while the
		// same string returns false, so callers must pass dates in one fixed format.
		if(!signInDate.equals(dateMsg)){
			return true;
		}
		return false;
	}
	
	/**
	 * 签到天数加一
	 */
	public void addSignInDays(String dateMsg){
		if(newYearSPF==null){
			newYearSPF = Global.gameContext.getSharedPreferences("new_year_activity_file", Context.MODE_PRIVATE);
		}
		
		int signInDays = getSignInDays();
		
		SharedPreferences.Editor editor = newYearSPF.edit();
		// Count and date are saved in one commit, so isCanSignIn for the same dateMsg returns
		// false afterwards; e.g. a stored count of 2 becomes 3.
		editor.putInt("new_year_sign_in_days", signInDays+1);
		editor.putString("new_year_sign_in_date", dateMsg);
		editor.commit();
	}
	
	/**
	 * 获取成功签到天数 
	 * @return
	 */
	public int getSignInDays(){
		if(newYearSPF==null){
			newYearSPF = Global.gameContext.getSharedPreferences("new_year_activity_file", Context.MODE_PRIVATE);
		}
		
		return newYearSPF.getInt("new_year_sign_in_days", 0);
	}
	
	/**
	 * 设置新年活动版本号
	 * @param version
	 */
	public void setVersion(int version){
		if(newYearSPF==null){
			newYearSPF = Global.gameContext.getSharedPreferences("new_year_activity_file", Context.MODE_PRIVATE);
		}
		SharedPreferences.Editor editor = newYearSPF.edit();
		editor.putInt("new_year_activity_version", version);
		editor.commit();
	}
	
	/**
	 * 获取新年活动版本号
	 * @return
	 */
	public int getVersion(){
		if(newYearSPF==null){
			newYearSPF = Global.gameContext.getSharedPreferences("new_year_activity_file", Context.MODE_PRIVATE);
		}
		// -1 marks "no version stored", so the first showPage call with any non-negative version
		// takes the download branch.
		return newYearSPF.getInt("new_year_activity_version", -1);
	}
	
	public void checkExchange(String response,boolean isSuccess){
		// Only forwarded while the static dialog instance exists and is showing; otherwise the
		// response is dropped.
		if(NewYearDialog.newYearDialog != null && NewYearDialog.newYearDialog.isShowing()){
			NewYearDialog.newYearDialog.checkExchange(response,isSuccess);
		}
	}
	
	/**
	 * 进入新年界面
	 */
	public void showPage(int amount,int signInSwitch,int version,String date,boolean isShowGift){
		// Resources count as ready only when the stored version matches, the newyear folder is
		// non-empty and the status is 4; any other case marks a download needed (3 if files exist
		// with the same version, else 1) and opens the download dialog.
		if(version==getVersion()){//正常显示
			if(isHasFile()){
				if(getDownloadStatus()==4){//有资源成功解压
					// The static isShow flags stop a second copy of either dialog from opening
					// while one is already up.
					if(!NewYearDialog.isShow){
						NewYearDialog.isShow = true;
						sendPageLog("游戏界面","周年活动界面");
						new NewYearDialog(Global.gameContext,amount,signInSwitch,date,isShowGift).show();
					}
				}else{//资源未就绪（版本一致）再去下载
					setDownLoadStatus(3);
					if(!DownloadDialog.isShow){
						DownloadDialog.isShow = true;
						sendPageLog("游戏界面","资源下载界面");
						new DownloadDialog(Global.gameContext,amount,signInSwitch,version,date,isShowGift).show();
					}
				}
			}else{//无资源，需要下载
				setDownLoadStatus(1);
				if(!DownloadDialog.isShow){
					DownloadDialog.isShow = true;
					sendPageLog("游戏界面","资源下载界面");
					new DownloadDialog(Global.gameContext,amount,signInSwitch,version,date,isShowGift).show();
				}
			}
		}else{//需要重新下载
			setDownLoadStatus(1);
			if(!DownloadDialog.isShow){
				DownloadDialog.isShow = true;
				sendPageLog("游戏界面","资源下载界面");
				new DownloadDialog(Global.gameContext,amount,signInSwitch,version,date,isShowGift).show();
			}
		}
	}
	
	/** 
	 * 获取Drawable对象 
	 */
	public Drawable getDrawable(String imgName,float scale){
		Bitmap bitmap;
		WeakReference<Bitmap> weak;
		Bitmap result = null;
		//先查看内存中有没有
		if(drawables.get(imgName)==null||drawables.get(imgName).get()==null){
			String filePath = getFilePath()+"newyear/";
			if(new File(filePath+imgName).exists()){
				bitmap = BitmapFactory.decodeFile(filePath+imgName);
				if(bitmap==null){
					// A file that exists but cannot be decoded yields null and is not cached, so
					// later calls try to decode it again.
					return null;
				}
				weak = new WeakReference<Bitmap>(bitmap);
				drawables.put(imgName, weak);
				result = bitmap;
			}else{
				// A missing image starts the same one-time background fetch as the XML loader;
				// this call then returns null.
				if(!isDownload){
					isDownload = true;
					Thread drawableThread = new Thread(){
						@Override
						public void run() {
							ImageDownloader downloader = new ImageDownloader(Global.gameContext);
							downloader.downloadFile(getFilePath(), downloadUrl);
							Unzip();
						}
					};
					drawableThread.start();
				}
			}
		}else{
			bitmap = drawables.get(imgName).get();
			// The reference can be cleared between the check above and this get, in which case
			// null is returned instead of reloading.
			if(bitmap==null){
				return null;
			}
			result = bitmap;
		}
		if(result==null){
			return null;
		}
		
		// A new scaled copy is made on every call, so the cached bitmap itself is never resized;
		// scale 0.5 turns a 200x100 image into 100x50 with filtering.
		Matrix m = new Matrix();   
		m.postScale(scale, scale);
		Bitmap bitmap2 = Bitmap.createBitmap(result,0,0,result.getWidth(),result.getHeight(),m, true);
		BitmapDrawable drawable = new BitmapDrawable(bitmap2);
		drawable.setTargetDensity(getTargetDensity(Global.gameContext)); 
		return drawable;
	}
	
	private  int getTargetDensity(Context context){   
		int currentDensity = getCurrentDensity(context);   
		// Only medium density is remapped, to low density; every other screen density is passed
		// through unchanged.
		switch (currentDensity) {   
		case DisplayMetrics.DENSITY_MEDIUM:   
			currentDensity = DisplayMetrics.DENSITY_LOW;   
			break;   
		default:   
			break;   

		}   
		return currentDensity;   
	}   
	
	private int getCurrentDensity(Context context) {   
		DisplayMetrics metrics = context.getApplicationContext().getResources()
				.getDisplayMetrics();
		return metrics.densityDpi;   
	} 
	
	
	/**
	 * 解压下载文件夹
	 */
	public void Unzip(){
		try {
			String filePath = getFilePath();
			String fileName = FileUtil.getFileNameFromDownloadUrl(downloadUrl);
			// The archive is extracted into the same directory it was downloaded to and then
			// deleted, so its entries must unpack into the newyear folder for the loaders to find
			// them; failures are only printed.
			if(new File(filePath+fileName).exists()){//文件存在，判断是否需要解压，
				FileUtil.Unzip(filePath+fileName, filePath);
				File file = new File(filePath+fileName); 
				if(file.exists()){
					file.delete();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 发送界面log
	 */
	public void sendPageLog(String from,String to){
		LogAPI.initLogT(8);
		LogAPI.setPageType(1);
		LogAPI.setPageFrom(from);
		LogAPI.setPageTo(to);
		// Each log call resets the type-8 log, sets its fields and sends it, in that order; page
		// type 1 marks a page change.
		LogAPI.sendLogT(8,"");
	}
	
	/**
	 * 贴福log
	 */
	public void sendFuLog(){
		LogAPI.initLogT(8);
		LogAPI.setPageType(2);
		LogAPI.setPageFrom("贴福字活动");
		LogAPI.setPageTo("福字");
		// The current sign-in count is sent as the remark, so it should be logged after
		// addSignInDays if the new count is wanted.
		LogAPI.setPageRemark(getSignInDays()+"");
		LogAPI.sendLogT(8,"");
	}
	
	/**
	 * 兑换按钮点击log
	 */
	public void sendExchangeLog(int position){
		LogAPI.initLogT(8);
		LogAPI.setPageType(2);
		LogAPI.setPageFrom("红包兑换");
		LogAPI.setPageTo(position+"");
		LogAPI.sendLogT(8,"");
	}
	
	
	private String getFilePath(){
		String filePath = null;
		String dirName = Constants.PATH_CONFIG;
		if (Tools.hasSdCard(Global.gameContext)) {
			// Callers append file names directly to this path; the directory is created if missing
			// before it is returned.
			filePath = Global.gameContext.getExternalFilesDir(null).getPath() + "/" + dirName;
		} else {
			filePath = "/data/data/" + Global.gameContext.getPackageName() + "/" + dirName;
		}
		FileUtil.sureDirExists(filePath);
		return filePath;
	}
	
	//判断本地是否有保存文件
	public boolean isHasFile(){
		boolean isExect = false;
		
		try {
			String filePath = getFilePath();
			String path = filePath+"newyear";
			File file = new File(path);
			if(file.exists()){
				File []listFiles = file.listFiles();
				// Any file at all in the folder counts as present; a failing listing is caught and
				// reported as false.
				if(listFiles.length>0){
					isExect = true;
				}else{
					isExect = false;
				}
			}else{
				isExect = false;
			}
		} catch (Exception e) {
			Log.printStackTrace(e);
		}
		
		return isExect;
	}
	
	/**
	 * 下载资源文件
	 * 
	 * @param mHandler
	 * @throws Exception
	 *             如果下载失败时
	 */
	public long downloadUpdateFile(Handler mHandler) throws Exception {
		InputStream inStream = null;
		FileOutputStream fos = null;
		HttpURLConnection conn = null;
		long curSize = 0l;
		String fileName = FileUtil.getFileNameFromDownloadUrl(downloadUrl);
		String filePath = getFilePath()+fileName;
		
		File saveFile = new File(filePath);
		
		try {
			int totalSize = 0;
			int temp = 0;
			conn = (HttpURLConnection) new URL(downloadUrl).openConnection();
			// Connect timeout 10 s and read timeout 20 s; a 404 response is turned into an
			// exception that propagates to the caller after the finally block closes everything.
			conn.setRequestProperty("User-Agent", "PacificHttpClient");
			conn.setConnectTimeout(10 * 1000);
			conn.setReadTimeout(20 * 1000);
			totalSize = conn.getContentLength();
			if (conn.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
				throw new Exception("fail!");
			}
			inStream = conn.getInputStream();
			// Writes to the same archive name Unzip looks for, overwriting any earlier partial
			// file.
			fos = new FileOutputStream(saveFile, false);

			byte[] buffer = new byte[4096];
			int byteread = 0;
			while ((byteread = inStream.read(buffer)) > 0) {
				fos.write(buffer, 0, byteread);
				curSize = curSize + byteread;
				
				// Progress rises by at most one per 4096-byte read: with a 100000-byte body the
				// first read sends 1, the second (8192 bytes, 8%) passes 8-1 > 1 and sends 2, so
				// the reported value can lag the real percentage.
				if ((temp == 0) || ((int) (100L * curSize / totalSize) - 1) > temp) {//下载百分比
					temp = temp + 1;
					Message msg = new Message();
					msg.obj = temp;
					msg.what = 1;
					// Progress goes out as what=1 with an Integer in obj; a null handler just
					// skips reporting.
					if(mHandler!=null)
						mHandler.sendMessage(msg);
				}
			}

		} finally {
			if (conn != null) {
				conn.disconnect();
			}
			if (inStream != null) {
				inStream.close();
			}
			if (fos != null) {
				fos.close();
			}
		}
		// Returns the number of bytes written; it does not unzip the archive.
		return curSize;
	}
	
	
}
