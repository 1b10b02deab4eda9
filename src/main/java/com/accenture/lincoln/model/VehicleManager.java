/*
 * Runs remote commands (engine start, engine off, time extend, lock, unlock) and on-demand status
 * refreshes for one vehicle, using two separate state machines: vehicleStatus for commands and
 * refreshVehicleStatus for refreshes. The public entry points set a state, remember the screen to
 * notify and hand a request to RequestManager. Every HTTP result comes back through dealResult,
 * which routes on the response's method name to handlers that move the state on, send the next
 * poll or notify a screen. A command moves from a CONNECTING state to a POLLING state on its first
 * 200, then ends in IDLE or a Sync state. A refresh moves IDLE, CONNECTING, POLLING, IDLE, and a
 * timeout runnable on a static Handler guards it.
 */
package com.accenture.lincoln.model;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.accenture.lincoln.common.Logger;
import com.accenture.lincoln.config.AppConfigData;
import com.accenture.lincoln.data.AppData;
import com.accenture.lincoln.model.bean.request.BaseRequestBean;
import com.accenture.lincoln.model.bean.request.GetVehicleDataRequestBean;
import com.accenture.lincoln.model.bean.response.SendCommandResponseBean;
import com.accenture.lincoln.model.bean.response.VehicleStatusResponseBean;
import com.accenture.lincoln.model.manager.BaseRequest;
import com.accenture.lincoln.model.manager.BaseResponse;
import com.accenture.lincoln.model.manager.HttpHandler;
import com.accenture.lincoln.net.HttpCall.ErrorDetail;
import com.accenture.lincoln.util.ResponseHelper;
import com.lincoln.mlmchina.R;

import java.net.HttpURLConnection;
import java.util.Calendar;
import java.util.Date;

/**
 * HttpHandler instances are built with this object, and getHttpHandler and getConManager supply
 * them to the polling requests built here.
 */
public class VehicleManager implements HttpHandler.HttpWork{
	
	/**
	 * adapterVehicleData updates this model in place on each successful status result, and
	 * SyncVehicleStatus reads its last-modified date for the next request.
	 */
	private VehicleModel vehicle;
	/**
	 * Command state: sendCommand refuses a new command while this is anything but IDLE, and
	 * setVehicleStatus stamps vehicleStatusUpdateTime on every change.
	 */
	private VehicleStatus vehicleStatus;
	
	public long commandStartUptimeMills = -1;
	public long refreshVehicleCommandUptimeMills = -1;
	/**
	 * Set to SystemClock.elapsedRealtime() on every refreshVehicleStatus call, locator or not. It
	 * stays -1 until the first call.
	 */
	public long locatorRefreshVehicleCommandUptimeMills = -1;

	/**
	 * Refresh state; it stays null until first read, and getRefreshVehicleStatus turns null into
	 * IDLE.
	 */
	private RefreshVehicleStatus refreshVehicleStatus;

	/**
	 * Both are replaced on each sendCommand and SyncVehicleStatus call. connMgr comes from the
	 * refresh context in one case and from the system service in the other.
	 */
	protected HttpHandler httpHandler;
	protected ConnectivityManager connMgr;
	private BaseResponse baseResponse;
	private SendCommandResponseBean sendCommandResp;
	/**
	 * A fresh bean is made on each SyncVehicleStatus call and passed in as the response target.
	 */
	private VehicleStatusResponseBean vehicleStatusResp;
	private BaseRequestBean baseReq;
	/**
	 * A full URL (SDN base, path and command id) written by dealSendCommandCallback;
	 * commandPolling reads it, so it must be set before the first poll.
	 */
	private String pollingEndPoint;

	/**
	 * Screen for the plain status refresh. callbackToRefreshVehicle notifies it only while
	 * bVehicleStatusInvoke is true.
	 */
	private RefreshVehicleStatusContext refreshVehicleContext;
	
	/**
	 * Screen for the locator refresh, notified only while bLocatorInvoke is true.
	 */
	private RefreshVehicleStatusContext locatorRefreshVehicleContext;
	
	/**
	 * Each flag is set by refreshVehicleStatus and cleared only after its screen has actually
	 * received a callback, so each request gets at most one answer.
	 */
	private boolean bLocatorInvoke;
	private boolean bVehicleStatusInvoke;
	
	/**
	 * Screen that receives command results; sendCommand and newActivityVehicleStatus set it.
	 */
	private RemoteFeaturesContext context;
	
	/**
	 * Id and start time of the pending refresh command. Null means none is pending, and the
	 * polling handler then stops instead of polling again.
	 */
	private CommandRelative refreshVehicleStatusCommand;
	
	/**
	 * Static, so one Handler is shared by every instance; the first VehicleManager creates it, and
	 * the timeout runnable is posted and removed through it.
	 */
	private static Handler handler;
	/**
	 * Time of the last command state change. dealCommandPollingCallback measures its polling
	 * timeout from here, which is in effect the moment the state entered a POLLING value.
	 */
	private Date vehicleStatusUpdateTime;
	/**
	 * Assigned in the constructor; the timeout runnable checks it before reporting.
	 */
	private VehicleManager self;
	/**
	 * Snapshot taken on each successful command poll, replaced by the next one.
	 */
	public SyncCommandRelative syncCommandRelative;
	
	/**
	 * 智能终端交互信息
	 */
	public VehicleManager(VehicleModel vehicle){
		// Starting at IDLE lets the first command through. getHandler then creates the shared
		// Handler on this thread if none exists, and Android's no-argument Handler needs that
		// thread to have a Looper.
		this.setVehicle(vehicle);
		this.setVehicleStatus(VehicleStatus.IDLE);
		self = this;
		getHandler();
	}
	
	/**
	 * Lazy creation: the Handler is bound to the Looper of whichever thread calls first.
	 */
	public static Handler getHandler(){
		if(handler == null){
			handler = new Handler();
		}
		return handler;
	}
	
	/**
	 * Replaces the Handler for every instance. A timeout already posted on the old Handler is not
	 * removed by removeCallbacks on the new one.
	 */
	public static void setHandler(Handler handler){
		VehicleManager.handler = handler;
	}
	
	/**
	 * Only the model is swapped; command and refresh states stay as they were.
	 */
	public void updateVehicleModel(VehicleModel vehicle){
		this.setVehicle(vehicle);
	}
	
	/**
	 * An overload of equals taking a VIN, not an override of Object.equals. It throws
	 * NullPointerException when the model or its VIN is null.
	 */
	public boolean equals(String vin){
		return this.getVehicle().getVin().equals(vin);
	}
	
	/**
	 * Each of the five command methods passes its CONNECTING state to sendCommand, which picks the
	 * endpoint and HTTP method from that state.
	 */
	public void remoteStartEngine(RemoteFeaturesContext context){
		this.sendCommand(context, VehicleStatus.REMOTESTARTENGINECONNECTING);
	}
	
	public void EngineOff(RemoteFeaturesContext context){
		this.sendCommand(context, VehicleStatus.REMOTEENGINEOFFCONNECTING);
	}
	
	public void TimeExtend(RemoteFeaturesContext context){
		this.sendCommand(context, VehicleStatus.TIMEEXTENDCONNECTING);
	}
	public void Lock(RemoteFeaturesContext context){
		this.sendCommand(context, VehicleStatus.LOCKCONNECTING);
	}
	public void Unlock(RemoteFeaturesContext context){
		this.sendCommand(context, VehicleStatus.UNLOCKCONNECTING);
	}
	
	/**
	 * Stores the screen as the refresh context but does not set bVehicleStatusInvoke. The result
	 * reaches it only if an earlier refreshVehicleStatus call left that flag true.
	 */
	public void SyncVehicleStatus(RefreshVehicleStatusContext context){
		
		this.setRefreshVehicleContext(context);
		httpHandler = new HttpHandler(this);
		connMgr = context.getConManager();
		
		//已经下令了（在同步、或者后台轮训），则不重复通信
		if(this.getVehicleStatus().equals(VehicleStatus.IDLE) || this.getVehicleStatus().equals(VehicleStatus.SyncRemoteEngineOffStatus) || this.getVehicleStatus().equals(VehicleStatus.SyncRemoteStartEngineStatus) || this.getVehicleStatus().equals(VehicleStatus.SyncTimeExtendStatus)){
			
			// Fixed earliest timestamp, used when the model has no last-modified date yet.
			String newLrdt = "0001-01-01T00:00:00";
			if(this.getVehicle().getLastModifiedDate() != null){
				newLrdt = this.getVehicle().getLastModifiedDate();
			}
			
			this.vehicleStatusResp = new VehicleStatusResponseBean();
			GetVehicleDataRequestBean reqBean = new GetVehicleDataRequestBean(newLrdt, LoginModel.getAuthToken());
			
			// Relative path; unlike the polling endpoints, no SDN base URL is added here.
			String sdnEndPoint = "/api/vehicles/" + this.getVehicle().getVin() + "/status/";
			
			RequestManager.getVehicleStatus(this, reqBean, vehicleStatusResp, sdnEndPoint);
		}
	}
	
	/**
	 * Same as the locator variant with bLocator false, so the plain refresh screen is the one
	 * registered.
	 */
	public void refreshVehicleStatus(RefreshVehicleStatusContext context){
		refreshVehicleStatus(context, false);
	}
	
	/**
	 * Always registers the caller. A request goes out only when no refresh is running; otherwise
	 * the caller joins the running refresh and is told by its result.
	 */
	public void refreshVehicleStatus(RefreshVehicleStatusContext context, boolean bLocator){
		
		this.locatorRefreshVehicleCommandUptimeMills = SystemClock.elapsedRealtime();
		
		if(bLocator){
			this.setLocatorRefreshVehicleContext(context);
			this.setbLocatorInvoke(bLocator);
		}else{
			this.setRefreshVehicleContext(context);
			this.setbVehicleStatusInvoke(true);
		}

		if(this.getRefreshVehicleStatus().equals(RefreshVehicleStatus.IDLE)){
			
			// Posted before the request, so it covers both the CONNECTING and POLLING phases.
			// callbackToRefreshVehicle removes it when any result is delivered.
			getHandler().postDelayed(checkRefreshVehicleTimeout, AppConfigData.getAppCommandPollingTimeoutMS());
			
			// Clears any leftover command so a stale id cannot be polled.
			refreshVehicleStatusCommand = null;
			this.setRefreshVehicleStatus(RefreshVehicleStatus.CONNECTING);
			
			SendCommandResponseBean resp = new SendCommandResponseBean();
			BaseRequestBean reqBean = new BaseRequestBean();
			reqBean.setAuthToken(LoginModel.getAuthToken());

			
			RequestManager.refreshVehicleStatus(this, reqBean, resp, this.getVehicle().getVin());
		}
	}
	
	// Reports a timeout to the refresh callers if no refresh result arrived in time
	private Runnable checkRefreshVehicleTimeout = new Runnable() {
		
		// Runs on the shared Handler. callbackToRefreshVehicle clears refreshVehicleStatusCommand,
		// so a pending-status poll answer that arrives later only logs and stops.
		@Override
		public void run() {
			
			if(self!=null){
				callbackToRefreshVehicle(null, R.string.global_errorMessages_generalRemoteCommandTimeoutMessage, -1);
			}
		}
	};
	

	public void newActivityRefreshVehicleStatus(RefreshVehicleStatusContext context){
		newActivityRefreshVehicleStatus(context, false);
	}
	
	/**
	 * Swaps in a new screen for a refresh already in progress. It sends no request and leaves both
	 * invoke flags as they are.
	 */
	public void newActivityRefreshVehicleStatus(RefreshVehicleStatusContext context, boolean bLocator){
		
		if(bLocator){
			this.setLocatorRefreshVehicleContext(context);
		}else{
			this.setRefreshVehicleContext(context);
		}
		
	}
	
	/**
	 * Points command results at a new screen without touching the command state.
	 */
	public void newActivityVehicleStatus(RemoteFeaturesContext context){
		
		this.setContext(context);
		
	}
	
	/**
	 * When busy, it answers the caller with the current state and isError true but leaves that
	 * state unchanged. Otherwise it moves to newVehicleStatus, which stamps the update time, and
	 * sends the request.
	 */
	private void sendCommand(RemoteFeaturesContext context, VehicleStatus newVehicleStatus){
		if(!this.getVehicleStatus().equals(VehicleStatus.IDLE)){
			
			AppData.getInstance().toast("The vehicle's status is: " + this.getVehicleStatus());
			context.commandCallBack(this.getVehicleStatus(), R.string.remoteFeatures_errorMessages_generalRemoteCommandFail, true, -1);
			
		}else{
			this.setVehicleStatus(newVehicleStatus);
			setContext(context);
			httpHandler = new HttpHandler(this);
			connMgr = (ConnectivityManager)AppData.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
			
			this.sendCommandResp = new SendCommandResponseBean();
			BaseRequestBean reqBean = new BaseRequestBean();
			reqBean.setAuthToken(LoginModel.getAuthToken());

			
			String sdnEndPoint;
			boolean useDELETEMethod = false;
			// Lock and Unlock use doors/lock and the other three use engine/start; Unlock and
			// engine off use DELETE. For example, Unlock goes to doors/lock with DELETE, and
			// TimeExtend goes to engine/start without it.
			if(newVehicleStatus.equals(VehicleStatus.LOCKCONNECTING) || newVehicleStatus.equals(VehicleStatus.UNLOCKCONNECTING)){
				sdnEndPoint = "/api/vehicles/" + this.getVehicle().getVin() + "/doors/lock";
			}else{
				sdnEndPoint = "/api/vehicles/" + this.getVehicle().getVin() + "/engine/start";
			}
			
			if(newVehicleStatus.equals(VehicleStatus.UNLOCKCONNECTING) || newVehicleStatus.equals(VehicleStatus.REMOTEENGINEOFFCONNECTING)){
				useDELETEMethod = true;
			}
			
			RequestManager.sendCommand(this, reqBean, sendCommandResp, sdnEndPoint, useDELETEMethod);
			
		}
		
	}
	
	@Override
	public boolean dealResult(Message msg) {
		
		this.baseResponse = ResponseHelper.getBaseResponse(msg);
		if(baseResponse.getReturnCode()==HttpURLConnection.HTTP_OK){
			if(baseResponse.getMethodName().equals("syncVehicleStatus")){
				
				VehicleStatusResponseBean vehicleStatus = (VehicleStatusResponseBean)baseResponse.objResponse;
				// Status 584 in the body is sent to both sides. commandCallbackToCaller also
				// resets the command state to IDLE, even if no command was in flight.
				if(vehicleStatus.getStatus() == 584){
					callbackToRefreshVehicle(null, R.string.error_584, 584);
					this.commandCallbackToCaller(R.string.remoteFeatures_errorMessages_unauthedVehicleMessage, true, 584);
				}else{
					adapterVehicleDataAndCallback(vehicleStatus);
				}

			}else if(baseResponse.getMethodName().equals("updateVehicleStatusCommandPolling")){
				
				VehicleStatusResponseBean vehicleStatus = (VehicleStatusResponseBean)baseResponse.objResponse;
				dealWithRefreshVehicleStatusCommandPollingResp(vehicleStatus);

			}else{
				// The remaining method names carry a SendCommandResponseBean whose status and
				// command id decide the next step.
				sendCommandResp = (SendCommandResponseBean)baseResponse.objResponse;
				Integer status = sendCommandResp.getStatus();

				if(baseResponse.getMethodName().equals("sendCommandToSdn")){
					
					dealSendCommandCallback(status, sendCommandResp.getCommandId());	
					
				}else if(baseResponse.getMethodName().equals("commandPolling")){
					
					dealCommandPollingCallback(status);
					
				}else if(baseResponse.getMethodName().equals("updateVehicleStatus")){
					
					dealWithRefreshVehicleStatusCommandResp(sendCommandResp);
					
				}
			}
		}else if(baseResponse.getReturnCode() == HttpURLConnection.HTTP_BAD_REQUEST){
			this.callBackErrorMessage(baseResponse.getMethodName(), R.string.http_error_bad_request, HttpURLConnection.HTTP_BAD_REQUEST);
		}else if(baseResponse.getReturnCode() == HttpURLConnection.HTTP_UNAUTHORIZED){
			this.callBackErrorMessage(baseResponse.getMethodName(), R.string.http_error_unauthorized, HttpURLConnection.HTTP_UNAUTHORIZED);
		}else if(baseResponse.getReturnCode() == HttpURLConnection.HTTP_NOT_FOUND){
			this.callBackErrorMessage(baseResponse.getMethodName(), R.string.http_error_unknown, HttpURLConnection.HTTP_NOT_FOUND);
		}else if(baseResponse.getErrorDetail() == null){
			this.callBackErrorMessage(baseResponse.getMethodName(), R.string.global_errorMessages_serviceAjaxErrorMessage, -1);
		}else{
			switch(baseResponse.getErrorDetail().getErrorCode()){
				case ErrorDetail.ERROR_TIMEOUT_CODE : 
					this.callBackErrorMessage(baseResponse.getMethodName(), R.string.global_errorMessages_serviceAjaxTimeoutMessage, -1);
					break;
				case ErrorDetail.ERROR_NO_NETWORK_CODE : 
					this.callBackErrorMessage(baseResponse.getMethodName(), R.string.global_errorMessages_networkErrorMessage, -1);
					break;
				default :
					this.callBackErrorMessage(baseResponse.getMethodName(), R.string.global_errorMessages_serviceAjaxErrorMessage, -1);
					break;
			}		
		}
		
		return true;
	}
	
	/**
	 * Routes a transport or HTTP error to the side that made the request; any other method name is
	 * dropped.
	 */
	private void callBackErrorMessage(String callMethod, Integer messageId, int returnCode){
		
		// Command failures go through commandCallbackToCaller, which returns the command state to
		// IDLE.
		if(callMethod.equals("sendCommandToSdn") || callMethod.equals("commandPolling")){
			this.commandCallbackToCaller(messageId, true, returnCode);
		}else if(callMethod.equals("syncVehicleStatus") || callMethod.equals("updateVehicleStatus") || callMethod.equals("updateVehicleStatusCommandPolling")){
			this.callbackToRefreshVehicle(null, messageId, returnCode);
		}
	}
	
	/**
	 * Applies the result to this model and to the app-wide copy with the same VIN. When
	 * adapterVehicleData returns null (body status not 200), no screen is notified and the refresh
	 * state is left as it is.
	 */
	private void adapterVehicleDataAndCallback(VehicleStatusResponseBean vehicleStatus){
		VehicleModel newVehicleStatus = adapterVehicleData(this.getVehicle(), vehicleStatus);
		if(newVehicleStatus != null){
			// findVehicleByDataVin may return null; adapterVehicleData then skips the copy because
			// of its null check.
			adapterVehicleData(AppData.getInstance().getData().getAvdData().findVehicleByDataVin(newVehicleStatus.getVin()), vehicleStatus);
			
			callbackToRefreshVehicle(newVehicleStatus, 0, -1);
		}
	}
	
	/**
	 * Copies 15 fields from the response's vehicle into the given model, only when both are
	 * non-null and the body status is 200. Fields not listed, such as the VIN, are kept. It
	 * returns the response's own model object, or null when nothing was copied.
	 */
	public static VehicleModel adapterVehicleData(VehicleModel vehicle, VehicleStatusResponseBean vehicleStatus){
		VehicleModel newVehicleStatus = null;
		
		if(vehicle != null && vehicleStatus!= null && vehicleStatus.getStatus() == 200){
			

			newVehicleStatus = vehicleStatus.getVehiclestatus();
			vehicle.setAuthorization(newVehicleStatus.getAuthorization());
			vehicle.setLatitude(newVehicleStatus.getLatitude());
			vehicle.setLongitude(newVehicleStatus.getLongitude());
			vehicle.setRemoteStartStatus(newVehicleStatus.getRemoteStartStatus());
			vehicle.setRemoteStartDuration(newVehicleStatus.getRemoteStartDuration());
			vehicle.setRemoteStartTime(newVehicleStatus.getRemoteStartTime());
			vehicle.setBatteryHealth(newVehicleStatus.getBatteryHealth());
			vehicle.setOdometer(newVehicleStatus.getOdometer());
			vehicle.setFuelLevel(newVehicleStatus.getFuelLevel());
			vehicle.setOilLife(newVehicleStatus.getOilLife());
			vehicle.setTirePressure(newVehicleStatus.getTirePressure());
			vehicle.setGpsState(newVehicleStatus.getGpsState());
			vehicle.setLockStatus(newVehicleStatus.getLockStatus());
			vehicle.setAlarm(newVehicleStatus.getAlarm());
			vehicle.setLastModifiedDate(newVehicleStatus.getLastModifiedDate());

		}
		
		return newVehicleStatus;
	}
	
	/**
	 * On a 200, the CONNECTING state becomes its POLLING state and the poll URL gets the command
	 * id. For example, Lock with id X becomes LockCommandPolling, polling SDN base +
	 * /api/vehicles/<vin>/doors/lock/X.
	 */
	private void dealSendCommandCallback(Integer returnCode, String commandId){
		
		switch(returnCode){
		case 200:
			
			//200
			switch(this.getVehicleStatus()){
			case REMOTESTARTENGINECONNECTING:
				
				//200
				this.setVehicleStatus(VehicleStatus.REMOTESTARTENGINECOMMANDPOLLING);
				this.setPollingEndPoint(AppConfigData.getSDN_REMOTE_URL() + "/api/vehicles/" + this.getVehicle().getVin() + "/engine/start/"+ commandId);
				this.commandPolling();
								
				break;
			// Engine off and time extend poll under engine/start too, matching the path they were
			// sent to.
			case REMOTEENGINEOFFCONNECTING:

				//200
				this.setVehicleStatus(VehicleStatus.REMOTEENGINEOFFPOLLING);
				this.setPollingEndPoint(AppConfigData.getSDN_REMOTE_URL() + "/api/vehicles/" + this.getVehicle().getVin() + "/engine/start/"+ commandId);
				this.commandPolling();

				break;
			case TIMEEXTENDCONNECTING:

				//200
				this.setVehicleStatus(VehicleStatus.TIMEEXTENDPOLLING);
				this.setPollingEndPoint(AppConfigData.getSDN_REMOTE_URL() + "/api/vehicles/" + this.getVehicle().getVin() + "/engine/start/"+ commandId);
				this.commandPolling();

				break;
			case UNLOCKCONNECTING:

				//200
				this.setVehicleStatus(VehicleStatus.UnlockcommandPolling);
				this.setPollingEndPoint(AppConfigData.getSDN_REMOTE_URL() + "/api/vehicles/" + this.getVehicle().getVin() + "/doors/lock/"+ commandId);
				this.commandPolling();

				break;
			case LOCKCONNECTING:

				//200
				this.setVehicleStatus(VehicleStatus.LockCommandPolling);
				this.setPollingEndPoint(AppConfigData.getSDN_REMOTE_URL() + "/api/vehicles/" + this.getVehicle().getVin() + "/doors/lock/"+ commandId);
				this.commandPolling();

				break;
			// A 200 arriving when the state is no longer a CONNECTING value starts no polling and
			// notifies nobody.
			default:
				break;
			}
			
			break;
		//401	
		case 401:
			// The 401 here reports -1 as return code, while the polling handler reports 401.
			this.commandCallbackToCaller(R.string.remoteFeatures_errorMessages_unauthedVehicleMessage, true, -1);
			break;
		//584
		case 584:
			callbackToRefreshVehicle(null, R.string.error_584, 584);
			this.commandCallbackToCaller(R.string.remoteFeatures_errorMessages_unauthedVehicleMessage, true, 584);
			break;
		// Any other status gives a failure message that matches the action in progress, then
		// returns the command state to IDLE.
		default:
			
			switch(this.getVehicleStatus()){
			case REMOTESTARTENGINECONNECTING:
				this.commandCallbackToCaller(R.string.remoteFeatures_errorMessages_vehicleStartFail, true, -1);
				break;
			case REMOTEENGINEOFFCONNECTING:
				this.commandCallbackToCaller(R.string.remoteFeatures_errorMessages_vehicleCancelStartFail, true, -1);
				break;
			case TIMEEXTENDCONNECTING:
				this.commandCallbackToCaller(R.string.remoteFeatures_errorMessages_vehicleStartExtendFail, true, -1);
				break;
			case UNLOCKCONNECTING:
				this.commandCallbackToCaller(R.string.remoteFeatures_errorMessages_vehicleUnlockFail, true, -1);
				break;
			case LOCKCONNECTING:
				this.commandCallbackToCaller(R.string.remoteFeatures_errorMessages_vehicleLockFail, true, -1);
				break;
			default:
				break;
			}

			break;
		}
	}
	
	private void dealCommandPollingCallback(Integer returnCode){
		Date now;
		long elapsed;
		switch(returnCode){
		case 200:
			
			//200
			this.syncCommandRelative = new SyncCommandRelative();
			this.syncCommandRelative.setCommandStartTime(Calendar.getInstance().getTime());
			this.syncCommandRelative.setVehicleRemoteStartTime(this.vehicle.getRemoteStartTime());
			this.syncCommandRelative.setVehicleStatusLastUpdateTime(this.vehicle.getLastModifiedDateTime());
			
			switch(this.getVehicleStatus()){
			case REMOTESTARTENGINECOMMANDPOLLING:
				
				// Start, engine off and time extend end in a Sync state rather than IDLE, so
				// sendCommand refuses new commands until reSetSyncVehicleStatusToIDLE.
				// SyncVehicleStatus still accepts these states. Lock and unlock return to IDLE.
				this.commandCallbackToCaller(VehicleStatus.SyncRemoteStartEngineStatus, R.string.remoteFeatures_successMessages_vehicleStartSuccess, false, -1);
				break;
			case REMOTEENGINEOFFPOLLING:

				this.commandCallbackToCaller(VehicleStatus.SyncRemoteEngineOffStatus, R.string.remoteFeatures_successMessages_vehicleCancelStartSuccess, false, -1);
				break;
			case TIMEEXTENDPOLLING:

				this.commandCallbackToCaller(VehicleStatus.SyncTimeExtendStatus, R.string.remoteFeatures_successMessages_vehicleStartExtendSuccess, false, -1);
				break;
			case UnlockcommandPolling:

				this.commandCallbackToCaller(R.string.remoteFeatures_successMessages_vehicleUnlockSuccess, false, -1);
				break;
			case LockCommandPolling:

				this.commandCallbackToCaller(R.string.remoteFeatures_successMessages_vehicleLockSuccess, false, -1);
				break;
			default:
				break;
			}
			
			break;
		case 552:
		case 553:
		case 403:	
			
			// command still pending: keep polling until the timeout is reached
			now = Calendar.getInstance().getTime();
			
			// commandPolling does not change the state, so elapsed counts from the switch into
			// POLLING. With a 60000 ms limit, a pending answer at 45 s polls again and one at 61 s
			// reports the timeout.
			elapsed = now.getTime()-this.getVehicleStatusUpdateTime().getTime();
			
			
			if(elapsed < AppConfigData.getAppCommandPollingTimeoutMS()){
				this.commandPolling();
			}else{
				this.commandCallbackToCaller(R.string.global_errorMessages_generalRemoteCommandTimeoutMessage, true, -1);
			}
			
			break;
		//401
		case 401:
			this.commandCallbackToCaller(R.string.remoteFeatures_errorMessages_unauthedVehicleMessage, true, 401);
			break;
		//584
		case 584:
			callbackToRefreshVehicle(null, R.string.error_584, 584);
			this.commandCallbackToCaller(R.string.remoteFeatures_errorMessages_unauthedVehicleMessage, true, 584);
			break;
		default:
			switch(this.getVehicleStatus()){
			case REMOTESTARTENGINECOMMANDPOLLING:
				this.commandCallbackToCaller(R.string.remoteFeatures_errorMessages_vehicleStartFail, true, -1);
				break;
			case REMOTEENGINEOFFPOLLING:
				this.commandCallbackToCaller(R.string.remoteFeatures_errorMessages_vehicleCancelStartFail, true, -1);
				break;
			case TIMEEXTENDPOLLING:
				this.commandCallbackToCaller(R.string.remoteFeatures_errorMessages_vehicleStartExtendFail, true, -1);
				break;
			case UnlockcommandPolling:
				this.commandCallbackToCaller(R.string.remoteFeatures_errorMessages_vehicleUnlockFail, true, -1);
				break;
			case LockCommandPolling:
				this.commandCallbackToCaller(R.string.remoteFeatures_errorMessages_vehicleLockFail, true, -1);
				break;
			default:
				// Only this fallback uses the service error title, for a poll answer that arrives
				// when no POLLING state is active.
				this.commandCallbackToCaller(R.string.global_errorMessages_serviceErrorTitle, true, -1);
				break;
			}
			break;
		}
	}
	
	/**
	 * The first step sets IDLE and only a 200 sets POLLING. Every other status goes to
	 * callbackToRefreshVehicle, which also cancels the timeout.
	 */
	private void dealWithRefreshVehicleStatusCommandResp(SendCommandResponseBean resp){
		
		this.setRefreshVehicleStatus(RefreshVehicleStatus.IDLE);
		
		if(resp.getStatus() == 200){
			this.setRefreshVehicleStatus(RefreshVehicleStatus.POLLING);
			this.refreshVehicleStatusCommand = new CommandRelative();
			// The id is sent with every refresh poll, and the start time is the base of the
			// refresh polling timeout.
			this.refreshVehicleStatusCommand.commandId = resp.getCommandId();
			this.refreshVehicleStatusCommand.commandStartTime = Calendar.getInstance().getTime();

			this.refreshVehicleCommandPolling();	
		}else if(resp.getStatus() == 401){
			callbackToRefreshVehicle(null, R.string.remoteFeatures_errorMessages_unauthedVehicleMessage, -1);
		} else if(resp.getStatus() == 584){
			callbackToRefreshVehicle(null, R.string.error_584, 584);
			this.commandCallbackToCaller(R.string.remoteFeatures_errorMessages_unauthedVehicleMessage, true, 584);
		} else{
			callbackToRefreshVehicle(null, R.string.vehicleStatus_errorMessages_updateError, -1);
		}
		
	}
	
	/**
	 * Shorthand that ends the command in IDLE.
	 */
	private void commandCallbackToCaller(int messageId, boolean isError, int returnCode){
		this.commandCallbackToCaller(VehicleStatus.IDLE, messageId, isError, returnCode);
	}
	
	/**
	 * The state is set even when the activity is finishing or no command screen was ever set by
	 * sendCommand or newActivityVehicleStatus, and nobody is notified.
	 */
	private void commandCallbackToCaller(VehicleStatus vehicleStatus, int messageId, boolean isError, int returnCode){
		this.setVehicleStatus(vehicleStatus);
		if(context != null && !context.getActivity().isFinishing()){
			context.commandCallBack(vehicleStatus, messageId, isError, returnCode);
		}
	}
	

	/**
	 * Cancels the timeout, drops the pending command and returns the refresh to IDLE before
	 * notifying. On success vehicle is the model with messageId 0; on failure vehicle is null.
	 */
	private void callbackToRefreshVehicle(VehicleModel vehicle, Integer messageId, int returnCode){
		
		getHandler().removeCallbacks(this.checkRefreshVehicleTimeout);
		this.refreshVehicleStatusCommand = null;
		this.setRefreshVehicleStatus(RefreshVehicleStatus.IDLE);
		
		// Both screens can be notified by one result. A flag stays true when its screen is null or
		// finishing, so a screen supplied later through newActivityRefreshVehicleStatus can still
		// get the next result.
		if(isbLocatorInvoke() && getLocatorRefreshVehicleContext()!=null && !getLocatorRefreshVehicleContext().getActivity().isFinishing()){
			getLocatorRefreshVehicleContext().callback(vehicle, messageId, returnCode);
			setbLocatorInvoke(false);
		} 
		
		if(isbVehicleStatusInvoke() && getRefreshVehicleContext()!=null && !getRefreshVehicleContext().getActivity().isFinishing()){
			getRefreshVehicleContext().callback(vehicle, messageId, returnCode);
			setbVehicleStatusInvoke(false);
		}

	}
	
	private void dealWithRefreshVehicleStatusCommandPollingResp(VehicleStatusResponseBean vehicleStatusResp){
		// Set to IDLE first; only the pending branch sets POLLING again.
		this.setRefreshVehicleStatus(RefreshVehicleStatus.IDLE);
		
		Date now;
		long elapsed;
		
		Integer returnCode = vehicleStatusResp.getStatus();
		
		switch(returnCode){
		//200
		case 200:
			
			adapterVehicleDataAndCallback(vehicleStatusResp);

			this.refreshVehicleStatusCommand = null;
			
			break;
		case 552:
		case 553:
		case 403:

			// Null means the timeout has already reported and cleared the command, so the late
			// answer is dropped.
			if(this.refreshVehicleStatusCommand == null){
				Logger.info("the status is reset, because processing timeout");
			}else{
			
				// Must come before refreshVehicleCommandPolling, which sends nothing while the
				// state is IDLE. For example, with a 60000 ms limit and a command started 30 s
				// ago, this re-arms and polls again.
				this.setRefreshVehicleStatus(RefreshVehicleStatus.POLLING);
				now = Calendar.getInstance().getTime();
				elapsed = now.getTime() - this.refreshVehicleStatusCommand.commandStartTime.getTime();
				if(elapsed < AppConfigData.getAppCommandPollingTimeoutMS()){
					this.refreshVehicleCommandPolling();
				}else{
					callbackToRefreshVehicle(null, R.string.global_errorMessages_generalRemoteCommandTimeoutMessage, -1);
				}
				
			}
			
			break;
		//401
		case 401:	

			callbackToRefreshVehicle(null, R.string.remoteFeatures_errorMessages_unauthedVehicleMessage, -1);

			break;
			//584
			case 584:
				callbackToRefreshVehicle(null, R.string.error_584, 584);
				this.commandCallbackToCaller(R.string.remoteFeatures_errorMessages_unauthedVehicleMessage, true, 584);
				break;
		default:

			callbackToRefreshVehicle(null, R.string.vehicleStatus_errorMessages_updateError, -1);
			
			break;
		}
	}
	
	private void commandPolling(){
		
		// Fresh beans for each poll, named commandPolling so that dealResult routes the answer to
		// dealCommandPollingCallback.
		this.sendCommandResp = new SendCommandResponseBean();
		this.baseReq =new BaseRequestBean();
		baseReq.setAuthToken(LoginModel.getAuthToken());
		BaseRequest baseRequest = new BaseRequest("commandPolling", baseReq, this.sendCommandResp);
		
		// Appending uptimeMillis makes every poll URL distinct, for example
		// .../doors/lock/X/?123456.
		String url = getPollingEndPoint() + "/?" + SystemClock.uptimeMillis();
		
		baseRequest.setUrl(url);
		
		baseRequest.doGet(getHttpHandler(), getConManager());
	}
	
	/**
	 * Sends nothing in IDLE. Outside IDLE it reads refreshVehicleStatusCommand, which the callers
	 * set before they get here.
	 */
	private void refreshVehicleCommandPolling(){
		if(!this.getRefreshVehicleStatus().equals(RefreshVehicleStatus.IDLE)){
			VehicleStatusResponseBean resp = new  VehicleStatusResponseBean();
			
			RequestManager.pollingRefreshVehicleStatus(this, resp, this.getVehicle().getVin(), refreshVehicleStatusCommand.commandId);
		}
		
	}

	@Override
	public final Handler getHttpHandler() {
		if(httpHandler==null){
			httpHandler = new HttpHandler(this);
		}
		return httpHandler;
	}
	
	@Override
	public final ConnectivityManager getConManager() {
		if(connMgr== null){
			connMgr = (ConnectivityManager)AppData.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		}
		return connMgr;
	}

	private void setContext(RemoteFeaturesContext context){
		this.context = context;
	}
	
	private String getPollingEndPoint() {
		return pollingEndPoint;
	}

	private void setPollingEndPoint(String pollingEndPoint) {
		this.pollingEndPoint = pollingEndPoint;
	}
	public VehicleStatus getVehicleStatus() {
		return vehicleStatus;
	}
	
	/**
	 * Unlike setVehicleStatus, this public setter leaves vehicleStatusUpdateTime alone, so the
	 * polling timeout base does not move.
	 */
	public void updateVehicleStatus(VehicleStatus vehicleStatus) {
		this.vehicleStatus = vehicleStatus;
	}
	
	/**
	 * Stamping here is what restarts the command polling timeout on every state change.
	 */
	private void setVehicleStatus(VehicleStatus vehicleStatus) {
		this.vehicleStatus = vehicleStatus;
		this.setVehicleStatusUpdateTime(Calendar.getInstance().getTime());
	}
	
	public Date getVehicleStatusUpdateTime() {
		return vehicleStatusUpdateTime;
	}
	
	private void setVehicleStatusUpdateTime(Date vehicleStatusUpdateTime) {
		this.vehicleStatusUpdateTime = vehicleStatusUpdateTime;
	}
	
	/**
	 * Moves the base the command polling timeout is measured from.
	 */
	public void reSetVehicleStatusUpdateTime(Date vehicleStatusUpdateTime) {
		this.vehicleStatusUpdateTime = vehicleStatusUpdateTime;
	}
	
	/**
	 * Only the three Sync states go back to IDLE; a command still connecting or polling is left
	 * alone.
	 */
	public void reSetSyncVehicleStatusToIDLE(){
		if(this.getVehicleStatus().equals(VehicleStatus.SyncRemoteEngineOffStatus) || this.getVehicleStatus().equals(VehicleStatus.SyncRemoteStartEngineStatus) || this.getVehicleStatus().equals(VehicleStatus.SyncTimeExtendStatus)){
			this.setVehicleStatus(VehicleStatus.IDLE);
		}
	}

	public VehicleModel getVehicle() {
		return vehicle;
	}
	
	private void setVehicle(VehicleModel vehicle) {
		this.vehicle = vehicle;
	}
	
	private RefreshVehicleStatusContext getRefreshVehicleContext() {
		return refreshVehicleContext;
	}
	
	private void setRefreshVehicleContext(RefreshVehicleStatusContext refreshVehicleContext) {
		this.refreshVehicleContext = refreshVehicleContext;
	}
	
	/**
	 * Lazy default: a null state counts as IDLE, so a new manager accepts its first refresh.
	 */
	public RefreshVehicleStatus getRefreshVehicleStatus() {
		if(this.refreshVehicleStatus == null){
			this.refreshVehicleStatus = RefreshVehicleStatus.IDLE;
		}
		return refreshVehicleStatus;
	}
	
	private void setRefreshVehicleStatus(RefreshVehicleStatus refreshVehicleStatus) {
		this.refreshVehicleStatus = refreshVehicleStatus;
	}
	
	public boolean isbLocatorInvoke() {
		return bLocatorInvoke;
	}

	public void setbLocatorInvoke(boolean bLocatorInvoke) {
		this.bLocatorInvoke = bLocatorInvoke;
	}
	
	public boolean isbVehicleStatusInvoke() {
		return bVehicleStatusInvoke;
	}

	public void setbVehicleStatusInvoke(boolean bVehicleStatusInvoke) {
		this.bVehicleStatusInvoke = bVehicleStatusInvoke;
	}
	
	public RefreshVehicleStatusContext getLocatorRefreshVehicleContext() {
		return locatorRefreshVehicleContext;
	}

	public void setLocatorRefreshVehicleContext(RefreshVehicleStatusContext locatorRefreshVehicleContext) {
		this.locatorRefreshVehicleContext = locatorRefreshVehicleContext;
	}
	
	/**
	 * Filled by dealCommandPollingCallback on a 200; its setters are protected, so code outside
	 * the package and subclasses can only read it.
	 */
	public class SyncCommandRelative{
		private Date commandStartTime;
		private Integer vehicleRemoteStartTime;
		private Date vehicleStatusLastUpdateTime;
		
		public Date getCommandStartTime() {
			return commandStartTime;
		}
		
		protected void setCommandStartTime(Date commandStartTime) {
			this.commandStartTime = commandStartTime;
		}
		
		public Date getVehicleStatusLastUpdateTime() {
			return vehicleStatusLastUpdateTime;
		}
		
		protected void setVehicleStatusLastUpdateTime(Date vehicleStatusLastUpdateTime) {
			this.vehicleStatusLastUpdateTime = vehicleStatusLastUpdateTime;
		}
		
		public Integer getVehicleRemoteStartTime() {
			return vehicleRemoteStartTime;
		}
		
		protected void setVehicleRemoteStartTime(Integer vehicleRemoteStartTime) {
			this.vehicleRemoteStartTime = vehicleRemoteStartTime;
		}
	}
	
	/**
	 * Used only by the refresh flow: commandId is sent with each refresh poll and commandStartTime
	 * is the timeout base.
	 */
	protected class CommandRelative{
		protected String commandId;
		protected Date commandStartTime;
		
	}
	
	/**
	 * The callback gets the updated model with messageId 0, or null with an error message id.
	 * getActivity is checked for isFinishing first, and SyncVehicleStatus reads getConManager.
	 */
	public interface RefreshVehicleStatusContext{
		void callback(VehicleModel vehicle, Integer messageId, int returnCode);
		
		Activity getActivity();
		
		ConnectivityManager getConManager();
	}
	
	/**
	 * commandCallBack gets the state the command ended in, or, when a command is refused, the
	 * state that blocked it.
	 */
	public interface RemoteFeaturesContext{
		void commandCallBack(VehicleStatus vehicleStatus, Integer messageId, boolean isError, int returnCode);
		
		Activity getActivity();
		
		ConnectivityManager getConManager();
	}
}
