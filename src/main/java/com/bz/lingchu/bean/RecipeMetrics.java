package com.bz.lingchu.bean;

/**
 * Not Serializable. The fields start as 0 or null, so an unset typeCode, levelCode or sortOrder
 * reads as 0.
 */
public class RecipeMetrics {
    private int typeCode;
    private String iconPath;
    private String title;
    private String summary;
    /**
     * Because the default is 0, items never given a sortOrder tie with each other and with any
     * item set to 0.
     */
    private int sortOrder;
    private String sourceUrl;
    private String remark;
    private int levelCode;

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getLevelCode() {
        return levelCode;
    }

    public void setLevelCode(int levelCode) {
        this.levelCode = levelCode;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public int getTypeCode() {
        return typeCode;
    }

    public void setTypeCode(int typeCode) {
        this.typeCode = typeCode;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    public String getTitle() {
        return title;
    }

    public void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }

    public String getSummary() {
        return summary;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getIconPath() {
        return iconPath;
    }

    public String getRemark() {
        return remark;
    }
}
