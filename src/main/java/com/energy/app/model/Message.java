/*
 * Plain mutable holder with no checks: each setter stores its argument as is, and a field that was
 * never set reads as null, or as 0 for workStatus.
 */
package com.energy.app.model;

/**
 * One message of a contract account, as the messaging endpoint sends it. EnergyFormatter fills it
 * under the server's field names (messageType, messageDate, workStatus); the adapters read the
 * same values as type, date and cancel status.
 */
public class Message {
    private String ca;
    private String title;
    private String detail;
    private String messageType;
    private String messageDate;
    private int workStatus;

    public void setCa(String ca) {
        this.ca = ca;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getType() {
        return messageType;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public String getDate() {
        return messageDate;
    }

    public void setMessageDate(String messageDate) {
        this.messageDate = messageDate;
    }

    /**
     * An unset workStatus reads as 0 here, which cannot be told apart from a 0 that the server
     * sent.
     */
    public int getCancelStatus() {
        return workStatus;
    }

    public void setWorkStatus(int workStatus) {
        this.workStatus = workStatus;
    }
}
