// Stand-in for the platform's kd.bos.cache.IAppCache: a cache shared by an app, keyed by text.
package kd.bos.cache;

public interface IAppCache {

    <T> T get(String key, Class<T> type);

    void put(String key, Object value);
}
