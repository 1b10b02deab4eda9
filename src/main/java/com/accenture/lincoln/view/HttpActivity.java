/*
 * Serves as the base for screens that make HTTP requests. It creates an HttpHandler bound to this
 * activity and a ConnectivityManager, and exposes both through HttpHandler.HttpWork so request
 * code can post results back. Its default dealResult shows dialogs for transport failures and for
 * 400, 401 and 404 replies. Subclasses call super.dealResult first and handle a response
 * themselves only when it returns false.
 */
package com.accenture.lincoln.view;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.accenture.lincoln.data.AppData;
import com.accenture.lincoln.model.AvdModel;
import com.accenture.lincoln.model.LoginModel;
import com.accenture.lincoln.model.bean.request.BaseRequestBean;
import com.accenture.lincoln.model.manager.BaseResponse;
import com.accenture.lincoln.model.manager.HttpHandler;
import com.accenture.lincoln.net.HttpCall.ErrorDetail;
import com.accenture.lincoln.net.HttpCall.HttpCall;
import com.accenture.lincoln.util.ResponseHelper;
import com.lincoln.mlmchina.R;

import java.net.HttpURLConnection;

public abstract class HttpActivity extends BaseActivity implements
		HttpHandler.HttpWork {
	protected HttpHandler httpHandler;
	protected ConnectivityManager connMgr;
	private AvdModel avdModel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The handler and the connectivity service are set up before super.onCreate, so they
		// already exist while the base class is being created.
		httpHandler = new HttpHandler(this);
		// 取得网络信息
		connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Returns true only when it has shown something. A response with return code 1 is treated as a
	 * failure only if its request asked for network errors to be shown. When the request did not
	 * ask, no branch matches and the caller receives false.
	 */
	@Override
	public boolean dealResult(Message msg) {
		boolean result = false;
		BaseResponse baseResponse = ResponseHelper.getBaseResponse(msg);
		BaseRequestBean requestBean = (BaseRequestBean) baseResponse
				.getRequestParam();

		if (baseResponse.getReturnCode() == 1
				&& requestBean.isShowNetWorkError()) {
			ErrorDetail error = baseResponse.getErrorDetail();
			endLoading();
			// When the inherited bTimeout flag is set, no dialog is shown and the failure is
			// reported as unhandled.
			if (!bTimeout) {
				// 有界面的请求
				if(error.getErrorCode() == ErrorDetail.ERROR_NO_NETWORK_CODE){
					showNetWorkError();
				}else if(error.getErrorCode() == ErrorDetail.ERROR_TIMEOUT_CODE){
					showErrorDialog(R.string.global_errorMessages_serviceAjaxTimeoutTitle,R.string.global_errorMessages_serviceAjaxTimeoutMessage);
				}else{
					showErrorDialog(R.string.global_errorMessages_serviceErrorTitle,R.string.global_errorMessages_serviceErrorMessage);
				}
				result = true;
			}
		}else if(baseResponse.getReturnCode() == HttpURLConnection.HTTP_BAD_REQUEST && !"getLhToken".equals(baseResponse.getMethodName())
				&& !"refreshLhTokenWithToken".equals(baseResponse.getMethodName())){
			endLoading();
			showMessage(R.string.http_error_bad_request);
			result = true;
		}
		else if(baseResponse.getReturnCode() == HttpURLConnection.HTTP_UNAUTHORIZED && !"getLhToken".equals(baseResponse.getMethodName())
				&& !"refreshLhTokenWithToken".equals(baseResponse.getMethodName())){
			endLoading();
			showMessage(R.string.http_error_unauthorized);
			result = true;

		}
		else if(baseResponse.getReturnCode() == HttpURLConnection.HTTP_NOT_FOUND && !"getLhToken".equals(baseResponse.getMethodName())
				&& !"refreshLhTokenWithToken".equals(baseResponse.getMethodName())){
			endLoading();
			showMessage(R.string.http_error_unknown);
			result = true;
		}
		return result;
	}

	@Override
	public final Handler getHttpHandler() {
		return httpHandler;
	}

	@Override
	public final ConnectivityManager getConManager() {
		return connMgr;
	}
	
	/**
	 * Refreshes the token through AvdModel with an inline callback. On HTTP 200 that callback
	 * saves the current user data, and on any other status it logs the user out.
	 */
	private void handleUnauthorizedError (){
		endLoading();
		avdModel = new AvdModel(new HttpHandler.HttpWork() {
			
			@Override
			public boolean dealResult(Message msg) {
				    BaseResponse baseResponse = ResponseHelper.getBaseResponse(msg);
					if (baseResponse.getReturnCode() == HttpURLConnection.HTTP_OK) {
						AppData.getInstance().currentUserDataSave();
					}else{
						LoginModel.doLogout();
					}
				return true;
			}
			
			@Override
			public Handler getHttpHandler() {
				return null;
			}
			
			@Override
			public ConnectivityManager getConManager() {
				return null;
			}
		}, getConManager());
		avdModel.refreshToken();
		
	}

	/**
	 * Asks HttpCall whether the stored ConnectivityManager reports a connection.
	 */
	protected boolean isNetworkConnected() {
		return HttpCall.isNetWorkConnect(connMgr);
	}

	protected void showNetWorkError() {
		showErrorDialog(R.string.global_errorMessages_networkErrorTitle,
				R.string.global_errorMessages_networkErrorMessage);
	}
	
	
}
