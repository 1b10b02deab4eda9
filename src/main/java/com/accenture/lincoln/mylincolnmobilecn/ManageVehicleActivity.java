/*
 * Lists the user's stored vehicles and lets the user add, rename or remove them. onStart rebuilds
 * the list from AvdModel each time the screen shows, so changes made in AddVehicleActivity or
 * EditVehicleActivity appear on return. The Edit and Done buttons switch editModel, which decides
 * whether rows open the edit screen or show delete buttons. A delete goes through a confirm
 * dialog, the server call, and then dealResult, which updates the local data and rebuilds the
 * list. When an add returns RESULT_OK, onActivityResult opens AuthorizeActivity.
 */
package com.accenture.lincoln.mylincolnmobilecn;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.accenture.lincoln.common.PersistentStore;
import com.accenture.lincoln.data.AppData;
import com.accenture.lincoln.model.AvdModel;
import com.accenture.lincoln.model.LocatorModel;
import com.accenture.lincoln.model.Pair;
import com.accenture.lincoln.model.VehicleModel;
import com.accenture.lincoln.model.bean.response.BaseResponseBean;
import com.accenture.lincoln.model.manager.BaseResponse;
import com.accenture.lincoln.model.manager.UserVehiclesManager;
import com.accenture.lincoln.util.ADBMobileTools;
import com.accenture.lincoln.util.ResponseHelper;
import com.accenture.lincoln.view.AuthorizeActivity;
import com.accenture.lincoln.view.HttpActivity;

import java.util.ArrayList;
import java.util.Iterator;

public class ManageVehicleActivity extends HttpActivity implements
        android.view.View.OnClickListener {

    private View editButtonContainer;
    private View doneButtonContainer;
    private Button btnAdd;
    /**
     * True while in edit mode. Each ListViewAdapter reads it when drawing rows, so the list must
     * be rebuilt after it changes.
     */
    private boolean editModel = false;
    private ListView listView;
    /**
     * The activity itself, kept for use in the adapter's anonymous listeners.
     */
    private HttpActivity self;
    /**
     * The VIN picked for removal. It is set when a delete button is pressed and read again in
     * dealResult, so the most recent choice is the one acted on.
     */
    private String selectVin;
    private PersistentStore store;
    /**
     * The first visible row, saved in onPause and restored in onResume.
     */
    private int CURRENT_LISTVIEW_ITEM_POSITION = 0;
    /**
     * The request code given to startActivityForResult for AddVehicleActivity and checked in
     * onActivityResult.
     */
    private int ADD_VEHICLE = 1022;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_manage_vehicle);
        self = this;
        initView();
    }

    @Override
    protected void onPause() {
        super.onPause();
        CURRENT_LISTVIEW_ITEM_POSITION = this.listView.getFirstVisiblePosition();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume runs after onStart has set a new adapter, so the scroll position is restored on
        // the rebuilt list.
        this.listView.setSelection(CURRENT_LISTVIEW_ITEM_POSITION);
    }

    /**
     * 初始化数据
     */
    private void initData() {

        ArrayList<VehicleModel> vehicles = AvdModel.getVehicles();
        // A null list counts as empty. In that case the edit controls are hidden and edit mode is
        // forced off, so an empty list is never left in delete mode.
        if (vehicles != null && vehicles.size() > 0) {
            this.listView.setVisibility(View.VISIBLE);
            this.findViewById(R.id.buttonDivider).setVisibility(View.VISIBLE);
            this.findViewById(R.id.btnEdit).setVisibility(View.VISIBLE);
            // Each row is a Pair of display name as key and VIN as value; the adapter shows both,
            // and the click handlers use the value as the VIN.
            Pair[] vehiclelist = new Pair[vehicles.size()];

            int i = 0;
            for (VehicleModel v : vehicles) {
                vehiclelist[i++] = new Pair(v.getDisplayName(this), v.getVin());
            }
            // A new adapter is set on every call, so the rows are drawn again with the current
            // editModel.
            this.listView.setAdapter(new ListViewAdapter(this, vehiclelist));

        } else {
            this.findViewById(R.id.buttonDivider).setVisibility(View.GONE);
            this.findViewById(R.id.btnEdit).setVisibility(View.GONE);
            editButtonContainer.setVisibility(View.VISIBLE);
            doneButtonContainer.setVisibility(View.GONE);
            editModel = false;
            btnAdd.setVisibility(View.VISIBLE);
            this.listView.setVisibility(View.GONE);
        }
    }

    private void initView() {
        editButtonContainer = this.findViewById(R.id.buttonsContainer);
        doneButtonContainer = this.findViewById(R.id.doneButtonContainer);
        btnAdd = (Button) this.findViewById(R.id.btnAdd);
        Button btnEdit = (Button) this.findViewById(R.id.btnEdit);
        Button btnDone = (Button) this.findViewById(R.id.btnDone);
        listView = (ListView) this.findViewById(R.id.vehicleList);

        btnAdd.setOnClickListener(this);
        btnEdit.setOnClickListener(this);
        btnDone.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // AddVehicleActivity sets RESULT_OK only for a vehicle with tcuEnabled 1. A back press or
        // any other finish gives a different result code, so nothing happens.
        if (requestCode == ADD_VEHICLE && resultCode == Activity.RESULT_OK) {
            Intent intent = new Intent(this, AuthorizeActivity.class);
            startActivity(intent);
        }

    }
    class ListViewAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private Pair[] vehicles;

        public ListViewAdapter(Context context, Pair[] vehicles) {
            this.mInflater = LayoutInflater.from(context);
            this.vehicles = vehicles;
        }

        @Override
        public int getCount() {
            return vehicles.length;
        }

        @Override
        public Pair getItem(int position) {
            return vehicles[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when there is one, but sets its text and listeners again for
            // this position so that they match its Pair.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.listview_item, null);
            }
            TextView title = (TextView) convertView.findViewById(R.id.itemTitle);
            title.setText(vehicles[position].key);
            TextView text = (TextView) convertView.findViewById(R.id.itemText);
            text.setText(vehicles[position].value);
            View view = convertView.findViewById(R.id.listContent);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The action is tracked on every tap, but the edit screen opens only outside
                    // edit mode.
                    ADBMobileTools.trackAction("Select Vehicle", "Vehicles_View");
                    if (!editModel) {
                        Intent intent = new Intent(self, EditVehicleActivity.class);
                        intent.putExtra("vin", vehicles[position].value);
                        startActivity(intent);
                    }
                }
            });
            ImageButton btnDel = (ImageButton) convertView.findViewById(R.id.deleteItem);
            // Outside edit mode, the delete button is hidden and gets no listener.
            if (!editModel) {
                btnDel.setVisibility(View.GONE);
            } else {
                btnDel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectVin = vehicles[position].value;
                        self.showConfirmDialog(null, self.getString(R.string.settings_messages_removeAccess),
                                self.getString(R.string.global_labels_yes), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        // Only the yes button starts the removal; the reply
                                        // reaches dealResult under "deleteVehicle". The no button
                                        // does nothing but close the dialog.
                                        startLoading();
                                        UserVehiclesManager.deleteVehicle(self, selectVin);

                                    }
                                }, self.getString(R.string.global_labels_no), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int whichButton) {

                                    }
                                }, true);

                    }
                });
            }
            return convertView;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Created again on each start; dealResult uses it to reset the stored flag after a
        // removal.
        store = new PersistentStore(this);
        setViewTitle(R.string.settings_labels_manageVehiclesTitle);

        // Runs each time the screen becomes visible, so the list matches AvdModel after a return
        // from the add or edit screens.
        initData();

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btnEdit:
                ADBMobileTools.trackAction("Edit Vehicle", "Vehicles_View");
                editButtonContainer.setVisibility(View.GONE);
                doneButtonContainer.setVisibility(View.VISIBLE);
                editModel = true;
                // Rebuilding the list makes the rows show their delete buttons.
                this.initData();
                break;

            case R.id.btnAdd:
                ADBMobileTools.trackAction("Add Vehicle", "Vehicles_View");
                Intent intent = new Intent(ManageVehicleActivity.this,
                        AddVehicleActivity.class);
                // Started for a result so that onActivityResult can react to a vehicle that needs
                // authorizing.
                startActivityForResult(intent, ADD_VEHICLE);
                break;

            case R.id.btnDone:
                editButtonContainer.setVisibility(View.VISIBLE);
                doneButtonContainer.setVisibility(View.GONE);
                editModel = false;
                this.initData();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean dealResult(Message msg) {
        endLoading();
        // Loading always ends first. Replies after a timeout, or ones the base class handles, are
        // ignored, and the method always returns false.
        if ((!bTimeout) && !super.dealResult(msg)) {
            BaseResponse baseResponse = ResponseHelper.getBaseResponse(msg);
            if (baseResponse.getMethodName().equals("deleteVehicle")) {
                BaseResponseBean respBean = (BaseResponseBean) baseResponse.objResponse;
                if (respBean.getStatus() == 200) {
                    ArrayList<VehicleModel> array = AvdModel.getVehicles();
                    // Removes only the first entry with the selected VIN, then stops.
                    for (Iterator<VehicleModel> iter = array.iterator(); iter.hasNext(); ) {
                        VehicleModel v = iter.next();
                        if (v.getVin().equals(selectVin)) {
                            iter.remove();
                            // The key is "RNR_FINISHED" followed by the login name and the VIN,
                            // as RNRActivity stores it.
                            store.saveToPersistence("RNR_FINISHED" + AppData.loginName + selectVin, "false");
                            break;
                        }
                    }
                    // Saves the user data after the removal, then drops the vehicle's stored
                    // location and rebuilds the list; with no vehicles left, initData shows the
                    // empty layout.
                    AppData.getInstance().currentUserDataSave();
                    LocatorModel.getInstence().deleteLocation(selectVin);
                    this.initData();

                } else {
                    // Status 319 has its own message; any other non-200 status shows the general
                    // removal error.
                    if (respBean.getStatus() == 319) {
                        showErrorDialog(R.string.settings_errorMessages_removeVehicle319);
                    } else {
                        showErrorDialog(R.string.settings_errorMessages_removeVehicle402);
                    }
                }

            }
            return false;
        }
        return false;
    }

}
