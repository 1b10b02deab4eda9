/*
 * Shows one stored vehicle's model and VIN and lets the user change its nickname on the server.
 * The vehicle is found by the "vin" extra that ManageVehicleActivity passes; if it is missing, the
 * screen closes. saveVehicle sends the new name, and dealResult copies it into the in-memory
 * AvdModel list on success, then finishes so the calling list can redraw.
 */
package com.accenture.lincoln.mylincolnmobilecn;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.accenture.lincoln.data.AppData;
import com.accenture.lincoln.model.AvdModel;
import com.accenture.lincoln.model.VehicleModel;
import com.accenture.lincoln.model.bean.response.BaseResponseBean;
import com.accenture.lincoln.model.manager.BaseResponse;
import com.accenture.lincoln.model.manager.UserVehiclesManager;
import com.accenture.lincoln.util.ResponseHelper;
import com.accenture.lincoln.view.HttpActivity;

import java.util.ArrayList;
import java.util.ListIterator;

public class EditVehicleActivity extends HttpActivity implements android.view.View.OnClickListener {

    private TextView vehicleVin;
    private TextView carModel;
    private EditText vehicleName;
    /**
     * The VIN from the intent extra; it is the key both for the lookup in initData and for the
     * update in dealResult.
     */
    private String vin;
    /**
     * Keeps the name that was sent, so dealResult can apply that same name once the server accepts
     * it, even if the field has changed since.
     */
    private String vehicleNameStr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_edit_vehicle);
        initView();
        // initData writes into views, so it must come after initView.
        initData();
    }

    /**
     * 初始化页面数据
     */
    private void initData() {
        vin = this.getIntent().getStringExtra("vin");
        VehicleModel vehicle = null;
        ArrayList<VehicleModel> vehicles = AvdModel.getVehicles();
        // A linear search that keeps the first vehicle whose VIN equals the extra exactly. A null
        // extra matches nothing, so the activity closes.
        for (VehicleModel v : vehicles) {
            if (v.getVin().equals(vin)) {
                vehicle = v;
                break;
            }
        }
        if (vehicle != null) {
            String carModelStr = getString(R.string.global_labels_defaultNickname);
            // The placeholders __year__ and __model__ in the label template are replaced, with "
            // null " used for a missing value. For example, the template "__year__ __model__" with
            // year 2016 and no model name gives "2016  null ".
            carModelStr = carModelStr.replace("__year__", vehicle.getModelYear() == null ? " null " : vehicle.getModelYear());
            carModelStr = carModelStr.replace("__model__", vehicle.getModelName() == null ? " null " : vehicle.getModelName());
            carModel.setText(carModelStr);
            vehicleName.setText(vehicle.getNickName());
            vehicleVin.setText("VIN: " + vin);
        } else {
            AppData.getInstance().toast("No vehicle found");
            this.finish();
        }
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first; only the save button is handled here.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btnSave:
                saveVehicle();
                break;
            default:
                break;
        }
    }

    /**
     * 保存车辆信息
     */
    private void saveVehicle() {
        startLoading();
        // No check is made on the name, so an empty name is sent as it is.
        vehicleNameStr = vehicleName.getText().toString();
        UserVehiclesManager.EditVehicle(this, vin, vehicleNameStr);
    }

    @Override
    public boolean dealResult(Message msg) {
        endLoading();
        // Replies that arrive after a timeout are ignored, as are those the base class handles.
        if (!bTimeout && !super.dealResult(msg)) {
            BaseResponse baseResponse = ResponseHelper.getBaseResponse(msg);
            if (baseResponse.getMethodName().equals("editVehicle")) {
                if (((BaseResponseBean) baseResponse.getObjResponse()).getStatus() == 200) {
                    ListIterator<VehicleModel> iter = AvdModel.getVehicles().listIterator();
                    // The loop has no break, so every entry with this VIN gets the new nickname.
                    // Only the in-memory list changes here.
                    while (iter.hasNext()){
                        VehicleModel v = iter.next();
                        if (v.getVin().equals(vin)){
                            v.setNickName(vehicleNameStr);
                        }
                    }
                    // Finishing returns to ManageVehicleActivity, whose onStart rebuilds the list
                    // and so shows the new name.
                    this.finish();

                } else {
                    showErrorDialog(R.string.settings_errorMessages_updateVehicle402);
                }

            }
        }
        return false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        this.setViewTitle(R.string.settings_labels_manageVehiclesTitle);
    }

    /**
     * 初始化页面输入部分
     */
    private void initView() {

        Button btnSave = (Button) this.findViewById(R.id.btnSave);
        btnSave.setOnClickListener(this);

        carModel = (TextView) this.findViewById(R.id.carModel);
        vehicleVin = (TextView) this.findViewById(R.id.vehicleVin);
        vehicleName = (EditText) this.findViewById(R.id.vehicleName);

    }
}
