/*
 * Sends update broadcasts to WidgetProvider and keeps the ICAO chosen for each widget in the
 * default shared preferences. Both broadcast methods put their ids under
 * WidgetProvider.WIDGET_IDS_KEY, which the provider's onReceive checks first.
 */
package valdaria.android.metar.widget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class WidgetUtils {

    public static void updateWidgets(Context context) {
        AppWidgetManager man = AppWidgetManager.getInstance(context);
        // All placed widgets of this provider. When none exist the array is empty, and onUpdate
        // then queries the manager again.
        int[] ids = man.getAppWidgetIds(new ComponentName(context, WidgetProvider.class));

        final Intent updateIntent = new Intent(context, WidgetProvider.class);
        updateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        updateIntent.putExtra(WidgetProvider.WIDGET_IDS_KEY, ids);
        context.sendBroadcast(updateIntent);
    }

    public static void updateWidget(Context context,
                                               int appWidgetId) {

        final Intent updateIntent = new Intent(context, WidgetProvider.class);
        updateIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        // A single-element array, so only this widget is redrawn.
        updateIntent.putExtra(WidgetProvider.WIDGET_IDS_KEY, new int[]{appWidgetId});

        context.sendBroadcast(updateIntent);
    }


    public static String getPrefKey(int widgetId){
        return getPrefKey("pref_key_widget_icao", widgetId);
    }

    private static String getPrefKey(String pref, int widgetId){
        // Example: widget id 12 gives "pref_key_widget_icao_12".
        return pref + "_" + widgetId;
    }

    public static void saveWidgetICAO(Context context, int widgetId, String icao){

        String widgetKey = getPrefKey(widgetId);

        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(widgetKey, icao);
        // commit writes synchronously, so the value is stored before the configure activity sends
        // its update broadcast.
        editor.commit();
    }

    public static String getWidgetICAO(Context context, int widgetId) {

        String widgetKey = getPrefKey(widgetId);

        // Returns null for a widget never configured; the provider then leaves that tile showing
        // "Loading".
        return PreferenceManager.getDefaultSharedPreferences(context).getString(widgetKey, null);
    }
}
