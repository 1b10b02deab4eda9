/*
 * Stores a saved location for each user and vehicle: coordinates, address, two reminder times and
 * a JPEG photo. Every item is keyed by a suffix made of the user id plus the current VIN. A lazily
 * created singleton also remembers whether the instructions were shown, and keeps the last saved
 * or read photo in a static field. Live coordinates come from the current vehicle only when it is
 * TCU enabled, authorized and in GPS state "SHIFTED".
 */
package com.accenture.lincoln.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.accenture.lincoln.common.PersistentStore;
import com.accenture.lincoln.data.AppData;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class LocatorModel {
	
	/**
	 * Plain holder; getCurrentVehicleLocation fills only lat and lng and leaves address null.
	 */
	public class LocationInfo {
		public String lat;
		public String lng;
		public String address;
	}
	private static final String latKey = "lat";
	private static final String lngKey = "lng";
	private static final String addressKey = "address";
	private static final String minderKey = "minder";
	private static final String reminderKey = "reminder";
	private static final String photoName = "locatorImg";
	private static LocatorModel self = null;
	public boolean instructionDisplayed = false;
	/**
	 * Static cache shared by all callers: savePhoto sets it after a successful compress,
	 * readCurrentPhoto replaces it, and both delete methods clear it.
	 */
	private static Bitmap savedPhoto;
	
	private LocatorModel() {
		PersistentStore persistentStore = new PersistentStore(AppData.getInstance());
		String show = persistentStore.getString("instructionDisplayed");
		if(show!=null) {// a value has been set for this, regardless of it's value
			instructionDisplayed = true;
		}
	}
	
	
	public static LocatorModel getInstence(){
		if(self == null){
			self = new LocatorModel();
		}
		return self;
	}
	
	public boolean isCurrentVehicleGPSEnable(){
		
		// Returns false without touching the current vehicle when logged out or when the account
		// has no vehicles.
		if (!LoginModel.isLogin() || !AvdModel.hasVehicle() ) {
			
			return false;
		} 
		
		AppData data = AppData.getInstance();
		VehicleModel car = data.getCurrentVehicle();
		// All four conditions must hold: tcuEnabled 1, authorization "AUTHORIZED" and GPS state
		// "SHIFTED".
		if(car != null && car.getTcuEnabled()==1 && car.getAuthorization().equals("AUTHORIZED") && car.getGpsState().equals("SHIFTED")){
			return true;
		}else{
			return false;
		}
	}
	
	public LocationInfo getCurrentVehicleLocation(){
		if(isCurrentVehicleGPSEnable()){
			AppData data = AppData.getInstance();
			VehicleModel car = data.getCurrentVehicle();
			LocationInfo li = new LocationInfo();
			li.lat = car.getLatitude();
			li.lng = car.getLongitude();
			return li;
			
		}else{
			return null;
		}
	}
	
	/**
	 * Any stored value marks the instructions as shown for later instances, since the constructor
	 * only tests for non-null.
	 */
	public void setInstructionDisplayed(){
		PersistentStore persistentStore = new PersistentStore(AppData.getInstance());
		persistentStore.saveToPersistence("instructionDisplayed", "1");
		instructionDisplayed = true;
	}
	
	public boolean savePhoto(Bitmap img){
		boolean saveSuccess = false;
		FileOutputStream fos = null;
		
		// The file name is the base name plus the key suffix, so each user and vehicle gets its
		// own file.
		String key = photoName + getKeyID();
		try {
			fos = AppData.getInstance().openFileOutput(key, Context.MODE_PRIVATE);
			// 100 is the highest JPEG quality; the cache and result change only when compress
			// reports success.
			if(img.compress(Bitmap.CompressFormat.JPEG, 100, fos)) {
				savedPhoto = img;
				saveSuccess = true;
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			// Closes in finally so the stream is released whether compression succeeded or not; a
			// missing file leaves the result false.
			try {
				if(fos != null) {
					fos.flush();
					fos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return saveSuccess;
	}
	
	/**
	 * Reloads from the current key's file and replaces the cache, which becomes null if the file
	 * is missing or cannot be decoded.
	 */
	public Bitmap readCurrentPhoto(){
		String key = photoName + getKeyID();
		savedPhoto = getPhoto(key);
		return savedPhoto;
	}
	
	/**
	 * Returns the cache without reading the file; it is null until savePhoto or readCurrentPhoto
	 * has run.
	 */
	public Bitmap getCurrentPhoto(){
		return savedPhoto;
	}
	
	/**
	 * Returns null when no file exists under the key; the stream is closed if it was opened.
	 */
	public Bitmap getPhoto(String key){
		Bitmap thumbnail = null;
		FileInputStream fis = null;
		try {
			fis = AppData.getInstance().openFileInput(key);
			thumbnail = BitmapFactory.decodeStream(fis);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			try {
				if(fis != null) {
					fis.close();
				}
				
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return thumbnail;
	}
	
	public void saveMinderTime(long selected,long remind){
		PersistentStore persistentStore = new PersistentStore(AppData.getInstance());
		persistentStore.saveToPersistence(minderKey + getKeyID(), selected);
		persistentStore.saveToPersistence(reminderKey + getKeyID(), remind);
	}
	
	public long getCurrentMinder(){
		PersistentStore persistentStore = new PersistentStore(AppData.getInstance());
		return persistentStore.getLong(minderKey + getKeyID());
	}
	
	public long getCurrentReminder(){
		PersistentStore persistentStore = new PersistentStore(AppData.getInstance());
		return persistentStore.getLong(reminderKey + getKeyID());
	}
	
	public void saveCurrentLocation(LocationInfo li){
		PersistentStore persistentStore = new PersistentStore(AppData.getInstance());
		persistentStore.saveToPersistence(latKey + getKeyID(), li.lat);
		persistentStore.saveToPersistence(lngKey + getKeyID(), li.lng);
		persistentStore.saveToPersistence(addressKey + getKeyID(), li.address);
	}
	
	/**
	 * Always returns a new object; missing entries come back as getString returns them.
	 */
	public LocationInfo getSavedVinLocation(){
		LocationInfo li = new LocationInfo();
		PersistentStore persistentStore = new PersistentStore(AppData.getInstance());
		li.lat = persistentStore.getString(latKey + getKeyID());
		li.lng = persistentStore.getString(lngKey + getKeyID());
		li.address = persistentStore.getString(addressKey + getKeyID());
		return li;
	}
	
	/**
	 * Removes every entry and the photo file for the current key suffix, then drops the cached
	 * photo.
	 */
	public void deleteCurrentLocation(){
		PersistentStore persistentStore = new PersistentStore(AppData.getInstance());
		persistentStore.removeFromPersistence(latKey + getKeyID());
		persistentStore.removeFromPersistence(lngKey + getKeyID());
		persistentStore.removeFromPersistence(addressKey + getKeyID());
		persistentStore.removeFromPersistence(minderKey + getKeyID());
		persistentStore.removeFromPersistence(reminderKey + getKeyID());
		
		// delete file
		AppData.getInstance().deleteFile(photoName + getKeyID());
		
		if(savedPhoto != null) savedPhoto = null;
	}
	/**
	 * Does the same cleanup for the given VIN, and also clears the cached photo even when it
	 * belongs to another vehicle.
	 */
	public void deleteLocation(String vin){
		PersistentStore persistentStore = new PersistentStore(AppData.getInstance());
		persistentStore.removeFromPersistence(latKey + getKeyID(vin));
		persistentStore.removeFromPersistence(lngKey + getKeyID(vin));
		persistentStore.removeFromPersistence(addressKey + getKeyID(vin));
		persistentStore.removeFromPersistence(minderKey + getKeyID(vin));
		persistentStore.removeFromPersistence(reminderKey + getKeyID(vin));
		
		// delete file
		AppData.getInstance().deleteFile(photoName + getKeyID(vin));
		
		if(savedPhoto != null) savedPhoto = null;
	}

	/**
	 * Clears only the two reminder times and leaves the location and photo in place.
	 */
	public void deleteCurrentMinder(){
		PersistentStore persistentStore = new PersistentStore(AppData.getInstance());
		persistentStore.removeFromPersistence(minderKey + getKeyID());
		persistentStore.removeFromPersistence(reminderKey + getKeyID());
	}
	
	/**
	 * When logged out the suffix is empty, so keys fall back to bare names such as "lat".
	 */
	private String getKeyID() {
		String key = "";
		if(LoginModel.isLogin())
			key = getKeyID(AppData.getCurrentVehicleVin());
		return key;
	}
	/**
	 * Joins an underscore, the user id and the VIN with no separator between the last two, e.g.
	 * user "u1" and VIN "V9" give "_u1V9", so the latitude key becomes "lat_u1V9".
	 */
	private String getKeyID(String vin){
		return "_" + AvdModel.getUserProfile().getUserId() + vin;
	}
	
	
}
