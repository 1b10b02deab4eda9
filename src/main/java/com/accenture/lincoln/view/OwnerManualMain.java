/*
 * Lets the user choose a vehicle model and then a model year, and opens the owner's manual for the
 * matching vehicle type id. On create it reads the model records for the current language from
 * OwnerManualData, or requests them through RequestManager. When the request returns, dealResult
 * keeps the make "L" records, caches them and calls bindData again to fill the model list. Picking
 * a model rebuilds the year list and preselects its first entry. Next looks up manuals for that
 * vehicle type id in the cache or requests them; dealResult caches the HTML ones and passes them
 * to showOwnerManual.
 */
package com.accenture.lincoln.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;

import com.accenture.lincoln.data.AppData;
import com.accenture.lincoln.data.OwnerManualData;
import com.accenture.lincoln.model.OwnerManual;
import com.accenture.lincoln.model.OwnerManualModels;
import com.accenture.lincoln.model.Pair;
import com.accenture.lincoln.model.RequestManager;
import com.accenture.lincoln.model.bean.request.BaseRequestBean;
import com.accenture.lincoln.model.bean.response.GetAllManualsResponseBean;
import com.accenture.lincoln.model.bean.response.GetOwnerManualResponseBean;
import com.accenture.lincoln.model.manager.BaseResponse;
import com.accenture.lincoln.util.ADBMobileTools;
import com.accenture.lincoln.util.ResponseHelper;
import com.accenture.lincoln.util.Util;
import com.accenture.lincoln.view.widget.SpinnerButton;
import com.lincoln.mlmchina.R;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Iterator;

public class OwnerManualMain extends HttpActivity implements View.OnClickListener {

	private Button next;

	private SpinnerButton vehicleYear;
	private SpinnerButton vehicleModel;

	private String selectModel;
	/**
	 * Key is the vehicle type id string and value is the year shown on the year button; null means
	 * no year is chosen, which greys out Next.
	 */
	private Pair selectYearAndVehicleTypeId;

	/**
	 * Distinct model names offered in the model dialog, headed by an empty entry that clears the
	 * selection.
	 */
	ArrayList<String> modelList;
	/**
	 * Year/vehicle-type-id pairs for the chosen model, replaced each time a model is picked.
	 */
	ArrayList<Pair> manualList;

	/**
	 * Model records for the current language, from the cache or the service; null until loaded.
	 */
	ArrayList<OwnerManualModels> array;
	private HttpActivity self;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Kept so the anonymous listeners can pass the activity as a Context.
		self = this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_owner_manual_main);
		this.modelList = new ArrayList<String>();
		this.manualList = new ArrayList<Pair>();
		vehicleYear = (SpinnerButton) findViewById(R.id.vehicleYear);
		vehicleModel = (SpinnerButton) findViewById(R.id.vehicleModel);
		next = (Button) findViewById(R.id.next);

		// When bindData starts a request, modelList stays empty until dealResult calls bindData
		// again.
		bindData();
		setVehicleYearTitle();
		setVehicleModelTitle();

		next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Connectivity is checked before the manual cache is consulted, so offline users
				// get the error even for cached manuals.
				if (!Util.checkStatus(self.getConManager())) {
					showErrorDialog(R.string.global_errorMessages_networkErrorMessage);
				} else {
					if (selectYearAndVehicleTypeId != null) {
						GetOwnerManual(selectYearAndVehicleTypeId.key);
					}
				}
			}

		});
		vehicleYear.setOnClickListener(this);
		vehicleModel.setOnClickListener(this);
		vehicleYear.setDisabled();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.vehicleModel:
			if (modelList != null) {
				ADBMobileTools.trackAction("Model Selected", "Owner_Manual_Model");
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(self,
						R.layout.spiner_item_list, modelList);

				AlertDialog.Builder builder = new AlertDialog.Builder(self);
				// An index of -1 opens the dialog with no item checked.
				builder.setSingleChoiceItems(adapter, -1,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int item) {
								selectModel = modelList.get(item);
								// The blank first entry drops the year pair, which disables the
								// year button and Next.
								if (selectModel.length() == 0) {
									selectYearAndVehicleTypeId = null;
								} else {
									manualList = new ArrayList<Pair>();
									// Without model data the dialog stays open and the titles are
									// not refreshed.
									if (array == null) {
										return;
									}
									// With records (A, 10, 2018) and (A, 12, 2019), choosing A
									// yields [("10","2018"), ("12","2019")] and preselects the
									// 2018 pair.
									for (int i = 0; i < array.size(); i++) {
										if (array.get(i).getModelName()
												.equals(selectModel)) {
											Pair p = new Pair(array.get(i)
													.getVehicleTypeId()
													.toString(), array.get(i)
													.getYear());
											manualList.add(p);
										}
									}
									selectYearAndVehicleTypeId = manualList
											.get(0);
								}
								setVehicleModelTitle();
								setVehicleYearTitle();
								dialog.cancel();
							}
						});
				AlertDialog alert = builder.create();
				alert.show();
			}
			break;
		case R.id.vehicleYear:
			ADBMobileTools.trackAction("Year Selected", "Owner_Manual_Model");
			// The year dialog opens only after a non-empty model has been chosen.
			if (!TextUtils.isEmpty(selectModel)) {
				ArrayAdapter<Pair> adapter = new ArrayAdapter<Pair>(self,
						R.layout.spiner_item_list, manualList);

				AlertDialog.Builder builder = new AlertDialog.Builder(self);
				builder.setSingleChoiceItems(adapter, -1,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int item) {
								selectYearAndVehicleTypeId = manualList
										.get(item);
								setVehicleYearTitle();
								dialog.cancel();
							}
						});
				AlertDialog alert = builder.create();
				alert.show();
			}
			break;
		}
	}
	@Override
    protected void onStart() {
        super.onStart();
        setViewTitle(R.string.ownerManual_labels_ownerManualTitle);
    }

	/**
	 * A null cache result starts a request answered in dealResult; any non-null list, even empty,
	 * goes straight to showOwnerManual.
	 */
	private void GetOwnerManual(String vehicleTypeId) {
		ArrayList<OwnerManual> list = OwnerManualData
				.GetOwnerManualByVehicleTypeId(vehicleTypeId);
		if (list == null) {
			startLoading();
			GetOwnerManualResponseBean respBean = new GetOwnerManualResponseBean();
			RequestManager.getOwnerManual(this, respBean,vehicleTypeId,AppData.getLang());
		} else {
			showOwnerManual(list);
		}

	}

	/**
	 * Runs twice on a cold start: first it sends the request, then dealResult calls it again once
	 * the records are cached. An empty cached list shows a service error and closes the activity
	 * when it is confirmed.
	 */
	private void bindData() {
		if (!Util.checkStatus(self.getConManager())) {
			showErrorDialog(R.string.global_errorMessages_networkErrorMessage);
		} else {
			array = OwnerManualData
					.getOwnerManualByLang(AppData.getLang());
			if (array == null) {
				BaseRequestBean request = new BaseRequestBean();
				startLoading();
				GetAllManualsResponseBean manuals = new GetAllManualsResponseBean();
				
				RequestManager.getAllMaunalModels(this,request,manuals,AppData.getLang());
			} else {
				if (array.size() == 0) {
					 showMessage(
				                R.string.global_errorMessages_serviceErrorMessage,
				                new DialogInterface.OnClickListener() {
				                  @Override
				                  public void onClick(DialogInterface dialog, int which) {
				                    finish();
				                  }
				          
				                });
				} else {
					// The blank entry is the "no model" choice.
					modelList.add("");
					for (int i = 0; i < array.size(); i++) {
						String modelName = array.get(i).getModelName();
						// Keeps the first occurrence of each name, in record order.
						if (!modelList.contains(modelName)) {
							modelList.add(modelName);
						}
					}

				}
			}
		}
	}

	/**
	 * Runs on the UI thread. A chosen pair enables the year button, gives Next its active style
	 * and shows the year; no pair reverses all three.
	 */
	private void setVehicleYearTitle() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (selectYearAndVehicleTypeId == null) {
					vehicleYear.setDisabled();
					next.setBackgroundResource(R.color.disabledColor);
					next.setTextColor(Color.WHITE);
					vehicleYear.setContent("");
				} else {
					vehicleYear.setEnabled();
					
					next.setBackgroundResource(R.drawable.shape_blue_button);
					next.setTextColor(getResources().getColorStateList(R.drawable.button_color));
					vehicleYear.setContent(selectYearAndVehicleTypeId.value);
				}
			}
		});
	}

	private void setVehicleModelTitle() {
		vehicleModel.setContent(selectModel);
	}

	/**
	 * A single manual opens its URL directly. Several manuals pass only the vehicle type id, and
	 * the next screen reads the list back from the cache.
	 */
	private void showOwnerManual(ArrayList<OwnerManual> manuals) {

		if (manuals != null && manuals.size()!=0) {
			if(manuals.size()==1){
				Intent intent = new Intent(this, OwnerManualShowActivity.class);
				intent.putExtra("url", manuals.get(0).getUrl());
				startActivity(intent);
			}else{
				Intent intent = new Intent(this, OwnerManualShowActivity.class);
				intent.putExtra("modelId", selectYearAndVehicleTypeId.key);
				startActivity(intent);
			}
			
		} else {
			showErrorDialog(R.string.global_errorMessages_serviceErrorMessage);
		}
	}

	@Override
	public boolean dealResult(Message result) {
		BaseResponse baseResponse = ResponseHelper.getBaseResponse(result);

		// The loading indicator is cleared before the timeout check, so it also hides when a late
		// response is ignored.
		endLoading();
		if (bTimeout) {
			return false;
		}
		// The method name in the response tells the two request types apart.
		if ("getAllManualModels".equals(baseResponse.getMethodName())) {
			switch (baseResponse.getReturnCode()) {
			case HttpURLConnection.HTTP_OK: {
				GetAllManualsResponseBean responseBean = (GetAllManualsResponseBean) baseResponse
						.getObjResponse();
				// An HTTP 200 whose body status is not 200 is still treated as a service error.
				if(responseBean.getStatus() != 200) {
					showErrorDialog(R.string.global_errorMessages_serviceErrorMessage);
					break;
				}

				// keep only Lincoln models, then cache them
				Iterator<OwnerManualModels> manual = responseBean.getModels()
						.get$values().iterator();
				while (manual.hasNext()) {
					if (!manual.next().getMake().equals("L")) {
						manual.remove();
					}
				}
				OwnerManualData.pushOwnerManual(AppData.getLang(), responseBean
						.getModels().get$values());

				// Runs bindData again so it can build modelList from the newly cached records.
				bindData();
			}
				break;
			default:
				showErrorDialog(R.string.global_errorMessages_serviceErrorMessage);
				break;
			}
		} else if ("getOwnerManual".equals(baseResponse.getMethodName())) {
			switch (baseResponse.getReturnCode()) {
			case HttpURLConnection.HTTP_OK: {
				GetOwnerManualResponseBean respBean = (GetOwnerManualResponseBean) baseResponse.getObjResponse();
						// The body status must be 200 and the manual list non-null; otherwise an
						// error dialog is shown.
						if(respBean.getStatus() == 200 && respBean.getManuals() != null && respBean.getManuals().get$values() != null){
				if (respBean.getManuals().get$values().size() > 0) {
					// keep only HTML manuals, then cache them
					Iterator<OwnerManual> manual = respBean.getManuals()
							.get$values().iterator();
					while (manual.hasNext()) {
						if (!manual.next().getSecondaryCategory()
								.equals("HTML")) {
							manual.remove();
						}
					}
					// Cached under the year pair selected when the response arrives.
					OwnerManualData.putOwnerManualByVehicleTypeId(
							selectYearAndVehicleTypeId.key, respBean
									.getManuals().get$values());
					showOwnerManual(respBean.getManuals().get$values());
				} else {
					// An empty manual list shows a plain message rather than the error dialog.
					showMessage(getString(R.string.global_errorMessages_serviceErrorMessage));
				}
			}else {
			  showErrorDialog(R.string.global_errorMessages_serviceErrorMessage);
			}
			}
				break;
			default:
				showErrorDialog(R.string.global_errorMessages_serviceErrorMessage);
				break;
			}
		}
		// False only for a timed-out response; every other handled result returns true.
		return true;
	}

}
