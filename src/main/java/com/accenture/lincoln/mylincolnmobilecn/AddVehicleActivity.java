/*
 * Lets the user register a vehicle by VIN and optional name, checking the input locally before
 * sending it to the server. initView wires the views. saveVehicle rejects a VIN that AvdData
 * already holds or that has the wrong format, and only when the input passes does it start loading
 * and call UserVehiclesManager.addVehicle. The reply comes back through dealResult, which stores
 * the vehicle, makes it current, saves the user data and finishes, setting RESULT_OK for the
 * caller when the vehicle reports tcuEnabled 1. Camera permission is requested before the VIN
 * scanner opens, and grantCamera completes that path once the user answers.
 */
package com.accenture.lincoln.mylincolnmobilecn;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.accenture.lincoln.data.AppData;
import com.accenture.lincoln.data.AvdData;
import com.accenture.lincoln.model.InputItem;
import com.accenture.lincoln.model.bean.response.GetVehicleResponseBean;
import com.accenture.lincoln.model.manager.BaseResponse;
import com.accenture.lincoln.model.manager.UserVehiclesManager;
import com.accenture.lincoln.util.Constants;
import com.accenture.lincoln.util.InputLowerToUpper;
import com.accenture.lincoln.util.ResponseHelper;
import com.accenture.lincoln.util.Util;
import com.accenture.lincoln.util.ValidInput;
import com.accenture.lincoln.view.FindVinActivity;
import com.accenture.lincoln.view.HttpActivity;
import com.accenture.lincoln.view.VinScannerActivity;

/**
 * Silences the lint warning about locale-less case conversion and formatting, which saveVehicle
 * uses in toUpperCase and String.format.
 */
@SuppressLint("DefaultLocale")
public class AddVehicleActivity extends HttpActivity implements
        View.OnClickListener {

    private RelativeLayout rootView;


    // 输入框
    private EditText vehicleName;
    // VIN 输入框
    private EditText vin;

    // 输入错误信息
    private TextView errField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_vehicle);
        // initView must run right after setContentView, because every lookup it does needs the
        // inflated layout.
        initView();
    }

    /**
     * 初始化页面视图
     */
    private void initView() {
        rootView = (RelativeLayout) findViewById(R.id.add_vehicle_root_view);
        Button btnSave = (Button) findViewById(R.id.btnSave);
        btnSave.setOnClickListener(this);

        vin = (EditText) findViewById(R.id.vehicleVin);

        // A transformation method only changes what is displayed, so the text itself may still
        // hold lower case; saveVehicle therefore uppercases the VIN again before checking or
        // sending it.
        vin.setTransformationMethod(new InputLowerToUpper());

        errField = (TextView) findViewById(R.id.errField);
        vehicleName = (EditText) findViewById(R.id.vehicleName);
    }

    /**
     * 是否同意摄像头权限
     *
     * @param grantResults {需要同意的项目列表}
     */
    @Override
    public void grantCamera(int[] grantResults) {
        // Runs as the answer to the request made in vinScanner. The scanner opens only when the
        // first result is a grant; a denial or an empty result array does nothing.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Intent intent = new Intent(this, VinScannerActivity.class);
            startActivity(intent);
        }
    }

    /**
     * 打开VIN扫描页面
     *
     * @param view {ImageButton}
     */
    public void vinScanner(View view) {
        // Runtime permissions exist only from Android M on. Below that, the camera permission is
        // granted at install, so the scanner opens at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!hasPermission(Manifest.permission.CAMERA)) {
                requestPermission(Constants.CAMERA_CODE, Manifest.permission.CAMERA);
                // Returns early so the scanner is not started without permission; grantCamera
                // starts it if the user agrees.
                return;
            }
        }
        Intent intent = new Intent(this, VinScannerActivity.class);
        startActivity(intent);
    }

    /**
     * 设置标题
     */
    @Override
    public void onStart() {
        super.onStart();
        // Set in onStart rather than onCreate, so the title is applied again each time the screen
        // becomes visible.
        setViewTitle(R.string.authorizeVehicle_labels_addTitle);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSave:
                saveVehicle();
                break;
            case R.id.title_bar_back:
                finish();
                break;
            case R.id.title_bar_home: {
                finish();
                Intent intent = new Intent(getApplicationContext(),
                        MainActivity.class);
                // CLEAR_TOP removes the activities above an existing MainActivity in the back
                // stack, so home returns to that instance.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                AddVehicleActivity.this.overridePendingTransition(
                        R.anim.slide_in_left, R.anim.slide_out_right);
            }
            default:
                break;
        }
    }

    /**
     * 打开找VIN码页面
     *
     * @param view {Button}
     */
    public void btnFindVin(View view) {
        startActivity(new Intent(this, FindVinActivity.class));
    }


    @Override
    public boolean dealResult(Message msg) {
        // Loading ends before any check, so the spinner stops even when the base class handles the
        // message or the reply is for another method.
        endLoading();
        // Only when the base class's dealResult returns false is the reply inspected here; the
        // method always returns false.
        if (!super.dealResult(msg)) {
            BaseResponse resp = ResponseHelper.getBaseResponse(msg);
            if (resp.getMethodName().equals("addVehicle")) {
                GetVehicleResponseBean respBean = (GetVehicleResponseBean) resp.objResponse;
                switch (respBean.getStatus()) {
                    case 200:
                        AvdData avdData = AppData.getInstance().getData()
                                .getAvdData();
                        // With no stored AvdData, a new one is built just to hold the added
                        // vehicle for the duplicate check and the insert below.
                        if (null == avdData) {
                            avdData = new AvdData();
                        }
                        // A false result from addVehilce means the vehicle is already held, so the
                        // error is shown and the screen stays open.
                        if (!avdData.addVehilce(respBean.getVehicle())) {
                            showErrorDialog(R.string.authorizeVehicle_errorMessages_vehicleAddExist);
                            break;
                        }
                        AppData.setCurrentVehicleVin(respBean.getVehicle()
                                .getVin());
                        AppData.getInstance().currentUserDataSave();

                        // Only a tcuEnabled value of 1 sets RESULT_OK; ManageVehicleActivity
                        // reacts to that by opening AuthorizeActivity. Any other value finishes
                        // with the default result, and the caller does nothing.
                        if (respBean.getVehicle().getTcuEnabled() == 1) {
                            setResult(Activity.RESULT_OK);
                        }


                        finish();
                        break;
                    case 310:
                        // bTimeout comes from the base class; when it is set, the error dialogs
                        // for 310 and other statuses are suppressed.
                        if (!bTimeout) {
                            showErrorDialog(R.string.authorizeVehicle_errorMessages_vehicleAdd310);
                        }
                        break;
                    default:
                        if (bTimeout) {
                            break;
                        }
                        showErrorDialog(R.string.authorizeVehicle_errorMessages_vehicleAdd402);
                        break;
                }
            }
            return false;
        }
        return false;
    }


    /**
     * 保存新添加的车辆信息
     */
    private void saveVehicle() {
        AvdData avdData = AppData.getInstance().getData().getAvdData();

        String vinStr = vin.getText().toString().trim().toUpperCase();// vin码

        // The local duplicate check avoids a server call for a VIN that is already listed. When
        // avdData is null, there is nothing to compare with and validation goes on.
        if (null != avdData && avdData.findVehicle(vinStr) != null) {
            showErrorDialog(R.string.authorizeVehicle_errorMessages_vehicleAddExist);
        } else {
            // Hides any earlier error so that only the messages from this attempt show.
            errField.setVisibility(View.GONE);

            final ValidInput validInput = new ValidInput();
            validInput.setErrField(errField);

            InputItem vinInput = new InputItem(vin, 1, null,
                    new String[]{this
                            .getString(R.string.authorizeVehicle_errorMessages_fieldsInvalid)});

            // An empty VIN skips the format check, leaving the result to the InputItem's own
            // rules. Otherwise it needs 17 characters, 'L' as the second one and only letters and
            // digits. For example, "1L2345" fails on length and adds the invalid-field message.
            if (vinStr.length() > 0) {
                if (!(vinStr.length() == 17 && vinStr.charAt(1) == 'L' && Util
                        .isAlphaNumeric(vinStr))) {
                    vinInput.addExtentErrorList(String.format(
                            this.getString(
                                    R.string.authorizeVehicle_errorMessages_invalidField),
                            AddVehicleActivity.this.getString(R.string.authorizeVehicle_labels_vin)));
                }
            }
            validInput.addInput(vinInput);
            if (validInput.valid()) {
                this.startLoading();

                // The reply arrives in dealResult under the method name "addVehicle". The nickname
                // is sent as typed, without trimming.
                UserVehiclesManager.addVehicle(this, vinStr,
                        vehicleName.getText().toString());
            }
        }
    }
}
