/*
 * Holds one entry with an int id and two strings, iconDir and columnName, through plain getters
 * and setters. Unset fields read as 0 or null, and nothing checks the values.
 */
package com.bz.lingchu.bean;

import java.io.Serializable;

public class Column implements Serializable {

    private int id;
    private String iconDir;
    private String columnName;

    public String getColumnName() {
        return columnName;
    }

    public String getIconDir() {
        return iconDir;
    }

    public int getId() {
        return id;
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    public void setIconDir(String iconDir) {
        this.iconDir = iconDir;
    }

    public void setId(int id) {
        this.id = id;
    }
}
