/*
 * Interface that maps a reflected field to the name it takes in JSON.
 */
package cn.zendarel.gamehalltv.match.util.gson;

import java.lang.reflect.Field;

/**
 * Defines the expected format for a {@link Field} so that it can be
 * serialized or deserialized.
 *
 */
public interface FieldNamingStrategy {
    public String translateName(Field f);

}
