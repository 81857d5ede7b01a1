package com.obtalor.gamecenter.sdk.offline.biz;

import android.content.Context;

import com.obtalor.gamecenter.sdk.offline.models.ProtocolHead;
import com.obtalor.gamecenter.sdk.offline.models.Token;
import com.obtalor.gamecenter.sdk.offline.net.ScoreNet;
import com.obtalor.gamecenter.sdk.offline.utils.Log;

public class ScoreBiz {
	private Context mContext = null;
	private ScoreNet scoreNet = null;
	/**
	 * RANKDATA_RESULT_SUCCESS:获取排行榜数据成功
	 * RANKDATA_RESULT_NO_NET：结果为没网
	 * RANKDATA_RESULT_FAILED:结果为服务器失败
	 */
	public static final int RANKDATA_RESULT_SUCCESS = 1;
	public static final int RANKDATA_RESULT_NO_NET = 2;
	public static final int RANKDATA_RESULT_FAILED = 3;
	
	public ScoreBiz(Context context) {
		this.mContext = context;
		scoreNet = new ScoreNet(mContext);
	}
	
	/**
	 * 上传排行榜数据
	 * @param token
	 * @param rankingKey
	 * @param score
	 * @param extValue
	 * @param boss
	 * @param plane
	 * @param type
	 * @return
	 */
	public ProtocolHead uploadScore(Token token,String rankingKey,int score,String extValue,int boss,int plane,int type){
		return scoreNet.uploadScore(token, rankingKey, score, extValue, boss, plane, type);
	}
	
	/**
	 * 排行榜数据
	 * @param token
	 * @param city
	 * @param rtype
	 * @param limit
	 * @return 
	 */
	public ProtocolHead getRankData(Token token,int city,int rtype,int limit){
		Log.i("Unity", "enter getRankData");
		return scoreNet.getRankData(token, city, rtype, limit);
	}
	
	/**
	 * 花费游戏币接口
	 * @param token
	 * @param price
	 */
	public ProtocolHead consumeCoin(Token token,String price){
		return scoreNet.consumeCoin(token, price);
	}
}
