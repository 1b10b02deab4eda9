/*
 * Special maintenance note text, read from the note key beside status.
 */
package com.accenture.lincoln.model.bean.response;

public class MaintenanceSpecialNoteResponseBean extends BaseResponseBean {

	private String note;

	public String getNote() {
		return note;
	}
}
