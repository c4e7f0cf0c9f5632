/*
 * Holds an int id and two strings, portraitDir and userName, as a mutable holder. Unlike most
 * beans here it does not implement Serializable, and unset fields read as 0 or null.
 */
package com.bz.lingchu.bean;

public class TagItem {
    private String portraitDir;
    private int id;
    private String userName;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setPortraitDir(String portraitDir) {
        this.portraitDir = portraitDir;
    }

    public String getPortraitDir() {
        return portraitDir;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserName() {
        return userName;
    }
}
