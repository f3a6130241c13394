/*
 * Plain holder for one legal advice post: id, text, type, creation time and reply count, each with
 * a getter and setter that performs no checks.
 */
package com.zh.woju.entities;

/**
 * 法律建议贴实体
 */
public class LegalAdviceEntity {
    private String adviceId;

    private String adviceText;

    private String adviceType;

    /**
     * Kept as text; nothing here parses it or checks its format.
     */
    private String createDt;

    /**
     * Stays 0 until it is set.
     */
    private int replyCount;

    public String getAdviceId() {
        return adviceId;
    }

    public void setAdviceId(String adviceId) {
        this.adviceId = adviceId;
    }

    public String getAdviceText() {
        return adviceText;
    }

    public void setAdviceText(String adviceText) {
        this.adviceText = adviceText;
    }

    public int getReplyCount() {
        return replyCount;
    }

    public void setReplyCount(int replyCount) {
        this.replyCount = replyCount;
    }

    public String getCreateDt() {
        return createDt;
    }

    public void setCreateDt(String createDt) {
        this.createDt = createDt;
    }

    public String getAdviceType() {
        return adviceType;
    }

    public void setAdviceType(String adviceType) {
        this.adviceType = adviceType;
    }
}
