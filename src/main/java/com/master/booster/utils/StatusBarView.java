/*
 * A plain View with the code and XML-inflation constructors, adding no behavior.
 */
package com.master.booster.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class StatusBarView extends View {
	public StatusBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public StatusBarView(Context context) {
		super(context);
	}
}
