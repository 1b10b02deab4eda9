package com.accenture.lincoln.model.bean.response;

/**
 * Reply to a remote command or a status refresh; commandId is what the client polls.
 */
public class SendCommandResponseBean extends BaseResponseBean {

	private String commandId;

	public String getCommandId() {
		return commandId;
	}
}
