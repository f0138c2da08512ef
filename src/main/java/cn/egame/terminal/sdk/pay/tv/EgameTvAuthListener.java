/*
 * Callback that receives the result code and message of a monthly on-demand subscription query.
 */
package cn.egame.terminal.sdk.pay.tv;

/**
 * 月点播订购查询回调
 */
public interface EgameTvAuthListener {
	void onResult(int code, String msg);
}
