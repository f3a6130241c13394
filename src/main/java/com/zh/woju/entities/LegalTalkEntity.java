/*
 * Plain holder for one entry in a lawyer conversation list. It holds the advice post's state and
 * text, the lawyer's name and id, the firm's name and phone number, and image addresses for the
 * user and lawyer avatars. Every field is a string, with a getter and setter that store and return
 * the value unchanged and do no validation.
 */
package com.zh.woju.entities;

/**
 * 律师会话列表
 */
public class LegalTalkEntity {

    private String adviceState;//状态
    private String adviceText;//建议帖内容
    private String lawyerCompanyName;//律所
    private String lawyerCompanyTel;//律所电话
    private String lawyerName;//律师名字
    private String lawyerId;//律师编号
    /**
     * Both avatar fields hold addresses as plain strings; nothing in this class loads or checks
     * them.
     */
    private String userUrl;//用户头像
    private String lawyerUrl;//律师头像

    public String getLawyerCompanyName() {
        return lawyerCompanyName;
    }

    public void setLawyerCompanyName(String lawyerCompanyName) {
        this.lawyerCompanyName = lawyerCompanyName;
    }

    public String getLawyerCompanyTel() {
        return lawyerCompanyTel;
    }

    public void setLawyerCompanyTel(String lawyerCompanyTel) {
        this.lawyerCompanyTel = lawyerCompanyTel;
    }

    public String getLawyerName() {
        return lawyerName;
    }

    public void setLawyerName(String lawyerName) {
        this.lawyerName = lawyerName;
    }

    public String getLawyerId() {
        return lawyerId;
    }

    public void setLawyerId(String lawyerId) {
        this.lawyerId = lawyerId;
    }

    public String getUserUrl() {
        return userUrl;
    }

    public void setUserUrl(String userUrl) {
        this.userUrl = userUrl;
    }

    public String getLawyerUrl() {
        return lawyerUrl;
    }

    public void setLawyerUrl(String lawyerUrl) {
        this.lawyerUrl = lawyerUrl;
    }

    public String getAdviceState() {
        return adviceState;
    }

    public void setAdviceState(String adviceState) {
        this.adviceState = adviceState;
    }

    public String getAdviceText() {
        return adviceText;
    }

    public void setAdviceText(String adviceText) {
        this.adviceText = adviceText;
    }
}
