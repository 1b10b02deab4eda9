/*
 * Shows a map screen with two markers, each labelled with a looked-up street address: the phone's
 * own position, polled every 5 s by an AMap location client, and the vehicle's position, either
 * saved by the user or reported by the vehicle. Users can save the phone's position as the parked
 * spot, attach a photo, run a countdown minder backed by two alarms, reset all marks, refresh the
 * vehicle's reported position, and share an address as a short URL. Vehicle refreshes go through
 * VehicleManager with refreshVehicleCallback, whose results reach MyHandler on the main thread. A
 * posted timeout runnable and the isTimeout flag decide whether a late result or the timeout wins.
 * Share and status-sync replies arrive in dealResult, and the share text waits in a static field
 * of the response bean until a share target reads it.
 */
package com.accenture.lincoln.view;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.accenture.lincoln.common.Logger;
import com.accenture.lincoln.common.PersistentStore;
import com.accenture.lincoln.config.AppConfigData;
import com.accenture.lincoln.data.AppData;
import com.accenture.lincoln.data.VehicleManagerData;
import com.accenture.lincoln.model.AvdModel;
import com.accenture.lincoln.model.LocatorModel;
import com.accenture.lincoln.model.LoginModel;
import com.accenture.lincoln.model.RefreshVehicleStatus;
import com.accenture.lincoln.model.RequestManager;
import com.accenture.lincoln.model.VehicleManager;
import com.accenture.lincoln.model.VehicleModel;
import com.accenture.lincoln.model.bean.request.GetAutoNaviShareShortUrlRequestBean;
import com.accenture.lincoln.model.bean.response.GetAutoNaviShareShortUrlResponseBean;
import com.accenture.lincoln.model.bean.response.VehicleStatusResponseBean;
import com.accenture.lincoln.model.manager.BaseResponse;
import com.accenture.lincoln.mylincolnmobilecn.MyIntentService;
import com.accenture.lincoln.util.ADBMobileTools;
import com.accenture.lincoln.util.Constants;
import com.accenture.lincoln.util.MD5;
import com.accenture.lincoln.util.ResponseHelper;
import com.accenture.lincoln.util.Util;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.Circle;
import com.amap.api.maps2d.model.CircleOptions;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.ServiceSettings;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.lincoln.mlmchina.R;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The map calls back into this activity for location-source activation, marker clicks, info-window
 * views and map taps, as set up in onCreate.
 */
public class LocatorActivity extends HttpActivity implements AMapLocationListener, LocationSource, AMap.OnMarkerClickListener, AMap.InfoWindowAdapter, AMap.OnMapClickListener {

	/**
	 * Result code that LocatorPhotoActivity can return to ask for a new camera capture instead of
	 * keeping the current photo.
	 */
	public static final int RESULT_PHOTO_NEW = 100;
	/**
	 * Request codes given to startActivityForResult; onActivityResult switches on them.
	 */
	public static final int ACTION_TAKE_PHOTO = 1;
	public static final int ACTION_USE_PHOTO = 2;
	public static final int ACTION_USE_MINDER = 3;

	/**
	 * Intent extras read by showMinderMessage: a string resource id, and a vehicle name that
	 * replaces "__vehicle__" in that string.
	 */
	public static final String EXTRA_SHOW_MESSAGE = "SHOW_MESSAGE";
	public static final String EXTRA_SHOW_MESSAGE_VIN = "SHOW_MESSAGE_VIN";
	/**
	 * Message codes handled by MyHandler. This value is a handler message code, so it is not
	 * compared with RESULT_PHOTO_NEW.
	 */
	public static final int MESSAGE_LOCATION_CALLBACK = 100;
	private static final int RECEIVE_VEHICLE_STATUS_TIMEOUT = 101;

	private MapView mapView;
	private AMap aMap;
	/**
	 * Created on the first successful fix, then only moved on later fixes.
	 */
	private Marker phoneMarker;
	/**
	 * Null until a vehicle position is shown, and again after a reset outside shift mode.
	 * showVehicleMarkAndMenu destroys and replaces it each time.
	 */
	private Marker vehicleMarker;

	private RelativeLayout saveLocationBtn;
	private RelativeLayout errorContainer;
	private LinearLayout moreMenu;

	private TextView lastUpdateDateText;

	private TextView minderBtnText;
	private TextView error_location_update_fail;

	/**
	 * A 100 m circle around the latest phone fix, removed and drawn again on every fix.
	 */
	private Circle circle;

	private TextView photoTxt;
	private ImageView photoMenu;
	/**
	 * Built on first use and then reused. It is set to null after cancel or after a clipboard
	 * copy, so the next share builds it again.
	 */
	private Dialog shareMenu;

	private LinearLayout refreshLocationBtn;


	private AMapLocationClient mlocationClient = null;

	/**
	 * Latest phone fix. It is null before the first fix and after deactivate, so anything read
	 * from it needs a fix first.
	 */
	private LocatorModel.LocationInfo myLocation;
	/**
	 * Null means no parked spot is known. The save button can fill it only while it is null.
	 */
	private LocatorModel.LocationInfo vehicleLocation;

	/**
	 * Epoch milliseconds, compared with new Date().getTime(), or -1 when unset. minder is the
	 * expiry and reminder the earlier warning; their gap in minutes is the reminder option.
	 */
	private long minder = -1;
	private long reminder = -1;

	/**
	 * Once a stored photo exists, the photo button opens the viewer instead of the camera.
	 */
	private boolean savePhoto = false;
	private boolean isShowMessageNow = false;
	/**
	 * True once the vehicle-reported position is on screen. It stops the first phone fix from
	 * recentring the map, and it keeps the vehicle marker through a reset.
	 */
	private boolean shiftModel = false;

	private BroadcastReceiver receiver;

	private Bitmap photo;

	private VehicleManager vehicleMgr;
	private VehicleManager.RefreshVehicleStatusContext refreshVehicleCallback;

	private TimeCount timeCount;

	/**
	 * Acts only while the refresh stamp is positive, and clears the stamp so it fires once. It
	 * sets isTimeout so that one late result is then dropped by refreshVehicleCallback.
	 */
	Runnable postTimeoutMessage = new Runnable() {
		@Override
		public void run() {
			if (vehicleMgr.locatorRefreshVehicleCommandUptimeMills > 0) {
				vehicleMgr.locatorRefreshVehicleCommandUptimeMills = -1;
				isTimeout = true;
				if (self != null && !self.isFinishing()) {
					mHandler.sendEmptyMessage(RECEIVE_VEHICLE_STATUS_TIMEOUT);
				}
			}
		}
	};
	/**
	 * Assigned at the end of onCreate, so the timeout runnable sees null before that and does not
	 * post.
	 */
	private Activity self;
	/**
	 * Set by a timeout and consumed by the next callback result, which is dropped instead of
	 * shown.
	 */
	private boolean isTimeout;
	private static final int DEFAULT_ZOOM = 14;

	/**
	 * Holds the activity only weakly, so pending messages do not keep a finished screen alive.
	 */
	private final MyHandler mHandler = new MyHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initVehicleLocation below starts an asynchronous address lookup. Its listener uses
		// vehicleMgr and refreshVehicleCallback, which are assigned further down this method.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_locator);

		photoMenu = (ImageView) findViewById(R.id.locator_btn_photo_img);
		photoTxt = (TextView) findViewById(R.id.locator_txt_photo_ac_title);
		minderBtnText = (TextView) findViewById(R.id.locator_btn_minder_text);
		mapView = (MapView) findViewById(R.id.map);
		saveLocationBtn = (RelativeLayout) findViewById(R.id.locator_save_btn);
		errorContainer = (RelativeLayout) findViewById(R.id.errorContainer);
		moreMenu = (LinearLayout) findViewById(R.id.locator_more_menu);
		error_location_update_fail = (TextView) findViewById(R.id.error_location_update_fail);

		// The MapView gets each lifecycle call forwarded; onResume, onPause, onSaveInstanceState
		// and onDestroy do the same below.
		mapView.onCreate(savedInstanceState);
		aMap = mapView.getMap();
        // English map labels when the app language is "en", Chinese labels for every other
        // language.
        aMap.setMapLanguage(AppData.getLanguage().equals("en") ? "en" : "zh_cn");

		aMap.setLocationSource(this);// 设置定位监听
		aMap.setOnMarkerClickListener(this);// 设置点击marker事件监听器
		aMap.setInfoWindowAdapter(this);// 设置自定义InfoWindow样式
		aMap.setOnMapClickListener(this);
		aMap.moveCamera(CameraUpdateFactory.zoomTo(DEFAULT_ZOOM));

		refreshLocationBtn = (LinearLayout) findViewById(R.id.locator_refreshLocation);
		lastUpdateDateText = (TextView) findViewById(R.id.locator_updateDateText);

		// Starts the location client directly; activate ignores its listener argument, so null is
		// fine here.
		activate(null);
		setTitle(R.string.locator_labels_title);

		initVehicleLocation();

		// The instruction is shown once, tracked by a flag in LocatorModel, and only below API 23.
		if (!LocatorModel.getInstence().instructionDisplayed && Build.VERSION.SDK_INT < 23) {
			showMessage(R.string.locator_messages_instruction, null);
			LocatorModel.getInstence().setInstructionDisplayed();
		}

		// The launching intent may carry a minder message, for example from a notification.
		showMinderMessage(getIntent());

		// Broadcasts that arrive while this screen is open show their minder message through the
		// same path as the launch intent.
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				showMinderMessage(intent);
			}
		};

		// The action is scoped to this package, and only senders holding the package's signature
		// permission reach the receiver. The receiver is unregistered in onDestroy.
		IntentFilter filter = new IntentFilter(getPackageName() + ".service.broadcast");
		registerReceiver(receiver, filter, getPackageName() + ".permission.MINDER_MESSAGE", null);

		vehicleMgr = VehicleManagerData.getCurrentVehicleManager();

		// VehicleManager reports refresh results here; they are packed into a
		// MESSAGE_LOCATION_CALLBACK message so MyHandler deals with them on the main thread.
		refreshVehicleCallback = new VehicleManager.RefreshVehicleStatusContext() {
			@Override
			public ConnectivityManager getConManager() {
				return LocatorActivity.this.getConManager();
			}

			@Override
			public Activity getActivity() {
				return LocatorActivity.this;
			}

			@Override
			public void callback(VehicleModel vehicle, Integer messageId, int returnCode) {
				// After a timeout has been shown, exactly one result is swallowed and the flag is
				// cleared, so the following result is shown again.
				if (isTimeout) {
					isTimeout = false;
				} else {
					Message msg = mHandler.obtainMessage(MESSAGE_LOCATION_CALLBACK);
					msg.arg1 = messageId;
					msg.arg2 = returnCode;
					msg.obj = vehicle;
					msg.sendToTarget();
				}
			}

		};

		self = this;
	}

	/**
	 * Shown once per vehicle: the key ends with the current VIN, and a stored value of 1 marks it
	 * as already shown.
	 */
	private void showCongratulationMessage() {
		PersistentStore store = new PersistentStore(this);
		String key = "AUTHORIZEDFORLOCATORSHIFTPOP_"+AppData.getCurrentVehicleVin();
		if(store.getInt(key)!=1){
			showMessage(null, getString(R.string.authorizeVehicle_instructions_locatorShowGpsCongratulations), "OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			store.saveToPersistence(key, 1);
		}
	}

	/**
	 * Reattaches to a refresh that is already running when this screen opens. It re-arms the
	 * timeout from the original stamp, shows the animation and hands the callback to the manager.
	 * An IDLE status only hides the animation.
	 */
	private void getVehicleMgrState() {
        if (vehicleMgr != null && vehicleMgr.isbLocatorInvoke()) {
            if (!vehicleMgr.getRefreshVehicleStatus().equals(RefreshVehicleStatus.IDLE)) {
                if (vehicleMgr.locatorRefreshVehicleCommandUptimeMills > 0) {
                    resetTimeoutHandler();
                }

                showConnectingAnimation();
                vehicleMgr.newActivityRefreshVehicleStatus(refreshVehicleCallback, true);

            } else {
                hideConnectingAnimation();
            }

        }
    }

	/**
	 * Prefers the vehicle-reported location. If that lacks lat or lng, it falls back to the saved
	 * spot, which is drawn as a pin only when it has an address. The reported location switches to
	 * shift view after its address lookup completes.
	 */
	private void initVehicleLocation() {
		LocatorModel.LocationInfo location = LocatorModel.getInstence().getCurrentVehicleLocation();

		if (location == null || location.lat == null || location.lng == null) {
			location = LocatorModel.getInstence().getSavedVinLocation();
			if (location.address != null) {
				vehicleLocation = location;
				showVehicleMarkAndMenu(vehicleLocation, false);
			}
		} else {
			vehicleLocation = location;
			showCongratulationMessage();
			getLocationAddress(vehicleLocation, new AddressGetListener() {
				@Override
				public void onAddressGet(LocatorModel.LocationInfo info) {

					showShiftVehicleView();
					getVehicleMgrState();
				}

			});
		}

		// A stored photo switches the photo button into view mode.
		Bitmap photo = LocatorModel.getInstence().readCurrentPhoto();
		if (photo != null) {
			photoMenu.setImageBitmap(photo);
			photoTxt.setText(R.string.locator_labels_viewPicture);
			savePhoto = true;
		}
	}

	@Override
	protected void onResume() {
		// Reloads the minder from LocatorModel on each resume. Example: minder at now + 90,000
		// gives time 90,000 and a 90 s countdown; a minder already passed gives a negative time,
		// which minderTimeFormat shows as "00:00:00".
		mapView.onResume();

		if (mlocationClient != null) {
			mlocationClient.startLocation();
		}
		minder = LocatorModel.getInstence().getCurrentMinder();
		reminder = LocatorModel.getInstence().getCurrentReminder();
		long time = minder - new Date().getTime();
		if (minder > 0) {
			if (time > 0) {
				// The timer is built anew for the time left, so it ends when the stored minder
				// expires. onTick reads minder again each second, so the text follows it.
				if (timeCount != null) {
					timeCount.cancel();
				}
				timeCount = new TimeCount(time, 1000);
				timeCount.start();
			}

			minderBtnText.setText(minderTimeFormat(time));
		} else {
			minderBtnText.setText(R.string.locator_labels_setMinder);
		}

        // The search-service language is set on every resume, so address lookups follow the
        // current app language.
        ServiceSettings.getInstance().setLanguage(AppData.getLanguage().equals("en") ? "en" : "zh-CN");

        super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		mapView.onSaveInstanceState(outState);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		// deactivate destroys the location client. Removing the timeout runnable stops it from
		// posting after the screen is gone, and the receiver registered in onCreate is
		// unregistered here.
		mapView.onDestroy();
		deactivate();
		unregisterReceiver(receiver);
		mHandler.removeCallbacks(postTimeoutMessage);

		super.onDestroy();
	}

	@Override
	protected void onPause() {
		mapView.onPause();
		// Fixes stop while paused; onResume restarts them on the same client.
		if (mlocationClient != null) {
			mlocationClient.stopLocation();
		}

		super.onPause();
	}

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// On success, a new myLocation is built from the fix and the SDK address; a successful
		// lookup then overwrites that address. The marker is added or moved only after the lookup,
		// but the circle is redrawn at once. A failed fix logs the SDK error code and message and
		// changes nothing on the map.
		if (amapLocation != null && amapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
			final LatLng latLng = new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude());

			myLocation = LocatorModel.getInstence().new LocationInfo();

			myLocation.lat = String.valueOf(amapLocation.getLatitude());
			myLocation.lng = String.valueOf(amapLocation.getLongitude());
			myLocation.address = amapLocation.getAddress();
			getLocationAddress(myLocation, new AddressGetListener() {
				@Override
				public void onAddressGet(LocatorModel.LocationInfo info) {
					if (phoneMarker == null) {
						phoneMarker = aMap.addMarker(new MarkerOptions().position(latLng).anchor(0.5f, 0.5f).title("My location")
								.icon(BitmapDescriptorFactory.fromResource(R.drawable.my_location)).zIndex(10.0f));
						if (!shiftModel) {

							aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, DEFAULT_ZOOM));
						}
					} else {
						phoneMarker.setPosition(latLng);
					}
				}
			});

			if (circle != null) {
				circle.remove();
			}
			circle = aMap.addCircle(new CircleOptions().center(latLng).radius(100).fillColor(getResources().getColor(R.color.markerCircleBackground))
					.strokeColor(getResources().getColor(R.color.markerCircleStrokeColor)).strokeWidth(3));
		} else {
			String errText = "定位失败," + amapLocation.getErrorCode() + ": " + amapLocation.getErrorInfo();
			Logger.error("AmapErr", errText);
		}
	}

	/**
	 * 激活定位
	 */
	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {
		// The client is created once; further calls do nothing while it exists. It polls in
		// high-accuracy mode every 5,000 ms.
		if (mlocationClient == null) {
			mlocationClient = new AMapLocationClient(this);

			AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
			// 设置定位监听
			mlocationClient.setLocationListener(this);
			// 设置为高精度定位模式
			mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
			// 设置定位参数
			mLocationOption.setInterval(5000);
			mlocationClient.setLocationOption(mLocationOption);
			// 此方法为每隔指定间隔定位一次,多次接受位置信息,不会覆盖上一次定位的信息.
			// 在定位结束后，在合适的生命周期调用onDestroy()方法销毁定位客户端。
			mlocationClient.startLocation();
		}
	}

	/**
	 * 停止定位
	 */
	@Override
	public void deactivate() {
		// Nulling the client lets a later activate build a fresh one.
		myLocation = null;
		if (mlocationClient != null) {
			mlocationClient.stopLocation();
			mlocationClient.onDestroy();
		}
		mlocationClient = null;
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		// Returning false does not consume the click, so the map's default handling still runs.
		if (marker.equals(phoneMarker)) {
		}
		return false;
	}

	@Override
	public View getInfoContents(Marker marker) {
		// Null here, because getInfoWindow supplies the whole window.
		return null;
	}

	@Override
	public View getInfoWindow(final Marker mark) {
		// The window is built for each marker: the address text and a share button. The values are
		// captured when it is built, so a later fix does not change an open window.
		View infoWindow = getLayoutInflater().inflate(R.layout.locator_marker_info, null);

		TextView textView = ((TextView) infoWindow.findViewById(R.id.marker_text));
		View shareBtn = infoWindow.findViewById(R.id.marker_share_btn);

		// Any marker other than phoneMarker is treated as the vehicle marker.
		final String address = mark.equals(phoneMarker) ? myLocation.address : vehicleLocation.address;
		final String lng = mark.equals(phoneMarker) ? myLocation.lng : String.valueOf(vehicleLocation.lng);
		final String lat = mark.equals(phoneMarker) ? myLocation.lat : String.valueOf(vehicleLocation.lat);

		textView.setText(address);
		shareBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sharing needs the network for the short-URL request.
				if (!Util.checkStatus(getConManager())) {
					showNetWorkError();
				} else {
					composeShareInfo(address, lng, lat);
				}
			}
		});

		return infoWindow;
	}

	void showShareMenu() {
		// The first call wires the four menu items to onClick and stretches the window to full
		// width after it is shown; later calls show the same dialog again.
		if (shareMenu != null) {
			shareMenu.show();
		} else {
			shareMenu = new Dialog(this, R.style.loadingView);
			shareMenu.setContentView(R.layout.locator_popup_menu);

			shareMenu.findViewById(R.id.locator_share_message).setOnClickListener(this);
			shareMenu.findViewById(R.id.locator_share_email).setOnClickListener(this);
			shareMenu.findViewById(R.id.locator_share_clipboard).setOnClickListener(this);
			shareMenu.findViewById(R.id.locator_share_cancel).setOnClickListener(this);

			shareMenu.show();
			Window win = shareMenu.getWindow();
			win.getDecorView().setPadding(0, 0, 0, 0);
			WindowManager.LayoutParams lp = win.getAttributes();
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			win.setAttributes(lp);
		}
	}

	/**
	 * Dispatches the screen's buttons by view id.
	 */
	public void onBtnClick(View v) {
		switch (v.getId()) {
		case R.id.locator_save_btn:
			ADBMobileTools.trackAction("Save Location", "Locator_Map");

			// Saves only when no spot exists yet and a phone fix is available. It copies the fix
			// into a new LocationInfo, persists it and draws the pin.
			if (vehicleLocation == null && myLocation != null) {

				vehicleLocation = LocatorModel.getInstence().new LocationInfo();
				vehicleLocation.lat = myLocation.lat;
				vehicleLocation.lng = myLocation.lng;
				vehicleLocation.address = myLocation.address;

				LocatorModel.getInstence().saveCurrentLocation(vehicleLocation);

				showVehicleMarkAndMenu(vehicleLocation, false);
			}
			break;
		case R.id.locator_photo_btn:
			ADBMobileTools.trackAction("Attach Picture", "Locator_Map");
			// The stored photo is reread on each press. On API 23 and later, a missing camera
			// permission is requested first, and grantCamera continues the flow.
			photo = LocatorModel.getInstence().getCurrentPhoto();
			if (Build.VERSION.SDK_INT >= 23) {
				if (!hasPermission("android.permission.CAMERA")) {
					requestPermission(Constants.CAMERA_CODE, "android.permission.CAMERA");
					break;
				} else {
					takePhoto();
				}

			} else {
				takePhoto();
			}

			break;

		case R.id.locator_minder_btn:
			ADBMobileTools.trackAction("Set Meter Minder Time", "Locator_Map");

			// current is the milliseconds left; minderOptions is the gap between reminder and
			// minder in minutes. Example: minder at now + 1,800,000 and reminder 600,000 earlier
			// give 30 minutes left and minderOptions 10. Without an active minder,
			// MeterMinderActivity opens empty.
			final long current = minder - System.currentTimeMillis();
			final int minderOptions = (int) (minder - reminder) / (60 * 1000);
			if (current > 0 && minderOptions > 0) {
				// The singular string is used only when exactly one whole minute is left.
				String text = getString((int) (current / (60 * 1000)) == 1 ? R.string.locator_messages_meterAlreadySet
						: R.string.locator_messages_meterAlreadySet_plural);

				String reminderText = getString(minderOptions == 1 ? R.string.locator_messages_reminderAlreadySet
						: R.string.locator_messages_reminderAlreadySet_plural).replace("__count__", String.valueOf(minderOptions));

				text = text.replace("__reminder__", reminderText);

				text = text.replace("__count__", String.valueOf((int) current / (60 * 1000)));

				AlertDialog.Builder builder = constructDialog(text);

				builder.setPositiveButton(R.string.global_labels_ok, null);
				builder.setNegativeButton(R.string.locator_labels_changeMinder, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Passes the minutes left and the reminder gap so MeterMinderActivity
						// starts from the current setting.
						changeMinderTime((int) current / (60 * 1000), minderOptions);
					}
				});

				builder.setNeutralButton(R.string.locator_labels_stopMinder, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						AlertDialog.Builder builder = constructDialog(R.string.locator_messages_stopMinder);
						builder.setNegativeButton(R.string.global_labels_no, null);
						builder.setPositiveButton(R.string.global_labels_yes, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								LocatorModel.getInstence().deleteCurrentMinder();
								stopMinder();
							}
						});
						builder.show();
					}
				});
				builder.show();
			} else {
				startActivityForResult(new Intent(this, MeterMinderActivity.class), ACTION_USE_MINDER);

			}
			break;
		case R.id.locator_reset_btn:
			ADBMobileTools.trackAction("Reset All Mark", "Locator_Map");

			// After confirmation, clears the stored spot, minder, info windows and photo button.
			// In shift mode the vehicle marker stays, because the vehicle reported it; otherwise
			// the marker is removed and the save button returns.
			showConfirmDialog(R.string.locator_messages_resetAlert, null, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					LocatorModel.getInstence().deleteCurrentLocation();
					stopMinder();
					hideAllInfoWindow();

					photoMenu.setImageResource(R.drawable.locator_menu_img_style_photo);
					photoTxt.setText(R.string.locator_labels_takePicture);

					if (!shiftModel) {
						vehicleLocation = null;
						vehicleMarker.setVisible(false);
						vehicleMarker.destroy();
						vehicleMarker = null;
						saveLocationBtn.setVisibility(View.VISIBLE);
						moreMenu.setVisibility(View.INVISIBLE);
					}
				}

			});
			break;
		case R.id.locator_refreshLocation:
			if (!Util.checkStatus(getConManager())) {
				showNetWorkError();
			} else {
				// Looks the manager up again here instead of using the field.
				VehicleManager vehicleMgr = VehicleManagerData.getCurrentVehicleManager();
				if (vehicleMgr != null) {
					// The next result answers this refresh, even after a timeout that no late result
					// followed.
					isTimeout = false;
					showConnectingAnimation();
					vehicleMgr.refreshVehicleStatus(refreshVehicleCallback, true);
				}
			}
			break;

		// Centring on a marker is allowed only with the network up, and only when that marker
		// exists.
		case R.id.locator_phoneLocation:
			if (!Util.checkStatus(getConManager())) {
				showNetWorkError();
			} else {
				if (phoneMarker != null) {
					aMap.animateCamera(CameraUpdateFactory.changeLatLng(phoneMarker.getPosition()));
				}
			}
			break;
		case R.id.locator_vehicleLocation:
			if (!Util.checkStatus(getConManager())) {
				showNetWorkError();
			} else {
				if (vehicleMarker != null) {
					aMap.animateCamera(CameraUpdateFactory.changeLatLng(vehicleMarker.getPosition()));
				}
			}

			break;

		}
	}

	@Override
	public void grantCamera(int[] grantResults) {
		// Continues only when the first requested permission was granted.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			takePhoto();
		}
	}

	private void takePhoto() {
		// An existing photo goes to the viewer as a Bitmap under "data"; otherwise the camera is
		// opened.
		if (savePhoto && photo != null) {

			Intent intent = new Intent(this, LocatorPhotoActivity.class);

			Bundle bundle = new Bundle();
			bundle.putParcelable("data", photo);

			intent.putExtras(bundle);

			startActivityForResult(intent, LocatorActivity.ACTION_USE_PHOTO);
		} else {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			startActivityForResult(intent, LocatorActivity.ACTION_TAKE_PHOTO);
		}
	}

	/**
	 * The deadline counts from when the command was issued, not from now, so reopening the screen
	 * does not extend it. The stamp must use the SystemClock.elapsedRealtime() base. Example:
	 * stamp 10,000, polling timeout 60,000 and now 40,000 post the timeout 30,000 ms later; a
	 * deadline already passed times out at once.
	 */
	private void resetTimeoutHandler() {
		if (vehicleMgr.locatorRefreshVehicleCommandUptimeMills > 0) {
			// Only one timeout runnable stays queued at a time.
			mHandler.removeCallbacks(postTimeoutMessage);
			long threshold = vehicleMgr.locatorRefreshVehicleCommandUptimeMills + AppConfigData.getAppCommandPollingTimeoutMS();
			long now = SystemClock.elapsedRealtime();
			if (threshold > now) {
				mHandler.postDelayed(postTimeoutMessage, threshold - now);
			} else {
				postTimeoutMessage.run();
				vehicleMgr.locatorRefreshVehicleCommandUptimeMills = -1;
			}
		}
	}

	private void changeMinderTime(int minutes, int optionMinutes) {
		Intent intent = new Intent(this, MeterMinderActivity.class);
		// "MINDER" carries the whole minutes left and "REMINDER" the gap between warning and
		// expiry.
		intent.putExtra("MINDER", minutes);
		intent.putExtra("REMINDER", optionMinutes);

		startActivityForResult(intent, ACTION_USE_MINDER);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// A camera result is passed straight to the viewer with all of the camera's extras. The
		// viewer can ask for a retake with RESULT_PHOTO_NEW or accept with RESULT_OK, after which
		// the photo is reloaded.
		case ACTION_TAKE_PHOTO:

			if (resultCode == Activity.RESULT_OK) {
				Intent intent = new Intent(LocatorActivity.this, LocatorPhotoActivity.class);
				intent.putExtras(data.getExtras());
				startActivityForResult(intent, ACTION_USE_PHOTO);
			}

			break;
		case ACTION_USE_PHOTO:
			if (resultCode == RESULT_PHOTO_NEW) {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				startActivityForResult(intent, ACTION_TAKE_PHOTO);
			} else if (resultCode == Activity.RESULT_OK) {
				Bitmap photo = LocatorModel.getInstence().getCurrentPhoto();
				if (photo != null) {
					photoMenu.setImageBitmap(photo);
					photoTxt.setText(R.string.locator_labels_viewPicture);
					savePhoto = true;
				}
			}
			break;
		case ACTION_USE_MINDER:
			if (resultCode == Activity.RESULT_OK) {

				reminder = LocatorModel.getInstence().getCurrentReminder();
				minder = LocatorModel.getInstence().getCurrentMinder();
				// Alarms are set only when both times are positive.
				if (reminder > 0 & minder > 0) {
					AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
					Intent intent = new Intent(this, MyIntentService.class);

					// Two one-shot RTC_WAKEUP alarms are set: the warning at reminder and the
					// expiry at minder. The warning uses the reminder type, so the two request
					// codes differ in every case.
					int nID = getNotificationId(true, 0);
					// A known vehicle name picks the vehicle-specific message, and the name
					// travels with the alarm.
					String nickName = null;
					if (AppData.getCurrentVehicle() != null) {
						nickName = AppData.getCurrentVehicle().getDisplayName(this);
					}
					int message;
					if (nickName != null) {
						message = R.string.global_messages_vehicleMeterExpireSoon;
					} else {
						message = R.string.global_messages_meterExpireSoon;
					}
					intent.putExtra("MINDER_SERVICE_ID", nID);
					intent.putExtra("MINDER_SERVICE", message);
					intent.putExtra("MINDER_SERVICE_VIN", nickName);

					// The two alarms use different request codes, which keeps them separate.
					// stopMinder rebuilds the same codes to cancel them.
					PendingIntent pi = PendingIntent.getService(this, nID, intent, PendingIntent.FLAG_ONE_SHOT);
					am.set(AlarmManager.RTC_WAKEUP, reminder, pi);

					if (nickName != null) {
						message = R.string.global_messages_vehicleMeterExpired;
					} else {
						message = R.string.global_messages_meterExpired;
					}
					nID = getNotificationId(false, 1);
					intent.putExtra("MINDER_SERVICE_ID", nID);
					intent.putExtra("MINDER_SERVICE", message);
					intent.putExtra("MINDER_SERVICE_VIN", nickName);
					pi = PendingIntent.getService(this, nID, intent, PendingIntent.FLAG_ONE_SHOT);

					am.set(AlarmManager.RTC_WAKEUP, minder, pi);
				}
			}
			break;

		}

	}

	/**
	 * Ticks every 1,000 ms. onTick recomputes the time from minder instead of using
	 * millisUntilFinished; onFinish shows zeros.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			minderBtnText.setText(minderTimeFormat(0));
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			minderBtnText.setText(minderTimeFormat(minder - new Date().getTime()));
		}
	}

	private void showVehicleMarkAndMenu(LocatorModel.LocationInfo info, boolean isShift) {
		// The vehicle icon marks a reported position and the pin marks a saved spot.
		int imgID = R.drawable.pins_find_vehicle;
		if (isShift) {
			imgID = R.drawable.vehicle_locator;
		}
		if (vehicleMarker != null) {
			vehicleMarker.destroy();
		}
		// Coordinates are parsed as float, so null or non-numeric text throws here.
		vehicleMarker = aMap.addMarker(new MarkerOptions().position(new LatLng(Float.parseFloat(info.lat), Float.parseFloat(info.lng))).title("My car").snippet(info.address)
				.icon(BitmapDescriptorFactory.fromResource(imgID)).zIndex(1.0f));

		aMap.animateCamera(CameraUpdateFactory.changeLatLng(vehicleMarker.getPosition()));
		// Once a vehicle position is shown, the save button is hidden and the more menu takes its
		// place.
		saveLocationBtn.setVisibility(View.INVISIBLE);
		moreMenu.setVisibility(View.VISIBLE);
	}

	private void showShiftVehicleView() {
		// Needs an address. It turns on shift mode and shows the vehicle button, the refresh
		// button and the last-update time.
		if (vehicleLocation != null && vehicleLocation.address != null) {
			shiftModel = true;

			showVehicleMarkAndMenu(vehicleLocation, true);

			ImageButton btn = (ImageButton) findViewById(R.id.locator_vehicleLocation);
			btn.setVisibility(View.VISIBLE);

			refreshLocationBtn.setVisibility(View.VISIBLE);
			lastUpdateDateText.setVisibility(View.VISIBLE);
			lastUpdateDateText.setText(getString(R.string.locator_labels_lastUpdate) + "  " + formatUpdateDate(AppData.getCurrentVehicle()));
		}
	}

	private String minderTimeFormat(long time) {
		// Non-positive times show "00:00:00"; positive times are formatted as the clock fields of
		// a Date built from the milliseconds.
		if (time > 0) {
			SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
			formatter.setTimeZone(TimeZone.getTimeZone("CDT"));
			Date date = new Date(time);
			return formatter.format(date);
		} else {
			return "00:00:00";
		}
	}

	/**
	 * Clears the in-memory minder state, the countdown and the button text, and cancels the
	 * warning and expiry alarms that the minder set.
	 */
	private void stopMinder() {
		minder = -1;
		reminder = -1;
		AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
		Intent intent = new Intent(this, MyIntentService.class);
		// Cancelling matches on request code and target, so the ids must come from the same
		// getNotificationId arguments used when the alarms were set.
		am.cancel(PendingIntent.getService(this, getNotificationId(true, 0), intent, PendingIntent.FLAG_ONE_SHOT));
		am.cancel(PendingIntent.getService(this, getNotificationId(false, 1), intent, PendingIntent.FLAG_ONE_SHOT));
		if (timeCount != null) {
			timeCount.cancel();
			timeCount = null;
		}

		minderBtnText.setText(R.string.locator_labels_setMinder);
	}

	private void showErrorMessage() {
		// Shows the error banner for 3,000 ms. The Timer runs on its own thread, so the restore
		// goes back through runOnUiThread and also brings the refresh button back.
		errorContainer.setVisibility(View.VISIBLE);
		refreshLocationBtn.setVisibility(View.INVISIBLE);
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.slide_in_top);
        errorContainer.setAnimation(anim);
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						errorContainer.setAnimation(AnimationUtils.loadAnimation(LocatorActivity.this, R.anim.slide_out_top));
						errorContainer.setVisibility(View.INVISIBLE);
						refreshLocationBtn.setVisibility(View.VISIBLE);
						refreshLocationBtn.setAnimation(AnimationUtils.loadAnimation(LocatorActivity.this, R.anim.slide_in_top));
					}
				});

			}
		}, 3000);
	}

	private void composeShareInfo(String address, String destlng, String destlat) {

		// The text is "【address】" plus a localized lead-in. It is stored in a static field, and
		// dealResult appends the short URL to it before the share menu opens.
		String language = "zh_CN";
		String detailText = "详见";
		if (AppData.getLanguage().equals("en")) {
			language = "en";
			detailText = " Details to ";
		}

		String shareAddressInfo = "【" + address + "】" + detailText;
		GetAutoNaviShareShortUrlResponseBean.address = shareAddressInfo;

		String sign = generateSignForAutonavi(destlng, destlat);
		GetAutoNaviShareShortUrlRequestBean mReqBean = new GetAutoNaviShareShortUrlRequestBean(destlng, destlat, sign, language);
		GetAutoNaviShareShortUrlResponseBean mResBean = new GetAutoNaviShareShortUrlResponseBean();

		RequestManager.getAutoNaviShareUrl(this, mReqBean, mResBean);
	}

	// Signature is the upper-case MD5 of lng + lat + "@" + service secret
	private String generateSignForAutonavi(String destlng, String destlat) {
		String param = destlng + destlat;
		Logger.debug("Locator share", "sign param = " + param);

		String beforeSign = param + "@YOUR_AUTONAVI_SECRET_KEY";
		String sign = null;
		// If MD5 is unavailable, sign stays null and is returned as null.
		try {
			sign = MD5.getMD5(beforeSign).toUpperCase();
			Logger.debug("Locator share", "signed  = " + sign);

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		return sign;
	}

	@Override
	public boolean dealResult(Message msg) {
		BaseResponse baseResponse = ResponseHelper.getBaseResponse(msg);
		if ("getMapShareUrl".equals(baseResponse.getMethodName())) {
			if (baseResponse.getReturnCode() == HttpURLConnection.HTTP_OK) {
				GetAutoNaviShareShortUrlResponseBean response = ((GetAutoNaviShareShortUrlResponseBean) baseResponse.getObjResponse());
				if (response.getAts() != null && response.getAts().getTransfer_url() != null) {
					GetAutoNaviShareShortUrlResponseBean.address = GetAutoNaviShareShortUrlResponseBean.address + response.getAts().getTransfer_url();
				} else {
					showErrorDialog(R.string.locator_errorMessages_errorShortUrl);
					return true;
				}
			} else {
				showErrorDialog(R.string.locator_errorMessages_errorShortUrl);
				return true;
			}

			showShareMenu();

		} else if ("syncVehicleStatus".equals(baseResponse.getMethodName())) {
			if (baseResponse.getReturnCode() == HttpURLConnection.HTTP_OK) {
				VehicleStatusResponseBean resp = (VehicleStatusResponseBean) baseResponse.getObjResponse();
				VehicleModel newStatus = VehicleManager.adapterVehicleData(AppData.getCurrentVehicle(), resp);
				if (newStatus != null) {
					lastUpdateDateText.setText(getString(R.string.locator_labels_lastUpdate) + formatUpdateDate(newStatus));
				}
			} else {
				hideConnectingAnimation();
				showErrorMessage();
			}
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.locator_share_message: {
			Intent sendIntent = new Intent(Intent.ACTION_VIEW);
			sendIntent.putExtra("sms_body", GetAutoNaviShareShortUrlResponseBean.address);
			sendIntent.setType("vnd.android-dir/mms-sms");
			startActivity(sendIntent);
		}
			break;
		case R.id.locator_share_email: {
			Intent myIntent = new Intent(Intent.ACTION_SENDTO);
			myIntent.setType("plain/text");
			myIntent.setData(Uri.parse("mailto:"));
			myIntent.putExtra(android.content.Intent.EXTRA_TEXT, GetAutoNaviShareShortUrlResponseBean.address);
			startActivity(myIntent);
		}
			break;
		case R.id.locator_share_clipboard: {
			ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
			cmb.setPrimaryClip(ClipData.newPlainText("text", GetAutoNaviShareShortUrlResponseBean.address));
			showMessage(R.string.locator_messages_copyToClipboard, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					shareMenu.dismiss();
					shareMenu = null;
				}
			});
		}
			break;
		case R.id.locator_share_cancel: {
			shareMenu.dismiss();
			shareMenu = null;
		}
			break;
		default:
			break;
		}

		super.onClick(v);
	}

	/**
	 * Coordinates are parsed as float, keeping about seven significant digits. Null or non-numeric
	 * text throws NumberFormatException. A found address is written into info in place before the
	 * listener runs; a failed search leaves info's address as it was.
	 */
	private void getLocationAddress(final LocatorModel.LocationInfo info, final AddressGetListener listener) {
		GeocodeSearch geocoderSearch = new GeocodeSearch(this);
		final LatLng latlng = new LatLng(Float.parseFloat(info.lat), Float.parseFloat(info.lng));

		geocoderSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
			@Override
			public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
				if (rCode == AMapException.CODE_AMAP_SUCCESS && result != null && result.getRegeocodeAddress() != null) {
					info.address = result.getRegeocodeAddress().getFormatAddress();
				}
				listener.onAddressGet(info);
			}

			@Override
			public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {
			}
		});
		// Searches within 200 m, with the point given in the "autonavi" coordinate type.
		RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(latlng.latitude, latlng.longitude), 200, "autonavi");
		geocoderSearch.getFromLocationAsyn(query);
	}

	private void hideAllInfoWindow() {
		if (phoneMarker != null) {
			phoneMarker.hideInfoWindow();
		}

		if (vehicleMarker != null) {
			vehicleMarker.hideInfoWindow();
		}
	}

	@Override
	public void onMapClick(LatLng latLng) {
		hideAllInfoWindow();
	}

	/**
	 * Called once after each lookup, whether or not an address was found.
	 */
	private interface AddressGetListener {
		void onAddressGet(LocatorModel.LocationInfo info);
	}

	private String formatUpdateDate(VehicleModel vehicle) {
		// Calendar's locale does not choose its time zone, so this is the default zone's standard
		// offset in milliseconds. Example: an offset of 3,600,000 shows the time one hour later.
		int zone = Calendar.getInstance(Locale.CHINA).get(Calendar.ZONE_OFFSET);
		Date date = new Date(vehicle.getLastModifiedDateTime().getTime() + zone);

		Locale locale = Locale.getDefault();
		// The Chinese locale is used only for exactly "zh-CN"; any other language formats in
		// English. "@" in the formatted text becomes "at".
		if (AppData.getLanguage().equals("zh-CN")) {
			locale = Locale.CHINA;
		} else {
			locale = Locale.ENGLISH;
		}
		SimpleDateFormat dateFormat = new SimpleDateFormat(getResources().getString(R.string.locator_labels_lastUpdateFormat), locale);
		return dateFormat.format(date).replace("@", "at");
	}

	private void showConnectingAnimation() {

		View connectingView = findViewById(R.id.locator_remoteConnecting);
		ImageView indicator = (ImageView) connectingView.findViewById(R.id.indicator);
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.translate);
		indicator.startAnimation(anim);
		connectingView.setVisibility(View.VISIBLE);
		// The refresh button is hidden while connecting. hideConnectingAnimation does not bring it
		// back, so callers restore it themselves.
		refreshLocationBtn.setVisibility(View.INVISIBLE);
	}

	private void hideConnectingAnimation() {
		findViewById(R.id.locator_remoteConnecting).setVisibility(View.INVISIBLE);
	}

	public static int getNotificationId(boolean isReminder, int position) {
		// Type 1 is the warning and 2 the expiry. When logged in with a current vehicle, the id is
		// the hash of user id, VIN, type and position; otherwise it is just the type. Example:
		// logged out, (true, 0) gives 1 and (false, 1) gives 2.
		int type = 2;
		if (isReminder) {
			type = 1;
		}
		int notificationId = type;
		if (LoginModel.isLogin() && AppData.getCurrentVehicle() != null) {
			String id = AvdModel.getUserProfile().getUserId() + AppData.getCurrentVehicle().getVin() + String.valueOf(type) + String.valueOf(position);
			notificationId = id.hashCode();
		}
		return notificationId;
	}

	private void showMinderMessage(Intent intent) {
		int messageID = intent.getIntExtra(EXTRA_SHOW_MESSAGE, 0);
		String vinName = intent.getStringExtra(EXTRA_SHOW_MESSAGE_VIN);
		// A message id of 0 means the intent carries no minder message.
		if (messageID != 0) {
			if (vinName == null) {
				vinName = getString(messageID);
			} else {
				vinName = getString(messageID).replace("__vehicle__", vinName);
			}
			showMessage(vinName);
		}
	}

	public class MyHandler extends Handler {
		private final WeakReference<LocatorActivity> mActivity;

		MyHandler(LocatorActivity activity) {
			mActivity = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			// Messages are dropped once the activity has been collected.
			LocatorActivity activity = mActivity.get();
			if (activity != null) {
				switch (msg.what) {
	                case MESSAGE_LOCATION_CALLBACK:
					// A result cancels the pending timeout. 400, 401 and 404 show the supplied
					// message, and its OK button restores the refresh button. 584 shows the
					// low-battery message. A result with no vehicle shows the error banner.
					activity.hideConnectingAnimation();
					activity.mHandler.removeCallbacks(activity.postTimeoutMessage);

					if (msg.arg2 == HttpURLConnection.HTTP_BAD_REQUEST || msg.arg2 == HttpURLConnection.HTTP_UNAUTHORIZED || msg.arg2 == HttpURLConnection.HTTP_NOT_FOUND) {
						activity.showMessage(msg.arg1, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								refreshLocationBtn.setVisibility(View.VISIBLE);
								refreshLocationBtn.setAnimation(AnimationUtils.loadAnimation(LocatorActivity.this, R.anim.slide_in_top));
							}
						});
					} else if (msg.arg2 == 584) {
						activity.showMessage(R.string.error_low_battery_vehicle_locator);
						refreshLocationBtn.setVisibility(View.VISIBLE);
						refreshLocationBtn.setAnimation(AnimationUtils.loadAnimation(LocatorActivity.this, R.anim.slide_in_top));
					} else if (msg.obj == null) {
						activity.hideConnectingAnimation();
						activity.showErrorMessage();
					} else {
						try {
							VehicleModel vehicle = (VehicleModel) msg.obj;
							// The position is shown only when the GPS state is "SHIFTED" and both
							// coordinates are non-blank. A null GPS state throws and is caught
							// below, where the error banner is shown.
							boolean gpsEnable = vehicle.getGpsState().equalsIgnoreCase("SHIFTED");
							String lat = vehicle.getLatitude();
							String lng = vehicle.getLongitude();

							if (lat == null || lng == null || lat.isEmpty() || lng.isEmpty() || !gpsEnable || lat.trim().isEmpty() || lng.trim().isEmpty()) {
								activity.hideConnectingAnimation();
								activity.showErrorMessage();
							} else {

								LocatorModel instence = LocatorModel.getInstence();
								LocatorModel.LocationInfo location = instence.getCurrentVehicleLocation();
								refreshLocationBtn.setVisibility(View.VISIBLE);
								refreshLocationBtn.setAnimation(AnimationUtils.loadAnimation(LocatorActivity.this, R.anim.slide_in_top));
								// The marker is drawn from the location LocatorModel holds, not
								// from the lat and lng of this message. It becomes vehicleLocation,
								// and its marker is drawn once its address is looked up.
								activity.vehicleLocation = location;
								activity.getLocationAddress(location, new AddressGetListener() {
									@Override
									public void onAddressGet(LocatorModel.LocationInfo info) {
										showVehicleMarkAndMenu(info, true);
									}
								});
								activity.lastUpdateDateText.setText(activity.getString(R.string.locator_labels_lastUpdate) + activity.formatUpdateDate(vehicle));
							}
						} catch (Exception e) {
							e.printStackTrace();
							activity.showErrorMessage();
						}

					}
					break;
				case RECEIVE_VEHICLE_STATUS_TIMEOUT:
					// A timeout hides the animation and shows the error banner.
					activity.hideConnectingAnimation();
					activity.showErrorMessage();
					break;
	                default:
	                    break;
				}
			}
		}
	}
}
