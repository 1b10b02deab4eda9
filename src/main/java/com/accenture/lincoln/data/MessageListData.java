package com.accenture.lincoln.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The message center list, in the server's {"$values":[...]} form. get$values and getMessageList
 * return the same list, so a change made through one shows through the other.
 */
public class MessageListData implements Serializable {
    private ArrayList<MessageData> $values = new ArrayList<MessageData>();

    public ArrayList<MessageData> get$values() {
        return $values;
    }

    public ArrayList<MessageData> getMessageList() {
        return $values;
    }

    /**
     * One message of the list. createdDate has the form "MM/d/yyyy HH:mm:ss".
     */
    public static class MessageData implements Serializable {
        private int messageId;
        private String messageSubject;
        private String messageBody;
        private String createdDate;
        /**
         * 1 means read, 0 unread.
         */
        private int isRead;

        public int getMessageId() {
            return messageId;
        }

        public String getMessageSubject() {
            return messageSubject;
        }

        public String getMessageBody() {
            return messageBody;
        }

        public String getCreatedDate() {
            return createdDate;
        }

        public int getIsRead() {
            return isRead;
        }

        public void setIsRead(int isRead) {
            this.isRead = isRead;
        }
    }
}
