/*
 * Plain data holder for one post as the post list returns it. It carries the text and creation
 * time, the column the post belongs to, counts of comments and likes, image and thumbnail paths,
 * and the author's id, name, portrait path and role. It is Serializable, so a whole post can
 * travel in an Intent extra to another screen.
 */
package com.bz.lingchu.bean;

import java.io.Serializable;

/**
 * 厨话帖子；字段与帖子列表JSON的键同名
 */
public class Post implements Serializable {
    private int id;
    /**
     * Kept as the text received; nothing here parses it.
     */
    private String createTime;
    private String content;
    private String columnName;
    private int commentTotal;
    private int likeTotal;
    /**
     * Arrays of path strings. They stay null until set, so a reader gets null for a post whose
     * setter was never called.
     */
    private String[] imageDirs;
    private String[] thumbDirs;
    /**
     * userId, userName and userPortraitDir describe the author of the post, not the reader.
     */
    private int userId;
    private String userName;
    private String userPortraitDir;
    /**
     * The column's numeric id, kept beside columnName, its display name.
     */
    private int columnId;
    private int roleId;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    public int getCommentTotal() {
        return commentTotal;
    }

    public void setCommentTotal(int commentTotal) {
        this.commentTotal = commentTotal;
    }

    public int getLikeTotal() {
        return likeTotal;
    }

    public void setLikeTotal(int likeTotal) {
        this.likeTotal = likeTotal;
    }

    public String[] getImageDirs() {
        return imageDirs;
    }

    public void setImageDirs(String[] imageDirs) {
        this.imageDirs = imageDirs;
    }

    public String[] getThumbDirs() {
        return thumbDirs;
    }

    public void setThumbDirs(String[] thumbDirs) {
        this.thumbDirs = thumbDirs;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserPortraitDir() {
        return userPortraitDir;
    }

    public void setUserPortraitDir(String userPortraitDir) {
        this.userPortraitDir = userPortraitDir;
    }

    public int getColumnId() {
        return columnId;
    }

    public void setColumnId(int columnId) {
        this.columnId = columnId;
    }

    public int getRoleId() {
        return roleId;
    }

    public void setRoleId(int roleId) {
        this.roleId = roleId;
    }
}
