/*
 * Shows the activity_find_vin layout and sets the shared title bar text to the add-vehicle label
 * through BaseActivity's setTitle.
 */
package com.accenture.lincoln.view;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.lincoln.mlmchina.R;

public class FindVinActivity extends BaseActivity {

    private String faqId = "sec22";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_vin);
        setTitle(R.string.authorizeVehicle_labels_addTitle);
    }
}
