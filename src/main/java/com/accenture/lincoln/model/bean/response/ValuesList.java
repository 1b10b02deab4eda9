package com.accenture.lincoln.model.bean.response;

import java.util.ArrayList;

/**
 * The server's list shape {"$id":…,"$values":[…]}; Gson takes T from the declaring field. The
 * field name must stay $values.
 */
public class ValuesList<T> {

	private ArrayList<T> $values;

	public ArrayList<T> get$values() {
		return $values;
	}
}
