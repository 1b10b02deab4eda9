/*
 * Describes one maintenance milestone and keeps per-vehicle lists of them as one JSON array in
 * PersistentStore under "MILESTONE_LIST_" plus the VIN. Gson fills the fields by name when reading
 * both stored and server data. servicesRecommended holds text in the current app language, and the
 * EN and ZH fields keep a copy per language. A caller loads the stored array, merges a fresh
 * server array into it by position and saves it back.
 */
package com.accenture.lincoln.model;

import com.accenture.lincoln.common.PersistentStore;
import com.accenture.lincoln.data.AppData;
import com.google.gson.Gson;

public class MaintenanceMilestone {
	private int milestoneKm;
	private int milestoneMile;
	private String servicesRecommended;
	private boolean serviceChecked;
	/**
	 * Language copies filled only by updateServicesRecommend or mergePersistMilestone, never by
	 * the plain setter of servicesRecommended.
	 */
	private String servicesRecommendedZH;
	private String servicesRecommendedEN;
	
	public static final String MILESTONE_LIST = "MILESTONE_LIST";
	
	
	
	public int getMilestoneKm() {
		return milestoneKm;
	}
	public void setMilestoneKm(int milestoneKm) {
		this.milestoneKm = milestoneKm;
	}
	public int getMilestoneMile() {
		return milestoneMile;
	}
	public void setMilestoneMile(int milestoneMile) {
		this.milestoneMile = milestoneMile;
	}
	
	public String getServicesRecommended() {
		return servicesRecommended;
	}
	public void setServicesRecommended(String servicesRecommended) {
		this.servicesRecommended = servicesRecommended;
	}
	
	public boolean isServiceChecked() {
		return serviceChecked;
	}
	public void setServiceChecked(boolean serviceChecked) {
		this.serviceChecked = serviceChecked;
	}
	
	/**
	 * init servicesRecommendedEN or servicesRecommendedZH for the current language
	 * @param milestones
	 */
	public static void updateServicesRecommend(MaintenanceMilestone[] milestones){
		// A null or empty array is left alone. The language is read again for each element, and
		// any language not starting with "en" goes to the ZH copy.
		if(milestones!=null&&milestones.length!=0){
			for(MaintenanceMilestone milestone : milestones){
				if(AppData.getLang().startsWith("en"))
					milestone.setServicesRecommendedEN(milestone.servicesRecommended);
				else
					milestone.setServicesRecommendedZH(milestone.servicesRecommended);
			}
		}
	}
	
	public String getServicesRecommendedZH() {
		return servicesRecommendedZH;
	}
	public void setServicesRecommendedZH(String servicesRecommendedZH) {
		this.servicesRecommendedZH = servicesRecommendedZH;
	}
	
	public String getServicesRecommendedEN() {
		return servicesRecommendedEN;
	}
	public void setServicesRecommendedEN(String servicesRecommendedEN) {
		this.servicesRecommendedEN = servicesRecommendedEN;
	}
	public static MaintenanceMilestone[] getPersistMilestone(String vin){
		MaintenanceMilestone[] milestones = null;		
		PersistentStore store = new PersistentStore(AppData.getInstance());
		// String concatenation turns a null VIN into the key "MILESTONE_LIST_null".
		String listS = store.getString(MILESTONE_LIST+"_"+vin);
		// A missing or blank entry yields null, not an empty array.
		if(listS == null||listS.trim().length()==0)
			return null;
		
		Gson gson = new Gson();		
		milestones = gson.fromJson(listS, MaintenanceMilestone[].class);	
		return milestones;
	}
	
	/**
	 * Matches entries by position, so both arrays must be in the same order. Stops with false at
	 * the first km mismatch or where the new array runs out, and entries before it stay updated.
	 * Returns false when either array is null.
	 */
	public static boolean mergePersistMilestone(MaintenanceMilestone[] persistMilestone, MaintenanceMilestone[] newMilestone){
		boolean result=false;
		if(persistMilestone!=null && newMilestone!=null){
			boolean isEn = AppData.getLang().startsWith("en"); 
			for(int i = 0; i<persistMilestone.length;i++){
				// Only the km values are compared; miles are ignored. Example: stored [5000,
				// 10000] with new [5000, 10000, 15000] gives true, and the extra entry is dropped.
				// New [5000] updates the first entry, then returns false.
				if(i < newMilestone.length && persistMilestone[i].getMilestoneKm() == newMilestone[i].getMilestoneKm()){
					if(isEn)
						persistMilestone[i].setServicesRecommendedEN(newMilestone[i].getServicesRecommended());
					else
						persistMilestone[i].setServicesRecommendedZH(newMilestone[i].getServicesRecommended());
				}else{
					return result;
				}
			}
			result=true;
		}
		return result;
	}
	
	public static void persistMilestones(String vin, MaintenanceMilestone[] milestones){
		PersistentStore store = new PersistentStore(AppData.getInstance());
		Gson gson = new Gson();		
		// Replaces the whole stored array. A null array is saved as the text "null", which
		// getPersistMilestone later parses back to null.
		store.saveToPersistence(MILESTONE_LIST+"_"+vin, gson.toJson(milestones));
	}
	
}
