/*
 * Home-screen widget provider: on each update it makes the widget icon open SplashActivity when
 * tapped and pushes that layout to every widget id it was given.
 */
package com.syneno.function;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.syneno.R;
import com.syneno.ui.activity.SplashActivity;

/**
 * 桌面插件
 */
public class WidgetProvider extends AppWidgetProvider {
    @Override
    public void onUpdate(final Context context, final AppWidgetManager appWidgetManager, final int[] appWidgetIds) {
        for (int i = 0; i < appWidgetIds.length; i++) {
            Intent intent = new Intent(context, SplashActivity.class);
            // Request code 0 with the same intent yields one shared PendingIntent for all widgets,
            // and FLAG_UPDATE_CURRENT refreshes it in place instead of creating another.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                    intent, PendingIntent.FLAG_UPDATE_CURRENT);
            RemoteViews views = new RemoteViews(context.getPackageName(),
                    R.layout.widget_provider);
            views.setOnClickPendingIntent(R.id.iv_widget_icon, pendingIntent);
            appWidgetManager.updateAppWidget(appWidgetIds[i], views);
        }
    }
}
