/*
 * Carries one account's ids, contact and profile strings, counts and portrait path as a mutable
 * Serializable holder. Getters return fields as stored and setters overwrite them unchecked, and
 * no field is derived from another.
 */
package com.bz.lingchu.bean;

import java.io.Serializable;

public class User implements Serializable {
    /**
     * roleId and roleName are stored separately, so nothing keeps the name matching the id when
     * only one of them is set.
     */
    private int id;
    private int roleId;

    /**
     * phone is a String, so it keeps leading zeros or a plus sign that an int would lose.
     */
    private String phone;
    /**
     * userLevel is a string while points is an int, and neither is computed from the other here.
     */
    private String userLevel;
    private String userName;

    /**
     * registerTime and birthdate are plain strings that are never parsed here, so any text is
     * accepted.
     */
    private String registerTime;
    private String gender;
    private String birthdate;

    private int points;
    /**
     * reviewStatus is an int that defaults to 0, so a user where it was never set reads the same
     * as one set to 0.
     */
    private int reviewStatus;
    private String workAddress;
    private String workCompany;

    /**
     * workYears, fansNums, cookNums and concernedNums are ints that default to 0 and accept
     * negatives, because the setters store any int as given.
     */
    private int workYears;
    private int fansNums;
    private String roleName;
    private int cookNums;
    private int concernedNums;
    private String portraitDir;

    public String getBirthdate() {
        return birthdate;
    }

    public int getConcernedNums() {
        return concernedNums;
    }

    public int getCookNums() {
        return cookNums;
    }

    public int getFansNums() {
        return fansNums;
    }

    public String getGender() {
        return gender;
    }

    public int getId() {
        return id;
    }

    public String getPhone() {
        return phone;
    }

    public int getPoints() {
        return points;
    }

    public String getPortraitDir() {
        return portraitDir;
    }

    public String getRegisterTime() {
        return registerTime;
    }

    public int getReviewStatus() {
        return reviewStatus;
    }

    public int getRoleId() {
        return roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getUserLevel() {
        return userLevel;
    }

    public String getUserName() {
        return userName;
    }

    public String getWorkAddress() {
        return workAddress;
    }

    public String getWorkCompany() {
        return workCompany;
    }

    public int getWorkYears() {
        return workYears;
    }

    public void setBirthdate(String birthdate) {
        this.birthdate = birthdate;
    }

    public void setConcernedNums(int concernedNums) {
        this.concernedNums = concernedNums;
    }

    public void setCookNums(int cookNums) {
        this.cookNums = cookNums;
    }

    public void setFansNums(int fansNums) {
        this.fansNums = fansNums;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public void setPortraitDir(String portraitDir) {
        this.portraitDir = portraitDir;
    }

    public void setRegisterTime(String registerTime) {
        this.registerTime = registerTime;
    }

    public void setReviewStatus(int reviewStatus) {
        this.reviewStatus = reviewStatus;
    }

    public void setRoleId(int roleId) {
        this.roleId = roleId;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setUserLevel(String userLevel) {
        this.userLevel = userLevel;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setWorkAddress(String workAddress) {
        this.workAddress = workAddress;
    }

    public void setWorkCompany(String workCompany) {
        this.workCompany = workCompany;
    }

    public void setWorkYears(int workYears) {
        this.workYears = workYears;
    }
}
