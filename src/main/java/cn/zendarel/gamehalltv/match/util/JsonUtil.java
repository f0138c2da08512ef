/*
 * Checks game-data JSON. validate parses the text into a tree with a shared Gson and accepts only
 * a non-empty array in which every element is an object with string type, name and value fields.
 * The singleton is created lazily through the holder class, and any parse error yields false.
 */
package cn.zendarel.gamehalltv.match.util;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.StringReader;

/** 游戏数据格式校验
 *
 */
public class JsonUtil {
    /** 每一项必须带的字符串字段 */
    private static final String[] KEYS = {"type", "name", "value"};
    private final Gson gson = new Gson();

    private static class JsonUtilHolder {
        private static JsonUtil holder = new JsonUtil();
    }

    public static JsonUtil getInstance() {
        return JsonUtilHolder.holder;
    }

    /** 校验游戏数据：非空 JSON 数组，每项都是带字符串 type、name、value 的对象
     *
     * @param json 游戏数据
     * @return 格式正确返回 true
     */
    public boolean validate(String json) {
        if (json == null) {
            return false;
        }
        try {
            JsonReader reader = new JsonReader(new StringReader(json));
            // 严格模式解析，不接受不规范的 JSON
            JsonElement root = gson.getAdapter(JsonElement.class).read(reader);
            // Rejects content after the first value, such as "[{...}] []", and rejects roots that
            // are not arrays, such as a single object.
            if (reader.peek() != JsonToken.END_DOCUMENT || !root.isJsonArray()) {
                return false;
            }
            JsonArray array = root.getAsJsonArray();
            if (array.size() == 0) {
                return false;
            }
            for (JsonElement item : array) {
                if (!item.isJsonObject()) {
                    return false;
                }
                JsonObject object = item.getAsJsonObject();
                for (String key : KEYS) {
                    JsonElement value = object.get(key);
                    // Only string primitives pass: {"type":1} fails, and a missing or JSON-null
                    // field also fails.
                    if (value == null || !value.isJsonPrimitive() || !value.getAsJsonPrimitive().isString()) {
                        return false;
                    }
                }
            }
            return true;
        } catch (Exception e) {
            NLog.e("@match", "validate exception");
            return false;
        }
    }
}
