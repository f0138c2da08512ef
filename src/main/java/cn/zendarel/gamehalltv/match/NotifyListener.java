/*
 * Single notifyShow callback, stored by GameMatch's private test-listener setter.
 */
package cn.zendarel.gamehalltv.match;

public interface NotifyListener {
    void notifyShow();
}
