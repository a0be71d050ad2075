package com.ixvadex.appwidget;

import android.appwidget.AppWidgetHostView;
import android.content.Context;

/** A widget's view on a cube face or in the widget preview. */
public class MyAppWidgetHostView extends AppWidgetHostView {

	public MyAppWidgetHostView(Context context) {
		super(context);
	}
}
