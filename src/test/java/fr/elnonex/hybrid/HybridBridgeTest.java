/*
 * Covers each HybridBridge action through CordovaHost: storing, reading, editing, deleting and
 * syncing reminders; adding, updating and deleting accounts; the test action; and the replies to
 * bad calls. The static account and reminder builders give the JSON the web layer sends, and
 * WakefulReceiverTest uses them too. Reminder ids are predictable because each test starts from a
 * new store, so the first reminder added gets id 1, the second id 2, and so on.
 */
package fr.elnonex.hybrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import fr.elnonex.app.Account;
import fr.elnonex.app.App;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HybridBridgeTest {

    private CordovaHost host;

    @Before
    public void setUp() throws Exception {
        host = new CordovaHost("HybridBridge");
    }

    /**
     * Fills every field that addAccount stores; the caller chooses only wakeup and breakfast, and
     * lunch, dinner and bed are fixed at 12:00, 19:00 and 22:00.
     */
    public static JSONObject account(int userId, int customerId, String wakeup, String breakfast) throws Exception {
        return new JSONObject().put("userId", userId).put("customerId", customerId).put("type", "patient")
                .put("token", "tok").put("expire", "2027-01-01").put("refreshToken", "ref").put("pharmacyId", 7)
                .put("wakeup", wakeup).put("breakfast", breakfast).put("lunch", "12:00").put("dinner", "19:00")
                .put("bed", "22:00").put("habitExceptions", "[]");
    }

    /**
     * Always for account (1, 2) and medicationId 5, with only a wakeup and a breakfast dose;
     * quantities and enabled are strings, as the web layer sends them.
     */
    public static JSONObject reminder(String title, String wakeUpQuantity, String breakfastQuantity) throws Exception {
        return new JSONObject().put("userId", 1).put("customerId", 2).put("medicationId", 5).put("title", title)
                .put("position", "0").put("wakeUpQuantity", wakeUpQuantity).put("breakfastQuantity", breakfastQuantity)
                .put("lunchQuantity", "0").put("dinnerQuantity", "0").put("bedQuantity", "0").put("customTimes", "[]")
                .put("duration", 0).put("durationType", "days").put("recurrence", "daily").put("enabled", "true");
    }

    /**
     * For reading actions, which reply OK with a JSON array sent as a string message.
     */
    private JSONArray reminders(String action, Object... args) throws Exception {
        assertTrue(host.call(action, args));
        assertEquals(PluginResult.Status.OK.ordinal(), host.result.getStatus());
        return new JSONArray(host.result.getStrMessage());
    }

    private void assertOk(String message) {
        assertEquals(PluginResult.Status.OK.ordinal(), host.result.getStatus());
        // getMessage gives the JSON form, so a string reply keeps its quotes ("\"OK\"") and a
        // boolean reply has none (true).
        assertEquals(message, host.result.getMessage());
    }

    private void assertInvalidAction() {
        assertEquals(PluginResult.Status.ERROR.ordinal(), host.result.getStatus());
        assertEquals("\"Invalid action\"", host.result.getMessage());
    }

    @Test
    public void addReminderStoresItForItsAccount() throws Exception {
        // The spaces around the JSON text are accepted.
        assertTrue(host.call("addReminder", " " + reminder("Aspirin", "0.5", "2") + " "));
        assertOk("\"OK\"");

        JSONArray stored = reminders("getReminders", 1, 2);
        assertEquals(1, stored.length());
        JSONObject aspirin = stored.getJSONObject(0);
        assertEquals("Aspirin", aspirin.getString("title"));
        // Quantities come back as the same strings, "0.5" and "2".
        assertEquals("0.5", aspirin.getString("wakeUpQuantity"));
        assertEquals("2", aspirin.getString("breakfastQuantity"));
        assertTrue(aspirin.getBoolean("enabled"));
        // Another customer of the same user gets an empty list, since both ids filter the
        // reminders.
        assertEquals("[]", reminders("getReminders", 1, 3).toString());
    }

    @Test
    public void createdStampNamesTheInstantInTheDeviceZone() throws Exception {
        TimeZone saved = TimeZone.getDefault();
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
            // Rounded down to whole seconds, because the stamp holds no milliseconds.
            long before = System.currentTimeMillis() / 1000 * 1000;
            host.call("addReminder", reminder("Aspirin", "1", "0").toString());
            String created = reminders("getReminder", 1).getJSONObject(0).getString("created");
            // +0900 is the Asia/Tokyo offset, so the stamp is written in the device zone.
            assertTrue(created, created.endsWith("+0900"));
            long stamp = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").parse(created).getTime();
            // The parsed instant lies between the start and the end of the call, so the local time
            // and the offset agree.
            assertTrue(created, stamp >= before && stamp <= System.currentTimeMillis());
        } finally {
            TimeZone.setDefault(saved);
        }
    }

    @Test
    public void editReminderChangesItAndMarksItUnsynced() throws Exception {
        // Seeds the reminder with syncReminders, so the edit below starts from a row the server
        // sent.
        host.call("syncReminders", 1, 2, new JSONArray().put(reminder("Aspirin", "1", "0").put("id", 5)).toString());
        long id = reminders("getReminders", 1, 2).getJSONObject(0).getLong("id");

        assertTrue(host.call("editReminder", id, reminder("Doliprane", "1", "1").toString()));
        assertOk("\"OK\"");
        assertEquals("Doliprane", reminders("getReminder", id).getJSONObject(0).getString("title"));
        try (Cursor cursor = App.db.getReadableDatabase().rawQuery("SELECT synced FROM reminder WHERE id = ?",
                new String[]{Long.toString(id)})) {
            assertTrue(cursor.moveToFirst());
            // The edit sets synced to 0 in the row.
            assertEquals(0, cursor.getInt(0));
        }

        // An id with no row and a quantity that is not a number both return false with
        // INVALID_ACTION, and the stored title stays the same.
        assertFalse(host.call("editReminder", id + 1, reminder("Other", "1", "1").toString()));
        assertInvalidAction();
        assertFalse(host.call("editReminder", id, reminder("Other", "x", "1").toString()));
        assertInvalidAction();
        assertEquals("Doliprane", reminders("getReminder", id).getJSONObject(0).getString("title"));
    }

    @Test
    public void deleteReminderRemovesItById() throws Exception {
        host.call("addReminder", reminder("Aspirin", "1", "0").toString());
        host.call("addReminder", reminder("Doliprane", "1", "0").toString());

        assertTrue(host.call("deleteReminder", "1"));
        JSONArray left = reminders("getReminders", 1, 2);
        assertEquals(1, left.length());
        assertEquals("Doliprane", left.getJSONObject(0).getString("title"));

        // Deleting an id that is already gone returns false with INVALID_ACTION.
        assertFalse(host.call("deleteReminder", "1"));
        assertInvalidAction();
    }

    @Test
    public void getReminderAndGetRemindersByIdsFindThemById() throws Exception {
        host.call("addReminder", reminder("Doliprane", "1", "0").toString());
        host.call("addReminder", reminder("Aspirin", "1", "0").toString());
        host.call("addReminder", reminder("Zyrtec", "1", "0").toString());

        assertEquals("Aspirin", reminders("getReminder", 2).getJSONObject(0).getString("title"));
        // An unknown id gives an empty array, not an error.
        assertEquals("[]", reminders("getReminder", 9).toString());

        // The rows come back in id order, 1 then 3, not in the order asked for, 3 then 1.
        JSONArray byIds = reminders("getRemindersByIds", new JSONArray("[3, 1]"));
        assertEquals(2, byIds.length());
        assertEquals("Doliprane", byIds.getJSONObject(0).getString("title"));
        assertEquals("Zyrtec", byIds.getJSONObject(1).getString("title"));
    }

    @Test
    public void syncRemindersFollowsTheServerMedications() throws Exception {
        JSONArray first = new JSONArray()
                .put(reminder("Aspirin", "1", "0").put("id", 5))
                .put(reminder("Zyrtec", "1", "0").put("id", 9));
        assertTrue(host.call("syncReminders", 1, 2, first.toString()));
        // Unlike addReminder's string "OK", syncReminders replies with the boolean true.
        assertOk("true");
        // The server sends medication 5 as "id", which is stored as medicationId, while the row
        // gets its own local id.
        long aspirinId = reminders("getReminders", 1, 2).getJSONObject(0).getLong("id");

        JSONArray second = new JSONArray()
                .put(reminder("Aspirin 500", "2", "0").put("id", 5))
                .put(reminder("Doliprane", "1", "0").put("id", 6));
        // The second list sends 5 again with a new title and dose, sends 6 as new, and leaves out
        // 9. So the row for 5 keeps its local id, 9 is removed and 6 is added, which leaves two
        // rows.
        assertTrue(host.call("syncReminders", 1, 2, second.toString()));

        JSONArray synced = reminders("getReminders", 1, 2);
        assertEquals(2, synced.length());
        JSONObject replaced = synced.getJSONObject(0);
        assertEquals("Aspirin 500", replaced.getString("title"));
        assertEquals(aspirinId, replaced.getLong("id"));
        assertEquals(5, replaced.getInt("medicationId"));
        assertEquals("Doliprane", synced.getJSONObject(1).getString("title"));
        assertEquals(6, synced.getJSONObject(1).getInt("medicationId"));
    }

    @Test
    public void addAccountStoresEveryField() throws Exception {
        assertTrue(host.call("addAccount", account(1, 2, "07:00", "08:00").toString()));
        assertOk("true");

        Account stored = App.db.getAccountByIds(1, 2);
        assertEquals("tok", stored.getToken());
        assertEquals("07:00", stored.getWakeup());
        assertEquals(7, stored.getPharmacyId());
        assertEquals("[]", stored.getHabitExceptions());

        // An object without the other fields is refused. execute returns false but still replies
        // OK with false, unlike the reminder actions, and the count shows nothing was stored.
        assertFalse(host.call("addAccount", "{\"userId\": 1, \"customerId\": 3}"));
        assertOk("false");
        assertEquals(1, App.db.countAccounts());
    }

    @Test
    public void updateAccountChangesOnlyThatAccountOrAddsIt() throws Exception {
        host.call("addAccount", account(1, 2, "07:00", "08:00").toString());

        // Same userId and customerId, so the stored row is changed in place.
        assertTrue(host.call("updateAccount", account(1, 2, "06:30", "07:30").toString()));
        assertOk("true");
        assertEquals("06:30", App.db.getAccountByIds(1, 2).getWakeup());

        JSONObject withoutRefreshToken = account(1, 2, "05:00", "07:30");
        withoutRefreshToken.remove("refreshToken");
        // Without refreshToken the update is refused with false and the stored wakeup stays 06:30.
        assertFalse(host.call("updateAccount", withoutRefreshToken.toString()));
        assertOk("false");
        assertEquals("06:30", App.db.getAccountByIds(1, 2).getWakeup());

        // A pair that is not stored yet is added, and the (1, 2) account is left as it was.
        assertTrue(host.call("updateAccount", account(1, 3, "09:00", "10:00").toString()));
        assertEquals(2, App.db.countAccounts());
        assertEquals("09:00", App.db.getAccountByIds(1, 3).getWakeup());
        assertEquals("06:30", App.db.getAccountByIds(1, 2).getWakeup());
    }

    @Test
    public void deleteAccountRemovesThatAccount() throws Exception {
        host.call("addAccount", account(1, 2, "07:00", "08:00").toString());
        host.call("addAccount", account(1, 3, "07:00", "08:00").toString());

        // The two ids go as separate args, and only the (1, 2) row is removed.
        assertTrue(host.call("deleteAccount", 1, 2));
        assertOk("true");
        assertNull(App.db.getAccountByIds(1, 2));
        assertEquals(1, App.db.countAccounts());
    }

    @Test
    public void storageCallsWithoutBridgeActionKeepWorking() throws Exception {
        host.call("addAccount", account(1, 2, "07:00", "08:00").toString());

        // The first argument 1 finds the stored account; 2 below finds none and returns false.
        assertTrue(App.db.updateAccountTokens(1, "tok2", "ref2"));
        assertEquals(1, App.db.countAccounts());
        Account account = App.db.getAccounts().get(0);
        assertEquals("tok2", account.getToken());
        assertEquals("ref2", account.getRefreshToken());
        assertFalse(App.db.updateAccountTokens(2, "tok3", "ref3"));
    }

    @Test
    public void testActionSucceedsAndBadCallsAnswerInvalidAction() throws Exception {
        // The test action always answers OK with "OK" and stores nothing.
        assertTrue(host.call("test"));
        assertOk("\"OK\"");

        assertFalse(host.call("unknown"));
        assertInvalidAction();

        // Truncated JSON and an object missing most fields both answer INVALID_ACTION, and nothing
        // is stored for (1, 2).
        assertFalse(host.call("addReminder", "{\"title\": "));
        assertInvalidAction();
        assertFalse(host.call("addReminder", "{\"userId\": 1, \"title\": \"Aspirin\"}"));
        assertInvalidAction();
        assertEquals("[]", reminders("getReminders", 1, 2).toString());
    }
}
