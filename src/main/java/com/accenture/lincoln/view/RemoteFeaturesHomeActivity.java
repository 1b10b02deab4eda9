/*
 * Drives the remote-feature screen: five buttons send engine start, engine off, time extend, lock
 * and unlock commands through the shared VehicleManager, and the view shows connecting or sync
 * spinners, a shut-off countdown and status messages. A Timer ticks once per remote-features sync
 * interval. Each tick first checks the command deadline on the UI thread, then posts a heartbeat
 * message that refreshes the buttons and, when online, asks the manager to sync vehicle status.
 * Manager callbacks arrive through the two context interfaces and become Handler messages, so
 * their results are applied in MyHandler on the main thread. The command start time lives in the
 * manager's commandStartUptimeMills, so a pending deadline survives leaving and re-entering this
 * screen.
 */
package com.accenture.lincoln.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Html;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.accenture.lincoln.common.PersistentStore;
import com.accenture.lincoln.config.AppConfigData;
import com.accenture.lincoln.data.AppData;
import com.accenture.lincoln.data.VehicleManagerData;
import com.accenture.lincoln.model.VehicleManager;
import com.accenture.lincoln.model.VehicleModel;
import com.accenture.lincoln.model.VehicleStatus;
import com.accenture.lincoln.util.ADBMobileTools;
import com.accenture.lincoln.util.Util;
import com.lincoln.mlmchina.R;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as the callback target for both command results (commandCallBack) and status refreshes
 * (callback), and as the click listener for all five feature buttons.
 */
public class RemoteFeaturesHomeActivity extends BaseActivity implements VehicleManager.RemoteFeaturesContext,
                                                                        VehicleManager.RefreshVehicleStatusContext,
                                                                        View.OnClickListener{
	/**
	 * Comes from VehicleManagerData and holds the vehicle, its VehicleStatus and the command start
	 * marker, so state outlives this activity instance.
	 */
	private VehicleManager vehicleMgr = null;
	private View connectingAnimation;
	private View syncAnimation;
	private View countdown;
	private Button btn_startEngine;
	private Button btn_engineOff;
	private Button btn_extentTime;
	private Button btn_lock;
	private Button btn_unlock;
	private TextView txtVehicleName;
	private Timer mTimer;
	
	/**
	 * Set when the timeout path has already shown the timeout message, so the next command result
	 * is shown silently once and the flag is cleared.
	 */
	private boolean isCommandCallTimeout = false;
	/**
	 * True until the first sync check in this instance, which restarts the manager's status update
	 * time so the 30-second sync window counts from then.
	 */
	private boolean firstHeartbeat = true;
	private boolean canCallNewFeature = true;

	private Handler mHandler;
	private TextView messageText;
	
	/**
	 * Cached copy of the manager's vehicle, refreshed at the start of each sync-status check in
	 * showCountDownOrSync.
	 */
	private VehicleModel vehicle;
	
	/**
	 * Index order matters: disableButton and enableButton give indexes 0 to 2 (start, off, extend)
	 * the light styles and 3 to 4 (lock, unlock) the dark ones.
	 */
	private Button[] buttons = new Button[5];
	
	/**
	 * Message codes handled by MyHandler: the timer tick, the command timeout, a status refresh
	 * result and a remote command result.
	 */
	static final int HEARTBEAT_POLLING_TIMER = 1;
	static final int CHECK_TIMEOUT_CALLBACK = 2;
	static final int HEARTBEAT_POLLING_CALLBACK = 3;
	static final int  REMOTE_CONTROL_CALLBACK = 4;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remote_features);

        // Each assignment both sets the named field and fills the shared array, so the array order
        // follows these lines.
        buttons[0] = (this.btn_startEngine = (Button) this.findViewById(R.id.startEngine));
        buttons[1] = (this.btn_engineOff = (Button) this.findViewById(R.id.enginOff));
        buttons[2] = (this.btn_extentTime = (Button) this.findViewById(R.id.extentTime));
        buttons[3] = (this.btn_lock = (Button) this.findViewById(R.id.lock));
        buttons[4] = (this.btn_unlock = (Button) this.findViewById(R.id.unlock));
		this.connectingAnimation = this.findViewById(R.id.relativeLayoutConnecting);
		this.syncAnimation = this.findViewById(R.id.relativeLayoutSycn);
		
		this.txtVehicleName = (TextView) findViewById(R.id.txtVehicleName);
		this.connectingAnimation.setVisibility(View.GONE);
		this.syncAnimation.setVisibility(View.GONE);
		this.messageText = (TextView)this.findViewById(R.id.messageLogo);
		this.countdown = this.findViewById(R.id.countdownContainer);

        // Without a current manager the screen closes and none of the listeners, timer or handler
        // are created, which is why onDestroy checks mTimer and mHandler for null.
        vehicleMgr = VehicleManagerData.getCurrentVehicleManager();
        if (vehicleMgr == null) {
            AppData.getInstance().toast("No valid vehicle.");
            finish();
        } else {
    		this.btn_startEngine.setOnClickListener(this);
    		this.btn_engineOff.setOnClickListener(this);
    		this.btn_extentTime.setOnClickListener(this);
    		this.btn_lock.setOnClickListener(this);
    		this.btn_unlock.setOnClickListener(this);
    		
    		this.showAuthMessage();
    		this.txtVehicleName.setText(vehicleMgr.getVehicle().getDisplayName(this));
    		ImageView img = (ImageView) findViewById(R.id.imageView);
    		Animation animation = AnimationUtils.loadAnimation(getBaseContext(), R.anim.translate);
    		img.startAnimation(animation);
    				
    		ImageView imgSync = (ImageView) findViewById(R.id.imageViewRefresh);
    		RotateAnimation rotateAnimation = new RotateAnimation(0.0f, 360.0f,
    		      RotateAnimation.RELATIVE_TO_SELF, 0.5f, 
    		      RotateAnimation.RELATIVE_TO_SELF,0.5f);
    		rotateAnimation.setInterpolator(new LinearInterpolator());
    		rotateAnimation.setDuration(1000);
    		rotateAnimation.setRepeatCount(Animation.INFINITE);
    				
    		imgSync.startAnimation(rotateAnimation);		
    		this.updateVehicle();
    		
    		// The manager is told about this activity only when a command or sync is in progress,
    		// that is, when the status is neither null nor IDLE.
    		if (vehicleMgr.getVehicleStatus() != null && !vehicleMgr.getVehicleStatus().equals(VehicleStatus.IDLE))
    			vehicleMgr.newActivityVehicleStatus(this);
    		
    		// The timer first fires after one full sync interval and then repeats at that
    		// interval, until onDestroy cancels it.
    		mTimer = new Timer();
    		this.setTimerTask();
    		mHandler = new MyHandler(this);
    		
    		// A positive start marker means a command sent earlier, possibly from an earlier
    		// instance of this screen, has no result yet, so its deadline must be re-armed on this
    		// handler.
    		if(vehicleMgr.commandStartUptimeMills > 0){
    			resetHandler();
    		}
        }
        
        
    }
    
    /**
     * Shows the authorization congratulation dialog once per vehicle VIN. The flag is saved as
     * soon as the dialog is shown, not when it is dismissed, so closing the screen still counts as
     * seen. Any authorization value other than AUTHORIZED does nothing.
     */
    private void showAuthMessage() {
        if (vehicleMgr != null && vehicleMgr.getVehicle() != null) {
            String authorization = vehicleMgr.getVehicle().getAuthorization();
            switch (authorization) {
                case "AUTHORIZED":
                        PersistentStore store = new PersistentStore(this);
                        String key = "AUTHORIZEDFORREMOTEFEATUREPOP_" + AppData.getCurrentVehicleVin();
                        int isAuthorized = store.getInt(key);

                        if(isAuthorized != 1){
                            this.showMessage(this.getString(R.string.authorizeVehicle_labels_authTitle),
                                    this.getString(R.string.authorizeVehicle_instructions_remoteFeatureCongratulations),
                                    "OK",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.dismiss();
                                        }
                                    });
                            store.saveToPersistence(key, 1);
                        }
                    break;
                    default:
                        break;
            }        
        }
    }
    
	protected void onStart(){
    	super.onStart();
    	this.setViewTitle(R.string.remoteFeatures_labels_title);
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	if (this.mTimer != null) {
    	    this.mTimer.cancel();
    	}
    	this.stopStopCheckTimeoutTimer();
    }
    
    /**
     * Removes only a not-yet-run commandTimeoutTask. It is called when a command result arrives,
     * so a late timeout cannot overwrite that result.
     */
    private void stopStopCheckTimeoutTimer() {
    	if (mHandler != null) {
    	    mHandler.removeCallbacks(commandTimeoutTask);
    	}
    }
    
    /**
     * Runs on the Timer's background thread. showCountDown hops to the UI thread itself, and the
     * heartbeat work is sent as a message for MyHandler.
     */
    private void setTimerTask(){
    	this.mTimer.schedule(new TimerTask() {
    		@Override
    		public void run() {
    			showCountDown();
    			mHandler.sendEmptyMessage(HEARTBEAT_POLLING_TIMER);
    		}
    	}, AppConfigData.getAppRemoteFeaturesSyncInterval(), AppConfigData.getAppRemoteFeaturesSyncInterval());
    }
    
    /**
     * re set handler,when error status,destory,or other activity
     **/
    private void resetHandler(){
    	long commandTimeoutMS = AppConfigData.getAppCommandPollingTimeoutMS();
        // IDLE means the command finished while this screen was away, so the marker is cleared to
        // -1, meaning no command is pending. With no marker, nothing is scheduled.
        if (vehicleMgr.getVehicleStatus() == VehicleStatus.IDLE) {
            vehicleMgr.commandStartUptimeMills = -1;
        } else if (vehicleMgr.commandStartUptimeMills > 0) {
    		// uptimeMillis stops during deep sleep, so the deadline is measured in the same clock
    		// that setTimerHandler recorded. For example, a start at 100000, a timeout of 60000
    		// and now 130000 re-post commandTimeoutTask for the remaining 30000 ms.
    		long commandTimeoutMills= vehicleMgr.commandStartUptimeMills + commandTimeoutMS;
    		long currentUptimeMills = SystemClock.uptimeMillis();
    		if(commandTimeoutMills > currentUptimeMills) {
    			mHandler.postDelayed(commandTimeoutTask, commandTimeoutMills - currentUptimeMills);		
    		} else {
        		vehicleMgr.commandStartUptimeMills = -1;
        		isCommandCallTimeout = true;
        		showMessage(getResources().getString(R.string.global_errorMessages_generalRemoteCommandTimeoutMessage), true);
        		vehicleMgr.updateVehicleStatus(VehicleStatus.IDLE);
        		redrawView();
        	}
        }
    }
    
    /**
     * Check whether the pending remote command has timed out
     */
    private void showCountDown() {
    	// Acts as a per-tick backstop for the posted timeout task, using the same uptime deadline
    	// as resetHandler.
    	this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				long commandTimeoutMS = AppConfigData.getAppCommandPollingTimeoutMS();
				if(vehicleMgr.getVehicleStatus() == VehicleStatus.IDLE) {
					vehicleMgr.commandStartUptimeMills = -1;
				} else if (vehicleMgr.commandStartUptimeMills > 0) {
					long commandTimeoutMills = vehicleMgr.commandStartUptimeMills + commandTimeoutMS;
					long currentUptimeMills = SystemClock.uptimeMillis();
					if(commandTimeoutMills <= currentUptimeMills){
						vehicleMgr.commandStartUptimeMills = -1;
						isCommandCallTimeout = true;
						showMessage(getResources().getString(R.string.global_errorMessages_generalRemoteCommandTimeoutMessage), true);
						vehicleMgr.updateVehicleStatus(VehicleStatus.IDLE);
						redrawView();
					}
				} else {
					vehicleMgr.updateVehicleStatus(VehicleStatus.IDLE);
					redrawView();
				}
			}
		});
    }
    
    
    /**
     * Polls only for the three listed authorization states. It requests a sync only when the
     * status is IDLE or one of the three Sync statuses, so no sync is started while a command is
     * still connecting or polling.
     */
    private void heartBeatPolling(){
    	if(vehicleMgr.getVehicle().getAuthorization().equals("AUTHORIZED")
        		|| vehicleMgr.getVehicle().getAuthorization().equals("INITAUTHCOMPLETE")
        		|| vehicleMgr.getVehicle().getAuthorization().equals("FINALAUTHSTARTED")){
    		if ( vehicleMgr.getVehicleStatus().equals(VehicleStatus.IDLE)
    				|| vehicleMgr.getVehicleStatus().equals(VehicleStatus.SyncRemoteEngineOffStatus)
					|| vehicleMgr.getVehicleStatus().equals(VehicleStatus.SyncRemoteStartEngineStatus)
					|| vehicleMgr.getVehicleStatus().equals(VehicleStatus.SyncTimeExtendStatus)){
    			vehicleMgr.SyncVehicleStatus(this);
			}
    		if(vehicleMgr.getVehicleStatus().equals(VehicleStatus.IDLE)){
    			this.enableButton();
    		}
    	}
    }

	@Override
	public Activity getActivity() {
		return this;
	}

	/**
	 * Cancels the pending timeout first, then packs the result into a message: arg1 is the message
	 * resource id, arg2 is 1 for success and 0 for error, and obj is the boxed error code.
	 */
	@Override
	public void commandCallBack(VehicleStatus status, Integer successMessageId, boolean isError, int errorCode) {		
		this.stopStopCheckTimeoutTimer();
		Message msg = mHandler.obtainMessage(REMOTE_CONTROL_CALLBACK);
		msg.arg1 = successMessageId;
		msg.arg2 = isError ? 0 : 1;
		msg.obj = errorCode;
		msg.sendToTarget();
	}
	
	/**
	 * Null or empty messages are ignored and leave the current text as it is. Error text is
	 * wrapped in a red font tag and rendered through Html.fromHtml.
	 */
	private void showMessage(String message, boolean isError){
		if(message != null && !message.isEmpty()){
			this.messageText.setVisibility(View.VISIBLE);
			if(isError){
				messageText.setText(Html.fromHtml("<font color='#c61010'>"+ message+"</font>" ));
			}else{
				messageText.setText(message);
			}
		}
		
	}	
	
	private void redrawView(){
		this.redrawView(vehicleMgr.getVehicleStatus());
	}

	/**
	 * Maps a status to the view: connecting and polling statuses show the connecting spinner, Sync
	 * statuses show the sync spinner, and any other status, IDLE included, hides both. Buttons are
	 * disabled in the first two cases and enabled otherwise. The work goes through runOnUiThread,
	 * so it may be called from any thread.
	 */
	private void redrawView(VehicleStatus status) {
		switch (status) {
		case REMOTESTARTENGINECONNECTING:
		case REMOTEENGINEOFFCONNECTING:
		case TIMEEXTENDCONNECTING:
		case REMOTESTARTENGINECOMMANDPOLLING:
		case REMOTEENGINEOFFPOLLING:
		case TIMEEXTENDPOLLING:
		case LOCKCONNECTING:
		case LockCommandPolling:
		case UNLOCKCONNECTING:
		case UnlockcommandPolling:
			this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					connectingAnimation.setVisibility(View.VISIBLE);
					syncAnimation.setVisibility(View.GONE);
					disableButton();
				}
			});
			break;
		case SyncRemoteEngineOffStatus:
		case SyncRemoteStartEngineStatus:
		case SyncTimeExtendStatus:
			this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					connectingAnimation.setVisibility(View.GONE);
					syncAnimation.setVisibility(View.VISIBLE);
					disableButton();
				}
			});
			break;
		default:
			this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					connectingAnimation.setVisibility(View.GONE);
					syncAnimation.setVisibility(View.GONE);
					enableButton();
				}
			});
			break;
		}
    }

	

	
	/**
	 * whether show start engine button
	 * @param remoteStartStatus
	 */
	private void showFeatureButton(Integer remoteStartStatus){
		
		 // 0 means the engine is not remote-started, so only Start is offered and the countdown is
		 // hidden. Any other value swaps in the engine-off and extend-time group.
		 if( remoteStartStatus.intValue() == 0 ){ 
				btn_startEngine.setVisibility(View.VISIBLE); 
				countdown.setVisibility(View.GONE);
				findViewById(R.id.remoteEnginoffExtentTime).setVisibility(View.GONE);
		 }else{
				btn_startEngine.setVisibility(View.GONE);
				findViewById(R.id.remoteEnginoffExtentTime).setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// With no network, only the error is shown and no command, timer or redraw is started.
		if(vehicleMgr != null && this.canCallNewFeature){
			if(!Util.checkStatus(this.getConManager()))
				this.showMessage(this.getString(R.string.global_errorMessages_networkErrorMessage), true);
			else {
				this.messageText.setVisibility(View.GONE);
				switch (v.getId()) {
					// Each case disables the buttons and starts the timeout clock before sending
					// the command. It passes the connecting status to redrawView directly, without
					// reading it from the manager.
					case R.id.startEngine:
						ADBMobileTools.trackAction("Start Engine", "Remote_Features");
						this.disableButton();
						this.setTimerHandler();
						vehicleMgr.remoteStartEngine(this);
						this.redrawView(VehicleStatus.REMOTESTARTENGINECONNECTING);
						break;
					case R.id.enginOff:
						ADBMobileTools.trackAction("Shut Off Engine", "Remote_Features");
						this.disableButton();
						this.setTimerHandler();
						this.redrawView(VehicleStatus.REMOTEENGINEOFFCONNECTING);
						vehicleMgr.EngineOff(this);
						break;
					case R.id.extentTime:
						ADBMobileTools.trackAction("Extend Remote Start", "Remote_Features");
						this.disableButton();
						this.setTimerHandler();
						this.redrawView(VehicleStatus.TIMEEXTENDCONNECTING);
						vehicleMgr.TimeExtend(this);
						break;
					case R.id.lock:
						ADBMobileTools.trackAction("Lock Vehicle", "Remote_Features");
						this.disableButton();
						this.setTimerHandler();
						this.redrawView(VehicleStatus.LOCKCONNECTING);
						vehicleMgr.Lock(this);
						break;
					case R.id.unlock:
						ADBMobileTools.trackAction("Unlock Vehicle", "Remote_Features");
						this.disableButton();
						this.setTimerHandler();
						this.redrawView(VehicleStatus.UNLOCKCONNECTING);
						vehicleMgr.Unlock(this);
						break;
				}
			}
		}
	}
	
	/**
	 * Clears any earlier timeout flag, stores the start in uptime milliseconds for resetHandler
	 * and showCountDown, and posts the timeout task for the full configured timeout.
	 */
	private void setTimerHandler(){
		this.isCommandCallTimeout = false;
		vehicleMgr.commandStartUptimeMills = SystemClock.uptimeMillis();
		mHandler.postDelayed(commandTimeoutTask, AppConfigData.getAppCommandPollingTimeoutMS());
	}

	@Override
	public ConnectivityManager getConManager() {
		return (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	/**
	 * Status refresh result: arg1 is the message resource id, arg2 is the HTTP-like status code,
	 * and obj is the returned vehicle, which may be null.
	 */
	@Override
	public void callback(VehicleModel returnVehicle, Integer messageId, int statusCode) {
		Message msg = mHandler.obtainMessage(HEARTBEAT_POLLING_CALLBACK);
		msg.arg1 = messageId;
		msg.arg2 = statusCode;
		msg.obj = returnVehicle;
		msg.sendToTarget();
	}
	
	/**
	 * Holds the activity through a WeakReference, so queued messages do not keep a finished
	 * activity alive. Messages that arrive after it has been collected are dropped.
	 */
	private static class MyHandler extends Handler {
		private final WeakReference<RemoteFeaturesHomeActivity> mActivity;
		
		MyHandler(RemoteFeaturesHomeActivity activity) {
            mActivity = new WeakReference<RemoteFeaturesHomeActivity>(activity);
        }
		
		public void handleMessage(android.os.Message msg) {
			RemoteFeaturesHomeActivity activity = mActivity.get();
			if (activity != null) {
				int msgId = msg.what;
				switch(msgId) {
				// Refreshes the buttons and countdown on every tick, but polls the server only
				// when Util.checkStatus accepts the current connectivity.
				case HEARTBEAT_POLLING_TIMER:
					activity.updateVehicle();
					ConnectivityManager conn = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
	        	    if(Util.checkStatus(conn)){
	        	    	activity.heartBeatPolling();
	        	    }
					break;
				// The timeout task has already set the status to IDLE, so this redraw enables the
				// buttons. The flag set here makes the next command result skip its own message.
				case CHECK_TIMEOUT_CALLBACK:
					activity.redrawView();
					activity.showMessage(activity.getResources().getString(R.string.global_errorMessages_generalRemoteCommandTimeoutMessage), true);
					activity.isCommandCallTimeout = true;
					break;
				case REMOTE_CONTROL_CALLBACK:
					int message = msg.arg1;
					boolean success = msg.arg2 == 1? true:false;
					// Error code 584 takes the low-battery path: it uses the id-based showMessage
					// overload, hides both spinners and re-enables the buttons without reading the
					// manager status.
					if(msg.obj != null && ((Integer)(msg.obj)).intValue() == 584){
						// this is for low battery error
						activity.showMessage(R.string.error_low_battery_remote_control);
						activity.connectingAnimation.setVisibility(View.GONE);
						activity.syncAnimation.setVisibility(View.GONE);
						activity.enableButton();
					}else{
						// If the timeout message is already on screen, the late result only
						// redraws and clears the flag. Otherwise success shows plain text and
						// failure shows red text.
						activity.redrawView();
						if(activity.isCommandCallTimeout){
							activity.isCommandCallTimeout = false;
						}else{
							activity.showMessage(activity.getResources().getString(message), success? false : true);
						}
					}
					break;
				case HEARTBEAT_POLLING_CALLBACK:
					int resultMessageId = msg.arg1;
					// 400, 401 and 404 show the given message through the id-based overload. 584
					// is handled like the low-battery command error.
					if(msg.arg2 == HttpURLConnection.HTTP_BAD_REQUEST || msg.arg2 == HttpURLConnection.HTTP_UNAUTHORIZED || msg.arg2 == HttpURLConnection.HTTP_NOT_FOUND){
						activity.showMessage(msg.arg1);
					}else if(msg.arg2 == 584){
						// low battery error
						activity.showMessage(R.string.error_low_battery_remote_control);
						activity.connectingAnimation.setVisibility(View.GONE);
						activity.syncAnimation.setVisibility(View.GONE);
						activity.enableButton();
					}else{
						// A null vehicle with a positive message id shows that id as an error. A
						// returned vehicle only triggers updateVehicle, which reads state back
						// from the manager, not from msg.obj.
						if(msg.obj == null){
							if(resultMessageId > 0){
								activity.showMessage(activity.getResources().getString(resultMessageId), true);
							}
						}else{
							activity.updateVehicle();
						}
					}
					break;
				}
			}
        }
	}
	
	
	/**
	 * Posted by setTimerHandler and resetHandler and removed by commandCallBack and onDestroy.
	 * When it runs, it forces IDLE and hands the UI update to CHECK_TIMEOUT_CALLBACK.
	 */
	private final Runnable commandTimeoutTask = new Runnable(){     
        @Override  
        public void run() {  
        	vehicleMgr.updateVehicleStatus(VehicleStatus.IDLE);
            Message msg = new Message();
            msg.what = CHECK_TIMEOUT_CALLBACK;  
            mHandler.sendMessage(msg);         
        }     
  
    }; 
    
    private void updateVehicle(){
    	if (vehicleMgr != null ){    		
			this.showFeatureButton(vehicleMgr.getVehicle().getRemoteStartStatus());
    		this.showCountDownOrSync();
    	}
    }
    
    /**
     * Sets each button's disabled style and turns it off. enableButton below is the exact inverse,
     * with the brown and black styles.
     */
    private void disableButton(){
		for(int i=0; i<buttons.length; i++){
			if(i < 3){
				buttons[i].setBackgroundResource(R.drawable.shape_disable_button_no_padding);
			}else{
				buttons[i].setBackgroundResource(R.drawable.shape_dark_disable_button_no_padding);
			}
			buttons[i].setEnabled(false);
		}
	}
    
    private void enableButton(){
		for(int i=0; i<buttons.length; i++){
			if(i < 3){
				buttons[i].setBackgroundResource(R.drawable.shape_brown_button);
			}else{
				buttons[i].setBackgroundResource(R.drawable.shape_black_button);
			}
			buttons[i].setEnabled(true);
		}
	}
    
    /**
     * show Sync or show countdonw
     */
    
    private void showCountDownOrSync(){
    	// When IDLE, a nonzero remote start status means the engine is running, so the shut-off
    	// countdown is refreshed. Otherwise nothing changes.
    	if(vehicleMgr.getVehicleStatus().equals(VehicleStatus.IDLE)) {
			if(vehicleMgr.getVehicle().getRemoteStartStatus().intValue() != 0){ 
				showRemoteStartCountdown();
			}
    	} else {
			vehicle = vehicleMgr.getVehicle();
			if ( vehicleMgr.getVehicleStatus().equals(VehicleStatus.SyncRemoteEngineOffStatus)
					|| vehicleMgr.getVehicleStatus().equals(VehicleStatus.SyncRemoteStartEngineStatus)
					|| vehicleMgr.getVehicleStatus().equals(VehicleStatus.SyncTimeExtendStatus)) {

				// Captured once and reused below for the 30-minute command age check.
				Date now = Calendar.getInstance().getTime();
				if(firstHeartbeat){
					this.firstHeartbeat = false;
					vehicleMgr.reSetVehicleStatusUpdateTime(Calendar.getInstance().getTime());
				}
				Date date = new Date(Calendar.getInstance().getTime().getTime()
						- vehicleMgr.getVehicleStatusUpdateTime().getTime());
				// Whole seconds since the last status update: 31000 ms gives 31, which resets the
				// sync to IDLE with the retrieve-state timeout message, while 30900 ms gives 30
				// and keeps waiting.
				if (date.getTime() / 1000 > 30) {
					vehicleMgr.reSetSyncVehicleStatusToIDLE();
					showMessage(getResources().getString(R.string.remoteFeatures_labels_retrieveStateTimeout), true);
				}

				// reset the sync status to IDLE once the command started more than 30 minutes ago
				long commandTime = (now.getTime() - vehicleMgr.syncCommandRelative
						.getCommandStartTime().getTime()) / (1000 * 60);
				// Integer minutes, so a command started 31.5 minutes ago gives 31 and is reset,
				// while 30.9 minutes gives 30 and is not.
				if (commandTime > 30) {
					vehicleMgr.reSetSyncVehicleStatusToIDLE();
				}

				// refresh sync statue VehicleStatus
				if (vehicleMgr.getVehicleStatus().equals(
						VehicleStatus.SyncRemoteStartEngineStatus)) {
					// A sync finishes only when the vehicle data was modified after the recorded
					// update time and shows the expected result. Start needs a nonzero remote
					// start status, off needs 0, and extend also needs a remote start time at
					// least the recorded one.
					if (vehicle.getRemoteStartStatus() > 0
							&& vehicleMgr.getVehicle().getLastModifiedDateTime()
									.getTime() > vehicleMgr.syncCommandRelative
									.getVehicleStatusLastUpdateTime().getTime()) {
						vehicleMgr.reSetSyncVehicleStatusToIDLE();
						showRemoteStartCountdown();
					}

				} else if (vehicleMgr.getVehicleStatus().equals(
						VehicleStatus.SyncRemoteEngineOffStatus)) {
					if (vehicle.getRemoteStartStatus() == 0
							&& vehicle.getLastModifiedDateTime().getTime() > vehicleMgr.syncCommandRelative
									.getVehicleStatusLastUpdateTime().getTime()) {
						vehicleMgr.reSetSyncVehicleStatusToIDLE();
						showRemoteStartCountdown();
					}
				} else if (vehicleMgr.getVehicleStatus().equals(
						VehicleStatus.SyncTimeExtendStatus)) {
					if (vehicle.getRemoteStartStatus() > 0
							&& vehicle.getLastModifiedDateTime().getTime() > vehicleMgr.syncCommandRelative
									.getVehicleStatusLastUpdateTime().getTime()
							&& vehicle.getRemoteStartTime() >= vehicleMgr.syncCommandRelative
									.getVehicleRemoteStartTime()) {
						vehicleMgr.reSetSyncVehicleStatusToIDLE();
						showRemoteStartCountdown();
					}
				}
			}
			// Runs after any reset above, so it reflects the possibly new IDLE status rather than
			// the status at entry.
			redrawView();
    	}
    }
    
    private void showRemoteStartCountdown(){
    	this.runOnUiThread(new Runnable() {            
	           @Override
	           public void run() {
	        	   TextView txt_countdown = (TextView)findViewById(R.id.countdownText);
					if(vehicleMgr.getVehicle().getRemoteStartTime() > 0){

						//caculate current time
						Calendar cal = Calendar.getInstance();

						int zoneOffset = cal.get(Calendar.ZONE_OFFSET);
						int dstOffset = cal.get(Calendar.DST_OFFSET);

						// Shifts the current instant back by the zone and DST offsets before
						// subtracting the vehicle's last-modified time to get the elapsed
						// milliseconds.
						cal.add(Calendar.MILLISECOND, -(zoneOffset + dstOffset));
						Date utcNow = cal.getTime();
						long delta = utcNow.getTime() - vehicleMgr.getVehicle().getLastModifiedDateTime().getTime();// in milliseconds
						// Remaining seconds equal remote start minutes times 60 minus elapsed
						// seconds. For example, 10 minutes with 200 s elapsed gives 600 - 200 =
						// 400.
						Integer countdownDuration = vehicleMgr.getVehicle().getRemoteStartTime() * 60 - (int) (delta / 1000);
						countdown.setVisibility(View.VISIBLE);						
	

						// Above 45 s the minutes are rounded: 400 s gives round(6.67) = 7 with the
						// plural label, and 50 s gives round(0.83) = 1 with the singular label.
						// From 0 to 45 s the impending text is shown. Below 0 the countdown is
						// hidden and Start is offered again.
						if (countdownDuration > 45) {
							Integer minute = Math.round(countdownDuration / 60.f);
							if (minute < 1) minute = 1;

							if(minute == 1)
								txt_countdown.setText( minute + " " + getResources().getString(R.string.remoteFeatures_labels_vehicleShutOffTime));
							else
								txt_countdown.setText( minute + " " + getResources().getString(R.string.remoteFeatures_labels_vehicleShutOffTime_plural));
						} else if((countdownDuration <= 45) && countdownDuration >= 0) {
							txt_countdown.setText(getResources().getString(R.string.remoteFeatures_labels_vehicleShutOffTimeImpending));
						} else {
	        				showFeatureButton(0);
							countdown.setVisibility(View.GONE);	
						}
					}else{
						countdown.setVisibility(View.GONE);
					}
	           }
	   });
    }
}
