/*
 * Plain holder for one player token string value.
 */
package com.obtalor.gamecenter.sdk.offline.models;

/**
 * 玩家令牌
 */
public class Token {
	public String value;
}
