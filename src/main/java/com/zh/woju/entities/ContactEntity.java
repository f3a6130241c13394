/*
 * Plain data holder for one saved contact: id, name, mobile number, address, a position string and
 * a checked flag. The fields are private and are read and written only through getters and
 * setters, with no checks.
 */
package com.zh.woju.entities;

/**
 * 联系人实体
 */
public class ContactEntity {
    /**
     * The id is kept as a string, like every other non-flag field; nothing here parses or
     * validates it.
     */
    private String id;
    private String contactName;//联系人
    private String contactMobile;//电话
    private String contactAddr;//地址
    private String constactPosition;//位置（经纬度）
    /**
     * Screen selection state rather than contact data; it is false for a new instance until
     * setIsChecked changes it.
     */
    private boolean isChecked;//管理界面是否选中

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public String getContactMobile() {
        return contactMobile;
    }

    public void setContactMobile(String contactMobile) {
        this.contactMobile = contactMobile;
    }

    public String getContactAddr() {
        return contactAddr;
    }

    public void setContactAddr(String contactAddr) {
        this.contactAddr = contactAddr;
    }

    public String getConstactPosition() {
        return constactPosition;
    }

    public void setConstactPosition(String constactPosition) {
        this.constactPosition = constactPosition;
    }

    public boolean getIsChecked() {
        return isChecked;
    }

    public void setIsChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }
}
