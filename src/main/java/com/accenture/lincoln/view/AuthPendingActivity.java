/*
 * Walks the user through the stages of a pending vehicle authorization as a three-section
 * accordion. onCreate reads the AUTHSTATUS and FUN extras. showBar maps the status to a section
 * and sets the takeover and try-it flags, which initView and onClick then read, so showBar must
 * run before initView. showSection and changeAccordion share the CurrentMenu state to track which
 * section is open. The "more" button either opens the FAQ or, after a confirm dialog, a feature
 * screen; that screen is reached through RNRActivity unless a per-user, per-VIN "RNR_FINISHED"
 * flag is stored as true.
 */
package com.accenture.lincoln.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.accenture.lincoln.common.PersistentStore;
import com.accenture.lincoln.data.AppData;
import com.accenture.lincoln.mylincolnmobilecn.MainActivity;
import com.accenture.lincoln.view.settings.TocAndFaqActivity;
import com.lincoln.mlmchina.R;

public class AuthPendingActivity extends BaseActivity {
	/**
	 * Parallel view-id tables indexed by section (0 first allow, 1 waiting period, 2 second
	 * allow), so a section index picks both its description and its header button.
	 */
	private int[] descArray;
	private int[] buttonArray;
	private CurrentMenu currentMenu;
	
	private PersistentStore store;
	private String auth;
	private Activity self;
	/**
	 * Feature the user came from, read from the "FUN" extra: 0 selects the remote-feature wording,
	 * 1 the vehicle-status wording, and -1 means no extra was passed.
	 */
	private int funIndex;
	/**
	 * Sent as the "jump" extra when opening the FAQ screen.
	 */
	private String faqId = "sec22";
	private boolean isTakeover = false;
	private boolean canExperience = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_auth_pending);
		
		// The tables and CurrentMenu must exist before showBar, because showBar calls showSection,
		// which indexes them.
		descArray = new int[] {R.id.wait_1st_allow_desc, R.id.wait_24hours_period_desc, R.id.wait_2nd_allow_desc};
		buttonArray = new int[] {R.id.wait_1st_allow_button, R.id.wait_24hours_period_button, R.id.wait_2nd_allow_button};
		currentMenu = new CurrentMenu();
		
		auth = getIntent().getStringExtra("AUTHSTATUS");
		funIndex = getIntent().getIntExtra("FUN", -1);
		
		showBar();
		initView();
		bindEvent();
		self = this;
	}
	
	private void bindEvent() {
		findViewById(R.id.wait_1st_allow_button).setOnClickListener(this);
		findViewById(R.id.wait_24hours_period_button).setOnClickListener(this);
		findViewById(R.id.wait_2nd_allow_button).setOnClickListener(this);
		findViewById(R.id.accept_1st_allow_more).setOnClickListener(this);
		findViewById(R.id.wait_24hours_more).setOnClickListener(this);
	}
	
	private void initView() {
		showImage();
		// isTakeover has already been set by showBar. Takeover mode swaps in the takeover wording
		// and hides the try-it button entirely.
		if(!isTakeover) {
			if(funIndex == 0) {
				((TextView)findViewById(R.id.wait_24hours_more)).setText(getString(R.string.authorizeVehicle_instructions_try_remote_feature));
			} else if (funIndex == 1) {
				((TextView)findViewById(R.id.wait_24hours_more)).setText(getString(R.string.authorizeVehicle_instructions_try_vehicle_status));
			}
		} else {
			((TextView)findViewById(R.id.auth_intro)).setText(R.string.authorizeVehicle_pending_takeover_instructions);
			((TextView)findViewById(R.id.wait_1st_allow_desc_txt)).setText(R.string.authorizeVehicle_instructions_takeover_accept_1st_allow_desc);
			((Button)findViewById(R.id.wait_24hours_period_button)).setText(R.string.authorizeVehicle_instructions_takeover_wait_period);
			((TextView)findViewById(R.id.wait_24hours_desc)).setText(R.string.authorizeVehicle_instructions_takeover_wait_24hours_desc);
			((TextView)findViewById(R.id.wait_2nd_allow_desc_txt)).setText(R.string.authorizeVehicle_instructions_takeover_accept_2nd_allow_desc);
			findViewById(R.id.wait_24hours_more).setVisibility(View.GONE);
		}
	}
	
	private void showImage() {
		ImageView initImage = (ImageView) findViewById(R.id.wait_1st_intro_img);
		ImageView finalImage = (ImageView) findViewById(R.id.wait_2nd_intro_img);
		// With no status or no current vehicle, the layout's default images stay in place.
		if(auth == null || AppData.getCurrentVehicle() == null) {
			return;
		}
		
		if(AppData.getCurrentVehicle().isSYNC2()) {
			// Picks images by vehicle type and by whether the app language starts with "zh". A
			// non-SYNC2 vehicle in a "zh" language keeps the layout's images.
			if(!AppData.getLanguage().startsWith("zh")){
				initImage.setImageResource(R.drawable.gen2_init_auth_en);
				finalImage.setImageResource(R.drawable.gen2_final_auth_en);
			} else {
				initImage.setImageResource(R.drawable.gen2_init_auth_cn);
				finalImage.setImageResource(R.drawable.gen2_final_auth_cn);
			}
		} else {
			if(!AppData.getLanguage().startsWith("zh")){
				initImage.setImageResource(R.drawable.sync3_init_auth_en);
				finalImage.setImageResource(R.drawable.sync3_final_auth_en);
			}
		}
		
	}
	
	private void showBar() {
		if(auth == null) {
			showMessage("unauthorized access !");
		} else {
			// 如果状态中包括接管字样，则是接管检查
			if(auth.indexOf("TAKEOVERAUTH") >= 0) {
				faqId = "sec22";
				isTakeover = true;
			}
			
			// Each plain status and its takeover twin open the same section. Only the plain one
			// enables the try-it button: INITAUTHSTARTED sets the text but leaves canExperience
			// false and greys the button, while the two later stages set canExperience. If auth
			// matches no case, no section is opened.
			switch (auth) {
				case "INITAUTHSTARTED":
				case "INITTAKEOVERAUTHSTARTED" :
					showSection(0);
					if(auth.equals("INITAUTHSTARTED")) {
						initButtonText(funIndex, true);
					}
					break;
				case "INITAUTHCOMPLETE":
				case "INITTAKEOVERAUTHCOMPLETE" :
					showSection(1);
					if(auth.equals("INITAUTHCOMPLETE")) {
						canExperience = true;
						initButtonText(funIndex, false);
					}
					break;
				case "FINALAUTHSTARTED":
				case "FINALTAKEOVERAUTHSTARTED" :
					showSection(2);
					if(auth.equals("FINALAUTHSTARTED")) {
						canExperience = true;
						initButtonText(funIndex, false);
					}
					break;
			}	
		}	
	}
	
	private void initButtonText(int funIndex, boolean disableButton) {
		// Any funIndex other than 0, including the -1 default, gets the vehicle-status wording.
		if(funIndex == 0) {
			((TextView)findViewById(R.id.wait_24hours_more)).setText(R.string.authorizeVehicle_instructions_try_remote_feature);
		} else {
			((TextView)findViewById(R.id.wait_24hours_more)).setText(R.string.authorizeVehicle_instructions_try_vehicle_status);
		}
		
		// Only the background changes; the click listener stays bound, and the click does nothing
		// while canExperience is false and this is not a takeover.
		if(disableButton) {
			findViewById(R.id.wait_24hours_more).setBackgroundResource(R.drawable.shape_disable_button_no_padding);
		}
		
	}

	/**
	 * Opens one section at start-up: a blue button, a visible description and a minimize icon. It
	 * records the index so changeAccordion knows which section is open.
	 */
	private void showSection(int index) {
		Button button = (Button) findViewById(buttonArray[index]);
		button.setBackgroundResource(R.drawable.shape_blue_button);
		findViewById(descArray[index]).setVisibility(View.VISIBLE);
		
		changeMenuIcon(button, R.drawable.ic_util_minimize);
		currentMenu.currentDisplayIndex = index;
	}
	
	private void openRnrActivityFirst(String activityName) {
		// Relies on store, which onStart creates. The flag must equal "true" (case-insensitive) to
		// skip RNRActivity. When it does, only the two listed activity names launch anything;
		// otherwise RNRActivity receives the target name as the "ActivityName" extra.
		if(this.store.getString("RNR_FINISHED"+AppData.loginName+AppData.getCurrentVehicleVin())!=null
				&& this.store.getString("RNR_FINISHED"+AppData.loginName+AppData.getCurrentVehicleVin()).equalsIgnoreCase("true")) {
			if(activityName!=null) {
				if(activityName.equalsIgnoreCase("VehicleStatusActivity")) {
					startActivity(new Intent(getApplicationContext(), VehicleStatusActivity.class));
				}
				if(activityName.equalsIgnoreCase("RemoteFeaturesHomeActivity")) {
					startActivity(new Intent(getApplicationContext(), RemoteFeaturesHomeActivity.class));
				} 
			}
		} else {
			Intent intent = new Intent(getApplicationContext(), RNRActivity.class);
			intent.putExtra("ActivityName", activityName);
			startActivity(intent);
		}
	}
	
	protected void onStart() {
		super.onStart();
		// A fresh store is built on every start, before any click can reach openRnrActivityFirst.
		store = new PersistentStore(this);
		setViewTitle(R.string.authorizeVehicle_labels_authTitle);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.wait_1st_allow_button:
			changeAccordion(0);
			break;
		case R.id.accept_1st_allow_more:
			gotoFAQ();
			break;
		case R.id.wait_24hours_period_button:
			changeAccordion(1);
			break;
		case R.id.wait_24hours_more:
			// A confirm dialog comes before leaving for the feature screen. In takeover mode the
			// button opens the FAQ instead; in every other case the click is ignored.
			if(canExperience && funIndex == 0) {
				showMessage(null, getString(R.string.authorizeVehicle_messages_experience), getString(R.string.global_labels_continue), new android.content.DialogInterface.OnClickListener(){

					public void onClick(DialogInterface dialog, int which) {
						openRnrActivityFirst("RemoteFeaturesHomeActivity");
					}});
				
			} else if(canExperience && funIndex == 1) {
				showMessage(null, getString(R.string.authorizeVehicle_messages_experience), getString(R.string.global_labels_continue), new android.content.DialogInterface.OnClickListener(){

					public void onClick(DialogInterface dialog, int which) {
						openRnrActivityFirst("VehicleStatusActivity");
					}});
			} else if(isTakeover){
				gotoFAQ();
			}
			break;
		case R.id.wait_2nd_allow_button:
			changeAccordion(2);
			break;
			
		case R.id.title_bar_back:
			// A FUN extra means a feature screen opened this one, so finishing returns there;
			// without it (-1), the user goes to the main screen.
			if(funIndex >= 0) {
				finish();
			} else {
				gotoHomeScreen();
			}
			break;
		case R.id.title_bar_home:
			gotoHomeScreen();
			break;
		}
	}
	
	private void gotoFAQ() {
		Intent faq = new Intent(this, TocAndFaqActivity.class);
		faq.putExtra("key", "faq");
		faq.putExtra("jump", faqId);
		startActivity(faq);
	}

	private void gotoHomeScreen() {
		finish();
		Intent intent = new Intent(getApplicationContext(), MainActivity.class);   
		// CLEAR_TOP removes the activities stacked above an existing MainActivity, so the user
		// lands on it rather than on a second copy.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}
	
	/**
	 * Accordion state: the open section's index, and whether its description is currently shown.
	 */
	class CurrentMenu {
		public int currentDisplayIndex = 1;
		public boolean descVisible = true;
	}
	
	/**
	 * Tapping the open section's header toggles its description and flips the icon between plus
	 * and minimize. Tapping another header hides the current description and shows the new one.
	 * For example, with section 0 open, tapping 1 collapses 0, expands 1 and sets the index to 1;
	 * tapping 1 again hides it and sets descVisible to false.
	 */
	private void changeAccordion(int changeToIndex) {
		Button button = (Button)findViewById(this.buttonArray[changeToIndex]);
		View desc = findViewById(this.descArray[changeToIndex]);
		if(changeToIndex== this.currentMenu.currentDisplayIndex) {
			if(currentMenu.descVisible) {
				new MyUtils().SlideDown(desc, this);
				changeMenuIcon(button, R.drawable.ic_util_plus);
			} else {
				new MyUtils().SlideUP(desc, this);
				changeMenuIcon(button, R.drawable.ic_util_minimize);
			}
			currentMenu.descVisible = !currentMenu.descVisible;
		} else {
			if(this.currentMenu.currentDisplayIndex != -1) {
				new MyUtils().SlideDown(findViewById(this.descArray[currentMenu.currentDisplayIndex]), this);
				changeMenuIcon((Button)findViewById(this.buttonArray[currentMenu.currentDisplayIndex]), R.drawable.ic_util_plus);
				
				new MyUtils().SlideUP(desc, this);
				changeMenuIcon(button, R.drawable.ic_util_minimize);
			}
			currentMenu.descVisible = true;
		}
		currentMenu.currentDisplayIndex = changeToIndex;
	}
	
	public class MyUtils {
		/**
		 * The "slides" are instant visibility changes with no animation: SlideUP shows the view
		 * and SlideDown sets it to GONE.
		 */
		public void SlideUP( View mSlidingView, Context context ) {
			mSlidingView.setVisibility(View.VISIBLE);	
		}
	
		public void SlideDown( View mSlidingView, Context context ) {
			mSlidingView.setVisibility(View.GONE);
		}
	}
	
	private void changeMenuIcon(Button v, int iconId) {
		if (null != v && iconId > 0) {
			Drawable drawable = getResources().getDrawable(iconId);
			// setCompoundDrawables draws using the drawable's own bounds, so they are set to its
			// minimum size first; without them the icon would not appear. A null button or a
			// non-positive id leaves the button unchanged.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			v.setCompoundDrawables(null, null, drawable, null);
		}
	}
}
