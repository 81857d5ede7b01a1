/*
 * Plain holder for a reply's status code and message text.
 */
package com.obtalor.gamecenter.sdk.offline.models;

/**
 * 服务器返回的状态和数据
 */
public class ProtocolHead {
	public int status;
	public String msg;
}
