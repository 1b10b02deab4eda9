/*
 * Response holder carrying one message's MessageDetailData next to the base response fields.
 */
package com.accenture.lincoln.model.bean.response;

import com.accenture.lincoln.data.MessageDetailData;

public class GetMessageDetailResponseBean extends BaseResponseBean {

	private MessageDetailData message;

	public MessageDetailData getMessage() {
		return message;
	}

	public void setMessage(MessageDetailData message) {
		this.message = message;
	}
	
}
