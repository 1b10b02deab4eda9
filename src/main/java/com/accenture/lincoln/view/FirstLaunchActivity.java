/*
 * First-run settings screen where the user picks region, language and distance unit from
 * single-choice dialogs and saves them. bindData sets labels and defaults from the stored language
 * or, failing that, the device locale. Choosing a language stores it, switches the resources
 * locale and reruns bindData, so labels, choices and the unit default follow the new language.
 * Saving writes the three values to AppData, persists them and opens TocActivity.
 */
package com.accenture.lincoln.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.accenture.lincoln.data.AppData;
import com.accenture.lincoln.model.Pair;
import com.accenture.lincoln.util.ADBMobileTools;
import com.accenture.lincoln.view.widget.SpinnerButton;
import com.lincoln.mlmchina.R;

import java.util.Locale;

public class FirstLaunchActivity extends BaseActivity implements View.OnClickListener{
	private SpinnerButton regionButton, langButton, unitButton;
	private Button saveButton;
	private TextView title, head;
	
	/**
	 * Region is fixed to "CN"; bindData sets langStr and unitStr before any click can read them.
	 */
	private String regionStr="CN", langStr="", unitStr="";
	/**
	 * Rebuilt by every bindData, so the choice labels match the current locale.
	 */
	private static Pair[] regionArray, langArray, unitArray;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_first_launch);
        
        initView();
        
        bindData();
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.regionBtn:
			ADBMobileTools.trackAction("Region Select", "Welcome_View");
			showSpinner(regionButton, regionArray, null);
			break;
		case R.id.langBtn:
			ADBMobileTools.trackAction("Language Select", "Welcome_View");
			// Clears the stored unit, then setLocale reruns bindData, which rereads the stored
			// language into langStr and recomputes unitStr.
			showSpinner(langButton, langArray, new SpinnerButton.onSelectListener() {
				@Override
				public void onSelect(String key) {
					AppData.setLanguage(key);
					AppData.setUnit(null);
					setLocale(key);
				}
			});
			break;
		case R.id.unitBtn:
			ADBMobileTools.trackAction("Units Select", "Welcome_View");
			showSpinner(unitButton, unitArray, new SpinnerButton.onSelectListener() {
				@Override
				public void onSelect(String key) {
					// Kept only in the field until Save.
					unitStr = key;
				}
			});
			break;
		case R.id.save:
			// This activity is not finished, so back from TocActivity returns here.
			AppData.setLocation(regionStr);
			AppData.setLanguage(langStr);
			AppData.setUnit(unitStr);
			AppData.getInstance().AppDataSave();
			
			Intent intent = new Intent(this, TocActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			break;
		}
	}
	
	private void showSpinner(final SpinnerButton btn, final Pair[] array, final SpinnerButton.onSelectListener callback) {
		// Each Pair supplies its key for callbacks and its value for display.
		ArrayAdapter<Pair> adp = new ArrayAdapter<>(this, R.layout.spiner_item_list, array);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// -1 means no item starts checked; tapping one shows its value on the button, hands its
		// key to the callback and closes the dialog.
		builder.setSingleChoiceItems(adp, -1, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int item) {
				Pair select = array[item];
				btn.setContent(select.value);
				if(callback != null) callback.onSelect(select.key);
				dialog.cancel();
			}
		}) ;
		builder.create().show();
	}
	
	private void initView(){
		regionButton = (SpinnerButton) findViewById(R.id.regionBtn);
		regionButton.setOnClickListener(this);
		langButton = (SpinnerButton) findViewById(R.id.langBtn);
		langButton.setOnClickListener(this);
		unitButton = (SpinnerButton) findViewById(R.id.unitBtn);
		unitButton.setOnClickListener(this);
		saveButton = (Button) findViewById(R.id.save);
		saveButton.setOnClickListener(this);
		title = (TextView) findViewById(R.id.title);
		head = (TextView) findViewById(R.id.pageHead);
	}
	
	public void setLocale(String lang) {
	    Resources resources = getResources();
	    DisplayMetrics dm = resources.getDisplayMetrics();
	    Configuration config = resources.getConfiguration();
	    // Exactly "en" selects English, anything else Locale.CHINA; unlike switchLanguage this
	    // does not store the language, which the caller has already done.
	    if(lang.equals("en"))
	    	config.locale = Locale.ENGLISH;
	    else config.locale = Locale.CHINA;
	    resources.updateConfiguration(config, dm);
	    bindData();
	}
	
	private void bindData(){
		title.setText(getString(R.string.firstLaunch_labels_title));
		head.setText(getString(R.string.firstLaunch_labels_pageHead));
		saveButton.setText(getString(R.string.global_labels_save));

		regionButton.setTitle(getString(R.string.firstLaunch_labels_location));
		langButton.setTitle(getString(R.string.firstLaunch_labels_language));
		unitButton.setTitle(getString(R.string.firstLaunch_labels_unit));
		
		regionStr = "CN";
		regionButton.setContent(getString(R.string.firstLaunch_labels_location_cn));
		
		langStr = AppData.getLanguage();
		langButton.setContent(getString(R.string.firstLaunch_labels_language_en_us));
		// Example: nothing stored and device language "zh" gives "zh-CN", the Chinese label and
		// unit "km"; device "fr" stays "fr", shows English and gets "mi", and Save stores "fr".
		if(langStr == null){
			langStr = Locale.getDefault().getLanguage();
			if(langStr == null) langStr = "en";
			else{
				if(langStr.startsWith("zh")) langStr = "zh-CN";
			}
		}
		if(langStr.startsWith("zh"))
			langButton.setContent(getString(R.string.firstLaunch_labels_language_zh_cn));
		else langButton.setContent(getString(R.string.firstLaunch_labels_language_en_us));

		// The unit is re-derived from the language on each bindData, replacing any earlier unit
		// pick.
		unitStr = "mi";
		if(langStr.startsWith("zh")) unitStr = "km";
		if(unitStr.equals("mi")) unitButton.setContent(getString(R.string.firstLaunch_labels_unit_mi));
		else unitButton.setContent(getString(R.string.firstLaunch_labels_unit_km));

		regionArray = new Pair[1];
		regionArray[0] = new Pair("CN", getString(R.string.firstLaunch_labels_location_cn));
		
		langArray = new Pair[2];
		langArray[0] = new Pair("en", getResources().getString(R.string.firstLaunch_labels_language_en_us));
		langArray[1] = new Pair("zh-CN", getResources().getString(R.string.firstLaunch_labels_language_zh_cn));

		unitArray = new Pair[2];
		unitArray[0] = new Pair("mi", getResources().getString(R.string.firstLaunch_labels_unit_mi));
		unitArray[1] = new Pair("km", getResources().getString(R.string.firstLaunch_labels_unit_km));
	}
}
