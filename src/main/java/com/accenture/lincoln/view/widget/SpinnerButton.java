/*
 * A button that shows a title and a current value, and opens a single-choice dialog when tapped or
 * activated with a key. Taps do nothing until setData installs the click listener. That listener
 * builds a new adapter and dialog on every activation, writes the chosen Pair's value into the
 * content view and passes its key to the callback. setEnabled and setDisabled only change the
 * background and title colour.
 */
package com.accenture.lincoln.view.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.accenture.lincoln.model.Pair;
import com.lincoln.mlmchina.R;

public class SpinnerButton extends RelativeLayout {
    private TextView contentView;
    private TextView titleView;
    private Context _context;
    /**
     * This holds the key of the last item picked in the dialog, not its displayed value.
     */
    private String selectValue;
    /**
     * The listener stays null until setData runs. Until then, dispatchTouchEvent and
     * dispatchKeyEvent just pass events on.
     */
    private OnClickListener listener;
    private ImageView imgView;
    public SpinnerButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        _context = context;
        setBackgroundResource(R.drawable.shape_blue_button);
        LayoutInflater.from(context).inflate(R.layout.spinner_button, this);
        // This reads android:enabled by name, so attribute order does not matter. A missing
        // attribute means enabled.
        boolean isEnabled = attrs.getAttributeBooleanValue("http://schemas.android.com/apk/res/android", "enabled", true);

        if(!isEnabled) {
            setBackgroundResource(R.drawable.shape_disable_button_no_padding);

        }
        // Both resource ids default to 0, which leaves the layout's own text in place.
        TypedArray arr =  context.obtainStyledAttributes(attrs,
                com.accenture.lincoln.mylincolnmobilecn.R.styleable.SpinnerButton);
        int title_id = arr.getResourceId(com.accenture.lincoln.mylincolnmobilecn.R.styleable.SpinnerButton_title, 0);
        int content_id = arr.getResourceId(com.accenture.lincoln.mylincolnmobilecn.R.styleable.SpinnerButton_content, 0);

        arr.recycle();

        titleView = (TextView) findViewById(R.id.spinnerTitle);

        if(title_id != 0) {

            titleView.setText(context.getResources().getString(title_id));
        }

        contentView = (TextView) findViewById(R.id.spinnerContent);

        if(content_id != 0) {
            contentView.setText(context.getResources().getString(content_id));
        }

        // The width always fills the parent and the height is fixed by profile_button_height.
        LayoutParams param = new LayoutParams(LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.profile_button_height));

        setPadding(getPx(5), getPx(5), 0, getPx(5));

        setLayoutParams(param);

    }

    /**
     * A dp value becomes pixels using the display density, truncated by the cast. For example, 5dp
     * at density 1.5 gives 7.5 and then 7px.
     */
    private int getPx(float dpMeasure) {


        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dpMeasure, _context.getResources().getDisplayMetrics());


    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        // Every ACTION_UP that reaches this view fires the listener, wherever the finger ends up.
        // The event is still passed on to the children afterwards.
        if(event.getAction() == MotionEvent.ACTION_UP) {
            if(listener != null) {
                listener.onClick(this);
            }
        }

        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the key release counts, so holding DPAD_CENTER or ENTER opens one dialog and not
        // one per repeat.
        if(event.getAction() == KeyEvent.ACTION_UP &&
                (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER ||
                        event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            if(listener != null) {
                listener.onClick(this);
            }
        }
        return super.dispatchKeyEvent(event);
    }



    public void setContent(String content) {
        contentView.setText(content);

    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /**
     * This does not change the View enabled state or remove the listener.
     */
    public void setDisabled() {
        setBackgroundResource(R.color.disabledColor);
        titleView.setTextColor(getResources().getColor(R.color.colorWhite));

    }

    public void setEnabled() {
        setBackgroundResource(R.drawable.shape_blue_button);
        titleView.setTextColor(getResources().getColorStateList(R.drawable.button_color));
    }

    /**
     * Each call replaces the previous listener. The array and callback are captured and read again
     * each time the dialog opens.
     */
    public void setData(final  Pair[] array, final onSelectListener callback) {
        listener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayAdapter<Pair> adapter = new ArrayAdapter<Pair>(_context, R.layout.spiner_item_list, array);
                AlertDialog.Builder builder = new AlertDialog.Builder(_context);
                // A checked index of -1 means no item is preselected when the dialog opens.
                builder.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        // The item index matches the array position because the adapter is built
                        // from the same array.
                        Pair select = array[item];

                        setContent(select.value);
                        if(callback != null) {
                            callback.onSelect(select.key);
                        }
                        selectValue = select.key;

                        // The dialog closes as soon as one item is chosen, so each opening yields
                        // at most one selection.
                        dialog.cancel();
                    }
                });
                builder.create().show();
            }
        };
    }



    public interface onSelectListener {
        void onSelect(String key);
    }
}
