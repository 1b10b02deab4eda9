/*
 * Shows the stored status of the current vehicle (odometer, tire, battery and oil warnings, a
 * drawn fuel arc and the last update time) and lets the user ask the vehicle for a fresh status. A
 * refresh is started through the VehicleManager, which answers through callback. callback posts a
 * message to MyHandler, which redraws the screen on the handler's thread. A start time kept on the
 * manager drives a timeout runnable that is rescheduled when the screen is created or resumed, and
 * the isTimeout flag drops a reply that arrives after the timeout fired. Without a manager or a
 * TCU the status views are hidden, and owner manual replies are answered in dealResult.
 */
package com.accenture.lincoln.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Html;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.accenture.lincoln.common.PersistentStore;
import com.accenture.lincoln.config.AppConfigData;
import com.accenture.lincoln.data.AppData;
import com.accenture.lincoln.data.OwnerManualData;
import com.accenture.lincoln.data.VehicleManagerData;
import com.accenture.lincoln.model.LoginModel;
import com.accenture.lincoln.model.RefreshVehicleStatus;
import com.accenture.lincoln.model.RequestManager;
import com.accenture.lincoln.model.RetValue;
import com.accenture.lincoln.model.VehicleManager;
import com.accenture.lincoln.model.VehicleModel;
import com.accenture.lincoln.model.bean.request.BaseRequestBean;
import com.accenture.lincoln.model.bean.response.GetOwnerManualResponseBean;
import com.accenture.lincoln.model.manager.BaseResponse;
import com.accenture.lincoln.util.ADBMobileTools;
import com.accenture.lincoln.util.ResponseHelper;
import com.accenture.lincoln.util.Util;
import com.lincoln.mlmchina.R;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Implements the manager's context interface, so the manager reaches this screen through
 * getActivity and callback.
 */
public class VehicleStatusActivity extends HttpActivity implements VehicleManager.RefreshVehicleStatusContext{

    private TextView txtOdometer;
    private TextView txtLastUpdateTime;
    private TextView vehicleName;

    private View connectingAnim;
    private View vehicleStatusArea;
    private ImageView icon_exclamation;
    private ImageView icon_fuel;
    private ImageView low_pressure;
    private ImageView battery_error;
    private ImageView check_oil;
    private ImageView fuel_circle;

    private Button updateVehicleButton;

    private View infoContainer;
    private VehicleModel vehicle;
    private VehicleManager vehicleMgr;

    /**
     * Default until init reads the unit setting; unitsLabel holds the matching localized label.
     */
    private String units = "mi";
    private String unitsLabel = "";
    /**
     * updateTimeString writes the time only while this is true; the shown code only ever sets it
     * to true.
     */
    private boolean hasCacheData = true;

    /**
     * One Paint is reused by every drawFuelGauge call, which sets its color and stroke width
     * before each arc.
     */
    private Paint paint = new Paint();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehicle_status);
        vehicleName = (TextView) findViewById(R.id.txtVehicleName);
        txtOdometer = (TextView) findViewById(R.id.txtOdometer);
        connectingAnim = findViewById(R.id.connectingAnim);
        vehicleStatusArea = findViewById(R.id.vehicleStatusArea);
        icon_exclamation = (ImageView) findViewById(R.id.icon_exclamation);
        icon_fuel = (ImageView) findViewById(R.id.icon_fuel);
        low_pressure = (ImageView) findViewById(R.id.lowPressure);
        battery_error = (ImageView) findViewById(R.id.battery_error);
        check_oil = (ImageView) findViewById(R.id.checkOil);
        fuel_circle = (ImageView) findViewById(R.id.fuel_gauge_circle);
        updateVehicleButton = (Button) findViewById(R.id.buttonUpdateStatus);
        txtLastUpdateTime  = (TextView) findViewById(R.id.lastUpdateTime);

        infoContainer = findViewById(R.id.infoContainer);

        ImageView imageView = (ImageView) findViewById(R.id.indicator);
        Animation translation = AnimationUtils.loadAnimation(this, R.anim.translate);
        imageView.startAnimation(translation);

        // Created before the manager is given this screen and before resetTimeoutHandler, since
        // callback and the timeout runnable both post through it.
        mHandler = new MyHandler(this);

        /** Init vehicle status.*/
        vehicleMgr = VehicleManagerData.getCurrentVehicleManager();
        // With no manager the status views are hidden and the vehicle comes from AppData; with no
        // vehicle either, the screen closes, and the return keeps init from running on a null
        // vehicle.
        if(vehicleMgr == null) {
            hideNoTCUIcon();
            vehicle = AppData.getCurrentVehicleData();
            if (vehicle == null) {
                AppData.getInstance().toast("No valid vehicle.");
                finish();
                return;
            }
        } else {
            vehicle = vehicleMgr.getVehicle();

            // A refresh that is not idle was started from an earlier screen, so this new screen is
            // handed to the manager for it.
            if(!vehicleMgr.getRefreshVehicleStatus().equals(RefreshVehicleStatus.IDLE)) {
                vehicleMgr.newActivityRefreshVehicleStatus(this);

            }
        }
        init();

        // Picks up a timeout left pending by an earlier screen for the same refresh.
        resetTimeoutHandler();
    }

    @Override
    protected void onDestroy() {
        // Cancels the pending timeout so it cannot fire for a destroyed screen; the start time
        // stays on the manager, so the next screen can reschedule it.
        mHandler.removeCallbacks(checkUpdateTimeout);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // Runs again on every resume, so a deadline that passed while the screen was in the
        // background times out on return.
        resetTimeoutHandler();
        super.onResume();
    }

    /**
     * Schedules the timeout from the stored start time, so it survives leaving and re-entering the
     * screen, while a refresh of this screen is still pending. For example, a start at 10,000 ms
     * elapsed, a 60,000 ms polling timeout and now at 30,000 ms give a delay of 40,000 ms; a
     * deadline already passed times out at once.
     */
    private void resetTimeoutHandler(){
        if(vehicleMgr != null && vehicleMgr.refreshVehicleCommandUptimeMills > 0
                && !vehicleMgr.getRefreshVehicleStatus().equals(RefreshVehicleStatus.IDLE) && vehicleMgr.isbVehicleStatusInvoke()) {
            mHandler.removeCallbacks(checkUpdateTimeout);
            long uptimeMills = vehicleMgr.refreshVehicleCommandUptimeMills + AppConfigData.getAppCommandPollingTimeoutMS();
            long now = SystemClock.elapsedRealtime();
            if (uptimeMills > now) {
                mHandler.postDelayed(checkUpdateTimeout, uptimeMills - now);
            } else {
                checkUpdateTimeout.run();
                vehicleMgr.refreshVehicleCommandUptimeMills = -1;
            }
        }
    }
    // For TCU vehicles, hide the connecting animation before leaving the screen.
    @Override
    public void onBackPressed() {
        if(vehicleMgr != null && vehicleMgr.getVehicle().getTcuEnabled() == 1){
            hideAnimation();
        }
        super.onBackPressed();
    }

    /**
     * Shows the authorization congratulations dialog only once per VIN: the flag 1 is saved under
     * a VIN-specific key as soon as the dialog is shown. Any other authorization value shows
     * nothing.
     */
    private void showAuthMessage(){
        if (vehicleMgr == null || vehicleMgr.getVehicle() == null) {
            return;
        }
        switch (vehicleMgr.getVehicle().getAuthorization()) {
            case "AUTHORIZED":
                PersistentStore persistentStore = new PersistentStore(this);
                String saveKey = "AUTHORIZEDFORVEHICLESTATUSPOP_" + AppData.getCurrentVehicleVin();
                if(persistentStore.getInt(saveKey) != 1) {
                    showMessage(
                            getString(R.string.authorizeVehicle_labels_authTitle),
                            getString(R.string.authorizeVehicle_instructions_vehicleStatusCongratulations),
                            "OK",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            });
                    persistentStore.saveToPersistence(saveKey, 1);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Fills every view from vehicle. MyHandler calls it again after a successful refresh, so the
     * new data replaces the old on the same views.
     */
    private void init() {
        units = AppData.getUnit();
        // Any unit other than "mi" is treated as km.
        if(units.equals("mi")){
            unitsLabel = getResources().getString(R.string.global_labels_mi);
        }else{
            units = "km";
            unitsLabel =  getResources().getString(R.string.global_labels_km);
        }

        vehicleName.setText(vehicle.getDisplayName(this));

        if(vehicleMgr != null && vehicleMgr.getVehicle().getTcuEnabled() == 1) {
            showAuthMessage();
                    /* Show animation.*/
            if (!vehicleMgr.getRefreshVehicleStatus().equals(RefreshVehicleStatus.IDLE)
                    && vehicleMgr.isbVehicleStatusInvoke()) {
                showAnimation();
            } else {
                hideAnimation();
            }

            // The stored odometer is converted only for miles, and the cast truncates: 12,345
            // becomes 7,670.82 and then 7670. The regex then inserts a comma before each full
            // group of three digits at the end, giving "7,670 mi".
            Integer odometerVal = vehicle.getOdometer();
            if (odometerVal == null) {
                odometerVal = 0;
            }
            if (units.equals("mi")) {
                odometerVal = (int)(odometerVal * 0.621371);
            }
            String odometerStr = odometerVal.toString();
            odometerStr = odometerStr.replaceAll("\\B(?=(\\d{3})+(?!\\d))", ",");
            odometerStr += " " + unitsLabel;
            txtOdometer.setText(odometerStr);
            Integer fuelLevel = 100;
            // With no odometer reading (null or 0) and no battery health, only the exclamation
            // icon shows: the warning icons, fuel arc and update time are left as they are.
            if((vehicle.getOdometer() == null || vehicle.getOdometer() == 0) && vehicle.getBatteryHealth() == null) {
                icon_exclamation.setVisibility(View.VISIBLE);
                icon_fuel.setVisibility(View.GONE);
                hasCacheData = true;
            }
            else {
                // Each warning icon appears only when its value is exactly "STATUS_LOW".
                switchICON(low_pressure, doseOK(vehicle.getTirePressure()));

                switchICON(battery_error, doseOK(vehicle.getBatteryHealth()));

                switchICON(check_oil, doseOK(vehicle.getOilLife()));

                // A missing fuel level draws a full gauge, and values are clamped to 0 through
                // 100, so 130 draws as 100 and -5 as 0.
                if (vehicle.getFuelLevel() != null) {
                    fuelLevel = vehicle.getFuelLevel();
                }

                if (fuelLevel < 0) {
                    fuelLevel = 0;
                } else if (fuelLevel > 100) {
                    fuelLevel = 100;
                }

                drawFuelGauge(fuelLevel);
                updateTimeString();
            }
        }else{
            hideNoTCUIcon();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        setViewTitle(R.string.vehicleStatus_labels_title);
    }

    /**
     * Formats the vehicle's last modified time with a localized pattern and prefixes the "last
     * update" label.
     */
    private void updateTimeString(){
        if(vehicle.getLastModifiedDate() != null && hasCacheData){
            Calendar calendar = Calendar.getInstance(Locale.CHINA);
            // Calendar.getInstance with a locale still uses the device's default time zone, so
            // this is that zone's raw offset without daylight saving; a zone at UTC+8 adds
            // 28,800,000 ms to the timestamp.
            int offset = calendar.get(Calendar.ZONE_OFFSET);

            Date date = new Date(vehicle.getLastModifiedDateTime().getTime() + offset);
            Locale locale = Locale.getDefault();
            // Only "zh-CN" gets Chinese month and day names; every other language gets English
            // ones.
            if(AppData.getLanguage().equals("zh-CN")) {
                locale = Locale.CHINA;
            } else {
                locale = Locale.ENGLISH;
            }

            SimpleDateFormat dateformat = new SimpleDateFormat(getResources().getString(R.string.vehicleStatus_labels_lastUpdateFormat), locale);
            txtLastUpdateTime.setText(getResources().getString(R.string.vehicleStatus_labels_lastUpdate)+" "+ dateformat.format(date));
        }
    }

    /**
     * Draws the gauge into a new bitmap the size of the fuel circle drawable and sets it as the
     * background of fuel_circle. The oval is as wide as the bitmap and about twice as tall, so
     * only the arc near its top falls inside the bitmap. The stroke is 27% of half the width: a
     * width of 200 gives 100 × 0.27 = 27.
     */
    private void drawFuelGauge(Integer percent){

        Bitmap bitmaptest =  BitmapFactory.decodeResource(getResources(), R.drawable.fuel_gauge_circle1);
        int w = bitmaptest.getWidth();
        int h = bitmaptest.getHeight();
        double top_padding = h*0.15;

        float stroke_width = (float)((w/2) * 0.27);
        Bitmap bitmap = Bitmap.createBitmap(bitmaptest.getWidth(), bitmaptest.getHeight(),Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);

        // Angles run clockwise from three o'clock, so 213° plus 114° ends at 327°, an arc centred
        // on the top at 270°.
        int startAngle = 213;
        float sweepAngle = 114f;
        float arc_top = (float)top_padding + stroke_width/2;
        float arc_left = 0;
        float arc_bottom = (float)(h*2 + top_padding + stroke_width);
        float arc_right = w;

        RectF oval = new RectF();
        oval.set(arc_left, arc_top, arc_right, arc_bottom);

        Path myPath = new Path();

        // The track is drawn first in this color at low alpha, and the filled part later in the
        // same color at higher alpha.
        int colorBackground = Color.parseColor("#335b6770");
        paint.setColor(colorBackground);
        paint.setStrokeWidth((int) stroke_width);
        myPath.arcTo(oval,
                startAngle,
                sweepAngle,
                true);
        canvas.drawPath(myPath, paint);

        myPath.reset();

        // The filled arc is proportional to the level: 50% sweeps 57°. At 0 only the track is
        // drawn.
        if(percent > 0) {
            paint.setColor(Color.parseColor("#E95b6770"));
            paint.setStrokeWidth((int) stroke_width);
            myPath.arcTo(oval,
                    startAngle,
                    (percent * sweepAngle * 0.01f),
                    true);
            canvas.drawPath(myPath, paint);
        }

        canvas.save();

        Drawable drawable = new BitmapDrawable(bitmap);
        fuel_circle.setBackground(drawable);

    }

    /**
     * The button is hidden by hideNoTCUIcon on the paths with no manager, so this relies on
     * vehicleMgr being set.
     */
    public void updateVehicleStatusClick(View view){
        ADBMobileTools.trackAction("Update Vehicle Status", "Vehicle_Status");
        showMessage("", false);
        if (!Util.checkStatus(getConManager())) {
            showMessage(getString(R.string.global_errorMessages_networkErrorMessage), true);
            return;
        }
        // Setting the start time first matters: checkUpdateTimeout does nothing unless it is above
        // 0, and resetTimeoutHandler measures from it. The timeout is scheduled before the refresh
        // starts, so a reply can cancel it in callback.
        vehicleMgr.refreshVehicleCommandUptimeMills = SystemClock.elapsedRealtime();
        mHandler.postDelayed(checkUpdateTimeout, AppConfigData.getAppCommandPollingTimeoutMS());
        vehicleMgr.refreshVehicleStatus(this);

        showAnimation();
        showMessage("", false);
    }

    /**
     * Only sends the request; the reply arrives in dealResult, which ends the loading state.
     */
    public void buttonOwnerManualClick(View view) {
        ADBMobileTools.trackAction("Owner Manual", "Vehicle_Status");
        startLoading();

        GetOwnerManualResponseBean response = new GetOwnerManualResponseBean();
        BaseRequestBean requestBean = new BaseRequestBean();
        requestBean.setAuthToken(LoginModel.getAuthToken());
        RequestManager.getOwnerManualByVin(this, vehicle.getVin(), AppData.getLang(), requestBean, response);
    }

    public void gotoMaintenanceMilestone(View view){
        ADBMobileTools.trackAction("Scheduler", "Vehicle_Status");
        if(vehicleMgr != null && vehicleMgr.getVehicle().getTcuEnabled() == 1) {
            Intent maintenanceIntent = new Intent(this, MaintenanceReminder.class);
            // The extra key follows the unit setting; the km odometer is converted to miles for
            // the mi key, as the screen shows it.
            if(AppData.getUnit().equals("km")){
                maintenanceIntent.putExtra("milestoneKM", vehicleMgr.getVehicle().getOdometer());
            }
            else {
                Integer odo = vehicleMgr.getVehicle().getOdometer();
                maintenanceIntent.putExtra("milestoneMi", (int) ((odo == null ? 0 : odo) * 0.621371));
            }
            startActivity(maintenanceIntent);
        }else{
            Intent maintenanceIntent = new Intent(this, MaintenanceNoTCUActivity.class);
            startActivity(maintenanceIntent);
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the icon's space, so the other icons do not shift.
     */
    private void switchICON(ImageView imgIcon, boolean isOK){
        if(isOK){
            imgIcon.setVisibility(View.INVISIBLE);
        }else{
            imgIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A null value counts as OK; only the exact string "STATUS_LOW" counts as a problem.
     */
    private boolean doseOK(String value) {
        return (value == null || !value.equals("STATUS_LOW"));
    }

    /**
     * Swaps the status views for the connecting animation and disables the update button so no
     * second refresh can be started.
     */
    private void showAnimation(){
        connectingAnim.setVisibility(View.VISIBLE);
        vehicleStatusArea.setVisibility(View.GONE);
        infoContainer.setVisibility(View.GONE);

        updateVehicleButton.setEnabled(false);
        updateVehicleButton.setBackgroundResource(R.drawable.shape_disable_button_no_padding);
    }

    private void hideAnimation(){
        connectingAnim.setVisibility(View.GONE);
        vehicleStatusArea.setVisibility(View.VISIBLE);
        infoContainer.setVisibility(View.VISIBLE);
        updateVehicleButton.setBackgroundResource(R.drawable.shape_brown_button);
        updateVehicleButton.setEnabled(true);
    }
    /**
     * Used when there is no manager or no TCU; unlike hideAnimation, it also removes the update
     * button.
     */
    private void hideNoTCUIcon(){
        connectingAnim.setVisibility(View.GONE);
        vehicleStatusArea.setVisibility(View.GONE);
        infoContainer.setVisibility(View.GONE);

        updateVehicleButton.setVisibility(View.GONE);
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    /**
     * Values for Message.what, sent by callback and by the timeout runnable.
     */
    static final int UPDATE_STATUS_CALLBACK = 0;
    static final int RECEIVE_VEHICLE_STATUS_TIMEOUT = 1;

    /**
     * Holds the screen weakly so queued messages do not keep a finished screen alive; a message
     * whose screen has been collected is dropped.
     */
    static class MyHandler extends Handler {
        private final WeakReference<VehicleStatusActivity> mActivity;

        MyHandler(VehicleStatusActivity activity) {
            mActivity = new WeakReference<VehicleStatusActivity>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            final VehicleStatusActivity activity = mActivity.get();
            if (activity != null) {
                switch (msg.what) {
                    case UPDATE_STATUS_CALLBACK:
                        // For 400, 401 and 404, arg1 is shown as the message id, and the animation
                        // stays until the dialog button is clicked.
                        if(msg.arg2 == HttpURLConnection.HTTP_BAD_REQUEST || msg.arg2 == HttpURLConnection.HTTP_UNAUTHORIZED || msg.arg2 == HttpURLConnection.HTTP_NOT_FOUND) {
                            DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener(){
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    activity.hideAnimation();
                                }};

                            activity.showMessage(msg.arg1,clickListener);
                        } else if(msg.arg2 == 584) {
                            activity.showMessage(R.string.error_low_battery_vehicle_status);
                            activity.hideAnimation();
                        }else{
                            int messId = msg.arg1;
                            // A null vehicle marks a failed refresh: the animation is hidden and
                            // the message id is shown only if it is not 0.
                            if (msg.obj == null) {
                                activity.hideAnimation();
                                if(messId != 0){
                                    activity.showMessage(activity.getResources().getString(messId), true);
                                }
                                break;
                            }
                            // On success the vehicle is reloaded from the manager; redraw sets the
                            // animation from the manager's status, and init refills the views.
                            activity.vehicle = activity.vehicleMgr.getVehicle();
                            activity.redraw();

                            activity.init();
                        }

                        break;
                    case RECEIVE_VEHICLE_STATUS_TIMEOUT:
                        activity.hideAnimation();
                        activity.showMessage(activity.getString(R.string.global_errorMessages_generalRemoteCommandTimeoutMessage), true);
                        break;
                }
            }
        }
    };

    Handler mHandler;
    /**
     * Set when the timeout fires; the next callback sees it, clears it and drops its reply.
     */
    boolean isTimeout = false;
    /**
     * Acts only while a start time is recorded, and resets it to -1, so each start time produces
     * at most one timeout message.
     */
    Runnable checkUpdateTimeout = new Runnable() {
        @Override
        public void run() {
            if(vehicleMgr.refreshVehicleCommandUptimeMills > 0) {
                vehicleMgr.refreshVehicleCommandUptimeMills = -1;
                isTimeout = true;
                Message m = mHandler.obtainMessage(RECEIVE_VEHICLE_STATUS_TIMEOUT);
                m.sendToTarget();
            }
        }
    };

    @Override
    public void callback(VehicleModel vehicle, Integer messageId, int returncode) {
        if(isTimeout) {
            isTimeout = false;
            return;
        }
        mHandler.removeCallbacks(checkUpdateTimeout);
        Message m = mHandler.obtainMessage(UPDATE_STATUS_CALLBACK);
        m.arg1 = messageId;
        m.arg2 = returncode;
        m.obj = vehicle;
        m.sendToTarget();
    }

    /**
     * Unlike init, this looks only at the refresh status, not at the status invoke flag.
     */
    private void redraw() {
        if(!vehicleMgr.getRefreshVehicleStatus().equals(RefreshVehicleStatus.IDLE)) {
            showAnimation();
        } else {
            hideAnimation();
        }
    }
    /**
     * Writes into the messageLogo view and makes it visible even for empty text; errors are
     * wrapped in a red font tag and rendered through Html.fromHtml.
     */
    private void showMessage(String message, boolean isError) {
        TextView messageView = (TextView)findViewById(R.id.messageLogo);
        messageView.setVisibility(View.VISIBLE);
        if (isError) {
            final String color = "#c61010";
            messageView.setText(Html.fromHtml(String.format("<font color='%s'>%s</font>", color, message)));
        } else {
            messageView.setText(message);
        }
    }

    @Override
    public boolean dealResult(Message msg) {
        endLoading();

        if (super.dealResult(msg)) {
            return false;
        }

        BaseResponse response = ResponseHelper.getBaseResponse(msg);

        if(response.getReturnCode() == HttpURLConnection.HTTP_OK
                && response.getMethodName().equals("getOwnerManualByVin")) {

            GetOwnerManualResponseBean responseBean = (GetOwnerManualResponseBean) response.objResponse;

            RetValue retValue = OwnerManualData.getVinOwnerManualByResponseBean(responseBean);
            if (retValue.getErrorID() == 0) {
                Intent intent = new Intent(this, OwnerManualShowActivity.class);
                intent.putExtra("url", retValue.getUrl());
                startActivity(intent);
            } else {
                if (!bTimeout) {
                    showErrorDialog(retValue.getErrorID());
                }
            }
        }
        return false;
    }

}
