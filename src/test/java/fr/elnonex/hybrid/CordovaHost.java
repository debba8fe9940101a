/*
 * Lets the tests call a plugin exactly as config.xml registers it, and read back the one reply it
 * sent. It also reads alarm state from Robolectric's AlarmManager shadow. Each execute clears
 * result first, so result always belongs to the latest call. nextAlarm and dueIds are static
 * because the alarm belongs to the shared application, not to a host.
 */
package fr.elnonex.hybrid;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import fr.elnonex.app.WakefulReceiver;

import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginEntry;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/**
 * Does Cordova's part for the tests and the example, as its activity would: finds the class of a
 * service in the app's res/xml/config.xml with Cordova's own ConfigXmlParser, creates the plugin
 * once and runs execute with a CallbackContext that keeps what the plugin sends.
 */
public class CordovaHost {

    private final CordovaPlugin plugin;
    /** What the last call sent, or null when it sent nothing. */
    public PluginResult result;

    public CordovaHost(String service) throws Exception {
        ConfigXmlParser parser = new ConfigXmlParser();
        parser.parse(RuntimeEnvironment.getApplication());
        CordovaPlugin found = null;
        for (PluginEntry entry : parser.getPluginEntries()) {
            // Every entry is checked, so when a service is listed more than once the last entry
            // wins.
            if (entry.service.equals(service))
                found = (CordovaPlugin) Class.forName(entry.pluginClass).getDeclaredConstructor().newInstance();
        }
        plugin = found;
    }

    public boolean execute(String action, JSONArray args) throws JSONException {
        result = null;
        // The callback id and null web view are never used, because sendPluginResult is overridden
        // and only keeps the result.
        return plugin.execute(action, args, new CallbackContext("1", null) {
            @Override
            public void sendPluginResult(PluginResult pluginResult) {
                result = pluginResult;
            }
        });
    }

    /** The call as the web layer makes it: cordova.exec(ok, fail, service, action, [args...]). */
    public boolean call(String action, Object... args) throws JSONException {
        // Each argument becomes one array element, so a string stays a string; the tests pass
        // reminder and account objects as JSON text.
        return execute(action, new JSONArray(args));
    }

    /** The alarm that AlarmManager holds next, or null. */
    public static ScheduledAlarm nextAlarm() {
        Context context = RuntimeEnvironment.getApplication();
        // Returns the earliest alarm without removing it, so repeated calls see the same one.
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
    }

    /** The ids of the reminders that an alarm notifies. */
    public static List<Integer> dueIds(ScheduledAlarm alarm) {
        // The saved Intent is the one that WakefulReceiver filled with the due ids.
        return shadowOf(alarm.operation).getSavedIntent().getIntegerArrayListExtra(WakefulReceiver.EXTRA_REMINDER_IDS);
    }
}
