/*
 * Implemented by callers of the user-ID lookup; ConsumeServiceConnection calls it once after
 * querying the consume service.
 */
package cn.egame.terminal.sdk.pay.tv.entrance;

/**
 * 浙江用户ID回调，取不到时为null
 */
public interface EgameTvGetUserIdListener {
	void onResult(String userId);
}
