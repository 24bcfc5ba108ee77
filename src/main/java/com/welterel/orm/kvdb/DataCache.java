package com.welterel.orm.kvdb;

import java.util.List;

/**
 * Entries are looked up by space name rather than by key; update either adds or modifies an entry.
 */
public interface DataCache<K,V>{
    /**
     * 添加缓存缓存
     * @param key
     * @param value
     * @return
     */
    Object save(K key,V value);

    /**
     * 查找缓存
     * @param spaceName
     * @return
     */
    List<V> query(String spaceName);

    /**
     * 删除缓存
     * @param key
     * @return
     */
    Object delete(K key);

    /**
     * 添加或修改
     * @param key
     * @param value
     * @return
     */
    Object update(K key,V value);
}
