/*
 * Displays the bitmap passed in the "data" extra and lets the user either retake the photo or save
 * it. The result code tells LocatorActivity which choice was made.
 */
package com.accenture.lincoln.view;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.accenture.lincoln.model.LocatorModel;
import com.lincoln.mlmchina.R;

public class LocatorPhotoActivity extends BaseActivity {

	private Bitmap bitmap;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_locator_photo);
        setTitle(R.string.locator_labels_title);
		ImageView photo = (ImageView) findViewById(R.id.locatorPhotoView);
		bitmap = (Bitmap) this.getIntent().getExtras().get("data");
		photo.setImageBitmap(bitmap);
	}

	/**
	 * New finishes with LocatorActivity.RESULT_PHOTO_NEW. Save finishes with RESULT_OK only when
	 * LocatorModel.savePhoto returns true; otherwise the screen stays open.
	 */
	public void onBtnClick(View v) {
		switch (v.getId()) {
		case R.id.locatorPhotoNew:
			setResult(LocatorActivity.RESULT_PHOTO_NEW);
			finish();
			break;
		case R.id.locatorPhotoSave:
			if (LocatorModel.getInstence().savePhoto(bitmap)) {
				setResult(RESULT_OK);
				finish();
			}
			break;
		}
	}
}
