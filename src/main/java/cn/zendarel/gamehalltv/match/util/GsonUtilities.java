/*
 * Keeps one shared Gson instance and uses it to convert JSON text to the requested type.
 */
package cn.zendarel.gamehalltv.match.util;

import com.google.gson.Gson;

/** Gson 解析工具
 *
 */
public class GsonUtilities {
    private static final Gson GSON = new Gson();

    /** json 字符串转对象
     *
     * @param json json 字符串
     * @param clazz 目标类型
     * @return 解析出的对象，json 为空时返回 null
     */
    public static <T> T toObject(String json, Class<T> clazz) {
        return GSON.fromJson(json, clazz);
    }
}
