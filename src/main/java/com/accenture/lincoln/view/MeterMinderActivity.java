/*
 * Lets the user set a countdown duration on a 24-hour time picker and a reminder lead time from a
 * fixed list of minute options, then saves both as absolute times. onCreate fills the picker from
 * the MINDER extra and the lead time from the REMINDER extra, builds the option labels and keeps
 * currentOptionIndex in step with minderOptions. timeChanged enables the set button only when the
 * duration exceeds the lead time. On set, the end time is now plus the duration, and the reminder
 * time is that end minus the lead; both go to LocatorModel before the activity finishes with
 * RESULT_OK.
 */
package com.accenture.lincoln.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TimePicker;

import com.accenture.lincoln.model.LocatorModel;
import com.lincoln.mlmchina.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class MeterMinderActivity extends BaseActivity {
	/**要显示的提醒Key*/
	public static final String MINDER_KEY = "MINDER";
	/**
	 * Intent extra holding the lead time in minutes; its value is looked up in options to find the
	 * selected label.
	 */
	public static final String REMINDER_KEY = "REMINDER";
	
	/**
	 * Lead times in minutes; their order matches the dialog items, so a dialog index maps straight
	 * to a value.
	 */
	private final Integer[] options = {1, 5, 10, 15, 30};
	private int minderOptions = options[1];
	
	/**
	 * Index of minderOptions within options, kept in step by onCreate and by the dialog.
	 */
	private int currentOptionIndex = 1;

	Button option;
    Button setBtn;
	TimePicker timePicker;
	ArrayList<String> optionsList;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_meter_minder);
		setTitle(R.string.locator_labels_title);

		option = (Button) findViewById(R.id.meter_minder_option);
		setBtn = (Button) findViewById(R.id.meter_minder_set);
        setBtn.setEnabled(false);
		timePicker = (TimePicker) findViewById(R.id.meter_minder_timePicker);
		timePicker.setIs24HourView(true);
		timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
			
			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
				timeChanged();
			}
		});
		
        //显示当前定时
		int minute = getIntent().getIntExtra(MINDER_KEY, 0);
		int hour = 0;
		// The extra is a total in minutes. Zero, negative or absent values default to 15 minutes,
		// and 60 or more is split, e.g. 90 gives 1 hour 30 minutes.
		if (minute <= 0) {
		    minute = 15;
		} else if (minute >= 60) {
		    hour = minute / 60;
		    minute = minute % 60;
		}
		timePicker.setCurrentHour(hour);
		timePicker.setCurrentMinute(minute);
		
		minderOptions = getIntent().getIntExtra(REMINDER_KEY, options[1]);
		// Called after the lead time is read, so the button state reflects the passed value rather
		// than the default.
		timeChanged();
		List<Integer> list = Arrays.asList(options);
		currentOptionIndex = list.indexOf(minderOptions);
		
		String optionsText = getString(R.string.locator_messages_reminderTime);
		
		optionsList = new ArrayList<String>();
		// The first option, 1 minute, uses the singular string and the others use the plural one,
		// with __count__ replaced by the number.
		optionsList.add(optionsText.replace("__count__", 
		        String.valueOf(options[0])));
		
		optionsText = getString(R.string.locator_messages_reminderTime_plural);
		for (int i = 1; i < options.length; i++) {
		    optionsList.add(optionsText.replace("__count__", 
		            String.valueOf(options[i])));
        }
		
		setRemindMinutesText(optionsList.get(currentOptionIndex));
	}

	private void setRemindMinutesText(String min) {
		// The chosen label is inserted in bold into the reminder sentence through HTML.
		option.setText(Html.fromHtml(getString(R.string.locator_messages_reminder).replace("__time__", "<b>" + min + "</b>")));
	}
	public void onBtnClick(View v) {
		switch (v.getId()) {
		case R.id.meter_minder_option:
		    String title = getString(R.string.locator_messages_reminderTime);
            String[] data = new String[0];
            AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());

            builder.setSingleChoiceItems(optionsList.toArray(data), 
                    currentOptionIndex, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    
                    setRemindMinutesText(optionsList.get(item));
                    // optionsList was built in the same order as options, so the clicked index
                    // selects both the label and the value.
                    minderOptions = options[item];
                    currentOptionIndex = item;
                    
                    timeChanged();
                    
                    dialog.cancel();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
			break;

		case R.id.meter_minder_set:
			int hour = timePicker.getCurrentHour();
			int minute = timePicker.getCurrentMinute();
			// The largest duration, 23:59, is 1439 × 60000 = 86,340,000 ms, which fits in int
			// arithmetic before widening.
			long minderTimeMS = (hour * 60 + minute) * 60 * 1000;
			
			Date minderDate = new Date((new Date()).getTime() + minderTimeMS);
			// Example: 1:00 with a 15-minute lead saves an end time one hour from now and a
			// reminder 45 minutes from now.
			Date reminderDate = new Date(minderDate.getTime() - minderOptions * 60 * 1000);
			LocatorModel.getInstence().saveMinderTime(minderDate.getTime(), reminderDate.getTime());
			setResult(RESULT_OK);
			finish();
			break;

		default:

		}
	}
	
	private void timeChanged() {
		 int hour = timePicker.getCurrentHour();
         int minute = timePicker.getCurrentMinute();
         
         // Enabled only when the duration is longer than the lead time. For example, 0:15 with a
         // 15-minute lead gives 0 and stays disabled. The button starts disabled and is
         // re-evaluated once the passed lead time is known and after the time or the option changes.
         setBtn.setEnabled((hour * 60 + minute - minderOptions) > 0);
	}
	
}
