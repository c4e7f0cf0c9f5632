/*
 * Carries one item's counts, times, text fields, float ratings and a collected flag as a mutable
 * Serializable holder. Getters return fields as stored and setters overwrite them unchecked, so
 * this class does not keep values such as collectedTotal and ifCollected in step. It has every
 * field of MatchCookBookInfo except isScore, and adds checkPoints, collectedTotal and ifCollected.
 */
package com.bz.lingchu.bean;

import java.io.Serializable;

public class ProductionInfo implements Serializable {
    /**
     * No field has an access modifier, so any class in this package can set them directly. Unset
     * ints and floats read as 0, and unset strings as null.
     */
    int id;
    int menuTotal;
    int workTotal;
    int checkPoints;
    int bonanzaTotal;
    /**
     * collectedTotal and ifCollected are set independently. Setting ifCollected to true does not
     * change collectedTotal, so the two can disagree unless both are set.
     */
    int collectedTotal;
    int commentTotal;
    int userId;
    /**
     * cookingTime and prepareTime are independent ints. Nothing here sums them, fixes their unit
     * or rejects negatives.
     */
    int cookingTime;
    int prepareTime;
    String productImageDir;
    String productThumbDir;
    String sellingPoints;
    String cookName;
    String userName;
    String userPortraitDir;
    String cookingMethod;
    String taste;
    String cookStyle;
    /**
     * uploadTime is a plain string and is not parsed or checked as a date.
     */
    String uploadTime;
    /**
     * score, stability and materialPrice are floats with about seven significant digits. A value
     * such as 12.34 is held as the nearest binary float, not exactly.
     */
    float score;
    /**
     * ifCollected is a Boolean object and starts null. Unboxing getIfCollected() into a boolean,
     * as in if (info.getIfCollected()), throws NullPointerException until the field is set.
     */
    Boolean ifCollected;
    float stability;
    float materialPrice;

    public int getBonanzaTotal() {
        return bonanzaTotal;
    }

    public int getCheckPoints() {
        return checkPoints;
    }

    public int getCollectedTotal() {
        return collectedTotal;
    }

    public int getCommentTotal() {
        return commentTotal;
    }

    public String getCookName() {
        return cookName;
    }

    public String getCookStyle() {
        return cookStyle;
    }

    public String getCookingMethod() {
        return cookingMethod;
    }

    public int getCookingTime() {
        return cookingTime;
    }

    public int getId() {
        return id;
    }

    /**
     * getIfCollected and setIfCollected make bean introspection see a property named ifCollected.
     */
    public Boolean getIfCollected() {
        return ifCollected;
    }

    public float getMaterialPrice() {
        return materialPrice;
    }

    public int getMenuTotal() {
        return menuTotal;
    }

    public int getPrepareTime() {
        return prepareTime;
    }

    public String getProductImageDir() {
        return productImageDir;
    }

    public String getProductThumbDir() {
        return productThumbDir;
    }

    public float getScore() {
        return score;
    }

    public String getSellingPoints() {
        return sellingPoints;
    }

    public float getStability() {
        return stability;
    }

    public String getTaste() {
        return taste;
    }

    public String getUploadTime() {
        return uploadTime;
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

    public int getWorkTotal() {
        return workTotal;
    }

    public void setBonanzaTotal(int bonanzaTotal) {
        this.bonanzaTotal = bonanzaTotal;
    }

    public void setCheckPoints(int checkPoints) {
        this.checkPoints = checkPoints;
    }

    public void setCollectedTotal(int collectedTotal) {
        this.collectedTotal = collectedTotal;
    }

    public void setCommentTotal(int commentTotal) {
        this.commentTotal = commentTotal;
    }

    public void setCookName(String cookName) {
        this.cookName = cookName;
    }

    public void setCookStyle(String cookStyle) {
        this.cookStyle = cookStyle;
    }

    public void setCookingMethod(String cookingMethod) {
        this.cookingMethod = cookingMethod;
    }

    public void setCookingTime(int cookingTime) {
        this.cookingTime = cookingTime;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIfCollected(Boolean ifCollected) {
        this.ifCollected = ifCollected;
    }

    public void setMaterialPrice(float materialPrice) {
        this.materialPrice = materialPrice;
    }

    public void setMenuTotal(int menuTotal) {
        this.menuTotal = menuTotal;
    }

    public void setPrepareTime(int prepareTime) {
        this.prepareTime = prepareTime;
    }

    public void setProductImageDir(String productImageDir) {
        this.productImageDir = productImageDir;
    }

    public void setProductThumbDir(String productThumbDir) {
        this.productThumbDir = productThumbDir;
    }

    public void setScore(float score) {
        this.score = score;
    }

    public void setSellingPoints(String sellingPoints) {
        this.sellingPoints = sellingPoints;
    }

    public void setStability(float stability) {
        this.stability = stability;
    }

    public void setTaste(String taste) {
        this.taste = taste;
    }

    public void setUploadTime(String uploadTime) {
        this.uploadTime = uploadTime;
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

    public void setWorkTotal(int workTotal) {
        this.workTotal = workTotal;
    }
}
