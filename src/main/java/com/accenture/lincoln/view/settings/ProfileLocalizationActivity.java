/*
 * Shows and changes the app language and distance unit. bindData shows the current values from
 * AppData, and each of the two selector buttons opens a single-choice dialog. Choosing a language
 * switches the locale, reloads the visible labels and saves; choosing a unit stores its key in
 * AppData and saves. saveChange writes AppData to storage and, when Util.checkStatus passes on the
 * connection manager, sends updateCustomerProfile with a newly constructed UserProfile.
 */
package com.accenture.lincoln.view.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.accenture.lincoln.data.AppData;
import com.accenture.lincoln.model.Pair;
import com.accenture.lincoln.model.UserProfile;
import com.accenture.lincoln.model.manager.UserAccountManager;
import com.accenture.lincoln.util.Util;
import com.accenture.lincoln.view.HttpActivity;
import com.accenture.lincoln.view.widget.SpinnerButton;
import com.lincoln.mlmchina.R;

import java.util.ArrayList;

public class ProfileLocalizationActivity extends HttpActivity 
{
    private HttpActivity self;
    private boolean needUpdate = true;
    /**
     * Created in onCreate after bindData and used only by saveChange, which runs from dialog
     * clicks after onCreate has returned.
     */
    private UserAccountManager manager;

    private TextView     localizationTitle;
    private SpinnerButton selectLanguage;
    private SpinnerButton selectUnit;
    
    /**
     * self is assigned last, but the listeners read it only when clicked, which happens after
     * onCreate returns.
     */
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_localization);
        
        initView();
        bindData();
        
        manager = new UserAccountManager();
        self = this;
    }

    @Override
    protected void onStart() 
    {
        super.onStart();
        setViewTitle(R.string.settings_labels_manageProfileTitle);
    }

    private void bindData()
    {
        // Any stored language other than "en-us" is shown with the Chinese label.
        if (AppData.getLang().equals("en-us"))
            setLang(getString(R.string.firstLaunch_labels_language_en_us));
        else
            setLang(getString(R.string.firstLaunch_labels_language_zh_cn));

        setUnit(AppData.getUnit());
    }

    /**
     * Takes either a stored key or an already localized label: "mi" and "km" are mapped to their
     * localized text, and anything else is shown as is. bindData passes the key from AppData,
     * while the dialogs and changeLang pass display text.
     */
    private void setUnit(String unit)
    {
        if (unit.equals("mi"))
            selectUnit.setContent(getString(R.string.firstLaunch_labels_unit_mi));
        else if (unit.equals("km")) {
            selectUnit.setContent(getString(R.string.firstLaunch_labels_unit_km));
        } else {
            selectUnit.setContent(unit);
        }
    }

    private void setLang(String lang)
    {
        selectLanguage.setContent(lang);
    }

    /**
     * switchLanguage runs first so that the getString calls after it resolve in the new language.
     * The unit label is then rebuilt from AppData: null or "mi" gives the miles text, and any
     * other value gives the kilometres text.
     */
    private void changeLang(String langKey, String langName)
    {
        switchLanguage(langKey);
        setLang(langName);
        if (AppData.getUnit() == null || AppData.getUnit().equals("mi"))
            setUnit(getString(R.string.firstLaunch_labels_unit_mi));
        else
            setUnit(getString(R.string.firstLaunch_labels_unit_km));

        resetLabelsByLang(langKey);
        saveChange();
    }

    /**
     * A failure to save AppData is printed and swallowed, so the profile update is still
     * attempted; nothing is sent when the connection check fails.
     */
    private void saveChange()
    {
        try {
            AppData.getInstance().AppDataSave();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (Util.checkStatus(self.getConManager()))
        {
            UserProfile profile = new UserProfile();
            manager.updateCustomerProfile(self, profile);
        }
    }

    /**
     * Reloads the labels the layout set before the switch so they show in the new language.
     */
    private void resetLabelsByLang(String lang)
    {
        localizationTitle.setText(R.string.firstLaunch_labels_pageHead);
        setViewTitle(R.string.settings_labels_manageProfileTitle);
        selectLanguage.setTitle(getString(R.string.firstLaunch_labels_language));
        selectUnit.setTitle(getString(R.string.firstLaunch_labels_unit));
    }
    
    private void initView()
    {
        localizationTitle = (TextView) findViewById(R.id.localizationTitle);
        selectLanguage = (SpinnerButton) findViewById(R.id.selectLanguage);
        selectLanguage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ArrayList<Pair> array = new ArrayList<Pair>();
                array.add(new Pair("en", getString(R.string.firstLaunch_labels_language_en_us)));
                array.add(new Pair("zh-CN", getString(R.string.firstLaunch_labels_language_zh_cn)));

                ArrayAdapter<Pair> adapter = new ArrayAdapter<Pair>(self, R.layout.spiner_item_list, array);

                AlertDialog.Builder builder = new AlertDialog.Builder(self);

                builder.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        changeLang(array.get(item).key, array.get(item).value);
                        dialog.cancel();
                    }
                });
                builder.create().show();
            }
        });

        selectUnit = (SpinnerButton) findViewById(R.id.selectUnit);
        selectUnit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each pair holds the stored key and its localized label; picking one shows the
                // label, stores the key in AppData, saves, and closes the dialog.
                final Pair[] array = new Pair[] {
                    new Pair("mi", getResources().getString(R.string.firstLaunch_labels_unit_mi)),
                    new Pair("km", getResources().getString(R.string.firstLaunch_labels_unit_km))
                };

                ArrayAdapter<Pair> adapter = new ArrayAdapter<Pair>(self, R.layout.spiner_item_list, array);

                AlertDialog.Builder builder = new AlertDialog.Builder(self);

                builder.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        setUnit(array[item].value);
                        AppData.setUnit(array[item].key);
                        saveChange();
                        dialog.cancel();
                    }
                });
                builder.create().show();
            }
        });

    }
}
