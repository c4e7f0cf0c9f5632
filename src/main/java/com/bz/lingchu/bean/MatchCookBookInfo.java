/*
 * Carries one item's counts, times, text fields and float ratings as a mutable Serializable
 * holder, with a getter and a setter for each field. Setters store values unchecked and getters
 * return them as stored, so there is no validation or derived state. The Boolean isScore is the
 * field a caller must watch, since it can be null.
 */
package com.bz.lingchu.bean;

import java.io.Serializable;

public class MatchCookBookInfo implements Serializable {
    /**
     * The fields have no access modifier, so any class in this package can read or write them
     * directly and skip the setters. Unset ints and floats read as 0, and unset strings as null.
     */
    int id;
    int menuTotal;
    int workTotal;
    int bonanzaTotal;
    int commentTotal;
    int userId;
    /**
     * cookingTime and prepareTime are separate ints. Nothing here adds them or fixes a unit, and
     * negative values are stored as given.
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
     * uploadTime is kept as a plain string and is never parsed here.
     */
    String uploadTime;
    /**
     * score, stability and materialPrice are floats, so they keep about seven significant digits.
     * For example, 0.1f is stored as the nearest binary value, not exactly one tenth.
     */
    float score;
    /**
     * isScore is a Boolean object, not a boolean, so it is null until set. Unboxing it, as in if
     * (info.getIsScore()), throws NullPointerException on an object where it was never set.
     */
    Boolean isScore;
    float stability;
    float materialPrice;

    public int getBonanzaTotal() {
        return bonanzaTotal;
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
     * Named getIsScore rather than isIsScore to pair with setIsScore, so bean introspection sees a
     * property called isScore.
     */
    public Boolean getIsScore() {
        return isScore;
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

    public void setIsScore(Boolean isScore) {
        this.isScore = isScore;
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
