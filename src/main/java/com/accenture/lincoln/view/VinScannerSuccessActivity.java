/*
 * Shows the VIN handed over by the barcode scanner, lets the user give the vehicle a name and
 * sends an add-vehicle request. saveVehicle checks the VIN against the locally cached AvdData and
 * a format rule before it starts the loading indicator and calls UserVehiclesManager.addVehicle.
 * The reply comes back through dealResult as the "addVehicle" method. On status 200 the vehicle is
 * stored and made current, and a dialog then routes on to authorization or vehicle management.
 */
package com.accenture.lincoln.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.accenture.lincoln.data.AppData;
import com.accenture.lincoln.data.AvdData;
import com.accenture.lincoln.model.bean.response.GetVehicleResponseBean;
import com.accenture.lincoln.model.manager.BaseResponse;
import com.accenture.lincoln.model.manager.UserVehiclesManager;
import com.accenture.lincoln.mylincolnmobilecn.ManageVehicleActivity;
import com.accenture.lincoln.util.ResponseHelper;
import com.accenture.lincoln.util.Util;
import com.lincoln.mlmchina.R;

public class VinScannerSuccessActivity extends HttpActivity {

    /**
     * Set once in onCreate from the launching intent. Shown read-only in mVinCode and used by
     * every check and by the request.
     */
    private String mVinstr;
    private TextView mVinCode;

    private EditText mVehicleName;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vin_scaner_sucess);
        setTitle(R.string.authorizeVehicle_labels_addTitle);
        // The VIN comes only from the "barcodeResult" extra and cannot be edited on this screen.
        mVinstr = getIntent().getStringExtra("barcodeResult");

        mVehicleName = (EditText) findViewById(R.id.vehicleName);
        mVinCode = (TextView) findViewById(R.id.vin_code);
        mVinCode.setText(mVinstr);
    }

    /**
     * The View parameter lets this method act as a click handler. It only delegates to
     * saveVehicle.
     */
    public void btnAddVehicle(View v)
    {
        saveVehicle();
    }

    private void saveVehicle() {
        AvdData avdData = AppData.getInstance().getData().getAvdData();
        // The cached AvdData may be null before any vehicle has been stored, so a null store
        // counts as "not yet added".
        if ((null != avdData) && (null != avdData.findVehicle(mVinstr))) {
            showErrorDialog(R.string.authorizeVehicle_errorMessages_vehicleAddExist);
        } else if (!((mVinstr.length() == 17) && (mVinstr.charAt(1) == 'L') && Util
                .isAlphaNumeric(mVinstr))) {
        } else {
            // Reached only for a VIN that is not cached, is exactly 17 characters long, is
            // alphanumeric and has 'L' as its second character (index 1); for example a
            // 17-character code starting "5L" passes.
            startLoading();
            // The vehicle name is sent exactly as typed, possibly empty. The reply is handled in
            // dealResult under the method name "addVehicle".
            UserVehiclesManager.addVehicle(this, mVinstr, mVehicleName.getText().toString());

        }
    }

    /**
     * Every message ends the loading indicator first. The response is inspected only when the
     * superclass did not consume the message, and this method always returns false.
     */
    @Override
    public boolean dealResult(Message msg) {
        endLoading();
        if (!super.dealResult(msg)) {
            BaseResponse resp = ResponseHelper.getBaseResponse(msg);
            // Responses for any other method name are ignored here.
            if (resp.getMethodName().equals("addVehicle")) {
                final GetVehicleResponseBean respBean = (GetVehicleResponseBean) resp.objResponse;
                switch (respBean.getStatus()) {
                    case 200:

                        AvdData avdData = AppData.getInstance().getData().getAvdData();
                        if (avdData == null) {
                            // Falls back to an empty store when nothing is cached yet, so the add
                            // can still be attempted.
                            avdData = new AvdData();
                        }
                        // A false result from addVehilce is reported with the same "already
                        // exists" message used before the request.
                        if (avdData.addVehilce(respBean.getVehicle())) {
                            // The new vehicle becomes the current one, and user data is saved
                            // before the success dialog appears.
                            AppData.setCurrentVehicleVin(respBean.getVehicle().getVin());

                            AppData.getInstance().currentUserDataSave();
                            mVehicleName.setText(null);
                            showMessage(
                                    null,
                                    getString(R.string.dialogue_success_content),
                                    getString(R.string.global_labels_continue),
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                            // A tcuEnabled value of 1 leads to AuthorizeActivity,
                                            // marked with "FromVinScanner". Any other value
                                            // returns to ManageVehicleActivity; CLEAR_TOP with
                                            // SINGLE_TOP reuses an instance already in the back
                                            // stack and closes the screens above it.
                                            if (respBean.getVehicle().getTcuEnabled() == 1) {
                                                Intent intent = new Intent(
                                                        VinScannerSuccessActivity.this,
                                                        AuthorizeActivity.class);
                                                intent.putExtra("FromVinScanner", true);
                                                startActivity(intent);

                                            } else {
                                                Intent intent = new Intent(
                                                        VinScannerSuccessActivity.this,
                                                        ManageVehicleActivity.class);
                                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                                startActivity(intent);
                                            }
                                            // This screen closes in both branches, so Back does
                                            // not return to a vehicle that was already added.
                                            VinScannerSuccessActivity.this.finish();
                                            dialog.dismiss();
                                        }
                                    }
                            );
                        } else {
                            showErrorDialog(R.string.authorizeVehicle_errorMessages_vehicleAddExist);
                        }

                        break;
                    // bTimeout comes from the superclass. When it is set, no error dialog is shown
                    // for this status or for the default case.
                    case 310:
                        if (!bTimeout) {
                            showErrorDialog(R.string.authorizeVehicle_errorMessages_vehicleAdd310);
                        }
                        break;
                    // Every status other than 200 and 310 shows the same "402" message.
                    default:
                        if (!bTimeout) {
                            showErrorDialog(R.string.authorizeVehicle_errorMessages_vehicleAdd402);
                        }
                }
            }
        }
        return false;
    }

}
