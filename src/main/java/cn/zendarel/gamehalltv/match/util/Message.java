/*
 * Plain holder for the fields of one match push message.
 */
package cn.zendarel.gamehalltv.match.util;

/** 匹配推送数据
 *
 */
public class Message {
    public String pkgName;
    public String cid;
    public String payloadType;
    public String protoData;
    public String userId;

}
