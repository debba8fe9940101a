/*
 * Sends each line of the file named by the calls system property through CordovaHost to the plugin
 * that the app registers, then prints the reply and the alarm that follows. The property must name
 * a readable file.
 */
package fr.elnonex.hybrid;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.ZoneId;

import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/**
 * The start: runs the bridge calls of the file named by -Dcalls (one a line: the action, a space
 * and the args as the JSON array given to cordova.exec) in the app under Robolectric, and prints
 * each callback and the next alarm. The plain test run leaves it out; the README gives the command.
 */
@RunWith(RobolectricTestRunner.class)
public class BridgeExample {

    @Test
    public void run() throws Exception {
        CordovaHost host = new CordovaHost("HybridBridge");
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            if (line.trim().isEmpty())
                continue;
            // Splits at the first space only, so the JSON args can contain spaces; a line holding
            // only an action runs with no args, as "[]".
            String[] call = line.trim().split(" ", 2);
            boolean returned = host.execute(call[0], new JSONArray(call.length > 1 ? call[1] : "[]"));
            PluginResult result = host.result;
            // A null result means the plugin sent no reply during execute.
            if (result != null)
                System.out.println(call[0] + ": " + PluginResult.StatusMessages[result.getStatus()] + " " + result.getMessage());
            else
                System.out.println(call[0] + ": execute returned " + returned + ", nothing sent"
                        + (returned ? "" : " (Cordova answers INVALID_ACTION)"));
            ScheduledAlarm alarm = CordovaHost.nextAlarm();
            // Prints the trigger instant in the system zone, with the ids the alarm carries.
            System.out.println("  next alarm: " + (alarm == null ? "none"
                    : Instant.ofEpochMilli(alarm.getTriggerAtMs()).atZone(ZoneId.systemDefault()) + " for reminders " + CordovaHost.dueIds(alarm)));
        }
    }
}
