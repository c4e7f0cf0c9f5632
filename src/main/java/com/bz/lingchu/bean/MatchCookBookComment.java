/*
 * Plain data holder for one contest entry's rating: two integer marks, score and stability, and a
 * text comment. It is Serializable, so it can be passed whole inside an Intent or a Bundle.
 */
package com.bz.lingchu.bean;

import java.io.Serializable;

/**
 * 参赛作品的评分，取自列表项中的"comment"对象
 */
public class MatchCookBookComment implements Serializable {
    private int score;
    private int stability;
    private String content;

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getStability() {
        return stability;
    }

    public void setStability(int stability) {
        this.stability = stability;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
