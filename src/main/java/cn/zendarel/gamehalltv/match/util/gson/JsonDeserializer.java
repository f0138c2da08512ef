/*
 * Interface that turns a Gson JsonElement into a T, using a context for nested elements.
 */
package cn.zendarel.gamehalltv.match.util.gson;

import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public interface JsonDeserializer<T> {
    public T deserialize(JsonElement jsonElement, Type typeOfT, JsonDeserializationContext context) throws JsonParseException;
}
