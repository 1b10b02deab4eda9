/*
 * A ViewFlipper subclass that adds nothing, exposing the code and XML-inflation constructors under
 * its own name.
 */
package com.accenture.lincoln.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewFlipper;

public class BackgroundFlipper extends ViewFlipper{
	public BackgroundFlipper(Context context){
		super(context);
	}
	
	public BackgroundFlipper(Context context,AttributeSet attrs){
		super(context,attrs);
	}
}
