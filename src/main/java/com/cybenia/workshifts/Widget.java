package com.cybenia.workshifts;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

/**
 * The home-screen widget: shows the next shift, and opens the main screen when tapped.
 */
public class Widget extends AppWidgetProvider {

	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
		// AddShift and EditShift send this when the shifts change
		if ("com.cybenia.workshifts.widget.UPDATE".equals(intent.getAction())) {
			AppWidgetManager manager = AppWidgetManager.getInstance(context);
			onUpdate(context, manager, manager.getAppWidgetIds(new ComponentName(context, Widget.class)));
		}
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget);
		views.setTextViewText(R.id.nextShift, WorkShifts.nextShift(context));
		views.setOnClickPendingIntent(R.id.background, WorkShifts.openMain(context));
		appWidgetManager.updateAppWidget(appWidgetIds, views);
	}
}
