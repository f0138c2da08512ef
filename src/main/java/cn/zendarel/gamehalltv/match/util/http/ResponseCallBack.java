/*
 * Result callback for HttpUtils.doPost, called on the main thread with a status-code string and
 * either the response body or an error message.
 */
package cn.zendarel.gamehalltv.match.util.http;

/** 网络请求回调，在主线程回调
 *
 */
public interface ResponseCallBack {
    void onSuccess(String code, String result);

    void onFailure(String code, String msg);
}
