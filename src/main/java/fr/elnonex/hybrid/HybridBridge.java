/*
 * Exposes reminder and account storage to the web layer as a Cordova plugin: execute picks a
 * handler by action name, the handler parses the JSON arguments and calls App.db, and write
 * handlers then call App.getWr().recalculateAlarms() so scheduled alarms follow the stored data.
 * Read actions reply with the text of a JSON array, sync and account actions reply OK with a
 * boolean payload, and the other actions share a final success or error reply. The add handlers
 * skip the alarm recalculation when the insert returns -1. Any exception thrown during dispatch is
 * caught and sent back as an error carrying its text.
 */
package fr.elnonex.hybrid;

import android.content.Intent;

import fr.elnonex.app.App;
import fr.elnonex.app.Reminder;

import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HybridBridge extends CordovaPlugin {

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) {
        // Starting at false means an unknown action name falls through to the final error reply,
        // as does a known reminder action whose handler returns false.
        boolean success = false;

        try {
            // Reminders plugins
            if (action.equals("addReminder")) {
                success = addReminderAction(args);
            }
            else if (action.equals("editReminder")) {
                success = editReminderAction(args);
            }
            else if (action.equals("deleteReminder")) {
                success = deleteReminderAction(args);
            }
            else if (action.equals("getReminders")) {
                // The first argument is the user id and the second the customer id; the array goes
                // back serialized as a string, so the web side must parse it.
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, getRemindersAction(args.getInt(0), args.getInt(1)).toString()));
                return true;
            }
            else if (action.equals("getReminder")) {
                JSONArray jArray = getReminderAction(args.getInt(0));
                if (jArray == null) {
                    return false;
                }

                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, jArray.toString()));
                return true;
            }
            else if (action.equals("syncReminders")) {
                success = syncRemindersAction(args);
                // The status is OK even when the sync fails; the caller learns the outcome from
                // the boolean payload, and the plugin's return value mirrors it.
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, success));
                return success;
            }
            else if (action.equals("getRemindersByIds")) {
                JSONArray rIds = args.getJSONArray(0);
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, getRemindersByIdsAction(rIds).toString()));
                return true;
            }

            // Accounts plugins
            else if (action.equals("addAccount")) {
                // As with sync, a failed account operation still replies with OK status and a
                // false payload.
                success = addAccount(args);
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, success));
                return success;
            }
            else if (action.equals("updateAccount")) {
                success = updateAccount(args);
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, success));
                return success;
            }
            else if (action.equals("deleteAccount")) {
                success = deleteAccount(args);
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, success));
                return success;
            }
            else if (action.equals("test")) {
                success = testAction();
            }

            // Reached by addReminder, editReminder, deleteReminder, test and unknown actions, so a
            // failing known action is reported with the same "Invalid action" message as an
            // unknown one.
            if (success) {
                callbackContext.success();
                return true;
            }
            else {
                callbackContext.error("Invalid action");
                return false;
            }
        } catch (Exception e){
            callbackContext.error(e.toString());
            return false;
        }
    }

    private boolean addReminderAction(JSONArray p_Json){
        try {
            // The first argument is JSON object text, trimmed before parsing. A -1 from
            // createReminder counts as failure and returns before the alarms are recalculated.
            JSONObject jObject = new JSONObject(p_Json.getString(0).trim());
            if (App.db.createReminder(jObject, false) == -1) return false;
            App.getWr().recalculateAlarms();
        } catch (JSONException e) {
            return false;
        }

        return true;
    }

    private boolean editReminderAction(JSONArray p_Json){
        try {
            long rId = p_Json.getLong(0);
            JSONObject jObject = new JSONObject(p_Json.getString(1).trim());
            // Unlike add, the alarms are recalculated even when editReminder returns false.
            boolean success = App.db.editReminder(rId, jObject);
            App.getWr().recalculateAlarms();
            return success;
        } catch (JSONException e) {
            return false;
        }
    }

    private boolean deleteReminderAction(JSONArray p_Json){
        try {
            // The id arrives as a string. A non-numeric value throws NumberFormatException, which
            // is not caught here, so execute reports it as an error.
            boolean success = App.db.deleteReminder(Long.parseLong(p_Json.getString(0)));
            // Recalculation runs whether or not the delete succeeded.
            App.getWr().recalculateAlarms();
            return success;
        } catch (JSONException e) {
            return false;
        }
    }

    private JSONArray getRemindersAction(int p_UserId, int p_CustomerId){
        return listToJsonArray(App.db.getAllRemindersForAccount(p_UserId, p_CustomerId));
    }

    private JSONArray getRemindersByIdsAction(JSONArray p_Ids){
        return listToJsonArray(App.db.getRemindersByIds(p_Ids));
    }

    private boolean syncRemindersAction(JSONArray p_Json){
        return syncReminders(p_Json);
    }

    private JSONArray getReminderAction(int p_ReminderId){
        List<Reminder> reminders = App.db.getReminderForAccountById(p_ReminderId);

        return listToJsonArray(reminders);
    }

    /**
     * Builds one object per reminder with fixed keys; if any put throws, that reminder is skipped
     * by continue, so the array can be shorter than the list.
     */
    private JSONArray listToJsonArray(List<Reminder> reminders){
        JSONArray jArray = new JSONArray();
        for (int i = 0; i < reminders.size(); i++) {
            JSONObject jObject = new JSONObject();
            Reminder reminder = reminders.get(i);
            try {
                jObject.put("id", reminder.getId());
                jObject.put("userId", reminder.getUserId());
                jObject.put("customerId",   reminder.getCustomerId());
                jObject.put("medicationId", reminder.getMedicationId());
                jObject.put("title",        reminder.getTitle());
                jObject.put("position",     reminder.getPosition());
                // Quantities are sent as strings from floatToString, not as numbers.
                jObject.put("wakeUpQuantity",       floatToString(reminder.getWakeupQuantity()));
                jObject.put("breakfastQuantity",    floatToString(reminder.getBreakfastQuantity()));
                jObject.put("lunchQuantity",        floatToString(reminder.getLunchQuantity()));
                jObject.put("dinnerQuantity",       floatToString(reminder.getDinnerQuantity()));
                jObject.put("bedQuantity",          floatToString(reminder.getBedQuantity()));
                jObject.put("customTimes",          reminder.getCustomTimes());
                jObject.put("duration",             reminder.getDuration());
                jObject.put("durationType",         reminder.getDurationType());
                jObject.put("recurrence",           reminder.getRecurrence());
                jObject.put("daysStep",             reminder.getDaysStep());
                jObject.put("daysOfWeek",           reminder.getDaysOfWeek());
                jObject.put("dayOfMonth",           reminder.getDayOfMonth());
                jObject.put("enabled",              reminder.getEnabled());
                jObject.put("created",              reminder.getCreated());
                jObject.put("cip",                  reminder.getCip());
                jObject.put("productId",            reminder.getProductId());
            } catch (JSONException e) {
                continue;
            }
            jArray.put(jObject);
        }
        return jArray;
    }

    /**
     * Whole values lose their decimal part. For example, 2.0f gives 2.0 % 1 == 0, Math.round
     * yields 2 and the result is "2", while 0.5f fails the test and becomes "0.5" through
     * Float.toString.
     */
    private String floatToString(float number){
        String str = "";
        if (number % 1 == 0)
            str += Math.round(number);
        else
            str = Float.toString(number);
        return str;
    }

    private boolean syncReminders(JSONArray p_Json){
        try {
            // Takes the user id, the customer id and, as the third argument, JSON array text that
            // is trimmed and parsed before being passed to the database.
            boolean success = App.db.syncRemindersWithMedications(p_Json.getInt(0), p_Json.getInt(1), new JSONArray(p_Json.getString(2).trim()));
            App.getWr().recalculateAlarms();
            return success;
        } catch (JSONException e) {
            return false;
        }
    }

    private boolean addAccount(JSONArray p_Json){
        try {
            String json = p_Json.getString(0);
            // Wrapping the text in brackets and taking element 0 parses it as one object. Text
            // holding several comma-separated objects keeps only the first, and text whose first
            // element is not an object throws JSONException, so the method returns false.
            JSONObject jObject = new JSONArray("[" + json.trim() + "]").getJSONObject(0);
            if (App.db.addAccount(jObject) == -1) return false;
            App.getWr().recalculateAlarms();
        } catch (JSONException e) {
            return false;
        }

        return true;
    }

    private boolean updateAccount(JSONArray p_Json){
        try {
            String json = p_Json.getString(0);
            JSONObject jObject = new JSONArray("[" + json.trim() + "]").getJSONObject(0);
            // If the update returns false, the account is inserted instead, so this call acts as
            // an upsert.
            boolean success = App.db.updateAccount(jObject);
            // Because of this fallback, the method returns false only when the JSON does not parse
            // or neither the update nor the add stores the account.
            if (!success) { // Falls back to adding the account when the update fails
                if (App.db.addAccount(jObject) == -1) return false;
            }
            App.getWr().recalculateAlarms();
        } catch (JSONException e) {
            return false;
        }

        return true;
    }

    private boolean deleteAccount(JSONArray p_Json){
        try {
            int userId = p_Json.getInt(0);
            int customerId = p_Json.getInt(1);
            // The result of the delete is ignored, so the method returns true whenever both ids
            // parse as integers.
            App.db.deleteAccount(userId, customerId);
            App.getWr().recalculateAlarms();
        } catch (JSONException e) {
            return false;
        }

        return true;
    }

    /**
     * Always true, so the test action gets callbackContext.success() and can be used to check that
     * the bridge responds.
     */
    private boolean testAction(){
        return true;
    }

    /**
     * Empty body: results from activities started through Cordova are not handled here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

}
