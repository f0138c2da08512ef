/*
 * Interface that builds an instance of T for a requested Type.
 */
package cn.zendarel.gamehalltv.match.util.gson;

import java.lang.reflect.Type;

public interface InstanceCreator<T> {
    public T createInstance(Type type);
}
