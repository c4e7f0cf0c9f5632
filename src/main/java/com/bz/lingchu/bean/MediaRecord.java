package com.bz.lingchu.bean;

/**
 * Not Serializable. The setters store values unchecked, so rank, rating, pageCount and viewCount
 * accept negatives and any other int.
 */
public class MediaRecord {
    private int ownerId;
    private String thumbnail;
    private String caption;
    private String label;

    private int pageCount;
    private int viewCount;
    /**
     * Kept as a plain string; it is not parsed as a URL here.
     */
    private String url;

    /**
     * rank and rating are separate ints that both default to 0 when unset, and nothing links one
     * to the other.
     */
    private int rank;
    private int rating;

    public int getViewCount() {
        return viewCount;
    }

    public void setViewCount(int viewCount) {
        this.viewCount = viewCount;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(int ownerId) {
        this.ownerId = ownerId;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getLabel() {
        return label;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getCaption() {
        return caption;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public String getUrl() {
        return url;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public int getRating() {
        return rating;
    }

    public int getRank() {
        return rank;
    }
}
