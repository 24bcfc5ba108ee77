package com.welterel.orm.kvdb;

/**
 * 使用磁盘缓存
 */
public interface FileDataCahe {

}
