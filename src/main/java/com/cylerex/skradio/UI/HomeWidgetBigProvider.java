package com.cylerex.skradio.UI;

import android.content.Context;
import android.view.View;
import android.widget.RemoteViews;

import com.cylerex.atradio.R;
import com.cylerex.skradio.model.AppSetting;

/**
 * The big home screen widget. Its buttons come with the "full_widget" purchase; without it a
 * "get the full widget" text takes their place.
 */
public class HomeWidgetBigProvider extends HomeWidgetProvider {

    @Override
    protected RemoteViews createViews(Context context) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_home_big);
        // ProductsViewModel.saveInappPurchase stores a purchase as "1".
        boolean purchased = Integer.parseInt(new AppSetting("key_inapp_full_widget").getValue()) == 1;
        views.setViewVisibility(R.id.ll_widget_controls, purchased ? View.VISIBLE : View.GONE);
        views.setViewVisibility(R.id.tv_widget_get_full, purchased ? View.GONE : View.VISIBLE);
        return views;
    }
}
