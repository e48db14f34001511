/*
 * Resolver maps a value to a canonical instance equal to it. StringInterner uses String.intern,
 * and LruResolver keeps recently used values in an LruCache whose create returns the key.
 */
package pl.torvavik.base.common.cache;

import android.util.LruCache;

public class Caches {
    public interface Resolver<T> {
        T get(T obj);
    }

    public class StringInterner implements Resolver<String> {
        @Override
        public String get(String obj) {
            return obj.intern();
        }
    }

    public static class LruResolver<T> implements Resolver<T> {
        private final LruCache<T, T> cache;

        public LruResolver(int size) {
            this.cache = new LruCache<T, T>(size) {
                private static final long serialVersionUID = 1L;
                @Override
                protected T create(T key) {
                    return key;
                }
            };
        }

        @Override
        public T get(T obj) {
            // On a miss, obj itself is stored and returned, so later equal values resolve to this
            // first instance until it is evicted.
            return cache.get(obj);
        }
    }
}
