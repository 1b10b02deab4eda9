/*
 * Shows one message passed in by the list screen and lets the user close it, delete it, or accept
 * or deny a request to add a user. onCreate reads the serialized response and the creation time
 * from the intent and builds a 12-hour time string from the time moved forward 8 hours. It then
 * fills in the subject, body and time, and for "AddAdditionalUser" messages either the action
 * buttons or a summary of the action already taken. onBtnClick sends the accept, deny or delete
 * requests. dealResult handles their responses by method name: it shows a result message, or
 * closes the screen after a successful delete.
 */
package com.accenture.lincoln.view.settings;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.accenture.lincoln.data.AppData;
import com.accenture.lincoln.data.MessageDetailData;
import com.accenture.lincoln.model.MessageCenterModel;
import com.accenture.lincoln.model.RequestManager;
import com.accenture.lincoln.model.VehicleModel;
import com.accenture.lincoln.model.bean.response.BaseResponseBean;
import com.accenture.lincoln.model.bean.response.GetMessageDetailResponseBean;
import com.accenture.lincoln.model.manager.BaseResponse;
import com.accenture.lincoln.util.ResponseHelper;
import com.accenture.lincoln.util.Util;
import com.accenture.lincoln.view.HttpActivity;
import com.lincoln.mlmchina.R;

import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.joda.time.DateTime;

public class MessageDetailActivity extends HttpActivity {
    /**
     * Intent extra keys that MessageCenterActivity uses when it starts this screen.
     */
    public static final String EXTERA_MESSAGE_DATA = "EXTERA_MESSAGE_DATA";
    public static final String EXTERA_TIME_DATA = "EXTERA_TIME_DATA";
    private MessageDetailData message;
    private String createTime;
    /**
     * Date-only format used by getFormatedTime for messages seven days old or more.
     */
    private SimpleDateFormat stringDataFormat;
    private static final int oneMin = 60;
    private static final int oneHour = 3600;
    private static final int oneDay = 86400;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_message_detail);
        setTitle(R.string.messageCenter_labels_messageCenterTitle);
        // Older dates show in the list's date form: year first for Chinese languages.
        if (AppData.getLang().startsWith("zh")) {
            stringDataFormat = new SimpleDateFormat("yyyy-MM-dd");
        } else {
            stringDataFormat = new SimpleDateFormat("MM/dd/yyyy");
        }
        // MessageCenterActivity puts both extras into the intent before starting this screen; this
        // line reads the message one.
        message = ((GetMessageDetailResponseBean) getIntent().getSerializableExtra(MessageDetailActivity.EXTERA_MESSAGE_DATA)).getMessage();
        Date tranDate = Util.getLocalDate(getIntent().getStringExtra(MessageDetailActivity.EXTERA_TIME_DATA), "MM/d/yyyy HH:mm:ss");
        
        // shift by 8 hours (China time) and show in 12-hour form
        DateTime dateTime = new DateTime(tranDate);
        // Example: 15:30 becomes 23:30, which is above 12, so the time is rebuilt as 11:30 with
        // the pm label. 04:00 becomes 12:00, which is not above 12, so it keeps 12 with pm. 16:00
        // becomes 00:00, whose "h" field prints 12, with am.
        DateTime dateTime_cn = dateTime.plusHours(8);
        if (dateTime_cn.getHourOfDay() >= 12) {
            if (dateTime_cn.getHourOfDay() > 12) {
                dateTime_cn = new DateTime(dateTime_cn.getYear(), dateTime_cn.getMonthOfYear(), dateTime_cn.getDayOfMonth(),
                        dateTime_cn.getHourOfDay() - 12, dateTime_cn.getMinuteOfHour(),
                        dateTime_cn.getSecondOfMinute());
            }
            // The pattern ends in two spaces, which separate the time from the am/pm label.
            this.createTime = dateTime_cn.toString("M/d/yyyy h:mm:ss  ") + getResources().getString(R.string.data_format_pm);
        } else {
            this.createTime = dateTime_cn.toString("M/d/yyyy h:mm:ss  ") + getResources().getString(R.string.data_format_am);
        }	

        // With a null message, only the time string is built and the views keep their layout
        // contents.
        if (message != null) {
            ((TextView) findViewById(R.id.message_detail_title)).setText(message.getMessageSubject());
            ((TextView) findViewById(R.id.message_detail_text)).setText(message.getBody());
            ((TextView) findViewById(R.id.itemDate)).setText(createTime);

            if (message.getMessageType().equals("AddAdditionalUser")) {
                // A pending request (actionRequired == 1) shows the buttons. Otherwise a summary
                // appears only when the action taken is ACCEPT or DENY.
                if (message.getActionRequired() == 1) {
                    findViewById(R.id.message_detail_actions).setVisibility(View.VISIBLE);
                } else {
                    if (message.getActionTaken().equals("ACCEPT") || message.getActionTaken().equals("DENY")) {

                        String text = getString(R.string.messageCenter_messages_actionInfoMessage);
                        // The resource text holds %N and %A: %N becomes who took the action, and
                        // %A becomes the authorized or denied label. The + "" turns the value into
                        // a string.
                        text = text.replace("%N", message.getActionTakenBy() + "");
                        if (message.getActionTaken().equals("ACCEPT")) {
                            text = text.replace("%A", getString(R.string.messageCenter_labels_vehicleAccessAuthorize));
                        } else {
                            text = text.replace("%A", getString(R.string.messageCenter_labels_vehicleAccessDenied));
                        }

                        findViewById(R.id.message_detail_action_info).setVisibility(View.VISIBLE);
                        ((TextView) findViewById(R.id.message_detail_action_taken)).setText(text);
                        // The action time pattern comes from a string resource and uses the
                        // device's configured locale.
                        SimpleDateFormat formatter = new SimpleDateFormat(
                                getString(R.string.messageCenter_labels_actionTime), getResources().getConfiguration().locale);
                        ((TextView) findViewById(R.id.message_detail_action_date)).setText(Util.getLocalDateStr(message.getActionDate(), formatter));
                    }
                }
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Adds the standard zone offset of a China-locale calendar to the vehicle's timestamp;
     * Calendar.ZONE_OFFSET does not include daylight time. It then formats the result with a
     * resource pattern and replaces each "@" with "at". Only a language of exactly "zh-CN" picks
     * the Chinese locale.
     */
    private String formatUpdateDate(VehicleModel vehicle) {

        int offset = Calendar.getInstance(Locale.CHINA).get(Calendar.ZONE_OFFSET);
        long local = vehicle.getLastModifiedDateTime().getTime();
        Date date = new Date(local + offset);
        String lang = AppData.getLanguage();
        Locale locale;
        if (lang.equals("zh-CN")) {
            locale = Locale.CHINA;
        } else {
            locale = Locale.ENGLISH;
        }
        SimpleDateFormat dateFormat = new SimpleDateFormat(getResources().getString(R.string.message_detail_data_format), locale);
        return dateFormat.format(date).replace("@", "at");
    }

    /**
     * Uses the same age buckets as the list rows, but measures the age from the moment of the
     * call. For example, 90000 s is at least 86400 and below 172800, so it gives the single-day
     * text.
     */
    public String getFormatedTime(String rawTime) {
        Date tranDate = Util.getLocalDate(rawTime, "MM/d/yyyy HH:mm:ss");
        long timeDiff = (new Date().getTime() - tranDate.getTime()) / 1000;
        String time_txt;
        if (timeDiff < oneMin) {
            // just now
            time_txt = String.format(getString(R.string.relativeTime_past), getString(R.string.relativeTime_s));
        } else if (timeDiff >= oneMin && timeDiff < oneHour) {
            // a min ago | m mins ago
            if (timeDiff < oneMin * 2) {
                time_txt = String.format(getString(R.string.relativeTime_past), getString(R.string.relativeTime_m));
            } else {
                time_txt = String.format(getString(R.string.relativeTime_past),
                        String.format(getString(R.string.relativeTime_mm), timeDiff / oneMin));
            }

        } else if (timeDiff >= oneHour && timeDiff < oneDay) {
            // a hour ago | h hours ago
            if (timeDiff < oneHour * 2) {
                time_txt = String.format(getString(R.string.relativeTime_past), getString(R.string.relativeTime_h));
            } else {
                time_txt = String.format(getString(R.string.relativeTime_past),
                        String.format(getString(R.string.relativeTime_hh), timeDiff / oneHour));
            }

        } else if (timeDiff >= oneDay && timeDiff < oneDay * 7) {
            // a day ago | d days ago
            if (timeDiff < oneDay * 2) {
                time_txt = String.format(getString(R.string.relativeTime_past), getString(R.string.relativeTime_d));
            } else {
                time_txt = String.format(getString(R.string.relativeTime_past),
                        String.format(getString(R.string.relativeTime_dd), timeDiff / oneDay));
            }

        } else {
            // show date text
            time_txt = stringDataFormat.format(tranDate);
        }
        return time_txt;
    }

    /**
     * Delete waits for confirmation; accept and deny are sent at once, with the message id as text
     * for the request id.
     */
    public void onBtnClick(View v) {
        switch (v.getId()) {
        case R.id.btnClose:
            finish();
            break;
        case R.id.btnDelete:
            showConfirmDialog(R.string.messageCenter_messages_deleteConfirm, null, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // A new model bound to this activity sends the delete; the reply is handled in
                    // dealResult's "deleteMessage" branch.
                    MessageCenterModel model = new MessageCenterModel(MessageDetailActivity.this);
                    model.deleteMessage(message.getMessageId());
                }
            });

            break;
        case R.id.btn_auth:
            acceptRequest(message.getMessageId() + "");
            break;
        case R.id.btn_deny:
            denyRequest(message.getMessageId() + "");
            break;
        }
    }

    private void acceptRequest(String requestId) {
        // The loading indicator stays up until dealResult calls endLoading for the response.
        startLoading();
        RequestManager.acceptRequest(this, requestId);
    }

    private void denyRequest(String requestId) {
        startLoading();
        RequestManager.denyRequest(this, requestId);
    }

    @Override
    public boolean dealResult(Message msg) {
        if (!super.dealResult(msg)) {
            endLoading();
            if (bTimeout) {
                return false;
            }

            BaseResponse base = ResponseHelper.getBaseResponse(msg);
            // Accept and deny check the HTTP code first, then the body status. Statuses 200 and
            // 315 both hide the action info, each with its own message; any other status, or a
            // non-OK HTTP code, shows the failure text.
            if (base.getMethodName().equals("acceptRequest")) {
                if (base.getReturnCode() == HttpURLConnection.HTTP_OK) {
                    BaseResponseBean response = (BaseResponseBean) base.getObjResponse();
                    switch (response.getStatus()) {
                    case 200:
                        findViewById(R.id.message_detail_action_info).setVisibility(View.GONE);
                        showMessage(getString(R.string.messageCenter_messages_actionSuccess));
                        break;
                    case 315:
                        findViewById(R.id.message_detail_action_info).setVisibility(View.GONE);
                        showMessage(getString(R.string.messageCenter_messages_actionFailed315));
                        break;
                    default:
						showMessage(getString(R.string.messageCenter_messages_actionFailed));
                        break;
                    }
                } else {
                    showMessage(getString(R.string.messageCenter_messages_actionFailed));
                }
            } else if (base.getMethodName().equals("denyRequest")) {
                if (base.getReturnCode() == HttpURLConnection.HTTP_OK) {
                    BaseResponseBean response = (BaseResponseBean) base.getObjResponse();
                    switch (response.getStatus()) {
                    case 200:
                        findViewById(R.id.message_detail_action_info).setVisibility(View.GONE);
                        showMessage(getString(R.string.messageCenter_messages_denySuccess));
                        break;
                    case 315:
                        findViewById(R.id.message_detail_action_info).setVisibility(View.GONE);
                        showMessage(getString(R.string.messageCenter_messages_actionFailed315));
                        break;
                    default:
						showMessage(getString(R.string.messageCenter_messages_denyFailed));
                        break;
                    }
                } else {
                    showMessage(getString(R.string.messageCenter_messages_denyFailed));
                }
            } else if (base.getMethodName().equals("deleteMessage")) {
                if (base.getReturnCode() == HttpURLConnection.HTTP_OK) {
                    BaseResponseBean response = (BaseResponseBean) base.getObjResponse();
                    // Only an HTTP OK with body status 200 closes the screen; every other outcome
                    // reaches the error dialog below.
                    if (response.getStatus() == 200) {
                        finish();
                        return true;
                    }
                }
                showErrorDialog(R.string.messageCenter_errorMessages_deleteMessageError);
            }
        }
        return true;
    }
}
