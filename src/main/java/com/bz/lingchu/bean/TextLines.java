/*
 * Holds three strings in public fields that also have getters and setters, so callers may change
 * firstLine, secondLine or thirdLine directly. It is not Serializable, and all three fields start
 * null.
 */
package com.bz.lingchu.bean;

public class TextLines {
    public String firstLine;
    public String secondLine;
    public String thirdLine;

    public String getFirstLine() {
        return firstLine;
    }

    public void setFirstLine(String firstLine) {
        this.firstLine = firstLine;
    }

    public String getSecondLine() {
        return secondLine;
    }

    public void setSecondLine(String secondLine) {
        this.secondLine = secondLine;
    }

    public String getThirdLine() {
        return thirdLine;
    }

    public void setThirdLine(String thirdLine) {
        this.thirdLine = thirdLine;
    }
}
