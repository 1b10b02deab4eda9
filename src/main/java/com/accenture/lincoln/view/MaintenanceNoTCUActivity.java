/*
 * Shows the current vehicle's maintenance milestones as a list. It reads them from the local store
 * first and falls back to a network request when the store is empty or has no recommended services
 * in the current language. onResume calls loadMilestones, which either binds the cached array to
 * the list through ListViewAdapter or calls loadMilestonesFromNetwork. The response arrives in
 * dealResult, which adopts or merges the server array, persists it under the VIN and calls
 * loadMilestones again to redisplay. Tapping a row opens MaintenanceReminder with that milestone's
 * km figure, mile figure and position.
 */
package com.accenture.lincoln.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.accenture.lincoln.data.AppData;
import com.accenture.lincoln.model.LoginModel;
import com.accenture.lincoln.model.MaintenanceMilestone;
import com.accenture.lincoln.model.RequestManager;
import com.accenture.lincoln.model.bean.request.BaseRequestBean;
import com.accenture.lincoln.model.bean.response.MaintenanceMilestoneResponseBean;
import com.accenture.lincoln.model.manager.BaseResponse;
import com.accenture.lincoln.util.ResponseHelper;
import com.lincoln.mlmchina.R;

/**
 * 保养里程碑列表：先从本地读取，本地没有数据或没有默认显示值时再通过网络请求查询
 */
public class MaintenanceNoTCUActivity extends HttpActivity
{

    private ListView listView;

    /**
     * Milestones last read from the store for vin; replaced on every loadMilestones call and
     * merged with server data in dealResult.
     */
    private MaintenanceMilestone[] stonelist;
    
    /**
     * Set before the first network request and never cleared in this class, so each activity
     * instance sends at most one request; a later store miss shows the service error dialog
     * instead of requesting again.
     */
    private boolean reload = false;

    private String vin;

    private HttpActivity self;
    
    private String unitLabel;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
    	// Kept so the row click listener inside the adapter can use the activity as the Intent
    	// context.
    	self=this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maintenance_no_tcu);

        vin=AppData.getCurrentVehicleVin();

        listView=(ListView)findViewById(R.id.remaintanceList);

        // Any unit other than "mi" gets the km label; the adapter checks the unit again on its own
        // to pick the km or mile figure.
        if(AppData.getUnit().equals("mi")){
            unitLabel=getString(R.string.global_labels_mi);
        }else{
            unitLabel=getString(R.string.global_labels_km);
        }
    }
    
    @Override
    protected void onStart()
    {
        super.onStart();
        setViewTitle(R.string.vehicleStatus_labels_title);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning from MaintenanceReminder rereads the store and picks
        // up the checkmarks it persisted.
        loadMilestones();
    }

    @Override
    public boolean dealResult(Message msg) {
        // Loading ends first for every message, whether it is handled here or by the superclass.
        endLoading();
        // Messages are handled here only when no timeout was flagged and the base class did not
        // consume them.
        if(!bTimeout && !super.dealResult(msg))
        {
            BaseResponse resp=ResponseHelper.getBaseResponse(msg);
            if(resp.getMethodName().equals("getMaintenanceMilestones"))
            {
                MaintenanceMilestoneResponseBean respBean=(MaintenanceMilestoneResponseBean) resp.objResponse;
                switch (respBean.getStatus()) {
		        case 200:
		            // A missing wrapper, a missing array or an empty array counts as a service
		            // error; returning true skips the persist and reload steps.
		            if (respBean.getMaintenanceMilestones() == null
		            || respBean.getMaintenanceMilestones().get$values() == null
		            || respBean.getMaintenanceMilestones().get$values().length == 0 ) {
		                showErrorDialog(
		                    R.string.global_errorMessages_serviceErrorTitle,
		                    R.string.global_errorMessages_serviceErrorMessage,
		                    R.string.global_labels_ok);
		                return true;
		            }

		            MaintenanceMilestone[] milestones = respBean.getMaintenanceMilestones().get$values();
		            // On the first fetch nothing was cached (no array or an empty one): the server
		            // array is adopted as is and its recommendations are filled in. Otherwise the
		            // fresh data is merged into the cached array.
		            if (stonelist == null || stonelist.length == 0) {
		                stonelist = milestones;
		                MaintenanceMilestone.updateServicesRecommend(stonelist);
		            } else {
		                // When the merge reports failure, the error dialog is shown, but the
		                // cached array is still persisted and redisplayed below.
		                if (!MaintenanceMilestone.
		                mergePersistMilestone(stonelist, milestones)) {
		                    
		                	showErrorDialog(
	    		               R.string.global_errorMessages_serviceErrorTitle,
	    		               R.string.global_errorMessages_serviceErrorMessage,
	    		               R.string.global_labels_ok);
		                }
		            }
		                
		            // Persisting must come before loadMilestones, because loadMilestones reads the
		            // store rather than stonelist. Since reload is already true, a store that
		            // still lacks recommendations ends in the error dialog rather than another
		            // request.
		            MaintenanceMilestone.persistMilestones(vin, stonelist);
		            loadMilestones();
		        break;
		        default:
		        	showErrorDialog(
		    		   R.string.global_errorMessages_serviceErrorTitle,
		    		   R.string.global_errorMessages_serviceErrorMessage,
		    		   R.string.global_labels_ok);
		        break;
		        }
            }
        }
        return false;
    }
    
    private void loadMilestones() {
        stonelist = MaintenanceMilestone.getPersistMilestone(vin);
        // A null or empty result means nothing is cached for this vin yet.
        if (stonelist == null || stonelist.length == 0) {
            loadMilestonesFromNetwork();
            return;
        }

        // Only the first milestone is checked for recommended text in the current language:
        // English when the language code starts with "en", Chinese otherwise. If that text is
        // missing, the whole cache is treated as needing server data.
        if(AppData.getLang().startsWith("en")){
            if (stonelist[0].getServicesRecommendedEN() == null) {
                loadMilestonesFromNetwork();
                return;
            }
        }else{
            if (stonelist[0].getServicesRecommendedZH() == null) {
                loadMilestonesFromNetwork();
                return;
            }
        }

        // A fresh adapter is set on each successful load, so the list shows the store's latest
        // state, including checkmarks.
        listView.setAdapter(new ListViewAdapter(this, stonelist));
        
    }

    private void loadMilestonesFromNetwork() {
        if (reload) {
            showErrorDialog(
            R.string.global_errorMessages_serviceErrorTitle,
            R.string.global_errorMessages_serviceErrorMessage,
            R.string.global_labels_ok);
        } else {
            reload = true;
            BaseRequestBean reqBean=new BaseRequestBean();
            reqBean.setAuthToken(LoginModel.getAuthToken());
            MaintenanceMilestoneResponseBean respBean=new MaintenanceMilestoneResponseBean();
            // The result comes back asynchronously through dealResult, which ends this loading
            // indicator.
            startLoading();
            RequestManager.getMaintenanceMilestones(this,vin, AppData.getLang(), reqBean,respBean);
        }
    }
    
    /**
     * 数据匹配
     */
    class ListViewAdapter extends BaseAdapter{
        
        private LayoutInflater mInflater;
        /**
         * Refers to the caller's array rather than a copy, so rows show whatever that array holds
         * when they are bound.
         */
        private MaintenanceMilestone[] list;
        
        public  ListViewAdapter(Context context,MaintenanceMilestone[] list){
            this.mInflater = LayoutInflater.from(context);
            this.list = list; 
        }

        @Override
        public int getCount() {
            return list.length;
        }

        @Override
        public Object getItem(int position) {
            return list[position];
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, since milestones carry no separate key here.
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            // Reuses the recycled row view when the list passes one and inflates the layout only
            // otherwise.
            if ( view == null ) {
                view= mInflater.inflate(
                R.layout.listview_milestone_list, null);
            }
            TextView title=(TextView)view.findViewById(R.id.milestone); 
            // km--mi
            if(AppData.getUnit().equals("km")){
                title.setText(list[position].getMilestoneKm()+" "+unitLabel+" "+getString(R.string.vehicleStatus_labels_check));
            }else{
                title.setText(list[position].getMilestoneMile()+" "+unitLabel+" "+getString(R.string.vehicleStatus_labels_check));
            }
            
            View milestoneItem = view.findViewById(R.id.milestoneItem);
            // A new listener is attached on each bind, so a recycled row always opens the
            // milestone of its current position.
            milestoneItem.setOnClickListener(new View.OnClickListener()
            {
    
                @Override
                public void onClick(View v)
                {
                    
                    Intent intent = new Intent(self,MaintenanceReminder.class);
                    // MaintenanceReminder reads these two distance extras to find which stored
                    // milestone to show.
                    intent.putExtra("milestoneKM", list[position].getMilestoneKm());
                    intent.putExtra("milestoneMi", list[position].getMilestoneMile());
                    intent.putExtra("index", position);
                    startActivity(intent);
                }
            });
            ImageView btnChecked = (ImageView)view.findViewById(R.id.checked);
            // INVISIBLE rather than GONE keeps the space of the checkmark reserved in unchecked
            // rows.
            if(list[position].isServiceChecked()){
                  btnChecked.setVisibility(View.VISIBLE);
            }else{    
                  btnChecked.setVisibility(View.INVISIBLE);
            }
            return view;
        }
        
    }
}
