package com.accenture.lincoln.model.bean.response;

import com.accenture.lincoln.model.OwnerManual;

/**
 * Owner manuals of a vehicle model, read from the manuals list.
 */
public class GetOwnerManualResponseBean extends BaseResponseBean {

	private ValuesList<OwnerManual> manuals;

	public ValuesList<OwnerManual> getManuals() {
		return manuals;
	}
}
