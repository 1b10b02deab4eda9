/*
 * Lazily created singleton without state; getInstance builds it on first call.
 */
package com.accenture.lincoln.model.manager;

public class Assist {

	private static Assist assist;
	
	private Assist(){
		
	}
	
	public static Assist getInstance(){
		if(assist == null){
			assist = new Assist();
		}
		return assist;
	}
}
