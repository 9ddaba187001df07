/*
 * Drives a widget provider the way a home screen would, under Robolectric, so both the tests and a
 * printed walkthrough can use it. findProvider finds the receiver and its provider info, and place
 * binds ids and broadcasts an update. remove broadcasts a deletion, and face reads the drawn
 * digits back into text. Every broadcast goes through send, which runs the main looper until it is
 * idle. That way each helper's effects, such as redrawn views and set or cancelled alarms, are
 * visible as soon as it returns.
 */
package br.com.eldatec.DigitalClockSantos;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.XmlResourceParser;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/**
 * The home screen's part, as Android does it; the tests use it. As the start, it places a clock,
 * lets it tick, removes it and prints what the widget shows and which alarms are set.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeScreen {

	/**
	 * XML namespace under which the initialLayout attribute is looked up in the provider metadata.
	 */
	private static final String ANDROID = "http://schemas.android.com/apk/res/android";
	/**
	 * The position in this list is the digit: an image whose resource entry name is "sete" reads
	 * as 7.
	 */
	private static final List<String> DIGITS = Arrays.asList(
			"zero", "um", "dois", "tres", "quatro", "cinco", "seis", "sete", "oito", "nove");

	/** The receiver that answers APPWIDGET_UPDATE and names its provider info, with its initialLayout. */
	static AppWidgetProviderInfo findProvider(Context context) throws Exception {
		PackageManager pm = context.getPackageManager();
		Intent update = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(context.getPackageName());
		// Only receivers in this package that accept APPWIDGET_UPDATE are candidates, and
		// GET_META_DATA is needed for loadXmlMetaData to find anything.
		for (ResolveInfo resolved : pm.queryBroadcastReceivers(update, PackageManager.GET_META_DATA)) {
			ActivityInfo receiver = resolved.activityInfo;
			XmlResourceParser xml = receiver.loadXmlMetaData(pm, AppWidgetManager.META_DATA_APPWIDGET_PROVIDER);
			// A receiver without provider metadata is skipped, and the first one that has it wins.
			if (xml == null) continue;
			// Advances the parser to the root element so that the attribute read below applies to
			// it.
			while (xml.next() != XmlResourceParser.START_TAG) { }
			AppWidgetProviderInfo info = new AppWidgetProviderInfo();
			info.provider = new ComponentName(receiver.packageName, receiver.name);
			// Yields 0 when the attribute is absent.
			info.initialLayout = xml.getAttributeResourceValue(ANDROID, "initialLayout", 0);
			return info;
		}
		throw new AssertionError("no receiver declares an app widget provider");
	}

	/** Binds the widget ids to the provider and sends them in one APPWIDGET_UPDATE, as Android does. */
	static void place(Context context, AppWidgetProviderInfo info, int... widgetIds) {
		// Binding comes before the broadcast so the shadow manager keeps the views the provider
		// pushes for each id, which face reads later.
		for (int widgetId : widgetIds) shadowOf(AppWidgetManager.getInstance(context)).addBoundWidget(widgetId, info);
		send(context, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(info.provider)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetIds));
	}

	static void remove(Context context, AppWidgetProviderInfo info, int widgetId) {
		send(context, new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).setComponent(info.provider)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId));
	}

	static void send(Context context, Intent intent) {
		context.sendBroadcast(intent);
		// sendBroadcast only queues delivery on the main looper, and idling runs the receiver
		// before returning.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** What the widget shows, read from its views: "hh:mm:ss dd MES". */
	static String face(Context context, int widgetId) {
		View view = shadowOf(AppWidgetManager.getInstance(context)).getViewFor(widgetId);
		return digits(view, R.id.horaDig1, R.id.horaDig2) + ":" + digits(view, R.id.minutoDig1, R.id.minutoDig2)
				+ ":" + digits(view, R.id.segundoDig1, R.id.segundoDig2) + " " + digits(view, R.id.diaDig1, R.id.diaDig2)
				+ " " + ((TextView) view.findViewById(R.id.mes)).getText();
	}

	private static String digits(View view, int... imageIds) {
		String shown = "";
		for (int id : imageIds) {
			// Recovers which drawable resource the image was set from, then its entry name below.
			int drawable = shadowOf(((ImageView) view.findViewById(id)).getDrawable()).getCreatedFromResId();
			// A name not in DIGITS adds -1, so an unexpected image shows up in the text instead of
			// failing here.
			shown += DIGITS.indexOf(view.getResources().getResourceEntryName(drawable));
		}
		return shown;
	}

	static List<ScheduledAlarm> alarms(Context context) {
		return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
	}

	private static void printAlarms(Context context) {
		List<ScheduledAlarm> alarms = alarms(context);
		System.out.println("  alarms set: " + alarms.size());
		for (ScheduledAlarm alarm : alarms) {
			Intent intent = shadowOf(alarm.operation).getSavedIntent();
			// Only ELAPSED_REALTIME is printed by name, and other types print as their number.
			System.out.println("    " + (alarm.type == AlarmManager.ELAPSED_REALTIME ? "ELAPSED_REALTIME" : "type " + alarm.type)
					+ " every " + alarm.interval + " ms: " + intent.getAction() + " " + intent.getData());
		}
	}

	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// Lets scheduled alarms fire as the main looper's clock advances, which is what redraws
		// the widget on each tick below.
		ShadowAlarmManager.setAutoSchedule(true);
		AppWidgetProviderInfo info = findProvider(context);
		int widgetId = 1;
		System.out.println("Placing " + info.provider.getClassName() + " as widget " + widgetId + ", layout "
				+ context.getResources().getResourceEntryName(info.initialLayout));
		place(context, info, widgetId);
		System.out.println("  shows " + face(context, widgetId));
		printAlarms(context);
		for (int tick = 1; tick <= 3; tick++) {
			// Real time must pass too, so the shown seconds change between ticks as well as the
			// looper's clock.
			Thread.sleep(1000);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			System.out.println("Tick " + tick + ": shows " + face(context, widgetId));
		}
		printAlarms(context);
		System.out.println("Removing widget " + widgetId);
		// Printing the alarms afterwards shows whether deletion cancelled this widget's repeating
		// alarm.
		remove(context, info, widgetId);
		printAlarms(context);
	}
}
