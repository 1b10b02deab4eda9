/*
 * Reads and writes two per-user settings in the persistent store, an address option and a custom
 * value. Each key is built by replacing "ID" in its constant with the current user's id, which is
 * read from the loaded user profile on every call. Each call also creates its own store.
 */
package com.accenture.lincoln.model;

import com.accenture.lincoln.common.PersistentStore;
import com.accenture.lincoln.data.AppData;

public class AddressMeModel {
	
	/**
	 * "ID" is the placeholder replaced by the user id, e.g. user id "42" gives
	 * "addressMeOption_42".
	 */
	public static final String ADDRESS_ME_OPTION = "addressMeOption_ID";
	public static final String ADDRESS_ME_VALUE = "addressMeValue_ID";
	
	
	public static String getAddressMeOption() {
    	PersistentStore persistentStore = new PersistentStore(AppData.getInstance());
		String key = ADDRESS_ME_OPTION.replace("ID", AvdModel.getUserProfile().getUserId());
		
		// fall back to the default when the setting isn't stored
	    	String resultValue = persistentStore.getString(key);
	    	if (resultValue == null) {
	    		resultValue = "OPTION_LASTNAME";
	    	}
			return resultValue;
	}
	/**
	 * Null is ignored, so this setter cannot clear a stored option.
	 */
	public static void setAddressMeOption(String addressMeOption) {
		if(addressMeOption!=null){
	    	PersistentStore persistentStore = new PersistentStore(AppData.getInstance());
			String key = ADDRESS_ME_OPTION.replace("ID", AvdModel.getUserProfile().getUserId());
			persistentStore.saveToPersistence(key, addressMeOption);
		}
	}
    public static String getAddressMeCustomValue(){
		PersistentStore persistentStore = new PersistentStore(AppData.getInstance());
		String key = ADDRESS_ME_VALUE.replace("ID", AvdModel.getUserProfile().getUserId());
		// Returns whatever the store gives for a missing key; unlike the option, no default is
		// applied here.
		return (persistentStore.getString(key));
    }
    
    public static void setAddressMeCustomValue(String addressMeCustomValue){
    	if(addressMeCustomValue!=null){
	    	PersistentStore persistentStore = new PersistentStore(AppData.getInstance());
			String key = ADDRESS_ME_VALUE.replace("ID", AvdModel.getUserProfile().getUserId());
			persistentStore.saveToPersistence(key, addressMeCustomValue);
    	}
    }


}
