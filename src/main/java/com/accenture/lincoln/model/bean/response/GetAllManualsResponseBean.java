/*
 * Response holder for the owner manual list, which is wrapped in AllOwnerManualResp with an
 * Integer $id and the OwnerManualModels entries in $values.
 */
package com.accenture.lincoln.model.bean.response;

import com.accenture.lincoln.model.OwnerManualModels;

import java.util.ArrayList;

public class GetAllManualsResponseBean extends BaseResponseBean {

	private AllOwnerManualResp models;

	public AllOwnerManualResp getModels() {
		return models;
	}

	public void setModels(AllOwnerManualResp models) {
		this.models = models;
	}
	
	public class AllOwnerManualResp{
		/**
		 * Integer rather than int, so an absent id stays null instead of 0.
		 */
		private Integer $id;
		private ArrayList<OwnerManualModels> $values;
		
		public Integer get$id() {
			return $id;
		}
		public void set$id(Integer $id) {
			this.$id = $id;
		}
		public ArrayList<OwnerManualModels> get$values() {
			return $values;
		}
		public void set$values(ArrayList<OwnerManualModels> $values) {
			this.$values = $values;
		}
	}
	
}
