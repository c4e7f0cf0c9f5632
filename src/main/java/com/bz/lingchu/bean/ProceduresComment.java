/*
 * Carries one comment's text, author fields, approval and disapproval counts, and two arrays of
 * image paths as a mutable Serializable holder. Every getter returns the field as stored, and
 * every setter replaces it without checks.
 */
package com.bz.lingchu.bean;

import java.io.Serializable;

public class ProceduresComment implements Serializable {
    /**
     * The setters keep the caller's array itself and the getters return that same array, so
     * writing an element through either side changes this object. Nothing ties the lengths of
     * imageDirs and thumbDirs together, and either may be null.
     */
    private String[] imageDirs;
    private String[] thumbDirs;
    /**
     * These fields have no access modifier, while the arrays and roleId are private. Same-package
     * code can therefore change only this group directly.
     */
    int approvalTotal;
    int disapprovalTotal;
    int id;
    int userId;
    private int roleId;
    String content;
    String createTime;
    String userName;
    String userPortraitDir;

    public int getApprovalTotal() {
        return approvalTotal;
    }

    public String getContent() {
        return content;
    }

    public String getCreateTime() {
        return createTime;
    }

    public int getDisapprovalTotal() {
        return disapprovalTotal;
    }

    public int getId() {
        return id;
    }

    public String[] getImageDirs() {
        return imageDirs;
    }

    public int getRoleId() {
        return roleId;
    }

    public String[] getThumbDirs() {
        return thumbDirs;
    }

    public int getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserPortraitDir() {
        return userPortraitDir;
    }

    public void setApprovalTotal(int approvalTotal) {
        this.approvalTotal = approvalTotal;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setDisapprovalTotal(int disapprovalTotal) {
        this.disapprovalTotal = disapprovalTotal;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setImageDirs(String[] imageDirs) {
        this.imageDirs = imageDirs;
    }

    public void setRoleId(int roleId) {
        this.roleId = roleId;
    }

    public void setThumbDirs(String[] thumbDirs) {
        this.thumbDirs = thumbDirs;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserPortraitDir(String userPortraitDir) {
        this.userPortraitDir = userPortraitDir;
    }
}
