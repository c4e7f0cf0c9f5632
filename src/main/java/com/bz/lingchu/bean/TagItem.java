package com.bz.lingchu.bean;

/**
 * Not Serializable, unlike most beans in this package. id is 0 until set.
 */
public class TagItem {
    private String name;
    private int id;
    private String value;

    public int getId() {
        return id;
    }

    public void setId(int id1) {
        this.id = id1;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
