/*
 * Forwards every widget update to UpdateWidgetService along with the widget ids to refresh. This
 * receiver builds no views itself.
 */
package com.dalvoza.waktusolat.util;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

/**
 * The home-screen widget: UpdateWidgetService fills it.
 */
public class WidgetProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Intent intent = new Intent(context.getApplicationContext(), UpdateWidgetService.class);
        // The ids travel under the standard EXTRA_APPWIDGET_IDS key.
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
        context.startService(intent);
    }
}
