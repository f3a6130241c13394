/*
 * Plain data holder for a lawyer: id, name, firm name, firm phone number and an avatar image
 * address. Each is a string set and read through accessors, with no checks or conversion.
 */
package com.zh.woju.entities;

/**
 * 律师实体
 */
public class LawyerEntity {
    private String id;
    private String name;//律师名字
    private String companyName;//律所
    private String companyTel;//律所电话
    /**
     * Stored as given; nothing here loads or validates the image address.
     */
    private String headUrl;//律师头像

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getCompanyTel() {
        return companyTel;
    }

    public void setCompanyTel(String companyTel) {
        this.companyTel = companyTel;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }
}
