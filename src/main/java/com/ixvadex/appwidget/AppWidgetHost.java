/*
 * Hosts app widgets under a host id, and onCreateView makes each widget view it creates a
 * MyAppWidgetHostView rather than the platform's plain AppWidgetHostView.
 */
package com.ixvadex.appwidget;

import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;

/** The app's widget host, whose views are MyAppWidgetHostViews. */
public class AppWidgetHost extends android.appwidget.AppWidgetHost {

	public AppWidgetHost(Context context, int hostId) {
		super(context, hostId);
	}

	@Override
	protected AppWidgetHostView onCreateView(Context context, int appWidgetId,
			AppWidgetProviderInfo appWidget) {
		// The widget id and provider info are unused, so every widget gets the same kind of view.
		return new MyAppWidgetHostView(context);
	}
}
