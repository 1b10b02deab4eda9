/*
 * Shows the recommended services and special note for one maintenance milestone, and lets the user
 * mark that service as completed. initAndBindData reads the distance figures passed in the Intent.
 * loadMilestones then picks from the stored array the first milestone at or above that figure, and
 * getRecommendedValue takes its text in the current language; a missing store or missing text
 * starts a milestone request instead. updateSpecialNote uses the stored note or requests one, and
 * updateView fills the screen. dealResult handles both responses: milestones are merged or
 * adopted, persisted and passed through loadMilestones again, while a note is saved and displayed.
 */
package com.accenture.lincoln.view;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.accenture.lincoln.common.PersistentStore;
import com.accenture.lincoln.data.AppData;
import com.accenture.lincoln.model.LoginModel;
import com.accenture.lincoln.model.MaintenanceMilestone;
import com.accenture.lincoln.model.RequestManager;
import com.accenture.lincoln.model.bean.request.BaseRequestBean;
import com.accenture.lincoln.model.bean.response.MaintenanceMilestoneResponseBean;
import com.accenture.lincoln.model.bean.response.MaintenanceSpecialNoteResponseBean;
import com.accenture.lincoln.model.manager.BaseResponse;
import com.accenture.lincoln.util.ResponseHelper;
import com.lincoln.mlmchina.R;

/**
 * 保养提醒详情：先从本地读取里程碑，本地没有数据或没有推荐内容时再通过网络请求查询
 */
public class MaintenanceReminder extends HttpActivity
{
    /**
     * Milestone distance passed by the list screen, or -1 when the extra is absent; compared with
     * stored kilometre figures in km mode.
     */
    private int currentOdometerKm;

    /**
     * Mile counterpart of currentOdometerKm, used whenever the unit is not "km".
     */
    private int currentOdometerMi;

    private String vin;

    private String servicesRecommended;

    private String servicesSpecialNote;

    /**
     * Built from the language and the VIN, so a note cached in one language is never shown in the
     * other, and one note is shared by all milestones of a vehicle.
     */
    private String servicesSpecialNoteKey;

    private String servicesReversalRecommendedStoreKey;
    
    private TextView txtMilestone;

    private TextView txtMaintenanceReminderList;

    private CheckBox cbServiceComplete;

    private TextView specialNotes;
    
    private TextView specialNotesText;
    
    /**
     * Stored milestones for vin; the checkbox listener edits entries of this array in place and
     * writes the whole array back.
     */
    private MaintenanceMilestone[] list;

    /**
     * Kilometre and mile figures of the milestone being shown, set in getRecommendedValue;
     * checkedKm also selects which entries the checkbox updates.
     */
    private int checkedKm;

    private int checkedMi;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maintenance_reminder);
        initAndBindData();

    }
    
    @Override
    protected void onStart()
    {
        super.onStart();
        setViewTitle(R.string.vehicleStatus_labels_title);
    }

    private void initAndBindData()
    {
        // 铺设数据
        txtMilestone = (TextView)findViewById(R.id.txtMilestone);

        txtMaintenanceReminderList = (TextView)findViewById(R.id.txtMaintenanceReminderList);

        specialNotes = (TextView)findViewById(R.id.specialNotes);
        
        specialNotesText = (TextView)findViewById(R.id.specialNotesText);

        vin=AppData.getCurrentVehicleVin();
        
        currentOdometerKm = getIntent().getIntExtra("milestoneKM", -1);
        
        currentOdometerMi = getIntent().getIntExtra("milestoneMi", -1);
        
        servicesSpecialNoteKey = "MAINTENANCESPECIALNOTE" + AppData.getLang()
        + "_" + vin;
        
        cbServiceComplete = (CheckBox)findViewById(R.id.cbServiceComplete);
        // The listener is attached before loadMilestones runs. As a result, the setChecked call in
        // getRecommendedValue fires it whenever the stored flag is true, which re-persists the
        // array with the same value.
        cbServiceComplete.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // Entries are matched by kilometre figure only, even when miles are displayed, and
                // every entry with that figure gets the new flag.
                for (MaintenanceMilestone item : list) {
                        if (item.getMilestoneKm() == checkedKm) {
                            item.setServiceChecked(isChecked);
                        }
                }
                MaintenanceMilestone.persistMilestones(vin, list);
            }
            
        });
        
            loadMilestones();
     }
    
    public void closeView(View v){
        finish();
    }
    
    private void loadMilestones() {
        list = MaintenanceMilestone.getPersistMilestone(vin);
        if (list == null || list.length == 0) {
            reloadMaintenanceMilestones();
            return;
        }

        // Takes the first milestone that is equal to or above the passed value. This relies on the
        // cached array being in ascending order. If no milestone qualifies, nothing is shown and
        // the loading of a reload ends.
        for (MaintenanceMilestone item : list) {
            // The equality test and the less-than test together select the first item at or above
            // the passed figure. Example: a passed value of 7500 km against stored 5000 and 10000
            // skips 5000 and shows 10000.
            if (AppData.getUnit().equals("km")) {
                if (item.getMilestoneKm() == currentOdometerKm) {
                    getRecommendedValue(item);
                    return;
                }
                
                if (currentOdometerKm < item.getMilestoneKm()) {
                    getRecommendedValue(item);
                    return;
                }
            } else {
                if (item.getMilestoneMile() == currentOdometerMi) {
                    getRecommendedValue(item);
                    return;
                }
                
                if (currentOdometerMi < item.getMilestoneMile()) {
                    getRecommendedValue(item);
                    return;
                }
            }
        }
        endLoading();
    }
    
    /**
     * 查询查保修里程碑
     */
    private void reloadMaintenanceMilestones() {
    
            // No flag limits this request, so each store miss or missing text starts a new one,
            // and its response path calls loadMilestones again.
            BaseRequestBean reqBean=new BaseRequestBean();
            reqBean.setAuthToken(LoginModel.getAuthToken());
            MaintenanceMilestoneResponseBean respBean=new MaintenanceMilestoneResponseBean();
            startLoading();
            RequestManager.getMaintenanceMilestones(this,vin, AppData.getLang(), reqBean,respBean);
        
    }
    
    private void getRecommendedValue(MaintenanceMilestone item) {
        // English text is used when the language starts with "en", Chinese otherwise. Null or
        // empty text requests the milestones again and leaves the screen unfilled for now.
        if(AppData.getLang().startsWith("en")){
            servicesRecommended = item.getServicesRecommendedEN();
            if (item.getServicesRecommendedEN() == null || item.getServicesRecommendedEN().length()==0) {
            	reloadMaintenanceMilestones();
            	return;
            }
        }else{
            servicesRecommended = item.getServicesRecommendedZH();
            if (servicesRecommended == null || servicesRecommended.length()==0) {
            	reloadMaintenanceMilestones();
            	return;
            }
        } 
        checkedKm = item.getMilestoneKm();
        checkedMi = item.getMilestoneMile();
        updateSpecialNote();
        // The checkbox is set last, after updateSpecialNote may already have filled the view from
        // a cached note.
        cbServiceComplete.setChecked(item.isServiceChecked());
    }
    
    private void updateSpecialNote()
    {
        PersistentStore store = new PersistentStore(this);
        // A blank or whitespace-only note counts as missing and triggers a request, so a vehicle
        // whose stored note is empty requests it on every opening.
        servicesSpecialNote = store.getString(servicesSpecialNoteKey);
        
        if (servicesSpecialNote != null && servicesSpecialNote.trim().length() > 0)
        { // data exist
          // With a cached note the view is filled at once and no request is made.
          updateView();
        }
        else
        {// data not exist, pull new data
            BaseRequestBean reqBean=new BaseRequestBean();
            reqBean.setAuthToken(LoginModel.getAuthToken());
            MaintenanceSpecialNoteResponseBean respBean=new MaintenanceSpecialNoteResponseBean();
            startLoading();
            RequestManager.getSpecialNotes(this,vin, AppData.getLang(), reqBean,respBean);
        }
    }

    private void updateView()
    {
        endLoading();
        
        if(AppData.getUnit().equals("km")){
            txtMilestone.setText(checkedKm+" "+getString(R.string.global_labels_km)+" "+getString(R.string.vehicleStatus_labels_check));
        }else{
        txtMilestone.setText(checkedMi+" "+getString(R.string.global_labels_mi)+" " + getString(R.string.vehicleStatus_labels_check));
        }
        
        if(servicesRecommended!=null){
        	// Turns each line into a bullet, e.g. "Oil\nFilter" becomes "- Oil\n- Filter"; the
        	// field itself is rewritten.
        	servicesRecommended = "- " + servicesRecommended.replaceAll("\n", "\n- ");
    	}
        // append adds to the view's current text rather than replacing it.
        txtMaintenanceReminderList.append(servicesRecommended);
        
        // An absent or empty note hides the whole notes heading.
        if (servicesSpecialNote != null && servicesSpecialNote.length() != 0)
        {
            specialNotesText.append(servicesSpecialNote);
        }
        else
        {
            specialNotes.setVisibility(View.GONE);
        }

    }
    
    @Override
    public boolean dealResult(Message msg)
    {
        // Only messages the base class does not consume are handled here; there is no timeout
        // check in this class.
        if(!super.dealResult(msg))
        {
            BaseResponse resp=ResponseHelper.getBaseResponse(msg);
            if(resp.getMethodName().equals("getMaintenanceMilestones"))
            {
                MaintenanceMilestoneResponseBean respBean=(MaintenanceMilestoneResponseBean) resp.objResponse;
                switch(respBean.getStatus())
                {
                    case 200:
                        // A missing wrapper or array is treated as a service error; returning true
                        // leaves the screen unfilled.
                        if(respBean.getMaintenanceMilestones()==null||respBean.getMaintenanceMilestones().get$values()==null)
                        {
                            showErrorDialog(
                            R.string.global_errorMessages_serviceErrorTitle,
                            R.string.global_errorMessages_serviceErrorMessage,
                            R.string.global_labels_ok);
                            return true;
                        }
                        MaintenanceMilestone[] listNew=respBean.getMaintenanceMilestones().get$values();
                        if(listNew==null || listNew.length==0){
                            showErrorDialog(
                                R.string.global_errorMessages_serviceErrorTitle,
                                R.string.global_errorMessages_serviceErrorMessage,
                                R.string.global_labels_ok);
                                return true;
                        }else{
                            // With a stored array, the server data is merged into it, and a failed
                            // merge stops before anything is persisted; without one, the server
                            // array is adopted and its recommendations filled in.
                            if(list!=null && list.length!=0){
                                if(!MaintenanceMilestone.mergePersistMilestone(list, listNew)){
                                    
                                    showErrorDialog(
		                               R.string.global_errorMessages_serviceErrorTitle,
		                               R.string.global_errorMessages_serviceErrorMessage,
		                               R.string.global_labels_ok);
                                    return true;
                                }
                            }else{
                                //如果缓存没有数据，网络查询之后保存到本地并显示
                                list=listNew;  
                                MaintenanceMilestone.updateServicesRecommend(list);
                            }
                            
                            // Persisting must come before loadMilestones, because loadMilestones
                            // rereads the store rather than using list.
                            MaintenanceMilestone.persistMilestones(vin, list);
                            loadMilestones();
                        }

                        break;
                    default:
                        showErrorDialog(
                        R.string.global_errorMessages_serviceErrorTitle,
                        R.string.global_errorMessages_serviceErrorMessage,
                        R.string.global_labels_ok);
                        break;
                }
            }else if(resp.getMethodName().equals("getSpecialNotes")){
                MaintenanceSpecialNoteResponseBean respBean=(MaintenanceSpecialNoteResponseBean) resp.objResponse;
                switch(respBean.getStatus())
                {
                    case 200:
                        //保存到本地
                        servicesSpecialNote = respBean.getNote();
                        PersistentStore store = new PersistentStore(this);
                        store.saveToPersistence(servicesSpecialNoteKey, respBean.getNote());
                        updateView();
                        break;
                    default:
                        // Other statuses show the reminder without a note, and no dialog is shown.
                        updateView();
                        break;
                }
            }
        }
        return false;
    }
}
