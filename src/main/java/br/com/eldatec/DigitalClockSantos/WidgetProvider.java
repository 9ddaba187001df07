/*
 * Drives a home-screen clock widget that redraws itself once a second. onUpdate schedules a
 * repeating alarm for each widget id and draws that widget at once. The alarm sends an
 * ATUALIZA_VIEW broadcast back to this provider. onReceive routes each such broadcast to
 * atualizaViews, which reads the current time and pushes digit images and a month label to that
 * widget. When a widget is deleted, onReceive rebuilds the same intent to cancel its alarm before
 * calling onDeleted.
 */
package br.com.eldatec.DigitalClockSantos;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.util.Log;
import android.widget.RemoteViews;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

public class WidgetProvider extends AppWidgetProvider {

	private static final String LOG_TAG = "MeuWidget";
	private static final String ACTION = "ngvl.android.meuwidget.WIDGET_CONTROL";
	public static final String URI_SCHEME = "meuwidget";
	public static final String ATUALIZA_VIEW = "atualizaView";

	/**
	 * Indexed by Calendar.MONTH, which counts from 0, so January maps to "JAN" at index 0 and
	 * December to "DEZ" at 11.
	 */
	public static final String[] arrayMes = { "JAN", "FEV", "MAR", "ABR",
		"MAI", "JUN", "JUL", "AGO", "SET", "OUT", "NOV", "DEZ" } ;

	/**
	 * Maps each decimal digit character to its image; atualizaViews looks up one-character
	 * strings, so keys must stay single characters.
	 */
	static final Map<String, Integer> mapNumeros = new HashMap<String, Integer>();
	static {
		mapNumeros.put("0", R.drawable.zero);
		mapNumeros.put("1", R.drawable.um);
		mapNumeros.put("2", R.drawable.dois);
		mapNumeros.put("3", R.drawable.tres);
		mapNumeros.put("4", R.drawable.quatro);
		mapNumeros.put("5", R.drawable.cinco);
		mapNumeros.put("6", R.drawable.seis);
		mapNumeros.put("7", R.drawable.sete);
		mapNumeros.put("8", R.drawable.oito);
		mapNumeros.put("9", R.drawable.nove);
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		Log.d(LOG_TAG, "onUpdate(): ");
		
		for (int appWidgetId : appWidgetIds) {
			Log.d(LOG_TAG, "appWidgetId: " + appWidgetId);
			Intent widgetUpdate = new Intent(context, WidgetProvider.class);
			widgetUpdate.setAction(ATUALIZA_VIEW);
			widgetUpdate.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			widgetUpdate.setData(Uri.withAppendedPath(Uri.parse(WidgetProvider.URI_SCHEME + "://widget/id/"), String.valueOf(appWidgetId)));
			PendingIntent newPending = PendingIntent.getBroadcast(context, 0, widgetUpdate, PendingIntent.FLAG_UPDATE_CURRENT);
			AlarmManager alarms = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
			// ELAPSED_REALTIME fires from now and then every 1000 ms, matching the seconds
			// display; this alarm type does not wake a sleeping device.
			alarms.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(), 1000, newPending);
			Log.d(LOG_TAG, alarms.toString());
	
			// Draws immediately rather than waiting for the first alarm.
			atualizaViews(context, appWidgetId);
		}
		
	}

	/**
	 * Builds a fresh RemoteViews from the layout on each call and replaces the widget's views, so
	 * every digit must be set every time.
	 */
	private void atualizaViews(Context context, int widgetId){
		RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
		
		// A new calendar holds the current time in the default time zone.
		Calendar calendar = new GregorianCalendar();
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		int second = calendar.get(Calendar.SECOND);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int month = calendar.get(Calendar.MONTH);

	
		// Padding to two characters keeps charAt(1) valid below; hour 7 becomes "07", so horaDig1
		// shows zero and horaDig2 shows seven.
		String hora = String.valueOf(hour);
		if(hour < 10)
			hora = "0" + String.valueOf(hour);
		
		String minuto = String.valueOf(minute);
		if(minute < 10)
			minuto = "0" + String.valueOf(minute);

		String segundo = String.valueOf(second);
		if(second < 10)
			segundo = "0" + String.valueOf(second);
		
		String dia = String.valueOf(day);
		if(day < 10)
			dia = "0" + String.valueOf(day);
		String mes = arrayMes[month];
		
	    remoteView.setTextViewText(R.id.mes, mes);
	    remoteView.setImageViewResource(R.id.segundoDig2, mapNumeros.get(String.valueOf(segundo.charAt(1))));
	    remoteView.setImageViewResource(R.id.segundoDig1, mapNumeros.get(String.valueOf(segundo.charAt(0))));
	    remoteView.setImageViewResource(R.id.minutoDig2, mapNumeros.get(String.valueOf(minuto.charAt(1))));
	    remoteView.setImageViewResource(R.id.minutoDig1, mapNumeros.get(String.valueOf(minuto.charAt(0))));
	    remoteView.setImageViewResource(R.id.horaDig2, mapNumeros.get(String.valueOf(hora.charAt(1))));
	    remoteView.setImageViewResource(R.id.horaDig1, mapNumeros.get(String.valueOf(hora.charAt(0))));
	    remoteView.setImageViewResource(R.id.diaDig2, mapNumeros.get(String.valueOf(dia.charAt(1))));
	    remoteView.setImageViewResource(R.id.diaDig1, mapNumeros.get(String.valueOf(dia.charAt(0))));

	    AppWidgetManager.getInstance(context).updateAppWidget(widgetId, remoteView);		
	}
	
	private PendingIntent getPendingIntent(Context context, String buttonId, int appWidgetId) {
		Intent active = new Intent();
		active.setAction(ACTION);
		active.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		Uri data = Uri.withAppendedPath(Uri.parse(URI_SCHEME + "://widget/id/#" + buttonId), String.valueOf(appWidgetId));
		active.setData(data);
		return PendingIntent.getBroadcast(context, 0,active, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Log.d(LOG_TAG, "OnReceive:Action: " + action);
		if (AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(action)) {
			final int appWidgetId = intent.getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
			if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
				// Must match the intent built in onUpdate in action, component and data so cancel
				// finds that widget's alarm; extras play no part in that match.
				Intent widgetUpdate = new Intent(context, WidgetProvider.class);
				widgetUpdate.setAction(ATUALIZA_VIEW);
				widgetUpdate.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
				widgetUpdate.setData(Uri.withAppendedPath(Uri.parse(WidgetProvider.URI_SCHEME + "://widget/id/"), String.valueOf(appWidgetId)));
				PendingIntent newPending = PendingIntent.getBroadcast(context, 0, widgetUpdate, PendingIntent.FLAG_UPDATE_CURRENT);
				AlarmManager alarms = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
				alarms.cancel(newPending);
				Log.d(LOG_TAG, alarms.toString());
				// Calls onDeleted directly for the one id, because this branch does not pass the
				// broadcast to super.onReceive.
				onDeleted(context, new int[] { appWidgetId });
			}
		} else if (ACTION.equals(action)) {
			int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		} else if(ATUALIZA_VIEW.equals(action)){
			// The id comes from the extra set when the alarm was scheduled, or
			// INVALID_APPWIDGET_ID if it is absent.
			int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
			Log.d(LOG_TAG, "appWidgetId: " + appWidgetId);
			atualizaViews(context, appWidgetId);
		} else {
			// Other actions, including the system update broadcast that leads to onUpdate, go to
			// the default AppWidgetProvider dispatch.
			super.onReceive(context, intent);
		}
	}

}
