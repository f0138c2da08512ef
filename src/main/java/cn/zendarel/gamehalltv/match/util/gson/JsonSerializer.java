/*
 * Interface that converts a T to a Gson JsonElement using a serialization context.
 */
package cn.zendarel.gamehalltv.match.util.gson;

import com.google.gson.JsonElement;

import java.lang.reflect.Type;

public interface JsonSerializer<T> {
    public JsonElement serialize(T src, Type typeOfSrc, JsonSerializationContext context);
}
