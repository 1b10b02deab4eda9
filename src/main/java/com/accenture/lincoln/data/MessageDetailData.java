/*
 * Plain Serializable holder for the fields of one message, with matching getters and setters and
 * no logic. Dates and flags are kept as the raw strings they were given.
 */
package com.accenture.lincoln.data;

import java.io.Serializable;

public class MessageDetailData implements Serializable {
    private String messageType;
    private String body;
    /**
     * Like actionDate and expirationDate, this is an unparsed string; this class does no date
     * checks, so callers must parse it before comparing or sorting.
     */
    private String createdDate;
    /**
     * An int field reads 0 when never set, so an unset id can't be told apart from a real 0; the
     * same holds for actionRequired and messageTypeId.
     */
    private int messageId;
    private String messageSubject;
    private String actionTaken;
    private int actionRequired;
    private String actionDate;
    private String actionTakenBy;
    private String expirationDate;
    private String highlighted;
    private String priority;
    private int messageTypeId;
    private String metadata;
    private String relevantVin;

    public String getMessageType() {
        return messageType;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public int getMessageId() {
        return messageId;
    }

    public void setMessageId(int messageId) {
        this.messageId = messageId;
    }

    public String getMessageSubject() {
        return messageSubject;
    }

    public void setMessageSubject(String messageSubject) {
        this.messageSubject = messageSubject;
    }

    public String getActionTaken() {
        return actionTaken;
    }

    public void setActionTaken(String actionTaken) {
        this.actionTaken = actionTaken;
    }

    public int getActionRequired() {
        return actionRequired;
    }

    public void setActionRequired(int actionRequired) {
        this.actionRequired = actionRequired;
    }

    public String getActionDate() {
        return actionDate;
    }

    public void setActionDate(String actionDate) {
        this.actionDate = actionDate;
    }

    public String getActionTakenBy() {
        return actionTakenBy;
    }

    public void setActionTakenBy(String actionTakenBy) {
        this.actionTakenBy = actionTakenBy;
    }

    public String getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(String expirationDate) {
        this.expirationDate = expirationDate;
    }

    public String getHighlighted() {
        return highlighted;
    }

    public void setHighlighted(String highlighted) {
        this.highlighted = highlighted;
    }

    public String getPriority() {
        return priority;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }

    public int getMessageTypeId() {
        return messageTypeId;
    }

    public void setMessageTypeId(int messageTypeId) {
        this.messageTypeId = messageTypeId;
    }

    public String getMetadata() {
        return metadata;
    }

    public void setMetadata(String metadata) {
        this.metadata = metadata;
    }

    public String getRelevantVin() {
        return relevantVin;
    }

    public void setRelevantVin(String relevantVin) {
        this.relevantVin = relevantVin;
    }
}
