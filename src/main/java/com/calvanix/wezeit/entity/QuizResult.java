/*
 * Holds a quiz result as the article page reports it. Of the fields that come from the page, only
 * id and result can be overwritten; the rest have getters only. shareUrl, shareImage and
 * articleTitle have setters so they can be filled in after the result arrives. Counts are kept as
 * strings, and any value the page leaves out stays null.
 */
package com.calvanix.wezeit.entity;

/**
 * Result of a quiz as sent by the article page, plus the share data the app adds.
 */
public class QuizResult {
    private String id;
    private String title;
    private String image;
    private String description;
    private String result;
    /**
     * Number of answers chosen (choice quiz).
     */
    private String answers;
    /**
     * Number of questions.
     */
    private String counts;
    /**
     * Number of right answers (test quiz).
     */
    private String right;
    private String share;
    private String shareUrl;
    private String shareImage;
    private String articleTitle;

    public QuizResult() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public String getDescription() {
        return description;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    /**
     * Returned as text, like counts and right. A caller that builds a score from them, such as
     * right out of counts, must parse both values and handle null.
     */
    public String getAnswers() {
        return answers;
    }

    public String getCounts() {
        return counts;
    }

    public String getRight() {
        return right;
    }

    public String getShare() {
        return share;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getShareImage() {
        return shareImage;
    }

    public void setShareImage(String shareImage) {
        this.shareImage = shareImage;
    }

    public String getArticleTitle() {
        return articleTitle;
    }

    public void setArticleTitle(String articleTitle) {
        this.articleTitle = articleTitle;
    }
}
