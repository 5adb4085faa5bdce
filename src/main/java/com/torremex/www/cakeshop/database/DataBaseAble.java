package com.torremex.www.cakeshop.database;

/**
 * Receives DataBaseAdapter's results. Each call echoes the key and the code it was given; a read
 * gives null for a missing key.
 */
public interface DataBaseAble {

    void GetApp_db(String key, String value, int code);

    void SetApp_db(String key, int code);

    void GetCache_db(String key, String value, int code);

    void SetCache_db(String key, int code);
}
