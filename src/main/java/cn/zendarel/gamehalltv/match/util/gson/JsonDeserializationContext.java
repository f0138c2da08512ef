/*
 * Interface that a custom JsonDeserializer from this package receives, so it can send nested Gson
 * JsonElements back for default deserialization. It pairs with this package's JsonDeserializer,
 * not Gson's own one, and its results come back typed to the requested typeOfT.
 */
package cn.zendarel.gamehalltv.match.util.gson;

import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public interface JsonDeserializationContext {

    /**
     * Invokes default deserialization on the specified object. It should never
     * be invoked on the element received as a parameter of the
     * {@link JsonDeserializer#deserialize(JsonElement, Type, JsonDeserializationContext)} method.
     * Doing so will result in an infinite loop since Gson will in-turn call
     * the custom deserializer again.
     *
     * @param <T> the type of the deserialized object
     * @param json the parsed JsonElement that needs to be deserialized
     * @param typeOfT The type of the Object to deserialize to
     * @return The deserialized object of type typeOfT
     * @throws JsonParseException
     */
    public <T> T deserialize(JsonElement json, Type typeOfT) throws JsonParseException;
}
