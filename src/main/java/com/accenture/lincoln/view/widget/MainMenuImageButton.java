/*
 * A menu tile built in code, with a fixed-size image above a centered multi-line label. The XML
 * constructor reads the image, background, text and text colour from attributes and leaves the
 * tile INVISIBLE. Touch handling snapshots the tile's drawing cache on the first press and accepts
 * a press only where that snapshot is not transparent. Presses on transparent corners therefore
 * fall through to views beneath.
 */
package com.accenture.lincoln.view.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.accenture.lincoln.mylincolnmobilecn.R;

public class MainMenuImageButton extends RelativeLayout {

    private ImageView imageView;
    private TextView textView;
    private String text;
    private Bitmap bitmap;
    /**
     * The value -1 marks that no drawing-cache snapshot has been taken yet. onTouchEvent fills
     * width and height on the first ACTION_DOWN.
     */
    private int width = -1;
    private int height = -1;
    public MainMenuImageButton(Context context) {
        super(context);
        initView(context);

    }

    public MainMenuImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);

        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.MainMenuImageButton);

        Drawable imgSrc = arr.getDrawable(R.styleable.MainMenuImageButton_src);

        setImageViewRes(imgSrc);

        Drawable bkgRes = arr.getDrawable(R.styleable.MainMenuImageButton_background);

        setBackground(bkgRes);
        int str_id = arr.getResourceId(R.styleable.MainMenuImageButton_text, 0);

        ColorStateList state = arr.getColorStateList(R.styleable.MainMenuImageButton_textColor);

        // The text attribute must be set: if it is missing, str_id is 0, which getString cannot resolve.
        setTextView(context.getResources().getString(str_id), state);

        // The tile starts hidden, so whatever owns it must call setVisibility to show it.
        setVisibility(INVISIBLE);
        arr.recycle();
    }

    private void initView(Context cont) {

        imageView = new ImageView(cont);
        // The fixed id 1 lets the text view's BELOW rule point at this image.
        imageView.setId(1);
        RelativeLayout.LayoutParams image_parms = new RelativeLayout.LayoutParams(getResources().getDimensionPixelSize(com.lincoln.mlmchina.R.dimen.home_menu_img_size), getResources().getDimensionPixelSize(com.lincoln.mlmchina.R.dimen.home_menu_img_size));
        image_parms.addRule(ALIGN_PARENT_TOP, 1);
        image_parms.addRule(CENTER_HORIZONTAL, 1);
        image_parms.setMargins(0, getResources().getDimensionPixelSize(com.lincoln.mlmchina.R.dimen.home_menu_img_size), 0, getResources().getDimensionPixelSize(com.lincoln.mlmchina.R.dimen.home_menu_img_padding));

        imageView.setLayoutParams(image_parms);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        textView = new TextView(cont);
        textView.setSingleLine(false);
        textView.setTextAlignment(TEXT_ALIGNMENT_CENTER);
        textView.setTextAppearance(cont, com.lincoln.mlmchina.R.style.menuText);
        textView.setGravity(Gravity.CENTER);
        // getDimension is truncated by the int cast here, while the image size uses
        // getDimensionPixelSize, which rounds.
        RelativeLayout.LayoutParams text_params = new RelativeLayout.LayoutParams((int) getResources().getDimension(com.lincoln.mlmchina.R.dimen.home_menu_text_size), LayoutParams.WRAP_CONTENT);
        text_params.addRule(BELOW, 1);
        text_params.addRule(CENTER_IN_PARENT, 1);
        textView.setLayoutParams(text_params);
        setClickable(true);
        setFocusable(true);
        addView(imageView);
        addView(textView);
    }


    public void setImageViewRes(Drawable res) {
        if (imageView != null) {
            imageView.setImageDrawable(res);
        }
    }


    /**
     * A null text skips both the text and the colour update.
     */
    public void setTextView(String text, ColorStateList state) {
        if (text != null) {
            setText(text);
            if (textView != null) {
                textView.setText(text);
                textView.setTextColor(state);
            }

        }
    }

    public String getText() {
        return text;
    }

    /**
     * The string is stored in the text field for getText, as well as shown in the label.
     */
    public void setText(String mText) {
        this.text = mText;
        if(textView != null) {
            textView.setText(text);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
            final int touch_x;
            final int touch_y;

            boolean stat = false;

            final int action = event.getAction();
            switch (action)
            {
                case MotionEvent.ACTION_DOWN:


                    touch_x = (int) event.getX();
                    touch_y = (int) event.getY();

                    // The snapshot and size are taken once and then reused on every later press.
                    // Changes made to the tile afterwards are not reflected in the hit test.
                    if ( width == -1 || height == -1)
                    {
                        setDrawingCacheEnabled(true);
                        buildDrawingCache();
                        bitmap = getDrawingCache();
                        width = getWidth();
                        height = getHeight();
                    }

                    // Only accept touches that land on a non-transparent pixel
                    if (null != bitmap)
                    {
                        // The bounds check keeps getPixel from throwing. For example, on a 200x200
                        // tile a press at x=200 falls outside and is refused.
                        if (touch_x >= 0 && touch_y >= 0 && touch_x < width && touch_y < height)
                        {
                            int pixel = bitmap.getPixel( touch_x, touch_y);
                            if(pixel != Color.TRANSPARENT)
                            {
                                // The result of super is ignored, so any accepted press returns
                                // true. The tile then receives the rest of the gesture.
                                super.onTouchEvent(event);
                                stat = true;
                            }
                        }
                    }

                    // A refused ACTION_DOWN returns false, so this view gets no further events
                    // from that gesture and no click fires.
                    break;
                default:
                    stat = super.onTouchEvent(event);
            }

        return stat;
    }
}
