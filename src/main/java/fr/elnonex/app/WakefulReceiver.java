/*
 * Turns the stored reminders and the accounts' habit times into one AlarmManager alarm. When that
 * alarm arrives, it posts one notification that lists the due reminders and then sets the next
 * alarm. recalculateAlarms reads everything through App.db, so App.onCreate must run first. The
 * due ids travel in the alarm's Intent back to onReceive, which loads the rows by id. Since
 * onReceive ends by recalculating, the alarm chain keeps itself going once it has started.
 */
package fr.elnonex.app;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.time.LocalTime;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds the app's one alarm: the next moment at which an enabled reminder of a logged account is
 * due, and notifies those reminders when it fires.
 */
public class WakefulReceiver extends BroadcastReceiver {

    /**
     * CordovaHost.dueIds reads the same extra back from a scheduled alarm.
     */
    public static final String EXTRA_REMINDER_IDS = "reminderIds";
    private static final String CHANNEL_ID = "reminders";
    /**
     * With a fixed id, each firing replaces the last notification instead of adding a new one.
     */
    private static final int NOTIFICATION_ID = 1;

    /**
     * Sets the alarm to the earliest moment to come, at the account's time for each moment whose
     * quantity is above 0, with the ids of the reminders due then; cancels it when none is due.
     */
    public void recalculateAlarms() {
        Context context = App.getContext();
        ZonedDateTime now = ZonedDateTime.now();
        ZonedDateTime next = null;
        ArrayList<Integer> ids = new ArrayList<Integer>();
        for (Reminder reminder : App.db.getAllRemindersForLoggedAccounts()) {
            if (!reminder.getEnabled())
                continue;
            Account account = App.db.getAccountByIds(reminder.getUserId(), reminder.getCustomerId());
            // The two arrays line up by index: quantity i is taken at time i.
            float[] quantities = {reminder.getWakeupQuantity(), reminder.getBreakfastQuantity(),
                    reminder.getLunchQuantity(), reminder.getDinnerQuantity(), reminder.getBedQuantity()};
            String[] times = {account.getWakeup(), account.getBreakfast(), account.getLunch(),
                    account.getDinner(), account.getBed()};
            for (int i = 0; i < times.length; i++) {
                ZonedDateTime at = quantities[i] > 0 ? nextOccurrence(times[i], now) : null;
                // A moment later than the best so far cannot win; an equal one falls through and
                // joins the list. With the best at 08:00 holding [1], reminder 2 due at 07:00
                // resets the list to [2], while reminder 2 due at 08:00 makes it [1, 2].
                if (at == null || (next != null && at.isAfter(next)))
                    continue;
                if (next == null || at.isBefore(next)) {
                    next = at;
                    ids.clear();
                }
                // Two habit times with the same text give the same instant, so the reminder would
                // otherwise be listed twice.
                if (!ids.contains((int) reminder.getId()))
                    ids.add((int) reminder.getId());
            }
        }

        // The same component and request code 0 are used every time. So FLAG_UPDATE_CURRENT keeps
        // one PendingIntent and replaces its id list, and set and cancel both act on that single
        // alarm.
        Intent intent = new Intent(context, WakefulReceiver.class);
        intent.putIntegerArrayListExtra(EXTRA_REMINDER_IDS, ids);
        PendingIntent alarm = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (next == null)
            alarmManager.cancel(alarm);
        else
            alarmManager.set(AlarmManager.RTC_WAKEUP, next.toInstant().toEpochMilli(), alarm);
    }

    /**
     * The next time after now at the given "HH:mm", today or tomorrow in the device's zone; null
     * when the text doesn't parse.
     */
    private static ZonedDateTime nextOccurrence(String time, ZonedDateTime now) {
        ZonedDateTime at;
        try {
            // Keeps today's date and zone and puts in the parsed time; text that does not parse
            // throws DateTimeParseException, a RuntimeException.
            at = now.with(LocalTime.parse(time));
        } catch (RuntimeException e) {
            return null;
        }
        // A time equal to now counts as passed; at 09:30, "07:00" gives tomorrow 07:00 and "10:00"
        // gives today 10:00.
        return at.isAfter(now) ? at : at.plusDays(1);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The ids come from the Intent that was set, so these are the reminders chosen when the
        // alarm was last calculated.
        List<Reminder> reminders = App.db.getRemindersFromIds(intent.getIntegerArrayListExtra(EXTRA_REMINDER_IDS));
        if (!reminders.isEmpty()) {
            List<String> titles = new ArrayList<String>();
            for (Reminder reminder : reminders)
                titles.add(reminder.getTitle());
            NotificationManager manager = context.getSystemService(NotificationManager.class);
            // Creating a channel that already exists is allowed, so this can run on every firing.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Reminders",
                    NotificationManager.IMPORTANCE_HIGH));
            Notification notification = new Notification.Builder(context, CHANNEL_ID)
                    .setSmallIcon(android.R.drawable.ic_popup_reminder)
                    .setContentTitle("Medication reminder")
                    .setContentText(String.join(", ", titles))
                    .setAutoCancel(true)
                    .build();
            manager.notify(NOTIFICATION_ID, notification);
        }
        // Runs even when nothing was posted, so after each firing the next alarm is set or
        // cancelled.
        recalculateAlarms();
    }
}
