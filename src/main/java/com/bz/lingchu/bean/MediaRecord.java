package com.bz.lingchu.bean;

/**
 * One comment of a post; the fields are named after the comment list's JSON keys. Not
 * Serializable. The setters store values unchecked, so disapprovalTotal, approvalTotal, userId and
 * roleId accept negatives and any other int.
 */
public class MediaRecord {
    private int id;
    private String content;
    private String userPortraitDir;
    private String userName;

    private int userId;
    private int roleId;
    /**
     * Kept as a plain string; it is not parsed as a date here.
     */
    private String createTime;

    /**
     * disapprovalTotal and approvalTotal are separate ints that both default to 0 when unset, and
     * nothing links one to the other.
     */
    private int disapprovalTotal;
    private int approvalTotal;

    public int getRoleId() {
        return roleId;
    }

    public void setRoleId(int roleId) {
        this.roleId = roleId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setUserPortraitDir(String userPortraitDir) {
        this.userPortraitDir = userPortraitDir;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getUserName() {
        return userName;
    }

    public void setApprovalTotal(int approvalTotal) {
        this.approvalTotal = approvalTotal;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUserPortraitDir() {
        return userPortraitDir;
    }

    public void setDisapprovalTotal(int disapprovalTotal) {
        this.disapprovalTotal = disapprovalTotal;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getContent() {
        return content;
    }

    public int getApprovalTotal() {
        return approvalTotal;
    }

    public int getDisapprovalTotal() {
        return disapprovalTotal;
    }
}
