/*
 * Form for adding a custom backend endpoint as a name plus a URL. onCreate loads the stored
 * "ENDPOINT" list and adds built-in URLs and reserved names to two lookup lists. The confirm
 * button then rejects blank input, duplicates and the two production URLs. An accepted entry is
 * appended to the stored list and returned to the caller with RESULT_OK under "ENDPOINTNAME" and
 * "ENDPOINTURL". Errors appear in endpointError, and an edit hides the text only after a duplicate
 * error.
 */
package com.accenture.lincoln.view.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.accenture.lincoln.common.PersistentStore;
import com.accenture.lincoln.config.AppConfigData;
import com.accenture.lincoln.view.BaseActivity;
import com.lincoln.mlmchina.R;

import java.util.ArrayList;

public class InputEndpointActivity extends BaseActivity {

    ArrayList<String> storagedEndpointURL;
    ArrayList<String> storagedEndpointName;

    EditText endpointInput;
    EditText endpointName;
    Button endpointConfirm;
    PersistentStore endPointStorge;
    /**
     * Set true only by the duplicate error. While it is true, every keystroke in either field
     * hides the error text.
     */
    Boolean isErrorShow;
    TextView endpointError;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_endpoint);
        setTitle("Add Endpoint");
        storagedEndpointURL = new ArrayList<String>();
        storagedEndpointName = new ArrayList<String>();
        isErrorShow= false;
        endpointConfirm = (Button)findViewById(R.id.endpoint_confirm);
        endpointError = (TextView) findViewById(R.id.endpoint_error);
        endpointName = (EditText)findViewById(R.id.endpoint_name);
        endpointInput = (EditText)findViewById(R.id.endpoint_input);
        // Each field gets its own listener instance, and both share the isErrorShow flag.
        endpointName.addTextChangedListener(new InputListener());
        endpointInput.addTextChangedListener(new InputListener());

        endpointConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both values are trimmed, so input of only spaces counts as empty. That error
                // does not set isErrorShow and stays visible while typing.
                String endpointURL = endpointInput.getText().toString().trim();
                String endpointInputName = endpointName.getText().toString().trim();
                if(TextUtils.isEmpty(endpointURL) || TextUtils.isEmpty(endpointInputName)){
                    //set error tip
                    endpointError.setText("The endpoint URL or name can't be empty.");
                    endpointError.setVisibility(View.VISIBLE);
                    return;
                }
                checkEndpoint(endpointURL, endpointInputName);
            }
        });
        endPointStorge = new PersistentStore(this);
        String endpointList = endPointStorge.getString("ENDPOINT");
        if (endpointList != null) {
            // Entries are "name##url" joined by "@@", the same format DevSettingsActivity reads.
            String[] urlAndName = endpointList.split("@@");
            for (int i = 0; i < urlAndName.length; i++) {
                String[] split = urlAndName[i].split("##");
                storagedEndpointName.add(split[0]);
                storagedEndpointURL.add(split[1]);
            }
        }
        // Built-in URLs and names are added so they count as existing. The names "STAGE",
        // "QA(Ford-v2)", "QA(MS-v2)", "UAT", "Other" and the environment keys that
        // DevSettingsActivity.setEnvironment matches before the custom ones cannot be reused.
        storagedEndpointURL.add(AppConfigData.SDN_REMOTE_URL_FDQA);
        storagedEndpointURL.add(AppConfigData.SDN_REMOTE_URL_MSQA);
        storagedEndpointURL.add(AppConfigData.SDN_REMOTE_URL_PRE_STAGE);
        storagedEndpointURL.add(AppConfigData.SDN_REMOTE_URL_UAT);
        storagedEndpointName.add("STAGE");
        storagedEndpointName.add("QA(Ford-v2)");
        storagedEndpointName.add("QA(MS-v2)");
        storagedEndpointName.add("UAT");
        storagedEndpointName.add("Other");
        storagedEndpointName.add("QA-Ford-R2.2");
        storagedEndpointName.add("STAGE-R2.2");
        storagedEndpointName.add("pre-prod");
        storagedEndpointName.add("dev");
        storagedEndpointName.add("ms-qa");
    }

    private void checkEndpoint(String endpoint, String endpointName){
        while(endpoint.endsWith("/")){
            endpoint = endpoint.substring(0, endpoint.length()-1);
        }
        if(isExisted(endpoint, endpointName)){
            endpointError.setText("The endpoint URL or name you input has existed.");
            endpointError.setVisibility(View.VISIBLE);
            isErrorShow = true;
        }else if( !endpoint.equals("http://prod-api.portal.example") && !endpoint.equals("https://prod-api.portal.example")){
            PersistentStore endPointStorge = new PersistentStore(this);
            String endpointList = endPointStorge.getString("ENDPOINT");
            if (endpointList != null) {
                endpointList = endpointList + "@@" + endpointName + "##" + endpoint;
            } else {
                endpointList = endpointName + "##" + endpoint;
            }
            endPointStorge.saveToPersistence("ENDPOINT", endpointList);
            Intent intent = new Intent();
            intent.putExtra("ENDPOINTNAME", endpointName);
            intent.putExtra("ENDPOINTURL", endpoint);
            // The caller saves the name as its environment and applies the URL at once.
            setResult(Activity.RESULT_OK, intent);
            finish();
        }else{
            // This error does not set isErrorShow, so the message stays while the user edits.
            endpointError.setText("Invalid endpoint URL address because it looks like the PROD endpoint.");
            endpointError.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Case-sensitive exact matching. A match on either the URL or the name rejects the entry.
     */
    private boolean isExisted(String endpoint, String endpointName){
        if(storagedEndpointURL.contains(endpoint)||storagedEndpointName.contains(endpointName)){
            return true;
        }else
            return false;
    }

    public class InputListener implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The listener only hides the error and never shows it. Showing it again needs another
            // confirm.
            if(isErrorShow){
                endpointError.setVisibility(View.GONE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }
}
