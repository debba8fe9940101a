/*
 * Drives WakefulReceiver through the bridge actions the way the web layer would, then inspects
 * Robolectric's AlarmManager and NotificationManager shadows. The tests check the instant the
 * alarm is set for and the reminder ids it carries, that edits and deletes move or cancel it, and
 * that firing it posts one notification and sets it again. Each test starts with one account for
 * (1, 2) whose wakeup time is an hour ahead and whose breakfast time is two hours ahead.
 */
package fr.elnonex.app;

import static fr.elnonex.hybrid.HybridBridgeTest.account;
import static fr.elnonex.hybrid.HybridBridgeTest.reminder;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import fr.elnonex.hybrid.CordovaHost;

import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class WakefulReceiverTest {

    private CordovaHost host;
    private ZonedDateTime inOneHour;
    private ZonedDateTime inTwoHours;

    @Before
    public void setUp() throws Exception {
        host = new CordovaHost("HybridBridge");
        ZonedDateTime now = ZonedDateTime.now();
        // Truncated to the minute because "HH:mm" holds no seconds, so the expected trigger equals
        // what nextOccurrence computes from the formatted text.
        inOneHour = now.plusHours(1).truncatedTo(ChronoUnit.MINUTES);
        inTwoHours = now.plusHours(2).truncatedTo(ChronoUnit.MINUTES);
        DateTimeFormatter hhmm = DateTimeFormatter.ofPattern("HH:mm");
        host.call("addAccount", account(1, 2, inOneHour.format(hhmm), inTwoHours.format(hhmm))
                .put("lunch", "noon").toString());
    }

    @Test
    public void alarmFollowsTheRemindersAtTheirAccountTimes() throws Exception {
        // Reminder 1 takes breakfast and lunch; lunch cannot be parsed, so the alarm is its
        // breakfast moment, two hours ahead.
        host.call("addReminder", reminder("Zyrtec", "0", "1").put("lunchQuantity", "1").toString());
        ScheduledAlarm alarm = CordovaHost.nextAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(inTwoHours.toInstant().toEpochMilli(), alarm.getTriggerAtMs());
        assertEquals(Arrays.asList(1), CordovaHost.dueIds(alarm));

        // Reminders 2 and 3 both take a wakeup dose an hour earlier, so the list resets to [2, 3]
        // and reminder 1 drops out.
        host.call("addReminder", reminder("Aspirin", "1", "0").toString());
        host.call("addReminder", reminder("Doliprane", "1", "1").toString());
        alarm = CordovaHost.nextAlarm();
        assertEquals(inOneHour.toInstant().toEpochMilli(), alarm.getTriggerAtMs());
        assertEquals(Arrays.asList(2, 3), CordovaHost.dueIds(alarm));
        // Every recalculation reuses one PendingIntent, so there is never more than one alarm.
        assertEquals(1, shadowOf(alarmManager()).getScheduledAlarms().size());
    }

    @Test
    public void alarmIsCancelledWhenNothingIsDue() throws Exception {
        host.call("addReminder", reminder("Aspirin", "1", "0").toString());
        host.call("addReminder", reminder("Doliprane", "0", "1").toString());

        // Once reminder 1 is disabled, only reminder 2's breakfast moment is left.
        host.call("editReminder", 1, reminder("Aspirin", "1", "0").put("enabled", "false").toString());
        assertEquals(inTwoHours.toInstant().toEpochMilli(), CordovaHost.nextAlarm().getTriggerAtMs());

        host.call("deleteReminder", "2");
        // No enabled reminder is left, so recalculateAlarms cancels and nothing remains scheduled.
        assertNull(CordovaHost.nextAlarm());
    }

    @Test
    public void firedAlarmNotifiesTheDueRemindersAndSetsTheNext() throws Exception {
        host.call("addReminder", reminder("Aspirin", "1", "0").toString());
        host.call("addReminder", reminder("Doliprane", "1", "0").toString());
        host.call("addReminder", reminder("Zyrtec", "0", "1").toString());

        // fireAlarm sends the broadcast, and idling the main looper lets onReceive run before the
        // checks.
        shadowOf(alarmManager()).fireAlarm(CordovaHost.nextAlarm());
        ShadowLooper.idleMainLooper();

        NotificationManager notifications = App.getContext().getSystemService(NotificationManager.class);
        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        assertEquals(1, posted.size());
        // Only the two wakeup reminders were in the alarm; the third, due at breakfast, is not
        // named.
        assertEquals("Aspirin, Doliprane", posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // onReceive recalculates at its end, so an alarm is set again.
        assertNotNull(CordovaHost.nextAlarm());
    }

    private static AlarmManager alarmManager() {
        return (AlarmManager) App.getContext().getSystemService(Context.ALARM_SERVICE);
    }
}
