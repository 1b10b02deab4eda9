/*
 * Shows the security questions for the current app language as a list and returns the user's
 * choice to the calling activity through setResult. The caller passes the currently chosen
 * question id as the int extra "sID", and the adapter shows a check image on the matching row.
 * Tapping a row returns RESULT_OK with the extras "id" and "txt", the cancel button returns
 * RESULT_OK with id -1, and the back key returns RESULT_CANCELED with no data.
 */
package com.accenture.lincoln.mylincolnmobilecn;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.accenture.lincoln.data.AppData;
import com.accenture.lincoln.data.SecurityQuestionData;
import com.accenture.lincoln.model.SecurityQuestionModel;

import java.util.ArrayList;

public class SecurityQuestionListSelecterActivity extends Activity {

	private ListView questionList;
	private Button btnCancel;
	/**
	 * Preselected question id from the "sID" extra; it is -1 when the extra is absent, and then no
	 * row is checked unless a question's own id is -1.
	 */
	private int selectID;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_security_question_list_selecter);
		questionList = (ListView) findViewById(R.id.questionList);
		btnCancel = (Button) findViewById(R.id.btnCancel);	
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Cancel still reports RESULT_OK, so the caller can tell it apart from a real
				// choice only by the id -1 and the missing "txt" extra.
				intent.putExtra("id", -1);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		selectID = getIntent().getIntExtra("sID", -1);
		bindData();
	}

	@Override
	public void onBackPressed() {
		// The result is set before super.onBackPressed finishes the activity, because a result set
		// after finish does not reach the caller.
		setResult(RESULT_CANCELED);
		super.onBackPressed();
		
	}
	
	private void bindData() {		
		ArrayList<SecurityQuestionModel> list = SecurityQuestionData.getSecurityQuestion(AppData.getLang());
		ListAdapter listAdapter = new ListAdapter(this, list, selectID);
		questionList.setAdapter(listAdapter);	
	}
	
	/**
	 * getItem and getItemId both return the position itself, so the row code reads each model
	 * straight from list.
	 */
	class ListAdapter extends BaseAdapter {		
		private ArrayList<SecurityQuestionModel> list;
		private Activity mActivity;
		private int sID;
		
		public ListAdapter(Activity activity, ArrayList<SecurityQuestionModel> listItem, int selectId) {
			mActivity = activity;
			list = listItem;
			sID = selectId;
		}
		
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder mHolder = null;

			// A row view is inflated, and its two child views are cached in a ViewHolder tag, only
			// when the list has no view to recycle; a recycled view reuses its tag.
			if (convertView == null) {
				convertView = mActivity.getLayoutInflater().inflate(R.layout.listview_security_question, null);

				mHolder = new ViewHolder();
				convertView.setTag(mHolder);

				mHolder.mTextName = (TextView) convertView.findViewById(R.id.textView1);
				mHolder.mImgCheck = (ImageView) convertView.findViewById(R.id.imageView1);			
			 
			} else {
				mHolder = (ViewHolder) convertView.getTag();
			}
			
			mHolder.mTextName.setText(list.get(position).getText());
			
			// A new listener is set on every bind, so a recycled view returns the question now at
			// its position and not the one it showed before.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("id", list.get(position).getId());
					intent.putExtra("txt", list.get(position).getText());
					setResult(RESULT_OK, intent);
					finish();
					
				}
			});
			
			// Shows or hides the check mark: only the row whose question id equals the preselected
			// id has it.
			mHolder.mImgCheck.setVisibility(list.get(position).getId()==sID ? View.VISIBLE : View.GONE);
			
			return convertView;
		}

	}
	
	static class ViewHolder {
		 TextView mTextName;
         ImageView mImgCheck;
     }
	
}
