/*
 * Plain data holder for one row of an order list. It carries the order id and state code,
 * formatted creation and repair times, and the problem description. It also holds the assigned
 * worker's name, phone and avatar, the evaluation text and score, and flags for images or voice.
 * Values are stored exactly as given, with no parsing or checks.
 */
package com.zh.woju.entities;

/**
 * 订单列表实体
 */
public class OrderEntity {
    private String id;
    /**
     * 0 未接单, 1 师傅接单, 2 等待付款, 3 已完成未评价, 4 已评价
     */
    private String orderState;
    /**
     * Already formatted for display, so it should be shown as is rather than parsed as a date.
     */
    private String createDt;//下单时间（已格式化）
    private String transDt;//维修时间（已格式化）
    private String description;//问题描述
    private String name;//师傅名字
    private String masterTel;//师傅电话
    private String masterUrl;//师傅头像
    private String evalText;//评价内容
    private String evalScore;//评分
    /**
     * True when the order has pictures attached; false for a new instance.
     */
    private boolean image;//有无图片
    private boolean voice;//有无语音

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getOrderState() {
        return orderState;
    }

    public void setOrderState(String orderState) {
        this.orderState = orderState;
    }

    public String getCreateDt() {
        return createDt;
    }

    public void setCreateDt(String createDt) {
        this.createDt = createDt;
    }

    public String getTransDt() {
        return transDt;
    }

    public void setTransDt(String transDt) {
        this.transDt = transDt;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMasterTel() {
        return masterTel;
    }

    public void setMasterTel(String masterTel) {
        this.masterTel = masterTel;
    }

    public String getMasterUrl() {
        return masterUrl;
    }

    public void setMasterUrl(String masterUrl) {
        this.masterUrl = masterUrl;
    }

    public void setEvalText(String evalText) {
        this.evalText = evalText;
    }

    public void setEvalScore(String evalScore) {
        this.evalScore = evalScore;
    }

    public boolean isImage() {
        return image;
    }

    public void setImage(boolean image) {
        this.image = image;
    }

    public boolean isVoice() {
        return voice;
    }

    public void setVoice(boolean voice) {
        this.voice = voice;
    }
}
