/*
 * Turns handler Messages into BaseResponse objects by reading the Serializable stored under the
 * bundle key "response", and parses positive integers from strings. The overload that takes an
 * activity also intercepts HTTP 403 responses: it shows a dialog whose OK button returns to
 * MainActivity, and it hands the caller null.
 */
package com.accenture.lincoln.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.accenture.lincoln.model.manager.BaseResponse;
import com.accenture.lincoln.mylincolnmobilecn.MainActivity;
import com.accenture.lincoln.view.BaseActivity;
import com.lincoln.mlmchina.R;

import java.net.HttpURLConnection;

/**
 * ResponseHelper.
 */
public class ResponseHelper {

    /**
     * Get response object.
     *
     * @param msg response object
     * @param activity activity used to show the 403 message
     * @return BaseResponse
     */
    public static BaseResponse getBaseResponse (Message msg, final BaseActivity activity) {
        if (msg == null) {
            return null;
        }
        Bundle bundle = msg.getData();
        if (bundle == null) {
            return null;
        }
        // The response object travels in the message's data bundle under the key "response".
        BaseResponse baseResponse = (BaseResponse) bundle.getSerializable("response");

        // A 403 is handled here instead of by the caller: the caller gets null, and the dialog's
        // OK button reopens MainActivity with the extra "PASSWORD" set to "true".
        if (baseResponse.getReturnCode() == HttpURLConnection.HTTP_FORBIDDEN) {
            activity.showMessage(R.string.remoteFeatures_labels_retrieveStateTimeout, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(activity.getApplicationContext(), MainActivity.class);
                    intent.putExtra("PASSWORD","true");
                    // Clear framework Activity stack
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // Paired with CLEAR_TOP, this reuses an existing MainActivity and removes the
                    // activities stacked above it.
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    activity.startActivity(intent);
                }
            });
            baseResponse = null;
        }

        return baseResponse;
    }

    /**
     * Get response object.
     *
     * @param msg response object
     * @return BaseResponse
     */
    public static BaseResponse getBaseResponse (Message msg){
        // Unlike the overload above, this one returns the response unchanged whatever its return
        // code.
        if (msg != null) {
            Bundle bundle = msg.getData();
            if (bundle != null) {
                return (BaseResponse) bundle.getSerializable("response");
            }
        }
        return null;
    }

    /**
     * dealErrorCode.
     *
     * @param cxt Context
     * @param code Error Code
     * @param msg Message
     */
    public static void dealErrorCode(Context cxt, int code, String msg) {
    }


    /**
     * @param value Input value.
     * @return the positive int value, or 0
     */
    public static int stringToInt(String value){
        // Only values above zero survive: "12" gives 12, while "0", "-3", null, "" and "abc" all
        // give 0. The "abc" case also prints the parse exception's stack trace.
        int intValue = 0;
        if (TextUtils.isEmpty(value)) {
            return intValue;
        } else {
            try {
                int valueInt = Integer.parseInt(value);
                if (valueInt > 0) {
                    intValue = valueInt;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return intValue;
    }
}
