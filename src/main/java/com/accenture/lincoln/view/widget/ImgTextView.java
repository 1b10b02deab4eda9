package com.accenture.lincoln.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lincoln.mlmchina.R;

/**
 * Compound row with a title, an optional subtitle and an optional right-hand image, all set from
 * the ImgTextView styleable attributes.
 */
public class ImgTextView extends RelativeLayout {
    TextView title;
    TextView sub_text;

    public ImgTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.text_img_button, this);
        TypedArray arr = context.obtainStyledAttributes(attrs,
                com.accenture.lincoln.mylincolnmobilecn.R.styleable.ImgTextView);
        // The img attribute is the image; when it is absent, the layout's own right_image content
        // is left unchanged.
        Drawable img_src = arr.getDrawable(com.accenture.lincoln.mylincolnmobilecn.R.styleable.ImgTextView_img);
        if(img_src != null) {
            ImageView imageView = (ImageView)  findViewById(R.id.right_image);
            imageView.setImageDrawable(img_src);
        }
        title = (TextView) findViewById(R.id.menu_text);
        sub_text = (TextView) findViewById(R.id.menu_sub_text);
        int txt_id = arr.getResourceId(com.accenture.lincoln.mylincolnmobilecn.R.styleable.ImgTextView_txt, 0);
        if(txt_id != 0) {
            title.setText(context.getResources().getString(txt_id));
        }

        // A subtitle (sub_txt) makes the title bold and shows the subtitle view; without one, the
        // title stays normal weight.
        int sub_txt_id = arr.getResourceId(com.accenture.lincoln.mylincolnmobilecn.R.styleable.ImgTextView_sub_txt, 0);
        if(sub_txt_id != 0) {


            title.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            sub_text.setText(context.getString(sub_txt_id));
            sub_text.setVisibility(VISIBLE);
        } else {
            title.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        }

        // The disabled attribute defaults to true, so only an explicit false greys the background.
        boolean isEnabled = arr.getBoolean(com.accenture.lincoln.mylincolnmobilecn.R.styleable.ImgTextView_disabled, true);

        if(!isEnabled) {

            setDisabled();

        }
        // Recycled only after the last attribute read.
        arr.recycle();

    }

    private void setDisabled() {

        setBackgroundResource(R.color.disabledColor);

    }

    public void setTitle(String txt) {

        title.setText(txt);

    }


    public void setSubTitle(String txt) {
        title.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        sub_text.setVisibility(VISIBLE);
        sub_text.setText(txt);
    }
}
