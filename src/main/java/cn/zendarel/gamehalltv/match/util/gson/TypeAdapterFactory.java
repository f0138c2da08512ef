package cn.zendarel.gamehalltv.match.util.gson;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

/**
 * Creates type adapters for set of related types. Type adapter factories are
 * most useful when several types share similar behaviour.
 */
public interface TypeAdapterFactory {
    /**
     * Creates a type adapter for {@code type}. Returns null if this factory
     * doesn't support {@code type}.
     */
    <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type);
}
