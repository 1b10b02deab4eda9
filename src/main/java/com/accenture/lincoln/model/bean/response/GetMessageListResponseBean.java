/*
 * Response holder carrying MessageListData for a list of messages next to the base response
 * fields.
 */
package com.accenture.lincoln.model.bean.response;

import com.accenture.lincoln.data.MessageListData;

public class GetMessageListResponseBean extends BaseResponseBean {

	private MessageListData messages;

	public MessageListData getMessages() {
		return messages;
	}

	public void setMessages(MessageListData messages) {
		this.messages = messages;
	}
	
}
