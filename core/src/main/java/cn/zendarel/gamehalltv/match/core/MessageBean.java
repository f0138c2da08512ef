package cn.zendarel.gamehalltv.match.core;

/**
 * Only payloadType "673" is acted on. protoData is decoded with Base64Codec.decode before parsing.
 */
public class MessageBean {
	public String userId;
	public String payloadType;
	public String cid;
	public String pkgName;
	public String protoData;

}
