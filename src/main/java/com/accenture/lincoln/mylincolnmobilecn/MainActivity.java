/*
 * Runs the home screen: a swipeable flipper with one image per vehicle of the logged-in user,
 * indicator dots, a greeting with the vehicle name, and six menu tiles revealed in timed steps.
 * onResume redraws from cached data and asks AvdModel to refresh it. dealResult chains the
 * getVehicleData reply into getAllVehicleStatus, syncs the VehicleManagerData map and redraws. The
 * fields current_vehicle, showIndex, isMenuShow and animationInprogress are shared by swipes, the
 * menu animation and the click handlers. Menu taps route by the vehicle's authorization status,
 * and push messages from the start intent or PersistentStore are handled once in onStart.
 */
package com.accenture.lincoln.mylincolnmobilecn;

import android.Manifest.permission;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.accenture.lincoln.common.PersistentStore;
import com.accenture.lincoln.config.VehicleModelConfig;
import com.accenture.lincoln.data.AppData;
import com.accenture.lincoln.data.OwnerManualData;
import com.accenture.lincoln.data.PushMessageData;
import com.accenture.lincoln.data.VehicleManagerData;
import com.accenture.lincoln.model.AddressMeModel;
import com.accenture.lincoln.model.AvdModel;
import com.accenture.lincoln.model.LoginModel;
import com.accenture.lincoln.model.MessageCenterModel;
import com.accenture.lincoln.model.PushModel;
import com.accenture.lincoln.model.RequestManager;
import com.accenture.lincoln.model.RetValue;
import com.accenture.lincoln.model.VehicleManager;
import com.accenture.lincoln.model.VehicleModel;
import com.accenture.lincoln.model.bean.request.BaseRequestBean;
import com.accenture.lincoln.model.bean.response.AllVehicleStatusResponseBean;
import com.accenture.lincoln.model.bean.response.GetOwnerManualResponseBean;
import com.accenture.lincoln.model.bean.response.GetVehicleDataResponseBean;
import com.accenture.lincoln.model.manager.BaseResponse;
import com.accenture.lincoln.model.manager.HttpHandler;
import com.accenture.lincoln.net.HttpCall.ErrorDetail;
import com.accenture.lincoln.util.ADBMobileTools;
import com.accenture.lincoln.util.Constants;
import com.accenture.lincoln.util.ResponseHelper;
import com.accenture.lincoln.util.Util;
import com.accenture.lincoln.view.AuthPendingActivity;
import com.accenture.lincoln.view.AuthorizeActivity;
import com.accenture.lincoln.view.HttpActivity;
import com.accenture.lincoln.view.LocatorActivity;
import com.accenture.lincoln.view.LoginActivity;
import com.accenture.lincoln.view.MaintenanceNoTCUActivity;
import com.accenture.lincoln.view.MaintenanceReminder;
import com.accenture.lincoln.view.OwnerManualMain;
import com.accenture.lincoln.view.OwnerManualShowActivity;
import com.accenture.lincoln.view.PinCodeActivity;
import com.accenture.lincoln.view.RNRActivity;
import com.accenture.lincoln.view.RemoteFeaturesHomeActivity;
import com.accenture.lincoln.view.SupportActivity;
import com.accenture.lincoln.view.VehicleStatusActivity;
import com.accenture.lincoln.view.settings.MessageCenterActivity;
import com.accenture.lincoln.view.settings.SettingMainActivity;
import com.accenture.lincoln.view.widget.MainMenuImageButton;
import com.adobe.mobile.Config;

import java.io.Serializable;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Iterator;

/****************************************************************
 *
 * Home screen showing the vehicle images and the main menu.
 *
 */
public class MainActivity extends HttpActivity
		implements OnClickListener,
		OnTouchListener,
		AnimationListener
{

	/**
	 * Click handler for the remote-features tile, which showMenu binds to the first slot when the
	 * current vehicle has a TCU. AUTHORIZED passes through the RNR check. The authorization and
	 * takeover states open AuthPendingActivity with function index 0, where showVehicleStatus uses
	 * 1. PENDING shows a dialog, and any other non-null status opens authorization. Every
	 * non-AUTHORIZED branch also requests fresh vehicle data, so the next tap sees the updated
	 * status. A null status opens authorization without a refresh.
	 */
	private class RemoteFeatureClick implements OnClickListener
	{
		@Override
        public void onClick(View v)
        {
			// current_vehicle indexes AvdModel's list; creatVehiclesView resets it to 0 whenever
			// it falls outside the image list built from that list.
			String auth = AvdModel.getVehicles().get(current_vehicle).getAuthorization();
			
			if(auth != null){
				switch(auth){
				
				case "AUTHORIZED":
					openRnrActivityFirst("RemoteFeaturesHomeActivity");
					break;
				
				case "INITAUTHSTARTED":
					goAuthPending(auth,0);
					refreshVehicleData();
					break;
					
				case "INITAUTHCOMPLETE":
				case "FINALAUTHSTARTED":
					goAuthPending(auth,0);
					refreshVehicleData();
					break;
					
				case "INITTAKEOVERAUTHSTARTED":
					goAuthPending(auth,0);
					refreshVehicleData();
					break;
					
				case "INITTAKEOVERAUTHCOMPLETE":
					goAuthPending(auth,0);
					refreshVehicleData();
					break;
					
				case "FINALTAKEOVERAUTHSTARTED":
					goAuthPending(auth,0);
					refreshVehicleData();
					break;
				case "PENDING":
					showMessageWithOkButton(R.string.authorizeVehicle_instructions_vehiclePending);
					refreshVehicleData();
					break;
					
				default:
					startAuthorizeActivity();
					refreshVehicleData();
					break;	
				}
			}else{
				startAuthorizeActivity();
			}
		}
	}

	@Override
	public void onBackPressed()
	{
		// An open menu is closed by the first back press instead of leaving the screen; while it
		// is still opening, the press is ignored, as the menu button ignores taps.
		if(isMenuShow)
		{
			// Returning here stops a second closeMenu chain from starting while an open or close
			// chain is still stepping.
			if(animationInprogress) return;
			animationInprogress = true;
			closeMenu();
			isMenuShow = false;
			menu_btn.setText(R.string.home_labels_menu);
			menu_btn.setBackgroundResource(R.drawable.home_menu_button_style);
			menu_btn.setTextColor(getResources().getColorStateList(R.drawable.home_menu_button_text_style));
		} else
		{
			// Outside the menu, a press shows the exit hint and stamps the time, and a second
			// press within 2000 ms leaves. For example, presses at 0 and 1500 ms exit, while
			// presses at 0 and 2500 ms only show the hint again.
			if(System.currentTimeMillis() - mExitTime > 2000)
			{
				Toast.makeText(this, getString(R.string.global_labels_exitTips), Toast.LENGTH_SHORT).show();
				mExitTime = System.currentTimeMillis();
			} else
			{
				// A session without persistent login is ended on exit, so the next launch needs a
				// new login.
				if(LoginModel.isLogin() && (!LoginModel.getLoginData().isbPersistentLogin()))
				{
					LoginModel.doLogout();
				}
				super.onBackPressed();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// self is assigned first; OwnerManualClick later uses it as the activity for the
		// connectivity check and the manual request.
		self = this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
        Config.setContext(getApplicationContext()); 
        menu_btn = (Button) findViewById(R.id.menu_Btn);
        user_name = (TextView) findViewById(R.id.text_user_name);
        vehicle_name = (TextView) findViewById(R.id.text_vehicle_name);
        ImageView logoBar = (ImageView) findViewById(R.id.main_logo_bar);
		// Every tile starts with this activity as its click listener; showMenu later rebinds the
		// first two slots according to login and vehicle state.
		for(int i = 0; i < menuItemList.length; i++)
		{
			MainMenuImageButton menu_item = (MainMenuImageButton) findViewById(menuItemList[i]);
			menu_item.setOnClickListener(this);
		}
		menu_btn.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// when touch menu button , start animation
				if(!animationInprogress)
				{
					animationInprogress = true;
					Button btn = (Button) v;
					if(isMenuShow)
					{
						closeMenu();
						isMenuShow = false;
						btn.setText(R.string.home_labels_menu);
						btn.setBackgroundResource(R.drawable.home_menu_button_style);
						btn.setTextColor(getResources().getColorStateList(R.drawable.home_menu_button_text_style));
					} else
					{
						isMenuShow = true;
						// Starts the timed reveal from showIndex 0, which first hides the
						// greeting, vehicle name and dots.
						showMenu(true);
						btn.setBackgroundResource(R.drawable.home_menu_button_clicked_style);
						btn.setText(R.string.home_labels_close);
						btn.setTextColor(getResources()
								.getColorStateList(R.drawable.home_menu_button_text_clicked_style));
					}
				}
			}
		});

		// The bitmap of the button's current state drawable is captured once, and its size bounds
		// the hit test below.
		Bitmap bitmap = ((BitmapDrawable) ((StateListDrawable) menu_btn.getBackground()).getCurrent()).getBitmap();
		// consume touches on transparent pixels of the menu button image
		menu_btn.setOnTouchListener(new OnTouchListener()
		{

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if((event.getX() >= 0) && (event.getY() >= 0))
				{
					// Touches outside the bitmap's width and height fall through to false, so the
					// button handles them normally.
					if(event.getX() < bitmap.getWidth() && event.getY() < bitmap.getHeight())
					{
						// Returning true consumes the event, so the click listener never fires for
						// transparent pixels and only the drawn shape acts as a button.
						if(bitmap.getPixel((int) event.getX(), (int) event.getY()) == Color.TRANSPARENT)
						{
							return true;
						}
					}
				}
				return false;
			}
		});
		mImgIndicator = (LinearLayout) findViewById(R.id.imageIndicator);
		viewFlipper = (ViewFlipper) findViewById(R.id.main_image_flipper);
		// A negative index from getIndexByVin is clamped to 0, so the first vehicle is shown.
		current_vehicle = Math.max(AvdModel.getIndexByVin(), 0);
		// Moves the logo bar above the flipper and lays it out again so vehicle images do not
		// cover it.
		logoBar.bringToFront();
		logoBar.requestLayout();
		logoBar.invalidate();
	}

	/**
	 * Open the login screen when the intent asks for a password change.
	 */
	@Override
	protected void onNewIntent(Intent intent)
	{
		// Any non-empty value under the PASSWORD extra triggers this. The login result returns
		// through onActivityResult with ACTION_LOGIN, which resets the menu on RESULT_OK.
		if (!TextUtils.isEmpty(intent.getStringExtra(EXTRA_CHANGE_PASSWORD)))
		{
			Intent it = new Intent(this, LoginActivity.class);
			it.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivityForResult(it, ACTION_LOGIN);
		}
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onStart()
	 */
	@Override
	protected void onStart()
	{
		super.onStart();
		// The flipper's touch listener is this activity; onTouch turns horizontal drags into
		// vehicle changes.
		viewFlipper.setOnTouchListener(this);
		PushMessageData message = (PushMessageData) getIntent().getSerializableExtra(
				"PUSH_EXTRA");
		// The extra is cleared right after it is read, so a later onStart on the same intent does
		// not show the message again.
		getIntent().putExtra("PUSH_EXTRA", (Serializable) null);
		store = new PersistentStore(this);
		if(message == null)
		{
			// With no message in the intent, a message saved under PUSH_MESSAGE is parsed and
			// removed from the store, so each stored message is handled once.
			String data = store.getString("PUSH_MESSAGE");
			if(data==null)
			{
				return;
			}
			message = PushModel.pareseMessage(data);
			store.removeFromPersistence("PUSH_MESSAGE");
		}
		
		// Guards against a stored string that pareseMessage could not turn into a message.
		if(message!=null)
		{
			handlePushMessage(message);
		}
		
	}
	
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume()
	{
		// updateView first redraws from cached data. refreshVehicleData then starts a request
		// whose reply, through dealResult, calls updateView again with fresh data.
		super.onResume();
		setBadgeCount();
		updateView();
		refreshVehicleData();
		updateMenuBtnText();
	}
	
	private void setBadgeCount(){
		if(AppData.getInstance().getData().getLoginData().isLogin() && (!AppData.getInstance().getData().getLoginData().isbPersistentLogin())){
		}
	}

	/**
	 * 
	 * get the image resource file int ID list which simply behalf of the
	 * vehicle icon in main UI.
	 * 
	 * @param vehicles
	 * 
	 * @return the vehicle picture resource int ID list(which as vehicle icon)
	 * 
	 */
	private ArrayList<Integer> initViewFlipperList(ArrayList<VehicleModel> vehicles)
	{
		// Stays empty when logged out or with no vehicles, which leaves the flipper blank and
		// hides the dots. Otherwise it holds one image id per vehicle in list order, so an index
		// here matches the same index in AvdModel.getVehicles() and current_vehicle.
		ArrayList<Integer> viewList = new ArrayList<Integer>();
		if(LoginModel.isLogin() && (vehicles != null) && !vehicles.isEmpty())
		{
			for(VehicleModel data: vehicles)
			{
				Integer resId = VehicleModelConfig.getVehicleImg(data.getModelName(), data.getModelYear());
				viewList.add(resId);
			}
		}
		return viewList;
	}

	/**
	 * Dynamic imageArray
	 */
	private ArrayList<ImageView> dots;

	/**
	 * @param itemCount
	 *            the number of indicator dots
	 */
	private void initIndicatorView(int itemCount)
	{
		// The dot list is rebuilt on every redraw so its size always equals the current image
		// count.
		mImgIndicator.removeAllViews();// first clear
		dots = new ArrayList<ImageView>();
		// Dots appear only for two or more vehicles; with one or none the indicator is made
		// invisible and the dot list stays empty.
		if(itemCount > 1)
		{
			for(int i = 0; i < itemCount; i++)
			{
				ImageView mImageView = new ImageView(this);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						new ViewGroup.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT));
				// dots interval
				params.rightMargin = 3;
				params.leftMargin = 3;
				// initial display
				if(i == current_vehicle)
				{
					mImageView.setBackgroundResource(R.drawable.swipe_dot_selected);
				} else
				{
					mImageView.setBackgroundResource(R.drawable.swipe_dot);
				}
				dots.add(mImageView);
				mImgIndicator.addView(mImageView, params);
			}
			mImgIndicator.setVisibility(View.VISIBLE);

		} else
		{
			mImgIndicator.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * method to modify the selected status of the indicate view.
	 * 
	 * @param selectItems
	 *            the current index of the vehicle icon.
	 */
	private void setImgIndicator(int selectItems)
	{
		// An index outside the list leaves every dot unselected. With fewer than two vehicles the
		// list is empty and nothing changes.
		for(int i = 0; i < dots.size(); i++)
		{
			if(i == selectItems)
			{
				dots.get(i).setBackgroundResource(R.drawable.swipe_dot_selected);
			} else
			{
				dots.get(i).setBackgroundResource(R.drawable.swipe_dot);
			}
		}
	}

	/**
	 * @param visibility
	 *            the visibility value
	 */
	private void setIndicatorVisibility(int visibility)
	{
		mImgIndicator.setVisibility(visibility);
	}

	/**
	 * show menu (if animation need, call itself recursively until animation
	 * over)
	 * show animation
	 * @param withAnimation
	 */
	private void showMenu(boolean withAnimation)
	{
		// One call reveals one step of the menu, then either stops, recurses at once, or posts the
		// next step 100 ms later.
		View menu;
		MainMenuImageButton menu1;
		MainMenuImageButton menu2;
		// showIndex counts the tiles revealed so far. Index 0 reveals slots 0 and 1 and moves to
		// 2; index 2 reveals slot 2 and moves to 3; index 3 reveals slots 3 and 4 and moves to 5;
		// index 5 reveals slot 5 and moves to 6. Case 0 falls through into case 3, so the text is
		// hidden and then the shared two-slot reveal runs.
		switch(showIndex)
		{
			case 0:
				hideText();
			case 3:
				menu1 = (MainMenuImageButton) findViewById(menuItemList[showIndex]);
				menu1.setVisibility(View.VISIBLE);
				menu2 = (MainMenuImageButton) findViewById(menuItemList[showIndex + 1]);
				menu2.setVisibility(View.VISIBLE);
				// The first two slots change with state. Logged out, they show login and owner
				// manual. Logged in with no vehicle, they show add vehicle and owner manual. For a
				// TCU vehicle they show remote features and vehicle status; for other vehicles,
				// vehicle status and owner manual.
				if(showIndex == 0)
				{
					if(!LoginModel.isLogin())
					{
						menu1.setImageViewRes(getResources().getDrawable(R.drawable.home_menu_img_style_login));
						menu1.setText(getResources().getString(R.string.home_labels_logIn));
						menu1.setOnClickListener(this);
						menu2.setImageViewRes(getResources().getDrawable(R.drawable.home_menu_img_style_owner_manual));
						menu2.setText(getResources().getString(R.string.home_labels_userManual));
						menu2.setOnClickListener(ownerManualClick);
					} else if(!AvdModel.hasVehicle())
					{
						menu1.setImageViewRes(getResources().getDrawable(R.drawable.home_menu_img_style_add_vehicle));
						menu1.setText(getResources().getString(R.string.home_labels_addVehicle));
						menu1.setOnClickListener(addVehicleClick);
						menu2.setImageViewRes(getResources().getDrawable(R.drawable.home_menu_img_style_owner_manual));
						menu2.setText(getResources().getString(R.string.home_labels_userManual));
						menu2.setOnClickListener(ownerManualClick);
					} else
					{
						// Needs a valid current_vehicle; when called from updateView,
						// creatVehiclesView has already reset an out-of-range index to 0.
						int tcuEnabled = AvdModel.getVehicles().get(current_vehicle).getVehicleData()
										.getTcuEnabled();
						if(tcuEnabled==1)
						{
							menu1.setImageViewRes(getResources().getDrawable(
									R.drawable.home_menu_img_style_remote_features));
							menu1.setText(getResources().getString(R.string.home_labels_remoteFeatures));
							menu1.setOnClickListener(remoteFeatureClick);
							menu2.setImageViewRes(getResources().getDrawable(
									R.drawable.home_menu_img_style_vehicle_status));
							menu2.setText(getResources().getString(R.string.home_labels_vehicleStatus));
							// Bound to this in slot 1 (menu_pos6), so onClick sends it through
							// showVehicleStatus and its authorization check.
							menu2.setOnClickListener(this);
						} else
						{
							menu1.setImageViewRes(getResources().getDrawable(
									R.drawable.home_menu_img_style_vehicle_status));
							menu1.setText(getResources().getString(R.string.home_labels_vehicleStatus));
							// Bound to this in slot 0 (menu_pos5), so onClick opens
							// VehicleStatusActivity directly, without the authorization check.
							menu1.setOnClickListener(this);
							menu2.setImageViewRes(getResources().getDrawable(
									R.drawable.home_menu_img_style_owner_manual));
							menu2.setText(getResources().getString(R.string.home_labels_userManual));
							menu2.setOnClickListener(ownerManualClick);
						}
					}
				}
				showIndex += 2;
				break;
			case 2:
			case 5:
				menu = findViewById(menuItemList[showIndex]);
				menu.setVisibility(View.VISIBLE);
				showIndex++;
				break;
			default:
				break;
		}
		// The chain ends at index 6, when all six tiles are visible, and only then is
		// animationInprogress cleared.
		if(showIndex >= 6)
		{
			animationInprogress = false;
		} else if(!withAnimation)
		{
			// Without animation, as updateView uses it, all steps run in one call stack, from
			// index 0 to 6.
			showMenu(false);
		} else
		{
			// Each step is posted 100 ms apart, so the menu opens in four visible steps over about
			// 300 ms.
			new Handler().postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					showMenu(true);
				}
			}, 100);
		}
	}

	/**
	 * close menu (if animatio need, call itself recursively until animation
	 * over)
	 * 
	 * 
	 */
	private void closeMenu()
	{
		// Reverses showMenu step by step: index 6 hides slot 5 and moves to 5; index 5 hides slots
		// 3 and 4 and moves to 3; index 3 hides slot 2 and moves to 2; index 2 shows the text,
		// hides slots 0 and 1, and ends at 0.
		View menu;
		switch(showIndex)
		{
			case 2:
				// Case 2 falls through into case 5, so the greeting and dots return in the same
				// step that hides the last two tiles.
				showText();
			case 5:
				showIndex -= 2;
				menu = findViewById(menuItemList[showIndex]);
				menu.setVisibility(View.INVISIBLE);
				findViewById(menuItemList[showIndex + 1]).setVisibility(View.INVISIBLE);
				break;
			case 3:
			case 6:
				showIndex--;
				menu = findViewById(menuItemList[showIndex]);
				menu.setVisibility(View.INVISIBLE);
				break;

			default:
				break;
		}

		// The first step runs at once when called; the rest follow at 100 ms intervals until
		// showIndex reaches 0. Called at 0, it only clears the flag.
		if(showIndex <= 0)
		{
			animationInprogress = false;
		} else
		{
			new Handler().postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					closeMenu();
				}
			}, 100);
		}
	}

	/**
	 * Menu click operation. 
	 * 
	 * @param v
	 *            the Button instance
	 */
	@Override
	public void onClick(View v)
	{
		// Only views whose listener is this reach here: the fixed tiles, and the first two slots
		// when showMenu binds them to this.
		switch(v.getId())
		{
			case R.id.menu_pos6:
				showVehicleStatus();
				break;
				
			case R.id.menu_pos5:
				// In the logged-out layout this slot is the login tile, so the login result
				// returns with ACTION_LOGIN.
				if(LoginModel.isLogin())
				{
					startActivity(new Intent(MainActivity.this, VehicleStatusActivity.class));
				} else
				{
					startActivityForResult(new Intent(this, LoginActivity.class), ACTION_LOGIN);
				}
				break;
				
			case R.id.menu_setting:
				Intent intent = new Intent(this, SettingMainActivity.class);
				startActivity(intent);
				break;
			case R.id.menu_assistance:
				// Asks for confirmation before calling. On API 23 and above, the CALL_PHONE
				// runtime permission is checked first and requested under Constants.CALL_PHONE
				// when missing; callPhone places the same call once it is given a granted result.
				showConfirmDialog("400-555-0100", getString(R.string.home_labels_call),
						new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which)
							{
								Intent it = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + "400-555-0100"));
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
								{
									if (hasPermission(permission.CALL_PHONE))
									{
										startActivity(it);
									}
									else
									{
										requestPermission(Constants.CALL_PHONE, permission.CALL_PHONE);	
									}
								}
								else
								{
									startActivity(it);
								}
							}
						});
				break;
				
			case R.id.menu_support:
				startActivity(new Intent(this, SupportActivity.class));
				break;
				
			case R.id.menu_locator:
				// The tap is tracked before the network check, so it is counted even when offline.
				ADBMobileTools.trackAction("Locator", "HOME_MENU");
				if(!isNetworkConnected())
				{
					showNetWorkError();
				} else
				{
					// Location permission follows the same pattern as the phone call, and
					// grantLocation opens the locator when the grant succeeds.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
					{
						if (hasPermission(permission.ACCESS_FINE_LOCATION))
						{
							startActivity(new Intent(this, LocatorActivity.class));
						}
						else
						{
							requestPermission(Constants.LOCATION_CODE, permission.ACCESS_FINE_LOCATION);
						}
					}
					else
					{
						startActivity(new Intent(this, LocatorActivity.class));
					}
				}
				break;
	
				
			default:
				break;
		}
	}
	
	@Override
	public void callPhone(int[] grantResults)
	{
		// Only the first result is checked, since a single permission was requested. An empty
		// array, as from a cancelled request, does nothing.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
		{
			Intent it = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + "400-555-0100"));
			startActivity(it);
		}
	}
	
	@Override
    public void grantLocation(int[] grantResults) 
	{
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
		{
			startActivity(new Intent(this, LocatorActivity.class));
		}
    	
    }
	
	/**
	 * Mirrors RemoteFeatureClick but uses function index 1 and the VehicleStatusActivity target. A
	 * null authorization status does nothing here, whereas the remote-features tile opens
	 * authorization for it.
	 */
	private void showVehicleStatus(){
		String auth = AvdModel.getVehicles().get(current_vehicle).getAuthorization();
		if(auth != null){
			switch(auth){
			
			case "AUTHORIZED":
				openRnrActivityFirst("VehicleStatusActivity");
				break;
			
			case "INITAUTHSTARTED":
				goAuthPending(auth,1);
				refreshVehicleData();
				break;
				
			case "INITAUTHCOMPLETE":
			case "FINALAUTHSTARTED":
				goAuthPending(auth,1);
				refreshVehicleData();
				break;
				
			case "INITTAKEOVERAUTHSTARTED":
				goAuthPending(auth,1);
				refreshVehicleData();
				break;
				
			case "INITTAKEOVERAUTHCOMPLETE":
				goAuthPending(auth,1);
				refreshVehicleData();
				break;
				
			case "FINALTAKEOVERAUTHSTARTED":
				goAuthPending(auth,1);
				refreshVehicleData();
				break;
			case "PENDING":
				showMessageWithOkButton(R.string.authorizeVehicle_instructions_vehiclePending);
				refreshVehicleData();
				break;
				
			default:
				startAuthorizeActivity();
				refreshVehicleData();
				break;	
			}
		}
	}
	/**
	 * AUTHSTATUS carries the raw status string. FUN carries the feature the user tapped, as set by
	 * the callers in this class: 0 for remote features and 1 for vehicle status.
	 */
	private void goAuthPending(String authStatus,int funIndex){
		Intent intent = new Intent(MainActivity.this,AuthPendingActivity.class);
		intent.putExtra("AUTHSTATUS", authStatus);
		intent.putExtra("FUN", funIndex);
		startActivity(intent);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.view.View.OnTouchListener#onTouch(android.view.View,
	 * android.view.MotionEvent)
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		// While the menu is shown the method returns false, so swipes do not change vehicles.
		boolean isHandleEvent = false;
		if(isMenuShow)
		{
			return isHandleEvent;
		}
		if(event.getAction() == MotionEvent.ACTION_DOWN)
		{
			touchDownX = event.getX();
			// Consuming ACTION_DOWN makes Android deliver the matching ACTION_UP to this listener.
			isHandleEvent = true;
		} else if(event.getAction() == MotionEvent.ACTION_UP)
		{
			touchUpX = event.getX();
			// Only horizontal travel over 100 pixels counts. For example, down at 400 and up at
			// 250 is a 150-pixel left drag, which moves to the next vehicle unless the last is
			// shown. Drags of 100 pixels or less are ignored.
			if((touchUpX - touchDownX) > 100)
			{
				if(current_vehicle > 0)
				{
					flingToPrevious();
				}
			} else if((touchDownX - touchUpX) > 100)
			{
				if(current_vehicle < ImgResList.size() - 1)
				{
					flingToNext();
				}
			}
			isHandleEvent = true;
		}

		return isHandleEvent;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// A successful login hides all tiles at once, so the next menu opening rebuilds the first
		// two slots with the logged-in options.
		if(requestCode == ACTION_LOGIN && resultCode == RESULT_OK)
		{
			closeAllMenu();
		}
	}

	/**
	 * Refresh data when user comes back from other Activity, or login.
	 */
	private void updateView()
	{
		// If the menu is open and no chain is running, showIndex is reset and the whole menu is
		// revealed again synchronously, so the first two slots match the new login or vehicle
		// state. This is skipped during a chain, because resetting showIndex mid-chain would break
		// its steps.
		creatVehiclesView();
		if(!animationInprogress)
		{
			if(isMenuShow)
			{
				showIndex = 0;
				showMenu(false);
			}
		}
		updateTextView();
	}
	
	private void updateMenuBtnText()
	{
		// Tile labels are reread from resources on each resume, and the menu button text is
		// matched to isMenuShow.
		MainMenuImageButton menu = (MainMenuImageButton) findViewById(R.id.menu_setting);
		menu.setText(getString(R.string.home_labels_settings));
		MainMenuImageButton menu1 = (MainMenuImageButton) findViewById(R.id.menu_assistance);
		menu1.setText(getString(R.string.home_labels_roadsideAssistance));
		MainMenuImageButton menu2 = (MainMenuImageButton) findViewById(R.id.menu_locator);
		menu2.setText(getString(R.string.home_labels_locator));
		MainMenuImageButton menu3 = (MainMenuImageButton) findViewById(R.id.menu_support);
		menu3.setText(getString(R.string.home_labels_lincolnSupport));
		if(isMenuShow)
		{
			menu_btn.setText(R.string.home_labels_close);
		}
		else
		{
			menu_btn.setText(R.string.home_labels_menu);
		}
	}

	private void closeAllMenu()
	{

		// Hides every tile at once without a step chain. It leaves animationInprogress and the
		// greeting visibility as they are; the next updateTextView shows the text because
		// isMenuShow is false.
		for(int id: menuItemList)
		{
			MainMenuImageButton menu = (MainMenuImageButton) findViewById(id);
			menu.setVisibility(View.INVISIBLE);
		}
		isMenuShow = false;
		showIndex = 0;
		menu_btn.setText(R.string.home_labels_menu);
		menu_btn.setBackgroundResource(R.drawable.home_menu_button_style);
		menu_btn.setTextColor(getResources().getColorStateList(R.drawable.home_menu_button_text_style));
	}

	private void creatVehiclesView()
	{
		// After a rebuild the flipper holds only the current vehicle's page; swipes add the
		// neighbour page.
		viewFlipper.removeAllViews();

		ImgResList = initViewFlipperList(AvdModel.getVehicles());
		initIndicatorView(ImgResList.size());// init indicator dots
		if(ImgResList.size() > 0)
		{
			// Clamps an index left over from a longer list; for example, index 2 becomes 0 after
			// the list shrinks to two vehicles.
			if(current_vehicle >= ImgResList.size())
			{
				current_vehicle = 0;
			}

			viewFlipper.addView(creatFlipperPageView(current_vehicle), 0);

			// Animations are cleared so the rebuilt page appears without sliding; the fling
			// methods set them again.
			viewFlipper.setAnimateFirstView(false);
			viewFlipper.setInAnimation(null);
			viewFlipper.setOutAnimation(null);
			viewFlipper.setDisplayedChild(0);
		}

	}

	private void updateTextView()
	{
		// The vehicle name is set only when current_vehicle is valid. The same step records that
		// vehicle's VIN in AppData, and openRnrActivityFirst builds its key from it.
		String vehicle_name = null;
		String user_name = null;
		if(LoginModel.isLogin())
		{
			user_name = LoginModel.getUserName();
			ArrayList<VehicleModel> vehicles = AvdModel.getVehicles();
			if((vehicles != null) && vehicles.size() > current_vehicle)
			{
				vehicle_name = vehicles.get(current_vehicle).getDisplayName(this);
				AppData.setCurrentVehicleVin(vehicles.get(current_vehicle).getVin());
			}
		}
		// modify Greeting text
		String greeting_text = getGreeting();
		
		if(user_name!=null)
		{
			AppData.loginName = user_name;
			String addressMeOption = AddressMeModel.getAddressMeOption();
			String addreesMeValue = AddressMeModel.getAddressMeCustomValue();
			// A null option or OPTION_LASTNAME uses the title-plus-last-name template, with "Ms."
			// mapping to the ms title and any other title to mr. OPTION_CUSTOM with a non-blank
			// custom value uses that value. Every other case uses the first name. __period__
			// always receives the text from getGreeting.
			if(null == addressMeOption || addressMeOption.equals("OPTION_LASTNAME"))
			{
				String title;
				if(AvdModel.getUserProfile().getTitle().equals("Ms."))
				{
					title = getString(R.string.registration_formValues_ms);
				}
				else
				{
					title = getString(R.string.registration_formValues_mr);
				}
				greeting_text = getString(R.string.home_labels_userWithTitle).replace("__period__", greeting_text)
						.replace("__title__", title)
						.replace("__name__", AvdModel.getUserProfile().getLastName());
			}
			else
			{
				if (addressMeOption.equals("OPTION_CUSTOM") && (addreesMeValue != null) && (addreesMeValue.trim().length() > 0))
				{
		            user_name = addreesMeValue;
				}
				else
				{
					user_name = AvdModel.getUserProfile().getFirstName();
				}
				greeting_text = getString(R.string.home_labels_greetingWithUser).replace("__period__", greeting_text).replace("__user__", user_name);
			}
		}
		else
		{
			greeting_text = getResources().getString(R.string.home_labels_greeting).replace("__period__", greeting_text);
		}
		
		this.user_name.setText(greeting_text);

		// modify vehicle name text
		if(vehicle_name != null)
		{
			this.vehicle_name.setText(vehicle_name);
		} else
		{
			this.vehicle_name.setText("");
		}

		// Text visibility follows the menu, since open tiles cover the area where the greeting and
		// dots sit.
		if(!isMenuShow)
		{
			showText();
		} else
		{
			hideText();
		}
	}

	/**
	 * Show information text.
	 */
	private void showText()
	{
		user_name.setVisibility(View.VISIBLE);
		vehicle_name.setVisibility(View.VISIBLE);
		setIndicatorVisibility(View.VISIBLE);
	}

	/**
	 * Hide information text.
	 */
	private void hideText()
	{
		user_name.setVisibility(View.INVISIBLE);
		vehicle_name.setVisibility(View.INVISIBLE);
		setIndicatorVisibility(View.INVISIBLE);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.view.animation.Animation.AnimationListener#onAnimationEnd(android
	 * .view.animation.Animation)
	 */
	@Override
	public void onAnimationEnd(Animation animation)
	{
		// Only the fling in-animation has this listener, so the greeting, vehicle name and dots
		// update after the slide ends; onAnimationStart hides them while it runs.
		updateTextView();
		// reset image indicator
		setImgIndicator(current_vehicle);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.view.animation.Animation.AnimationListener#onAnimationRepeat(
	 * android.view.animation.Animation)
	 */
	@Override
	public void onAnimationRepeat(Animation animation)
	{
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.view.animation.Animation.AnimationListener#onAnimationStart(android
	 * .view.animation.Animation)
	 */
	@Override
	public void onAnimationStart(Animation animation)
	{
		hideText();
	}

	/**
	 * Display vehicle image.
	 * 
	 * @param index
	 *            int index of the vehicle to be displayed.
	 * @return vehicle image
	 */
	private ImageView creatFlipperPageView(int index)
	{
		System.gc();
		ImageView view = new ImageView(this);
		// index must be valid in ImgResList; the callers check the bounds before moving
		// current_vehicle.
		view.setImageResource(ImgResList.get(index));
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		view.setScaleType(ImageView.ScaleType.FIT_XY);
		return view;
	}

	/**
	 * Slide to the next vehicle.
	 */
	private void flingToNext()
	{
		if(viewFlipper != null)
		{
			// The flipper keeps at most two pages. A second page is removed first, the next
			// vehicle's page is inserted at 0 in front of the shown one, and showing child 0
			// slides it in from the right. With one page, for example, [old] becomes [new, old].
			int childCnt = viewFlipper.getChildCount();
			if(childCnt == 2)
			{
				viewFlipper.removeViewAt(1);
			}
			current_vehicle++;
			viewFlipper.addView(creatFlipperPageView(current_vehicle), 0);
			// With no existing page, there is nothing to slide out, so the new page is added
			// without animation.
			if(childCnt != 0)
			{
				viewFlipper.setInAnimation( AnimationUtils.loadAnimation(this, R.anim.slide_in_right));
				viewFlipper.setOutAnimation( AnimationUtils.loadAnimation(this, R.anim.slide_out_left));
				viewFlipper.getInAnimation().setAnimationListener(this);
				viewFlipper.setDisplayedChild(0);
			}
		}
	}

	/**
	 * Slide to the previous vehicle.
	 */
	private void flingToPrevious()
	{
		if(viewFlipper != null)
		{
			// Same scheme as flingToNext, with the previous vehicle's page and slide directions
			// reversed.
			int childCnt = viewFlipper.getChildCount();
			if(childCnt == 2)
			{
				viewFlipper.removeViewAt(1);
			}
			current_vehicle--;
			viewFlipper.addView(creatFlipperPageView(current_vehicle), 0);
			if(childCnt != 0)
			{
				viewFlipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_in_left));
				viewFlipper.setOutAnimation( AnimationUtils.loadAnimation(this, R.anim.slide_out_right));
				viewFlipper.getInAnimation().setAnimationListener(this);
				viewFlipper.setDisplayedChild(0);
			}
		}
	}
	
	/**
	 * Open the requested activity, or the RNR screen first if it has not been
	 * finished for the current user and vehicle.
	 * 
	 * @param activityName
	 *            name of the activity to open
	 */
	private void openRnrActivityFirst(String activityName){
		// The key is RNR_FINISHED followed by the user name and the current VIN, so completion is
		// tracked per user and vehicle. A case-insensitive "true" goes straight to the target. Any
		// other value, or none, opens RNRActivity with the target name in ActivityName. On the
		// finished path, names other than the two known ones start nothing.
		if (store.getString("RNR_FINISHED" + LoginModel.getUserName() + AppData.getCurrentVehicleVin()) != null && 
			store.getString("RNR_FINISHED" + LoginModel.getUserName() + AppData.getCurrentVehicleVin()).equalsIgnoreCase("true")){
			if (activityName!=null){
				if (activityName.equalsIgnoreCase("VehicleStatusActivity")){
					startActivity(new Intent(getApplicationContext(), VehicleStatusActivity.class));
				}
				if (activityName.equalsIgnoreCase("RemoteFeaturesHomeActivity")){
					startActivity(new Intent(getApplicationContext(), RemoteFeaturesHomeActivity.class));
				}
				
			}
		}else{
			Intent intent = new Intent(getApplicationContext(),RNRActivity.class);
			intent.putExtra("ActivityName", activityName);
			startActivity(intent);
		}
	}
	
	private void showMessageWithOkButton(int messageId)
	{
		// The OK button only dismisses the dialog; no other action follows.
		showMessage(getString(R.string.authorizeVehicle_labels_authTitle),getString(messageId),"OK",new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
			
		});
	}

	private void refreshVehicleData()
	{
		// When logged out nothing is requested. The reply reaches dealResult under the method name
		// getVehicleData.
		if(LoginModel.isLogin())
		{
			AvdModel avdModel = new AvdModel(httpHandler, getConManager());
			avdModel.refreshVehicleData(LoginModel.getAuthToken());
		}

	}

	/**
	 * Use system time (in hours), whether the current is like day, afternoon
	 * or evening
	 * 
	 * @return
	 */
	private String getGreeting()
	{
		// Hours 0–11 give morning, 12–17 afternoon and 18–23 evening. For example, 17:59 is
		// afternoon and 18:00 is evening.
		int stringID = R.string.home_labels_periodMorning;// default before noon
		Time time = new Time();
		time.setToNow();
		if(time.hour >= 18)
		{
			stringID = R.string.home_labels_periodEvening;
		} else if(time.hour >= 12)
		{
			stringID = R.string.home_labels_periodAfternoon;
		}
		return getResources().getString(stringID);
	}

	@Override
	public boolean dealResult(Message msg)
	{
		BaseResponse baseResponse = ResponseHelper.getBaseResponse(msg);
		// A 200 from getVehicleData updates the vehicle list and then requests all vehicle
		// statuses. That second response updates the statuses, syncs the VehicleManager map and
		// redraws; any other status from either call leaves the screen as it is. A failed owner
		// manual request ends its loading and shows the service error.
		switch(baseResponse.getReturnCode())
		{
			case HttpURLConnection.HTTP_OK:
				if("getVehicleData".equals(baseResponse.getMethodName()))
				{
					GetVehicleDataResponseBean responseBean = (GetVehicleDataResponseBean) baseResponse
							.getObjResponse();
					switch(responseBean.getStatus())
					{
						case 200:
							// Only status 200 stores the vehicles and starts the follow-up status
							// request; other statuses are consumed without change.
							AvdModel.updateVehiclesInfo(responseBean.getVehicles().get$values());
							AvdModel avdModel = new AvdModel(httpHandler, getConManager());
							avdModel.getAllVehicleStatus(LoginModel.getAuthToken());
							return true;
						default:
							return true;
					}
				} else if("getAllVehicleStatus".equals(baseResponse.getMethodName()))
				{
					AllVehicleStatusResponseBean respBean = (AllVehicleStatusResponseBean) baseResponse
							.getObjResponse();
					if(respBean.getStatus() == 200
							&& respBean.getVehiclestatus() != null)
					{
						AvdModel.updateVehiclesStatus(respBean.getVehiclestatus().get$values());
						/** Initialize the vehicle models **/
						Iterator<VehicleModel> vehicle = AvdModel.getVehicles().listIterator();
						// Each vehicle is matched by VIN in the shared map: an existing manager is
						// updated in place and a new VIN gets a new manager. This loop only adds
						// to the map or updates it.
						while (vehicle.hasNext())
						{
							VehicleModel vehicleModel = vehicle.next();
							if (VehicleManagerData.getTcuVehicle().containsKey(vehicleModel.getVin()))
							{
								VehicleManagerData.getTcuVehicle().get(vehicleModel.getVin()).updateVehicleModel(vehicleModel);
							}
							else
							{
								VehicleManager vehicleMgr = new VehicleManager(vehicleModel);
								VehicleManagerData.getTcuVehicle().put(vehicleModel.getVin(), vehicleMgr);
							}
						} 
						// Redraws with the new list, which also clamps current_vehicle if the list
						// shrank.
						updateView();
					}
				} else if("getOwnerManualByVin".equals(baseResponse.getMethodName()))
				{
					endLoading();
					// The loading indicator ends first; if bTimeout is set, the late reply is
					// dropped without opening anything.
					if(bTimeout)
					{
						return false;
					}
					GetOwnerManualResponseBean manualResp = (GetOwnerManualResponseBean) baseResponse.objResponse;
					RetValue retValue = OwnerManualData.getVinOwnerManualByResponseBean(manualResp);
					// Error id 0 means a manual URL was found, and it is opened in
					// OwnerManualShowActivity; any other id is shown as an error dialog.
					if(retValue.getErrorID() == 0)
					{
						Intent intent = new Intent(this, OwnerManualShowActivity.class);
						intent.putExtra("url", retValue.getUrl());
						startActivity(intent);
					} else
					{
						showErrorDialog(retValue.getErrorID());
					}
				}
				break;
			default:
				// A failed owner-manual request ends its loading and shows the service error
				// unless it already timed out; failures of other requests are ignored.
				if("getOwnerManualByVin".equals(baseResponse.getMethodName()))
				{
					endLoading();
					if(!bTimeout)
					{
						showErrorDialog(R.string.global_errorMessages_serviceErrorMessage);
					}
				}
				break;
		}// end of switch
		return true;
	}

	/**
	 * Bound to the first slot when the user is logged in but has no vehicle.
	 */
	private class AddVehicleClick implements OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			startActivity(new Intent(getApplicationContext(), AddVehicleActivity.class));
		}
	}

	/**
	 * When logged in with a vehicle, fetches the manual for the current VIN and app language
	 * online; otherwise it opens the OwnerManualMain screen.
	 */
	private class OwnerManualClick implements OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			if(LoginModel.isLogin() && AvdModel.hasVehicle())
			{
				if(!Util.checkStatus(self.getConManager()))
				{
					showErrorDialog(R.string.global_errorMessages_networkErrorMessage);
				} else
				{
					GetVehicleDataResponseBean.VehicleData vehicle = AvdModel.getVehicles().get(current_vehicle).getVehicleData();
					// Every outcome of this request in dealResult calls endLoading, so the
					// indicator is always closed.
					startLoading();
					GetOwnerManualResponseBean respBean = new GetOwnerManualResponseBean();
					BaseRequestBean reqBean = new BaseRequestBean();
					reqBean.setAuthToken(LoginModel.getAuthToken());
					RequestManager.getOwnerManualByVin(self, vehicle.getVin(), AppData.getLang(), reqBean, respBean);
				}
			} else
			{
				startActivity(new Intent(getApplicationContext(), OwnerManualMain.class));
			}
		}
	}

	/**
	 * Intent extra key checked by onNewIntent; a non-empty value opens the login screen.
	 */
	public static final String EXTRA_CHANGE_PASSWORD = "PASSWORD";
	/**
	 * Request code for the login screen, matched in onActivityResult.
	 */
	public static final int ACTION_LOGIN = 1;
	/**
	 * pressed down moment x coordinate of the viewFlipper(image view)
	 */
	private float touchDownX;

	/**
	 * pressed up moment x coordinate of the viewFlipper(image view)
	 */
	private float touchUpX;
	/**
	 * time of the last back press, used to confirm exiting the app
	 */
	private long mExitTime;

	private ViewFlipper viewFlipper;
	private LinearLayout mImgIndicator;

	private PersistentStore store;

	private Button menu_btn;
	private TextView user_name;
	private TextView vehicle_name;

	/**
	 * The order sets the reveal order and the indexes used by showIndex. Slots 0 and 1 are rebound
	 * by showMenu; the last four keep their fixed actions.
	 */
	private final int[] menuItemList = new int[] {
			R.id.menu_pos5, R.id.menu_pos6, R.id.menu_setting,
			R.id.menu_assistance, R.id.menu_support, R.id.menu_locator
	};
	private boolean isMenuShow = false;
	/**
	 * While opening it steps through 0, 2, 3, 5 and 6; closing walks the same values back down to
	 * 0.
	 */
	private int showIndex = 0;
	/**
	 * Set when a menu chain starts and cleared when it reaches its end index; it blocks menu taps,
	 * back-press closing and the updateView re-reveal.
	 */
	private boolean animationInprogress = false;

	/**
	 * Which vehicle will be displayed (index)
	 */
	private int current_vehicle = 0;
	/**
	 * One image id per vehicle, rebuilt by creatVehiclesView; onTouch uses its size to bound
	 * swipes.
	 */
	private ArrayList<Integer> ImgResList;
	/**
	 * Created on the first confirmed push message and reused for later message-center updates.
	 */
	private HttpHandler.HttpWork handleMsg;
	private AddVehicleClick addVehicleClick = new AddVehicleClick();
	private OwnerManualClick ownerManualClick = new OwnerManualClick();
	private RemoteFeatureClick remoteFeatureClick = new RemoteFeatureClick();
	/**
	 * record current activity.
	 */
	public HttpActivity self;

	private void handlePushMessage(PushMessageData message)
	{
		// These three types ask for confirmation with the push title. On confirm while logged in,
		// the message list is updated, and a 200 reply opens the message center.
		if("AddAdditionalUser".equals(message.getType())
				|| "VehicleTakeover".equals(message.getType())
				|| "General".equals(message.getType()))
		{
			showConfirmDialog(getString(R.string.global_messages_pushNotificationLoggedIn).replace("__msg__", message.getTitle()), null,
					new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{	
							if(LoginModel.isLogin() && (!getClass().isInstance(PinCodeActivity.class)))
							{
								startLoading();
								if(null == handleMsg)
								{
									handleMsg = new HttpHandler.HttpWork()
									{
										
										@Override
										public Handler getHttpHandler()
										{
											return null;
										}
										
										@Override
										public boolean dealResult(Message msg)
										{
											endLoading();
											if(bTimeout)
											{
												return false;
											}
											BaseResponse baseResponse = ResponseHelper.getBaseResponse(msg);
											BaseRequestBean requestParam = (BaseRequestBean) baseResponse
													.getRequestParam();
											// Return code 1 is handled as a transport failure: no
											// network, timeout, or a general service error, each
											// with its own dialog.
											if(baseResponse.getReturnCode() == 1)
											{
												ErrorDetail error = baseResponse.getErrorDetail();
												if(error.getErrorCode() == ErrorDetail.ERROR_NO_NETWORK_CODE)
												{
													showNetWorkError();
												} else if(error.getErrorCode() == ErrorDetail.ERROR_TIMEOUT_CODE)
												{
													showErrorDialog(
															R.string.global_errorMessages_serviceAjaxTimeoutTitle,
															R.string.global_errorMessages_serviceAjaxTimeoutMessage);
												} else
												{
													showErrorDialog(
															R.string.global_errorMessages_serviceErrorTitle,
															R.string.global_errorMessages_serviceErrorMessage);
												}
												return true;
											}
											if(baseResponse.getReturnCode() == HttpURLConnection.HTTP_OK)
											{
												Intent intent = new Intent(MainActivity.this,
														MessageCenterActivity.class);
												startActivity(intent);
											}
											return true;
										}

										@Override
										public ConnectivityManager getConManager()
										{
											return null;
										}
									};
								}
								
								MessageCenterModel messageModel = new MessageCenterModel(handleMsg);
								messageModel.updateMessage();
							}
						}
					});
		}else if("MaintenanceReminder".equals(message.getType()))
		{
			// A maintenance push switches to the message's vehicle when its VIN is known, and is
			// ignored when getIndexByVin returns a negative index.
			int currentIndex = AvdModel.getIndexByVin();
			int index = AvdModel.getIndexByVin(message.getVin());
			if(index >= 0)
			{
				if(index != currentIndex)
				{
					current_vehicle = index;
					AppData.setCurrentVehicleVin(message.getVin());
				}
				VehicleModel vehicleModel = AppData.getCurrentVehicle();
				if ((vehicleModel != null) && (vehicleModel.getTcuEnabled() == 1))
				{
					Intent intent = new Intent(this, MaintenanceReminder.class);
					// The odometer goes under the km or mi key depending on the app's unit
					// setting, converted from km to miles for the mi key.
					if (AppData.getUnit().equals("km"))
					{
						intent.putExtra("milestoneKM", vehicleModel.getOdometer());
					}
					else
					{
						Integer odo = vehicleModel.getOdometer();
						// A null odometer counts as 0. For example, 10000 km gives 10000 ×
						// 0.621371 = 6213.71, which is stored as 6213.
						intent.putExtra("milestoneMi", (int) ((odo == null ? 0 : odo) * 0.621371));
					}
					startActivity(intent);
				}
				else
				{
					Intent intent = new Intent(this, MaintenanceNoTCUActivity.class);
					startActivity(intent);
				}
			}	
		}
	}
	
	private void startAuthorizeActivity()
	{
		// When checkAuthInterval returns false, a dialog asks the user to try later instead of
		// opening authorization.
		if(AuthorizeActivity.checkAuthInterval())
		{
			startActivity(new Intent(getApplicationContext(), AuthorizeActivity.class));
		} else
		{
			showMessage(R.string.authorizeVehicle_labels_authTitle,
					R.string.authorizeVehicle_errorMessages_tryLaterAuthorization,
					R.string.global_labels_continue,
					new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
						}
					});
		}
	}

}
