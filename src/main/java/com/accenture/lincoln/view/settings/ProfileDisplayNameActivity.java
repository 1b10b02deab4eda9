/*
 * Edits the user's title, first and last name, and how the app should address them: by last name,
 * by first name or by a custom text. initData fills the screen from the cached AvdModel profile
 * and from AddressMeModel. Text watchers and the title dialog keep the two radio labels showing
 * the current names. Save validates the inputs, stores the address choice locally at once, and
 * then either closes if the title and names are unchanged or sends updateCustomerProfile. The
 * shared fields selectTitle, firstNameStr and lastNameStr are set on save and read back in
 * dealResult, which copies them into the cached profile after a 200 reply.
 */
package com.accenture.lincoln.view.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.accenture.lincoln.data.AppData;
import com.accenture.lincoln.model.AddressMeModel;
import com.accenture.lincoln.model.AvdModel;
import com.accenture.lincoln.model.InputItem;
import com.accenture.lincoln.model.LoginModel;
import com.accenture.lincoln.model.Pair;
import com.accenture.lincoln.model.UserProfile;
import com.accenture.lincoln.model.bean.response.BaseResponseBean;
import com.accenture.lincoln.model.manager.BaseResponse;
import com.accenture.lincoln.model.manager.UserAccountManager;
import com.accenture.lincoln.util.ResponseHelper;
import com.accenture.lincoln.util.ValidInput;
import com.accenture.lincoln.view.HttpActivity;
import com.accenture.lincoln.view.widget.SpinnerButton;
import com.lincoln.mlmchina.R;

import java.util.ArrayList;

public class ProfileDisplayNameActivity extends HttpActivity
{
    private RadioGroup radioProfileTitle;
    private RadioButton radioLastName;
    private RadioButton radioFirstName;
    private RadioButton radioOther;
    private EditText firstName;
    private EditText lastName;
    private SpinnerButton spinnerTitle;
    private Button btnSave;
    /**
     * Gives the anonymous listeners this activity as both the dialog Context and the HttpActivity
     * passed to UserAccountManager.
     */
    private HttpActivity self;
    private TextView errorField;
    private UserProfile profile;
    private EditText addressMeCustomValue;

    /**
     * The values captured on save, so that dealResult writes into the cached profile exactly what
     * was sent and not whatever the fields hold when the reply arrives.
     */
    private String firstNameStr;
    private String lastNameStr;
    /**
     * Holds the title key ("", "Mr." or "Ms."), not its display text; it is null until initData
     * sets it.
     */
    private String selectTitle;
    
    /**
     * initView runs first because initData writes into views and relies on the text watchers that
     * initView registers.
     */
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_display_name);
        self = this;
        
        initView();
        initData();
    }

    private void initData()
    {
        // Any stored title other than "Mr." is shown with the Ms. text.
        profile = AvdModel.getUserProfile();

        if (profile.getTitle().equals("Mr."))
            spinnerTitle.setContent(getString(R.string.registration_formValues_mr));
        else
            spinnerTitle.setContent(getString(R.string.registration_formValues_ms));

        // These setText calls fire the watchers while selectTitle is still unset on first load, so
        // the last-name label briefly shows the name alone.
        lastName.setText(profile.getLastName());
        firstName.setText(profile.getFirstName());
        selectTitle = profile.getTitle();

        // Called again after selectTitle is assigned so the last-name label gains the title prefix
        // or suffix.
        setRadioLastName();
        setRadioFirstName();

        String addressMeOption = AddressMeModel.getAddressMeOption();
        String addressMeValue = AddressMeModel.getAddressMeCustomValue();

        // Checking a radio fires the group listener from initView: last name and first name
        // disable and empty the custom field, while Other enables it before the stored custom
        // value is filled in.
        addressMeCustomValue.setEnabled(false);

        // A null option falls back to last name, and any value other than the two known options is
        // treated as custom.
        if (addressMeOption == null || addressMeOption.equals("OPTION_LASTNAME"))
            radioLastName.setChecked(true);
        else if (addressMeOption.equals("OPTION_FIRSTNAME"))
            radioFirstName.setChecked(true);
        else {
            addressMeCustomValue.setEnabled(false);
            radioOther.setChecked(true);
            addressMeCustomValue.setEnabled(true);
            addressMeCustomValue.setText(addressMeValue);
        }
    }

    private void setSpinnerTitle(String value)
    {
        spinnerTitle.setContent(value);
    }

    /**
     * Labels the first-name radio with the typed first name, or with the placeholder text when the
     * field is empty.
     */
    private void setRadioFirstName()
    {
        String firstNameStr = firstName.getText().toString();
        if (firstNameStr.length() == 0)
            radioFirstName.setText(getString(R.string.settings_labels_firstName));
        else
            radioFirstName.setText(firstNameStr);
    }

    /**
     * Builds the last-name radio label: the placeholder if the name is empty, the bare name if
     * there is no title key, and otherwise the localized title joined to the name. For example
     * "Wang" with key "Mr." gives "<mr text> Wang" when the language is "en-us" and "Wang<mr
     * text>" otherwise; any non-empty key other than "Mr." uses the Ms. text.
     */
    private void setRadioLastName()
    {
        String lastNameStr = lastName.getText().toString();
        if (lastNameStr == null || lastNameStr.length() == 0)
        {
            radioLastName.setText(getString(R.string.settings_labels_optionTitleLastName));
        }
        else
        {
            if (selectTitle == null || selectTitle.length() == 0)
            {
                radioLastName.setText(lastNameStr);
            } else {
                String title;

                if (selectTitle.equals("Mr."))
                    title = getString(R.string.registration_formValues_mr);
                else
                    title = getString(R.string.registration_formValues_ms);

                if (AppData.getLang().equals("en-us")) {
                    radioLastName.setText(title + " " + lastNameStr);
                } else {
                    radioLastName.setText(lastNameStr + title);
                }
            }
        }
    }

    private void initView()
    {
        errorField = (TextView)findViewById(R.id.errorField);

        spinnerTitle = (SpinnerButton)findViewById(R.id.title);
        lastName = (EditText)findViewById(R.id.lastName);

        // Relabels on every edit, so the radio always mirrors the current last-name text.
        lastName.addTextChangedListener(new TextWatcher()
        {

            public void afterTextChanged(Editable s)
            {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after)
            {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count)
            {
                setRadioLastName();
            }

        });

        firstName = (EditText)findViewById(R.id.firstName);
        firstName.addTextChangedListener(new TextWatcher()
        {
            public void afterTextChanged(Editable s)
            {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after)
            {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count)
            {
                setRadioFirstName();
            }

        });

        radioProfileTitle = (RadioGroup)findViewById(R.id.radioGroup1);
        radioLastName = (RadioButton)findViewById(R.id.radioLastName);
        radioFirstName = (RadioButton) findViewById(R.id.radiofirstName);
        radioOther = (RadioButton) findViewById(R.id.radioOther);

        addressMeCustomValue = (EditText) findViewById(R.id.addressMeCustomValue);

        // Offers three choices; the first has an empty key and shows the select-title prompt,
        // which save then rejects. The -1 preselects nothing, and picking an item stores its key,
        // shows its value, relabels the last-name radio and closes the dialog.
        spinnerTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ArrayList<Pair> array = new ArrayList<Pair>();
                array.add(new Pair("",
                                   getResources().getString(R.string.settings_labels_selectTitleOrPrefix)));
                array.add(new Pair("Mr.",
                                   getResources().getString(R.string.registration_formValues_mr)));
                array.add(new Pair("Ms.",
                                   getResources().getString(R.string.registration_formValues_ms)));

                ArrayAdapter<Pair> adapter = new ArrayAdapter<Pair>(self, R.layout.spiner_item_list, array);

                AlertDialog.Builder builder = new AlertDialog.Builder(self);

                builder.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        selectTitle = array.get(item).key;
                        setSpinnerTitle(array.get(item).value);
                        setRadioLastName();
                        dialog.cancel();
                    }
                });
                builder.create().show();
            }
        });

        // Only Other enables the custom field; switching to any other option disables it and
        // clears its text, so a custom value typed earlier is lost.
        radioProfileTitle.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.radioOther: {
                        addressMeCustomValue.setEnabled(true);
                        break;
                    }
                    default:
                        addressMeCustomValue.setEnabled(false);
                        addressMeCustomValue.setText("");
                }
            }
        });

        btnSave = (Button)findViewById(R.id.btnSave);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validates on save: the title item carries no messages of its own and fails only
                // through the extra error added when the key is empty.
                errorField.setVisibility(View.GONE);
                ValidInput valid = new ValidInput();
                valid.setErrField(errorField);

                InputItem titleItem = new InputItem(spinnerTitle, 0, null, null);
                if (selectTitle.equals("")) {
                    titleItem.addExtentErrorList(getString(R.string.registration_errorMessages_invalidTitle));
                }
                valid.addInput(titleItem);

                // Both name items use code 1 with the shared fieldsInvalid message and no
                // dedicated error TextView, so errors appear only through the general field.
                InputItem lastNameInput = new InputItem(lastName, 1, null, new String[]{getString(R.string.settings_errorMessages_fieldsInvalid)}, true);
                valid.addInput(lastNameInput);

                InputItem fistNameInput = new InputItem(firstName, 1, null, new String[]{getString(R.string.settings_errorMessages_fieldsInvalid)}, true);
                valid.addInput(fistNameInput);

                // The custom-value item gets an error only when Other is checked and its text is
                // empty; otherwise it is added with no messages.
                InputItem addressMeCustomInput = new InputItem(addressMeCustomValue, 0, null, null, true);
                if (radioOther.isChecked()) {
                    Editable custome = addressMeCustomValue.getText();
                    if (custome.toString().length() == 0) {
                        addressMeCustomInput.addExtentErrorList(getString(R.string.settings_errorMessages_fieldsInvalid));
                    }
                }
                valid.addInput(addressMeCustomInput);

                if (valid.valid())
                {
                    // The address choice is saved locally before, and regardless of, any server
                    // call; changing only this choice saves it and closes without a request.
                    if (radioOther.isChecked()) {
                        AddressMeModel.setAddressMeOption("OPTION_CUSTOM");
                        AddressMeModel.setAddressMeCustomValue(addressMeCustomValue.getText().toString());
                    } else if (radioFirstName.isChecked()) {
                        AddressMeModel.setAddressMeOption("OPTION_FIRSTNAME");
                    } else {
                        AddressMeModel.setAddressMeOption("OPTION_LASTNAME");
                    }

                    firstNameStr = firstName.getText().toString();
                    lastNameStr = lastName.getText().toString();

                    // Compares the title key and the untrimmed name texts with the cached profile;
                    // when all three match, no request is sent.
                    if (selectTitle.equals(profile.getTitle()) &&
                        lastNameStr.equals(profile.getLastName()) &&
                        firstNameStr.equals(profile.getFirstName()))
                    {
                        // Closes after a 100 ms delay on a new Handler.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                finish();
                            }
                        }, 100);
                    }
                    else
                    {
                        startLoading();
                        UserAccountManager.updateCustomerProfile(self, firstNameStr, lastNameStr, selectTitle);
                    }
                }
            }
        });
    }

    @Override
    protected void onStart() 
    {
        super.onStart();
        setViewTitle(R.string.settings_labels_manageProfileTitle);
    }

    /**
     * Ends the loading indicator, lets the base class handle the message first, and returns false
     * on every path.
     */
    public boolean dealResult(Message msg)
    {
        endLoading();

        if (!super.dealResult(msg))
        {
            BaseResponse baseRet = ResponseHelper.getBaseResponse(msg);

            // Only replies whose method name is "updateUserProfile" are handled here; all others
            // are ignored.
            if (baseRet.getMethodName().equals("updateUserProfile"))
            {
                BaseResponseBean ret = (BaseResponseBean)baseRet.getObjResponse();
                int retCode = ret.getStatus();

                if (retCode == 200)
                {
                    // Updates the cached profile from the values captured on save, then starts a
                    // profile refresh through a new AvdModel on this activity's httpHandler and
                    // connection manager.
                    AvdModel.getUserProfile().setFirstName(firstNameStr);
                    AvdModel.getUserProfile().setLastName(lastNameStr);
                    AvdModel.getUserProfile().setTitle(selectTitle);

                    AvdModel avdModel = new AvdModel(httpHandler, getConManager());
                    avdModel.refreshProfileData(LoginModel.getAuthToken());

                    // bTimeout comes from the base class; while it is set, the screen neither
                    // closes on success nor shows the error dialog on failure.
                    if (!bTimeout)
                    {
                        finish();
                    }
                }
                else
                {
                    if (!bTimeout)
                        showErrorDialog(R.string.settings_errorMessages_updateUserProfileServiceErrorMessage);
                }
            }
        }
        return false;
    }
    
 }
