/*
 * Interface for serializing nested objects, with an optional explicit source Type.
 */
package cn.zendarel.gamehalltv.match.util.gson;

import com.google.gson.JsonElement;

import java.lang.reflect.Type;

public interface JsonSerializationContext {
    public JsonElement serialize(Object src);
    public JsonElement serialize(Object src, Type typeOfSrc);
}
