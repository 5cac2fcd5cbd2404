/*
 * A plain search-type holder with a key and a display name; it has only getters and setters and no
 * logic.
 */
package com.branezo.tourist.ui.enforce.entity;

/**
 * 搜索类型(skey, name)
 */
public class SearchEnty {
    private String key;
    private String name;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
