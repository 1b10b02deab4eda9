/*
 * A modal loading dialog that uses the loadingView style and shows an animated image with an
 * optional message. The message resource is held from construction until onCreate applies it. The
 * animation is only started once the window gains or loses focus, after the view is attached.
 */
package com.accenture.lincoln.view.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.lincoln.mlmchina.R;

public class LoadingView extends Dialog {
    private int stringID;

    public LoadingView(Context context, int stringID) {
        super(context, R.style.loadingView);
        this.stringID = stringID;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.loading_view);
        // A stringID of 0 means no message was given, so the layout's own loading_text is kept.
        if (stringID != 0) {
            TextView loadingText = (TextView) findViewById(R.id.loading_text);
            loadingText.setText(stringID);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

        super.onWindowFocusChanged(hasFocus);

        ImageView imageView = (ImageView) findViewById(R.id.loading_img);

        // The loading_img background must be an AnimationDrawable in the layout, or this cast
        // throws. Calling start again while it is already running has no effect.
        AnimationDrawable animation = (AnimationDrawable) imageView.getBackground();

        animation.start();

    }
}
