/*
 * String names of server request methods. Response handlers compare a response's method name
 * against these, as MessageCenterModel does for getMessageList and deleteMessage. Most values
 * equal their field names, so changing a value breaks every handler that matches on it.
 */
package com.accenture.lincoln.model;

public class RequestKeys {
	//SDN
	public static final String creatSession = "creatSession";
	/**
	 * The value must match what the request layer puts on its responses.
	 */
	public static final String startWebSession = "startWebSession";
	public static final String refreshSDKToken = "refreshSDKToken";
	
	/**
	 * The value is "agreeToc", not the field name.
	 */
	public static final String agreeTermsAndConditions = "agreeToc";
	
	
	//Social Media
	public static final String getUserProfile="getUserProfile";
	public static final String getSecurityQuestion="getSecurityQuestion";
	public static final String getUserSecurityQuestion="getUserSecurityQuestion";
	public static final String checkSecurityQuestion="checkSecurityQuestion";
	public static final String changePasswordWithToken="changePasswordWithToken";
	public static final String changePasswordWithSecurityQuestion="changePasswordWithSecurityQuestion";
	public static final String checkUsername="checkUsername";
	public static final String changePassword="changePassword";
	public static final String registerUserProfile="registerUserProfile";
	public static final String updateUserProfile="updateUserProfile";
	public static final String requestPasswordToken="requestPasswordToken";
	public static final String callSsoDragonfly="callSsoDragonfly";
	public static final String refreshLhToken="refreshLhToken";
	public static final String refreshLhTokenWithToken="refreshLhTokenWithToken";

	/**
	 * Vehicle data and SDN login share no prefix with the group above.
	 */
	public static final String getVehicleData = "getVehicleData";
	public static final String loginSDN = "loginSDN";
	
	//vehicle
	public static final String addVehicle="addVehicle";
	public static final String editVehicle="editVehicle";
	public static final String requestAccessVehicle = "requestAccessVehicle";
	public static final String deleteVehicle = "deleteVehicle";
	public static final String takeOverVehicle = "takeOverVehicle";
	public static final String authorizeVehicle = "authorizeVehicle";
	
	//SDN Command
	public static final String sendCommandToSdn="sendCommandToSdn";
	/**
	 * Status updates and polling have separate names, so a handler can tell a status refresh from
	 * polling on a sent command.
	 */
	public static final String updateVehicleStatus="updateVehicleStatus";
	public static final String updateVehicleStatusCommandPolling="updateVehicleStatusCommandPolling";
	public static final String commandPolling="commandPolling";
	public static final String syncVehicleStatus="syncVehicleStatus";
	
	/**
	 * Status for all vehicles in one request.
	 */
	public static final String getAllVehicleStatus = "getAllVehicleStatus";
	
	//OwnerManual
	public static final String getAllManualModel = "getAllManualModels";
	/**
	 * The manual-model key above sends "getAllManualModels" with a plural, which differs from its
	 * field name.
	 */
	public static final String getOwnerManual = "getOwnerManual";
	public static final String getOwnerManualByVin = "getOwnerManualByVin";
	
	//SM 
	public static final String getSocialMediaLhToken = "getSocialMediaLhToken";
	public static final String getWeiBoSMID="getWeiBoSMID";
	public static final String getQQSMID="getQQSMID";
	public static final String getWeChatToken="getWeChatToken";
	
	//Lh
	public static final String getLhToken = "getLhToken";
	
	//MessageCenter 
	public static final String getMessageList = "getMessageList";
	/**
	 * Matched in MessageCenterModel.dealResult, which removes the local copy when the server
	 * answers HTTP 200.
	 */
	public static final String deleteMessage = "deleteMessage";
    public static final String getMessage = "getMessage";

	//Maintenance
	public static final String getMaintenanceMilestones = "getMaintenanceMilestones";
	/**
	 * Fetched apart from the milestone list.
	 */
	public static final String getSpecialNotes = "getSpecialNotes";
	
	//register device
	public static final String registerDevice = "registerDevice";
	
	//Map
	public static final String getMapShareUrl = "getMapShareUrl";

	//acceptRequest
	public static final String acceptRequest = "acceptRequest";
	/**
	 * Pairs with acceptRequest as the answer to a request.
	 */
	public static final String denyRequest = "denyRequest";
}
