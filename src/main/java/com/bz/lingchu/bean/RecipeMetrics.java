package com.bz.lingchu.bean;

/**
 * Not Serializable. The fields start as 0 or null, so an unset entrantCount, status or id
 * reads as 0.
 */
public class RecipeMetrics {
    private int entrantCount;
    private String iconPath;
    private String title;
    private String createTime;
    /**
     * Because the default is 0, items never given an id share it with each other and with any
     * item set to 0.
     */
    private int id;
    private String thumbPath;
    private String type;
    private int status;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public int getEntrantCount() {
        return entrantCount;
    }

    public void setEntrantCount(int entrantCount) {
        this.entrantCount = entrantCount;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    public String getTitle() {
        return title;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getIconPath() {
        return iconPath;
    }

    public String getType() {
        return type;
    }
}
