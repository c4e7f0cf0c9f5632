/*
 * Holds one step's id, order number, text and two image path strings. It is built through a single
 * five-argument constructor and changed later through setters.
 */
package com.bz.lingchu.bean;

import java.io.Serializable;

public class Procedures implements Serializable {
    private int id;
    private int orderNum;
    private String details;
    private String imageDir;
    private String thumbDir;

    /**
     * The order is id, details, imageDir, thumbDir, orderNum. Both ints sit at the ends, so
     * swapping them still compiles without error. There is no no-arg constructor, so every
     * instance must supply all five values.
     */
    public Procedures(int id, String details, String imageDir, String thumbDir, int orderNum) {
        this.id = id;
        this.details = details;
        this.imageDir = imageDir;
        this.thumbDir = thumbDir;
        this.orderNum = orderNum;
    }

    public String getDetails() {
        return details;
    }

    public int getId() {
        return id;
    }

    public String getImageDir() {
        return imageDir;
    }

    public int getOrderNum() {
        return orderNum;
    }

    public String getThumbDir() {
        return thumbDir;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setImageDir(String imageDir) {
        this.imageDir = imageDir;
    }

    public void setOrderNum(int orderNum) {
        this.orderNum = orderNum;
    }

    public void setThumbDir(String thumbDir) {
        this.thumbDir = thumbDir;
    }
}
