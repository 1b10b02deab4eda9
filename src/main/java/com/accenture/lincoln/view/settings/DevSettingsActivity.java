/*
 * Developer screen that lists push and device diagnostics and lets the user switch the backend
 * environment. The static array of Pair(key, label) holds the choices. onResume rebuilds it from
 * the built-in keys plus custom endpoints stored under "ENDPOINT" as "name##url" entries joined by
 * "@@", with "Other" last. Picking an entry saves its key under "sdnEnvironments" and calls
 * setEnvironment, which points AppConfigData at the matching URLs. "Other" also opens
 * InputEndpointActivity, and its result is applied in onActivityResult. getEnvironment reads the
 * saved key and falls back to the first entry.
 */
package com.accenture.lincoln.view.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;

import com.accenture.lincoln.common.PersistentStore;
import com.accenture.lincoln.config.AppConfigData;
import com.accenture.lincoln.data.AppData;
import com.accenture.lincoln.model.LoginModel;
import com.accenture.lincoln.model.Pair;
import com.accenture.lincoln.model.PushModel;
import com.accenture.lincoln.view.BaseActivity;
import com.lincoln.mlmchina.R;

import java.util.ArrayList;

public class DevSettingsActivity extends BaseActivity {
    private Button mSpinner;
    /**
     * PersistentStore key under which the selected environment key (or custom endpoint name) is
     * saved.
     */
    public static final String Environment = "sdnEnvironments";
    /**
     * Static so that getEnvironment and findEnvironment can use it without an instance. The static
     * block fills it, and onResume rebuilds it.
     */
    private static ArrayList<Pair> array;
    ArrayList<String> storagedEndpointURL;
    ArrayList<String> storagedEndpointName;
    /**
     * Replaces array with the built-in list only. The first entry, "QA-Ford-R2.2", is the default
     * used by getEnvironment.
     */
    public static ArrayList<Pair> initData() {
        array = new ArrayList<Pair>();
        array.add(new Pair("QA-Ford-R2.2", "QA(Ford R2.2)"));
        array.add(new Pair("STAGE-R2.2", "STAGE(R2.2)"));
        array.add(new Pair("pre-prod", "STAGE(R1.2)"));
        array.add(new Pair("dev", "QA(Ford-v2)"));
        array.add(new Pair("ms-qa", "QA(MS-v2)"));
        array.add(new Pair("UAT", "UAT"));
        array.add(new Pair("Other", "Other"));
        return array;
    }
    static {
        // Fills array when the class loads, so static callers such as getEnvironment find entries
        // before any screen exists.
        initData();
    }
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.activity_dev_settings);
        super.onCreate(savedInstanceState);
        setTitle("Developer Settings");
        storagedEndpointURL = new ArrayList<String>();
        storagedEndpointName = new ArrayList<String>();
        EditText textView = (EditText) findViewById(R.id.dev_editText);
        // Diagnostic lines are joined with CRLF and shown in an EditText so they can be selected
        // and copied.
        String text = "user_id(pnsUserId):" + PushModel.getInstence().getPnsUserID() +
                "\r\nchannel_id(deviceToken):" + PushModel.getInstence().getDeviceToken() + "\r\nDevice ID:"
                + AppData.getInstance().getDeviceUniqueId() + "\r\nUser Login: " + LoginModel.isLogin()
                + "\r\nDevice Registed success: " + PushModel.getInstence().getDeviceRegistedCode();
        textView.setText(text);

        mSpinner = (Button) findViewById(R.id.dev_spinner);
        
        mSpinner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter is built from the current array on each click, so custom endpoints
                // added in onResume are listed.
                ArrayAdapter<Pair> adapter = new ArrayAdapter<Pair>(DevSettingsActivity.this,
                        R.layout.spiner_item_list, array);
                AlertDialog.Builder builder = new AlertDialog.Builder(DevSettingsActivity.this);
                // -1 opens the list with no item preselected.
                builder.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        // Starting the input screen does not stop this handler. "Other" is still
                        // saved and applied, and setEnvironment maps it to the QA-Ford-R2.2 URL
                        // until onActivityResult replaces it.
                        if(array.get(item).key.equalsIgnoreCase("Other")){
                            startActivityForResult(new Intent(DevSettingsActivity.this, InputEndpointActivity.class),0);
                        }
                        updateEnvironment(array.get(item).key, DevSettingsActivity.this);
                        mSpinner.setText(array.get(item).value);
                        dialog.cancel();
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        });
    }
    /**
     * Persists the key before applying it, so getEnvironment returns the same choice on a later
     * launch.
     */
    public static void updateEnvironment(String env, Context context) {
        new PersistentStore(context).saveToPersistence(DevSettingsActivity.Environment, env);
        setEnvironment(env);
    }
    /**
     * Built-in keys are matched case-sensitively, in this order. Only "dev" and "ms-qa" also
     * change the SSO URLs; the other branches replace just the SDN URL and leave the SSO values as
     * they were.
     */
    public static void setEnvironment(String env) {
        if (env.equals("dev")) {
            AppConfigData.setSDN_REMOTE_URL(AppConfigData.SDN_REMOTE_URL_FDQA);

            // FD QA
            AppConfigData.SSO_WEB_SESSION = "https://sso-qa.portal.example/EAI/api/me/startWebSession";
            AppConfigData.SSO_CREAT_SESSION = "https://sso-qa.portal.example/EAI/api/session/createSessionFromToken";
            AppConfigData.SSO_DFY_SESSION = "https://owner-qa.portal.example/servlet/rest/owner/LCNEN2014/init-session";
            AppConfigData.SSO_WEB_SITE = "https://owner-qa.portal.example/";
            AppConfigData.SSO_DOMAIN = ".portal.example";
        } else if (env.equals("ms-qa")) {
            AppConfigData.setSDN_REMOTE_URL(AppConfigData.SDN_REMOTE_URL_MSQA);

            // MS QA
            AppConfigData.SSO_WEB_SESSION = "https://sso-qa.portal.example/EAI/api/me/startWebSession";
            AppConfigData.SSO_CREAT_SESSION = "https://sso-qa.portal.example/EAI/api/session/createSessionFromToken";
            AppConfigData.SSO_DFY_SESSION = "https://owner-qa.portal.example/servlet/rest/owner/LCNEN2014/init-session";
            AppConfigData.SSO_WEB_SITE = "https://owner-qa.portal.example/";
            AppConfigData.SSO_DOMAIN = ".portal.example";
        } else if (env.equals("pre-prod")) {
            AppConfigData.setSDN_REMOTE_URL(AppConfigData.SDN_REMOTE_URL_PRE_STAGE);
        } else if (env.equals("UAT")) {
            AppConfigData.setSDN_REMOTE_URL(AppConfigData.SDN_REMOTE_URL_UAT);
        } else if (env.equals("STAGE-R2.2")) {
            AppConfigData.setSDN_REMOTE_URL(AppConfigData.SDN_REMOTE_URL_STAGE_R2_2);
        }else if ((env == null) || env.equals("QA-Ford-R2.2") || env.equals("Other")) {
            AppConfigData.setSDN_REMOTE_URL(AppConfigData.SDN_REMOTE_URL_QA_Ford_R2_2);
        }else{
            String endpointList = AppData.endPointStorge.getString("ENDPOINT");
            if(endpointList!=null) {
                String[] urlAndName = endpointList.split("@@");
                if(urlAndName!=null && urlAndName.length>0){
                    for (int i = 0; i < urlAndName.length; i++) {
                        String[] split = urlAndName[i].split("##");
                        if(env.equalsIgnoreCase(split[0])){
                            AppConfigData.setSDN_REMOTE_URL(split[1]);
                        }
                    }

                }
            }
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is applied. The custom endpoint name, not its URL, is saved as the
        // environment, so setEnvironment later resolves it through the "ENDPOINT" list.
        if(resultCode== Activity.RESULT_OK){
            String endpointname = data.getStringExtra("ENDPOINTNAME");
            String endpointurl = data.getStringExtra("ENDPOINTURL");
            AppConfigData.setSDN_REMOTE_URL(endpointurl);
            new PersistentStore(this).saveToPersistence(DevSettingsActivity.Environment, endpointname);
            mSpinner.setText(endpointname);
        }
    }
    /**
     * Runs after onActivityResult, so an endpoint added there already appears here. Custom entries
     * use their name as both key and label and sit between the built-ins and "Other".
     */
    @Override
    protected void onResume() {
        super.onResume();
        String endpointList = new PersistentStore(this).getString("ENDPOINT");
        //has increased a new endpoint , so we must update this data
        array.clear();
        array.add(new Pair("QA-Ford-R2.2", "QA(Ford R2.2)"));
        array.add(new Pair("STAGE-R2.2", "STAGE(R2.2)"));
        array.add(new Pair("pre-prod", "STAGE(R1.2)"));
        array.add(new Pair("dev", "QA(Ford-v2)"));
        array.add(new Pair("ms-qa", "QA(MS-v2)"));
        array.add(new Pair("UAT", "UAT"));
        if(endpointList!=null){
            String[] urlAndName = endpointList.split("@@");
            for(int i=0; i< urlAndName.length; i++){
                String[] split = urlAndName[i].split("##");
                storagedEndpointName.add(split[0]);
                storagedEndpointURL.add(split[1]);
                array.add(new Pair(split[0], split[0]));
            }
        }
        array.add(new Pair("Other", "Other"));
        // Shows the label for the saved key. The fallback chain means a missing setting is created
        // here on first open.
        mSpinner.setText(findEnvironment(getEnvironment(this)));
    }
    /**
     * When nothing is saved yet, the first entry's key is persisted and applied right away, so
     * later reads return it.
     */
    public static String getEnvironment(Context context) {
        String result = new PersistentStore(context).getString(DevSettingsActivity.Environment);
        if (result == null) {
            result = array.get(0).key;
            updateEnvironment(result, context);
        }
        return result;
    }
    /**
     * Returns the label for a key. An unknown key yields the first entry's key rather than its
     * label, e.g. "QA-Ford-R2.2".
     */
    private String findEnvironment(String key) {
        for (Pair pair : array) {
            if (pair.key.equals(key)) {
                return pair.value;
            }
        }
        return array.get(0).key;
    }
}
