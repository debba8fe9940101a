/*
 * Checks that opening the store over a version-3 file migrates it to version 6 without losing
 * rows. The test builds the old habit and reminder tables by hand and stamps version 3. It then
 * lets Database upgrade the file and reads the data back through the usual accessors.
 */
package fr.elnonex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    @Test
    public void upgradeFromVersion3KeepsAccountsAndReminders() {
        Context context = App.getContext();
        // The shared App.db keeps the file open; it is closed first so the file can be deleted and
        // rebuilt.
        App.db.close();
        // Removes the file the app created at start, so the upgrade begins from the hand-made
        // layout only.
        context.deleteDatabase("reminder.db");
        // Opened directly rather than through Database, so no create or upgrade step runs while
        // the old layout is written.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("reminder.db"), null);
        old.execSQL("CREATE TABLE habit(id INTEGER PRIMARY KEY AUTOINCREMENT, userId INTEGER, customerId INTEGER,"
                + " wakeup TEXT, breakfast TEXT, lunch TEXT, dinner TEXT, bed TEXT, type TEXT, token TEXT,"
                + " expire TEXT, refreshToken TEXT, pharmacyId INTEGER)");
        old.execSQL("CREATE TABLE reminder(id INTEGER PRIMARY KEY AUTOINCREMENT, userId INTEGER, customerId INTEGER,"
                + " medicationId INTEGER, title TEXT, position TEXT, wakeUpQuantity REAL, breakfastQuantity REAL,"
                + " lunchQuantity REAL, dinnerQuantity REAL, bedQuantity REAL, customTimes TEXT, duration INTEGER,"
                + " durationType TEXT, recurrence TEXT, daysStep INTEGER, daysOfWeek TEXT, dayOfMonth INTEGER,"
                + " enabled INTEGER, created TEXT, synced INTEGER, taken INTEGER)");
        old.execSQL("INSERT INTO habit(userId, customerId, wakeup, breakfast, lunch, dinner, bed, type, token, expire,"
                + " refreshToken, pharmacyId) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                new Object[]{1, 2, "07:00", "08:00", "12:00", "19:00", "22:00", "patient", "tok", "exp", "ref", 7});
        // Only some columns are filled, so the migrated row has to come through with nulls in the
        // rest.
        old.execSQL("INSERT INTO reminder(userId, customerId, medicationId, title, wakeUpQuantity, enabled)"
                + " VALUES (?, ?, ?, ?, ?, ?)", new Object[]{1, 2, 5, "Aspirin", 1, 1});
        // Stamping version 3 makes the next open through Database run its upgrade from 3 to the
        // current version.
        old.setVersion(3);
        old.close();

        Database db = new Database(context);

        // Opening the database through the helper is what runs the upgrade.
        SQLiteDatabase upgraded = db.getReadableDatabase();
        assertEquals(6, upgraded.getVersion());
        assertTrue(columns(upgraded, "reminder").containsAll(List.of("cip", "productId")));
        assertTrue(columns(upgraded, "habit").contains("habitExceptions"));
        Account account = db.getAccountByIds(1, 2);
        assertEquals("07:00", account.getWakeup());
        assertEquals("22:00", account.getBed());
        assertEquals("patient", account.getType());
        assertEquals("tok", account.getToken());
        assertEquals("exp", account.getExpire());
        assertEquals("ref", account.getRefreshToken());
        assertEquals(7, account.getPharmacyId());
        List<Reminder> reminders = db.getAllRemindersForLoggedAccounts();
        assertEquals(1, reminders.size());
        assertEquals("Aspirin", reminders.get(0).getTitle());
        assertEquals(5, reminders.get(0).getMedicationId());
    }

    private static List<String> columns(SQLiteDatabase db, String table) {
        List<String> names = new ArrayList<String>();
        try (Cursor cursor = db.rawQuery("PRAGMA table_info(" + table + ")", null)) {
            while (cursor.moveToNext())
                names.add(cursor.getString(1));
        }
        return names;
    }
}
