/*
 * Keeps one static message list shared by all instances. It is loaded from a per-user file,
 * replaced from the server and saved after each change. An instance sends list and delete requests
 * through RequestManager. dealResult gets the responses on its HttpHandler, updates the shared
 * list and then forwards the message to a caller held softly. initData makes the file load happen
 * once per login, and messageLogout resets it for the next user.
 */
package com.accenture.lincoln.model;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Message;

import com.accenture.lincoln.data.AppData;
import com.accenture.lincoln.data.MessageListData;
import com.accenture.lincoln.model.bean.request.GetMessageListRequestBean;
import com.accenture.lincoln.model.bean.response.GetMessageListResponseBean;
import com.accenture.lincoln.model.manager.BaseResponse;
import com.accenture.lincoln.model.manager.HttpHandler;
import com.accenture.lincoln.util.CusomFile;
import com.accenture.lincoln.util.ResponseHelper;
import com.accenture.lincoln.util.Util;

import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.util.ArrayList;

public class MessageCenterModel implements HttpHandler.HttpWork {

	private static final String FILE_NAME = "message_";

	private ConnectivityManager connMgr;

	private HttpHandler httpHandler;
	
	/**
	 * A soft reference, so the caller can be collected; once it is, responses are no longer
	 * forwarded.
	 */
	private SoftReference<HttpHandler.HttpWork> callBack;
	
	/**
	 * Id of the delete in flight, used when its response arrives. Each deleteMessage call
	 * overwrites it, so only the latest delete is removed locally.
	 */
	private Integer tempMessageID;
	

	private static MessageListData messageList;

	/**
	 * Stays true until a load runs while logged in, so instances made before login retry the file
	 * load later.
	 */
	private static boolean initData = true;
	
	public MessageCenterModel(){
		this(null);
	}
	
	public MessageCenterModel(HttpHandler.HttpWork callBack){
		httpHandler = new HttpHandler(this);
		connMgr = (ConnectivityManager) AppData.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		if (initData) {
			loadMessageList();
		}
		if(callBack != null){
			this.callBack = new SoftReference<HttpHandler.HttpWork>(callBack);
		}
	}

	public static MessageListData getMessageList() {
		return messageList;
	}

	private void loadMessageList() {
		if (LoginModel.isLogin()) {
			// The file name is "message_" followed by the user id, so each user has a separate
			// file.
			String fileName = FILE_NAME + AvdModel.getUserProfile().getUserId();
			messageList = CusomFile.readCustomFileData(
					AppData.getInstance(), fileName, MessageListData.class);
			initData = false;
		}
	}

	private static void saveMessageList() {
		if (messageList != null && LoginModel.isLogin()) {
			ArrayList<MessageListData.MessageData> messages = messageList.get$values();
			// An empty list is written too, so messages deleted or gone from the server stay gone.
			if (messages != null) {
				CusomFile.saveCustomeFileData(
						AppData.getInstance(), FILE_NAME
								+ AvdModel.getUserProfile().getUserId(),
						messageList);
			}
		}
	}

	public void updateMessage() {
		if (LoginModel.isLogin()) {
			// A fixed earliest date asks the server for the full list every time.
			String lastDate = "0001-01-01T00:00:00";
			GetMessageListRequestBean bean = new GetMessageListRequestBean(
					lastDate, LoginModel.getAuthToken());
			RequestManager.getMessageList(this, bean,
					new GetMessageListResponseBean());
		}
	}
	
	public static int countUnReadMessage(){
		int result = 0;
		if(messageList == null && initData){
			// Made only for its constructor, which loads the saved list into the static field.
			new MessageCenterModel();
		}
		if(messageList != null){
			for(MessageListData.MessageData message:messageList.get$values()){
				if(message!= null && message.getIsRead() == 0){
					result++;
				}
			}
		}
		return result;
	}
	
	public static int getIndexByMessageID(int messageID){
		if(messageList != null && messageList.get$values().size()>0){
			for(int i=0;i<messageList.get$values().size();i++){
				// Linear search that returns the first match, or −1 when the list is null, empty
				// or has no such id.
				if(messageList.get$values().get(i).getMessageId() == messageID)
					return i;
			}
		}
		return -1;
	}
	
	public void deleteMessage(int messageID){
		int index = getIndexByMessageID(messageID);
		// An unknown id sends no request. The local copy is removed only after the server answers
		// HTTP 200, in dealResult.
		if(index >= 0){
			tempMessageID = messageID;
			RequestManager.deleteMessage(this,messageID+"");
		}
	}
	
	private void deleteLocalMessage(int messageID){
		int index = getIndexByMessageID(messageID);
		if(index >= 0){
			messageList.get$values().remove(index);
			saveMessageList();
		}
	}

	public static void setMessageRead(int messageID) {
		int index = getIndexByMessageID(messageID);
		if(index >= 0){
			messageList.get$values().get(index).setIsRead(1);
			saveMessageList();
		}	
	}

	@Override
	public boolean dealResult(Message msg) {
		BaseResponse baseResponse = ResponseHelper.getBaseResponse(msg);
		if (RequestKeys.getMessageList.equals(baseResponse.getMethodName())) {
			if (baseResponse.getReturnCode() == HttpURLConnection.HTTP_OK) {
				GetMessageListResponseBean responseBean = (GetMessageListResponseBean) baseResponse.getObjResponse();
				// Replaces the whole shared list with the server's list, then saves it and sets
				// the app badge to the new unread count.
				messageList = responseBean.getMessages();
				saveMessageList();
				Util.setBadgeCount(AppData.getInstance(), countUnReadMessage());
			}
		}else if (RequestKeys.deleteMessage.equals(baseResponse.getMethodName())){
			if (baseResponse.getReturnCode() == HttpURLConnection.HTTP_OK ){
				if(tempMessageID != null){
					deleteLocalMessage(tempMessageID);
					
				}
			}
		}
		
		// Every response is passed on, including failures and methods not handled above.
		if(callBack != null && callBack.get() != null){
			callBack.get().dealResult(msg);
		}
		
		return true;
	}

	@Override
	public Handler getHttpHandler() {
		return httpHandler;
	}

	@Override
	public ConnectivityManager getConManager() {
		return connMgr;
	}

	public static void messageLogout() {
		initData = true;
		// The list is the logged-out user's, so the next count or save reads the next user's file.
		messageList = null;
	}

}
