/*
 * Checks the clock widget through the HomeScreen helpers. The checks cover its provider metadata,
 * the face shown after placing or after an alarm fires, and the per-widget repeating alarms that
 * are set and cancelled. Time checks tolerate a second boundary by accepting any second that
 * passed while a step ran.
 */
package br.com.eldatec.DigitalClockSantos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class WidgetProviderTest {

	/**
	 * Indexed by Calendar.MONTH, which starts at 0, so index 0 is JAN.
	 */
	private static final String[] MONTHS = "JAN FEV MAR ABR MAI JUN JUL AGO SET OUT NOV DEZ".split(" ");

	private Context context;
	private AppWidgetProviderInfo info;

	@Before
	public void findWidget() throws Exception {
		context = RuntimeEnvironment.getApplication();
		info = HomeScreen.findProvider(context);
	}

	/**
	 * Formats a moment the same way face reads the widget, so the two strings can be compared
	 * directly.
	 */
	private static String at(long millis) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(millis);
		return String.format("%02d:%02d:%02d %02d %s", c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE),
				c.get(Calendar.SECOND), c.get(Calendar.DAY_OF_MONTH), MONTHS[c.get(Calendar.MONTH)]);
	}

	interface Step { void run() throws Exception; }

	/** Runs the widget's step and checks that it shows a second that passed during it. */
	private void assertShowsTimeAround(Step step, int widgetId) throws Exception {
		// Floors to a whole second: 12345678 ms becomes 12345000, so the second already running at
		// the start still counts.
		long start = System.currentTimeMillis() / 1000 * 1000;
		step.run();
		long end = System.currentTimeMillis();
		List<String> passed = new ArrayList<>();
		// One label per second from start to end. With start 12345000 and end 12346200 this gives
		// the labels for 12345000 and 12346000.
		for (long t = start; t <= end; t += 1000) passed.add(at(t));
		String shown = HomeScreen.face(context, widgetId);
		assertTrue(shown + " is not in " + passed, passed.contains(shown));
	}

	/**
	 * Sorted so the checks do not depend on the order in which alarms were scheduled.
	 */
	private static List<String> alarmData(Context context) {
		return HomeScreen.alarms(context).stream()
				.map(alarm -> shadowOf(alarm.operation).getSavedIntent().getDataString()).sorted().collect(Collectors.toList());
	}

	@Test
	public void placingShowsTheTimeAndSetsAOneSecondAlarm() throws Exception {
		assertEquals(WidgetProvider.class.getName(), info.provider.getClassName());
		assertEquals(R.layout.widget_layout, info.initialLayout);

		assertShowsTimeAround(() -> HomeScreen.place(context, info, 7), 7);

		List<ScheduledAlarm> alarms = HomeScreen.alarms(context);
		assertEquals(1, alarms.size());
		ScheduledAlarm alarm = alarms.get(0);
		assertEquals(AlarmManager.ELAPSED_REALTIME, alarm.type);
		assertEquals(1000, alarm.interval);
		assertEquals(Arrays.asList("meuwidget://widget/id/7"), alarmData(context));
	}

	@Test
	public void theAlarmRedrawsTheWidget() throws Exception {
		HomeScreen.place(context, info, 7);
		TextView month = shadowOf(AppWidgetManager.getInstance(context)).getViewFor(7).findViewById(R.id.mes);
		// Blanking the month makes the check below pass only if firing the alarm redraws the
		// views.
		month.setText("");

		ScheduledAlarm alarm = HomeScreen.alarms(context).get(0);
		assertShowsTimeAround(() -> {
			alarm.operation.send();
			// The broadcast from the pending intent is queued, and idling delivers it.
			shadowOf(Looper.getMainLooper()).idle();
		}, 7);
	}

	@Test
	public void removingCancelsOnlyThatWidgetsAlarm() throws Exception {
		// Both ids go in one update broadcast, and the face is checked on id 2.
		assertShowsTimeAround(() -> HomeScreen.place(context, info, 1, 2), 2);
		assertEquals(Arrays.asList("meuwidget://widget/id/1", "meuwidget://widget/id/2"), alarmData(context));

		HomeScreen.remove(context, info, 1);
		assertEquals(Arrays.asList("meuwidget://widget/id/2"), alarmData(context));

		// An invalid id must leave widget 2's alarm in place.
		HomeScreen.remove(context, info, AppWidgetManager.INVALID_APPWIDGET_ID);
		assertEquals(Arrays.asList("meuwidget://widget/id/2"), alarmData(context));
	}
}
