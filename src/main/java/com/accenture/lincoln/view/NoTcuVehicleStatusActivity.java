/*
 * Shows the current vehicle's display name under the vehicle status title. The name is set in
 * onStart, so it is refreshed each time the screen becomes visible.
 */
package com.accenture.lincoln.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.accenture.lincoln.data.AppData;
import com.lincoln.mlmchina.R;

public class NoTcuVehicleStatusActivity extends BaseActivity
{
    
    private TextView carName;
    
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_tcu_vehicle_status);
        carName=(TextView)findViewById(R.id.notcuVehiclestatus_name);
    }
    
    @Override
    protected void onStart()
    {
        super.onStart();
        setViewTitle(R.string.vehicleStatus_labels_title);
        
        AppData.getInstance();
        carName.setText(AppData.getCurrentVehicle().getDisplayName(this));
    }
    
    /**
     * The switch has no cases, so clicks routed here have no effect.
     */
    public void onBtnClick(View v){
        switch(v.getId()){
            default:
            break;
        }
    }

}
