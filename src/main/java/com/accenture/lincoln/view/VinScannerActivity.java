/*
 * Scans a VIN barcode with the camera. A code that passes a format check opens
 * VinScannerSuccessActivity, and one that fails shows a dialog. Decoding runs continuously:
 * isDialogueShown drops results while the dialog is open, onResume starts decoding again after a
 * successful scan stopped it, and onPause pauses the camera. A button toggles the torch, whose
 * state is tracked in mFlight.
 */
package com.accenture.lincoln.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.accenture.lincoln.util.Util;
import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CompoundBarcodeView;
import com.lincoln.mlmchina.R;

import java.util.List;

public class VinScannerActivity extends BaseActivity{

    private CompoundBarcodeView mBarcodeView;
    /**
     * Torch state; it starts off and is flipped after each toggle.
     */
    private boolean mFlight;
    private ImageView mFlashLightIcon;
    /**
     * True while the invalid-VIN dialog is open, so repeated frames of the same bad code do not
     * stack dialogs.
     */
    private boolean isDialogueShown;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vin_scanner);
        setTitle(R.string.authorizeVehicle_labels_addTitle);
        mFlight = false;
        isDialogueShown = false;
        mBarcodeView = (CompoundBarcodeView) findViewById(R.id.barcode_scanner);
        mFlashLightIcon = (ImageView) findViewById (R.id.iv_flash);
        mBarcodeView.decodeContinuous(callback);
        // Clears the status text the barcode view would otherwise show.
        mBarcodeView.setStatusText(null);
    }

    public void btnFlashLight(View view) {
        if (!mFlight){
            mBarcodeView.setTorchOn();
            mFlashLightIcon.setImageDrawable(getResources().getDrawable(R.drawable.flash_light_on));
        } else {
            mBarcodeView.setTorchOff();
            mFlashLightIcon.setImageDrawable(getResources().getDrawable(R.drawable.flash_light_off));
        }

        mFlight = !mFlight;
    }

    public void btnFindVin(View view) {
        startActivity(new Intent(this, FindVinActivity.class));
    }


    private BarcodeCallback callback = new BarcodeCallback() {
        @Override
        public void barcodeResult(BarcodeResult result) {
            String vinStr = result.getText();

            // Continuous decoding keeps reporting codes while the dialog is up; these are ignored
            // until the dialog is dismissed.
            if (isDialogueShown) {
                return;
            }

            // A code is accepted only if it has 17 alphanumeric characters with 'L' as its second
            // character; anything else shows the invalid-code dialog.
            if (!vinStr.isEmpty() && vinStr.length() == 17 && vinStr.charAt(1) == 'L' && Util.isAlphaNumeric(vinStr)) {
                // Decoding stops here, so the frames that follow before the screen pauses open no
                // more screens. onResume starts it again.
                mBarcodeView.getBarcodeView().stopDecoding();
                Intent intent = new Intent(VinScannerActivity.this, VinScannerSuccessActivity.class);
                intent.putExtra("barcodeResult", vinStr );
                startActivity(intent);
            } else {
                isDialogueShown = true;
                showMessage(null, getString(R.string.vin_scanner_invalid_vin_code), getString(R.string.global_labels_continue), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        isDialogueShown = false;
                    }
                });
            }
        }

        @Override
        public void possibleResultPoints(List<ResultPoint> resultPoints) {

        }
    };


    @Override
    public void onResume(){
        // Decoding starts again here because a successful scan stopped it before the success
        // screen opened.
        mBarcodeView.decodeContinuous(callback);
        mBarcodeView.resume();
        super.onResume();
    }

    @Override
    public void onPause() {
        mBarcodeView.pause();
        super.onPause();
    }
}
