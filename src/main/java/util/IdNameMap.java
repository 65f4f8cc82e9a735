package util;

import java.util.LinkedHashMap;

/**
 * A map from ids to names that keeps the order the entries were put in.
 */
public class IdNameMap<K, V> extends LinkedHashMap<K, V> {

    /**
     * Puts the "nobody" entry: the key with an empty name, which a typed name never matches
     * (only an empty one does).
     */
    @SuppressWarnings("unchecked")
    public V putNone(K key) {
        return put(key, (V) "");
    }
}
