/*
 * Shows the message list kept by MessageCenterModel, opens a tapped message, and deletes messages
 * while edit mode is on. onResume builds a new adapter from the model's list each time the screen
 * is shown, or shows the empty placeholder if there is nothing to show. The Edit and Done buttons
 * flip editModel and redraw the rows, so each row shows or hides its delete button. A tap outside
 * edit mode saves the row's creation time and requests the message content. dealResult sorts the
 * responses by method name; for a fetched message it marks it read, updates the badge and starts
 * MessageDetailActivity with the response and the saved time.
 */
package com.accenture.lincoln.view.settings;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.accenture.lincoln.data.AppData;
import com.accenture.lincoln.data.MessageListData;
import com.accenture.lincoln.model.MessageCenterModel;
import com.accenture.lincoln.model.RequestManager;
import com.accenture.lincoln.model.bean.response.GetMessageDetailResponseBean;
import com.accenture.lincoln.model.manager.BaseResponse;
import com.accenture.lincoln.util.ResponseHelper;
import com.accenture.lincoln.util.Util;
import com.accenture.lincoln.view.HttpActivity;
import com.lincoln.mlmchina.R;

import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MessageCenterActivity extends HttpActivity implements AdapterView.OnItemClickListener {
   
    /**
     * This activity, kept so the inner adapter can pass it to setTextAppearance, because inside
     * the adapter `this` is the adapter.
     */
    private Context self;
    private Button edit_btn;
    private Button done_btn;
    private ListView mList;
    private MessageCenterModel model;
    /**
     * True between an Edit tap and a Done tap; onItemClick ignores taps while it is set, and
     * getView shows the delete buttons.
     */
    private boolean editModel = false;
    private MessageCenterListAdapter mAdapter;
    /**
     * Creation time of the last tapped row, held from onItemClick until the getMessage response
     * arrives; a second tap before then overwrites it.
     */
    private String currentItemCreateTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_center);
        setTitle(R.string.messageCenter_labels_messageCenterTitle);
        edit_btn = (Button) findViewById(R.id.message_list_edit_btn);
        done_btn = (Button) findViewById(R.id.message_list_done_btn);
        mList = (ListView) findViewById(R.id.message_list);
        edit_btn.setOnClickListener(this);
        done_btn.setOnClickListener(this);
        model = new MessageCenterModel(this);
        self = this;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.message_list_edit_btn:
                editModel = true;
                edit_btn.setVisibility(View.GONE);
                done_btn.setVisibility(View.VISIBLE);
                // Redrawing makes getView run again for the visible rows, which is where each
                // row's delete button is shown or hidden.
                mAdapter.notifyDataSetChanged();
                break;
            case R.id.message_list_done_btn:
                editModel = false;
                edit_btn.setVisibility(View.VISIBLE);
                done_btn.setVisibility(View.GONE);
                mAdapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * Shows the loading indicator before the request; dealResult ends it when the "deleteMessage"
     * response arrives.
     */
    private void deleteMessage(int messageID) {
        startLoading();
        model.deleteMessage(messageID);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        if (!editModel) {
            startLoading();
            currentItemCreateTime = ((MessageListData.MessageData) mAdapter.getItem(position)).getCreatedDate();
            // id is the adapter's getItemId value, the message id, sent as text as the key for the
            // content request.
            RequestManager.getMessageContent(this, new GetMessageDetailResponseBean(), id + "");
        }
    }

    @Override
    public boolean dealResult(Message msg) {
        // Only responses the base class did not handle are processed here; those paths return
        // true, except after a timeout.
        if (!super.dealResult(msg)) {
            endLoading();
            if (bTimeout) {
                return false;
            }

            BaseResponse baseResponse = ResponseHelper.getBaseResponse(msg);
            if ("deleteMessage".equals(baseResponse.getMethodName())) {
                if (baseResponse.getReturnCode() == HttpURLConnection.HTTP_OK) {
                    // The adapter reads rows from the model's current list, which a message fetch
                    // may have replaced since onResume, and this refresh redraws from it.
                    if (MessageCenterModel.getMessageList() != null) {
                        mAdapter.message_list = MessageCenterModel.getMessageList();
                    }
                    mAdapter.notifyDataSetChanged();
                    // If the deletion left no messages, the list is swapped for the placeholder,
                    // the buttons go back to the non-edit state, and Edit is disabled.
                    if (MessageCenterModel.getMessageList() == null || MessageCenterModel.getMessageList().get$values().size() <= 0) {
                        mList.setVisibility(View.GONE);
                        findViewById(R.id.message_list_no_message).setVisibility(View.VISIBLE);
                        edit_btn.setVisibility(View.VISIBLE);
                        done_btn.setVisibility(View.GONE);
                        edit_btn.setEnabled(false);
                    }
                } else {
                    showErrorDialog(R.string.messageCenter_errorMessages_deleteMessageError);
                }
            } else if ("getMessage".equals(baseResponse.getMethodName())) {
                if (baseResponse.getReturnCode() == HttpURLConnection.HTTP_OK) {
                    GetMessageDetailResponseBean response = (GetMessageDetailResponseBean) baseResponse.getObjResponse();
                    // An OK response with no message leaves the screen as it is and shows no
                    // dialog.
                    if (response.getMessage() != null) {
                        // The message is marked read before the unread count is taken, so the
                        // badge already leaves this message out. The row also shows the opened
                        // icon when onResume rebuilds the adapter.
                        MessageCenterModel.setMessageRead(response.getMessage().getMessageId());
                        Util.setBadgeCount(this, MessageCenterModel.countUnReadMessage());
                        Intent intent = new Intent(this, MessageDetailActivity.class);
                        intent.putExtra(MessageDetailActivity.EXTERA_MESSAGE_DATA, response);
                        intent.putExtra(MessageDetailActivity.EXTERA_TIME_DATA, currentItemCreateTime);
                        startActivity(intent);
                    }
                } else {
                    showErrorDialog(R.string.messageCenter_errorMessages_getContentError);
                }
            }
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on the first show and on each return from the detail screen, so a new adapter picks
        // up read flags and deletions made while away.
        MessageListData listData = MessageCenterModel.getMessageList();
        if (listData != null && listData.get$values() != null && listData.get$values().size() > 0) {
            mAdapter = new MessageCenterListAdapter(this, listData);
            mList.setAdapter(mAdapter);
            edit_btn.setEnabled(true);
            mList.setVisibility(View.VISIBLE);
            findViewById(R.id.message_list_no_message).setVisibility(View.GONE);
            mList.setOnItemClickListener(this);
        } else {
            edit_btn.setEnabled(false);
            mList.setVisibility(View.GONE);
            findViewById(R.id.message_list_no_message).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Rows are read by position from message_list. now is fixed when the adapter is built, so
     * relative times count from the last onResume, not from when a row is drawn.
     */
    private class MessageCenterListAdapter extends BaseAdapter {
        private Context context;
        private Date now;
        private MessageListData message_list;
        private SimpleDateFormat stringDataFormat;
        /**
         * Lengths in seconds, matching the age in seconds computed in getView.
         */
        private static final int oneMin = 60;
        private static final int oneHour = 3600;
        private static final int oneDay = 86400;

        public MessageCenterListAdapter(Context context, MessageListData messageData) {
            this.context = context;
            // message_list stays null for empty data; onResume only builds the adapter when the
            // list has entries, so getCount has a list to read.
            if (messageData != null && messageData.getMessageList().size() > 0) {
                message_list = messageData;
            }
            now = new Date();

            if (AppData.getLang().startsWith("zh")) {
                stringDataFormat = new SimpleDateFormat("yyyy-MM-dd");
            } else {
                stringDataFormat = new SimpleDateFormat("MM/dd/yyyy");
            }
        }

        public int getCount() {
            return message_list.getMessageList().size();
        }

        public Object getItem(int position) {
            return message_list.getMessageList().get(position);
        }

        /**
         * The message id returned here is the id that onItemClick receives.
         */
        public long getItemId(int position) {
            return message_list.getMessageList().get(position).getMessageId();
        }

        public boolean hasStableIds() {
            return false;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                convertView = inflater.inflate(R.layout.list_message_item, null);
            }
            TextView title = (TextView) convertView.findViewById(R.id.itemTitle);
            TextView text = (TextView) convertView.findViewById(R.id.itemText);
            TextView date = (TextView) convertView.findViewById(R.id.itemDate);
            ImageView img = (ImageView) convertView.findViewById(R.id.itemImg);
            final MessageListData.MessageData message = message_list.getMessageList().get(position);

            // Only isRead == 1 counts as read (dark blue); any other value uses the unread brown.
            int textColor = getResources().getColor(message.getIsRead() == 1 ? R.color.colorDarkBlue : R.color.colorBrown);

            img.setImageResource(message.getIsRead() == 1 ? R.drawable.icon_message_opened : R.drawable.icon_message_new);
            title.setText(message.getMessageSubject());
            text.setText(message.getMessageBody());

            // set time
            Date tranDate = Util.getLocalDate(message.getCreatedDate(), "MM/d/yyyy HH:mm:ss");
            // Age in whole seconds, with the fraction dropped by integer division. A creation time
            // later than now gives a negative age, which falls into the first branch.
            long timeDiff = (now.getTime() - tranDate.getTime()) / 1000;
            String time_txt;
            // Example: an age of 7500 s fails the minute branches, is at least 3600 and below
            // 86400, and is not below 7200, so it shows hours with 7500 / 3600 = 2.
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
            // Ages of seven days (604800 s) or more skip every relative branch and show the date
            // in the format chosen in the constructor.
            date.setText(time_txt);

            title.setTextColor(textColor);
            if (message.getIsRead() != 1) {
                title.setTextAppearance(self, R.style.messageUnreadTextStyle);
            } else {
                // A recycled row may still carry the unread bold style.
                title.setTypeface(null, Typeface.NORMAL);
            }
            text.setTextColor(textColor);
            date.setTextColor(textColor);
            
            ImageButton btnDel = (ImageButton) convertView.findViewById(R.id.deleteItem);
            // The button state and listener are set on every draw, because a recycled row may come
            // from the other mode.
            if(!editModel){
                btnDel.setVisibility(View.GONE);
            }else{
                btnDel.setVisibility(View.VISIBLE);
                btnDel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The id is looked up by position when the button is tapped, from the list
                        // the adapter holds at that moment.
                        final int messageID = message_list.getMessageList().get(position).getMessageId();
                        // The delete request is sent only after the user confirms the dialog.
                        showConfirmDialog(R.string.messageCenter_messages_deleteConfirm, null,
                                new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                deleteMessage(messageID);
                            }
                        });
                    }
                });
            }
            return convertView;
        }

    }
}
