/*
 * Keeps medication reminders and per-user account rows in a local SQLite file, built on Android's
 * SQLiteOpenHelper. The constructor opens the database, which may run onUpgrade and the chained
 * migrate steps, and then creates any missing tables; the other methods then work through the
 * shared database handle. Reminders arrive as JSON and pass through getReminderValues before being
 * inserted, edited or merged from a server list in syncRemindersWithMedications, and are read back
 * as Reminder objects through queryReminders, fetchRemindersList and cursorToReminder. Accounts
 * take the same route with accountJsonToValues or accountEntityToValues on the way in and
 * cursorToAccount on the way out. Reminders are linked to accounts only by matching userId and
 * customerId values, with no foreign key.
 */
package fr.elnonex.app;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Database extends SQLiteOpenHelper
{	
	// database configuration	
	private static final int    DATABASE_VERSION = 6;
	/**
	 * Also the file that delete() removes through the application context.
	 */
	private static final String DATABASE_NAME    = "reminder.db";
	
	// database object
	private SQLiteDatabase database = null;

    // table names
	public static final String TABLE_REMINDER = "reminder";
    /**
     * The account table is named "habit". The migration steps pass the literals "habit" and
     * "reminder" to addColumn, so renaming these constants does not rename the tables those steps
     * alter.
     */
    public static final String TABLE_ACCOUNT  = "habit";
	
    // table columns
    public static final String COLUMN_SYNCED       = "synced";
    /**
     * These names are used both as column names and as JSON keys by getReminderValues and
     * accountJsonToValues, so changing one also changes the key expected in incoming JSON. id is
     * the autoincrement primary key of both tables.
     */
    public static final String COLUMN_ID           = "id";
    public static final String COLUMN_USER_ID      = "userId";
    public static final String COLUMN_CUSTOMER_ID  = "customerId";
    /**
     * insertOrReplace and insertIfNotExists fill this column from the JSON "id" key, not from the
     * JSON medicationId key.
     */
    public static final String COLUMN_MEDICATION_ID= "medicationId";
    public static final String COLUMN_TITLE        = "title";
    public static final String COLUMN_POSITION     = "position";
    /**
     * wakeup through bed are TEXT columns of the account table; the REAL ...Quantity columns with
     * similar names belong to the reminder table.
     */
    public static final String COLUMN_WAKEUP       = "wakeup";
    public static final String COLUMN_WAKEUP_QTE   = "wakeUpQuantity";
    public static final String COLUMN_BREAKFAST    = "breakfast";
    public static final String COLUMN_BREAKFAST_QTE= "breakfastQuantity";
    public static final String COLUMN_LUNCH        = "lunch";
    public static final String COLUMN_LUNCH_QTE    = "lunchQuantity";
    public static final String COLUMN_DINNER       = "dinner";
    public static final String COLUMN_DINNER_QTE   = "dinnerQuantity";
    public static final String COLUMN_BED          = "bed";
    public static final String COLUMN_BED_QTE      = "bedQuantity";
    public static final String COLUMN_CUSTOM_TIMES = "customTimes";
    public static final String COLUMN_DURATION     = "duration";
    public static final String COLUMN_DURATION_TYPE= "durationType";
    public static final String COLUMN_DAYS_STEP    = "daysStep";
    public static final String COLUMN_DAYS_OF_WEEK = "daysOfWeek";
    public static final String COLUMN_DAY_OF_MONTH = "dayOfMonth";
    public static final String COLUMN_RECURRENCE   = "recurrence";
    public static final String COLUMN_TAKEN        = "taken";
    public static final String COLUMN_CIP          = "cip";
    public static final String COLUMN_PRODUCT_ID   = "productId";
    public static final String COLUMN_CREATED      = "created";
    public static final String COLUMN_ENABLED      = "enabled";
    
    // accounts table columns
    public static final String COLUMN_TYPE           = "type";
    public static final String COLUMN_TOKEN          = "token";
    public static final String COLUMN_EXPIRE         = "expire";
    /**
     * Added to the account table by migrateFrom1To2 but absent from CREATE_ACCOUNT_TABLE, so a
     * table rebuilt by renewAccountTable no longer has it. No method here reads or writes it.
     */
    public static final String COLUMN_SYNC_FROM_SERVER= "syncFromServer";
    public static final String COLUMN_REFRESH_TOKEN  = "refreshToken";
    public static final String COLUMN_PHARMACY_ID    = "pharmacyId";
    public static final String COLUMN_HABIT_EXCEPTIONS = "habitExceptions";
	
	// table create SQL queries
	private static final String CREATE_REMINDER_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_REMINDER + "("
		  + COLUMN_ID            + " INTEGER PRIMARY KEY AUTOINCREMENT, "
		  + COLUMN_USER_ID       + " INTEGER,"
		  + COLUMN_CUSTOMER_ID   + " INTEGER,"
		  + COLUMN_MEDICATION_ID + " INTEGER,"
		  + COLUMN_TITLE         + " TEXT,"
		  + COLUMN_POSITION      + " TEXT,"
		  + COLUMN_WAKEUP_QTE    + " REAL,"
		  + COLUMN_BREAKFAST_QTE + " REAL,"
		  + COLUMN_LUNCH_QTE     + " REAL,"
		  + COLUMN_DINNER_QTE    + " REAL,"
		  + COLUMN_BED_QTE       + " REAL,"
		  + COLUMN_CUSTOM_TIMES  + " TEXT,"
		  + COLUMN_DURATION      + " INTEGER,"
		  + COLUMN_DURATION_TYPE + " TEXT,"
		  + COLUMN_RECURRENCE    + " TEXT,"
          + COLUMN_DAYS_STEP     + " INTEGER,"
          + COLUMN_DAYS_OF_WEEK  + " TEXT,"
          + COLUMN_DAY_OF_MONTH  + " INTEGER,"
		  + COLUMN_ENABLED       + " INTEGER,"
		  + COLUMN_CREATED       + " TEXT,"
		  + COLUMN_SYNCED        + " INTEGER,"
		  + COLUMN_TAKEN         + " INTEGER,"
		  + COLUMN_CIP           + " INTEGER,"
		  + COLUMN_PRODUCT_ID    + " INTEGER"
		  + ");";
	
	/**
	 * The current full account schema. renewAccountTable also rebuilds the table from it, so a
	 * column added here also appears in any table rebuilt during migration, on top of any ALTER
	 * step.
	 */
	private static final String CREATE_ACCOUNT_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_ACCOUNT + "("
		  + COLUMN_ID        + " INTEGER PRIMARY KEY AUTOINCREMENT, "
		  + COLUMN_USER_ID   + " INTEGER,"
		  + COLUMN_CUSTOMER_ID + " INTEGER,"
		  + COLUMN_WAKEUP    + " TEXT,"
		  + COLUMN_BREAKFAST + " TEXT,"
		  + COLUMN_LUNCH     + " TEXT,"
		  + COLUMN_DINNER    + " TEXT,"
		  + COLUMN_BED       + " TEXT,"
		  + COLUMN_TYPE      + " TEXT,"
		  + COLUMN_TOKEN     + " TEXT,"
		  + COLUMN_EXPIRE    + " TEXT,"
		  + COLUMN_REFRESH_TOKEN + " TEXT,"
		  + COLUMN_PHARMACY_ID   + " INTEGER,"
          + COLUMN_HABIT_EXCEPTIONS + " TEXT"
		  + ");";
	
	/**
	 * Opens or upgrades the file, then makes sure both tables exist; the object is ready for
	 * queries as soon as this returns.
	 */
	public Database(Context context)
	{
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		// getWritableDatabase may call onUpgrade before it returns, while this field is still
		// null; onUpgrade assigns the field itself for that reason.
		database = getWritableDatabase();
        // Tables are created here, not in onCreate. IF NOT EXISTS turns this into a no-op for
        // tables already present, so it runs on every construction, including right after an
        // upgrade.
        createTables();
	}
	
	@Override
	public void close() {
		// Closes the handle opened in the constructor, which every other method uses.
		database.close();
	}
	
	/**
	 * Add reminder
	 */
	public long createReminder(JSONObject json, boolean synced) {
        // The fields and the offset (+hhmm) are both those of the device's time zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
		// getReminderValues returns null for incomplete JSON, and the given timestamp becomes the
		// created column.
		ContentValues values = getReminderValues(json, synced, dateFormat.format(System.currentTimeMillis()));
		return database.insert(TABLE_REMINDER, null, values);
	}
	
	public boolean editReminder(long reminderId, JSONObject json) {
		// synced is false, so an edited reminder is marked as not synced. A null creation date
		// leaves the stored created value untouched, but taken is written as 0 and optional fields
		// missing from the JSON (medicationId, cip, productId, daysStep) are overwritten with
		// their defaults.
		ContentValues values = getReminderValues(json, false, null);
		if (values == null) return false;
		// The numeric id is appended directly to the WHERE clause; the result is true when at
		// least one row changed.
		int numRows = database.update(TABLE_REMINDER, values, "id="+reminderId, null);
		return numRows > 0;
	}
		
	public boolean deleteReminder(long reminderId) {
		// Deletes by local row id; true when a row was removed.
		int numRows = database.delete(TABLE_REMINDER, "id="+reminderId, null);
		return numRows > 0;
	}
		
	/**
	 * Retrieve all reminders for logged accounts
	 * @return list containing reminders
	 */
	public List<Reminder> getAllRemindersForLoggedAccounts() {
		// The inner join keeps only reminders whose userId and customerId match an account row. A
		// reminder appears once for each such matching account row and not at all when no account
		// matches, so reminders of deleted accounts stay in the table but are hidden here.
		String query = "SELECT r.* FROM " + TABLE_REMINDER + " r INNER JOIN " + TABLE_ACCOUNT + " a ON (r." + COLUMN_CUSTOMER_ID + " = a." + COLUMN_CUSTOMER_ID + " AND r." + COLUMN_USER_ID + " = a." + COLUMN_USER_ID + ") WHERE 1 ORDER BY " + COLUMN_TITLE + " ASC, " + COLUMN_ID + " ASC";
		return fetchRemindersList(query, new String[] {});
	}

    /**
     * Retrieve all reminders for account
     * @return list containing reminders
     */
    public List<Reminder> getAllRemindersForAccount(int userId, int customerId)
    {
        String where = COLUMN_USER_ID + " = ? AND " + COLUMN_CUSTOMER_ID + " = ?";
        String[] data = new String[] {Integer.toString(userId), Integer.toString(customerId)};
        // All columns, filtered by the pair and sorted by title, then id.
        return queryReminders("*", where, data);
    }

    /**
     * Retrieve reminders from specified ids
     * @param ids list of ids
     * @return list containing reminders
     */
    public List<Reminder> getRemindersFromIds( ArrayList<Integer> ids )
    {
        // Builds the IN list by hand: for ids [3, 7, 9] the loop gives "3,7,9", with a comma only
        // between entries.
        String idList = "";
        int count = ids.size();
        for(int i =0; i < count; i++)
        {
            idList += String.valueOf(ids.get(i));
            if(i + 1 < count)
                idList += ",";
        }
        // The values are Integers turned into text, so they go into the SQL as plain numbers, not
        // as bound arguments.
        String where = "id IN ("+ idList + ")";
        return queryReminders("*", where, new String[]{});
    }

    /**
     * Retrieve reminder from specified ids
     * @param ids list of ids
     * @return list containing reminders
     */
    public List<Reminder> getRemindersByIds( JSONArray ids )
    {
        // Uses one bound argument per id. An entry that throws on get is skipped, so the number of
        // arguments and placeholders stays equal.
        List<String> args = new ArrayList<String>();
        int count = ids.length();
        for(int i = 0; i < count; i++)
        {
            try
            {
                args.add(String.valueOf(ids.get(i)));
            }
            catch(Exception e){}
        }
        // For three usable ids, nCopies gives "?,?,?" and the clause becomes "id IN (?,?,?)".
        String where = "id IN (" + TextUtils.join(",", Collections.nCopies(args.size(), "?")) + ")";
        return queryReminders("*", where, args.toArray(new String[args.size()]));
    }
    
    /**
     * Looks up the account row for a user and customer pair.
     */
    public Account getAccountByIds(int userId, int customerId) {
		String query = "SELECT * FROM " + TABLE_ACCOUNT + " WHERE " + COLUMN_USER_ID + " = ? AND " + COLUMN_CUSTOMER_ID + " = ?";
		List<Account> accounts = fetchAccountsList(query, new String[]{Integer.toString(userId), Integer.toString(customerId)});
		// When several rows share the pair, the first row returned wins; null means no match.
		if (accounts.size() >= 1)
			return accounts.get(0);
		else
			return null;
	}
    
    public List<Account> getAccounts() {
		String query = "SELECT * FROM " + TABLE_ACCOUNT;
		return fetchAccountsList(query, new String[]{});
	}
    
    /**
     * Filters on the local row id alone, so the list holds zero or one reminder.
     */
    public List<Reminder> getReminderForAccountById(long id) {
		String where = COLUMN_ID + " = ?";
		String[] data = new String[] {Long.toString(id)};
    	return queryReminders("*", where, data);
	}
        
    /**
	 * Fetch accounts list from provided SQL SELECT query
	 * @param query valid SQL SELECT query
	 * @param data string array containing data to be substituted for the ? placeholders in query
	 * @return list containing fetched accounts
	 */
    public List<Account> fetchAccountsList(String query, String[] data) {
		List<Account> accounts = new ArrayList<Account>();
		// The caller's query text is run as given; data fills its ? placeholders in order.
		Cursor cursor = database.rawQuery(query, data);
		// On an empty result moveToFirst fails and isAfterLast is already true, so the loop body
		// never runs and an empty list is returned.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Account account = cursorToAccount(cursor);
			accounts.add(account);
			cursor.moveToNext();
		}
		cursor.close();
		return accounts;
	}

    /**
     * Merges the server's medication list into the local reminders for one user and customer pair,
     * then removes that pair's local reminders that the list no longer contains.
     */
    public boolean syncRemindersWithMedications(int userId, int customerId, JSONArray medications)
    {
        ArrayList<Integer> ids = new ArrayList<Integer>();
        for(int i = 0; i < medications.length(); i++)
        {
            try
            {
                // An entry that throws is skipped. Its medication id is then not collected, so the
                // delete below also removes any existing reminder for it.
                JSONObject medication = medications.getJSONObject(i);
                // The returned value is the medication id from the JSON "id", or 0 when nothing
                // was written.
                int id = insertOrReplace( medication );
                if ( id > 0)
                    ids.add(id);
            }
            catch ( Exception e){}
        }
        // The delete scope comes from the method parameters, while each inserted row takes userId
        // and customerId from its own JSON. Example: the server sends ids 12 and 40 and the pair
        // holds reminders with medicationId 12 and 33; the reminder for 33 is deleted, 12 is
        // replaced and 40 is added.
        database.delete(
                TABLE_REMINDER,
                COLUMN_USER_ID + " = ? AND " + COLUMN_CUSTOMER_ID + " = ? AND " + COLUMN_MEDICATION_ID + " NOT IN (" + TextUtils.join(", ", ids) + ")",
                new String[]{Integer.toString(userId), Integer.toString(customerId)});

        // Returns true in every case, whether or not any entry was stored.
        return true;
    }

    /**
     * Writes one log line per reminder of the pair, listing ids and title.
     */
    private void showReminders(int userId, int customerId)
    {
        List<Reminder> reminders = queryReminders("*",
                COLUMN_USER_ID + " = ? AND " + COLUMN_CUSTOMER_ID + " = ?",
                new String[]{Integer.toString(userId), Integer.toString(customerId)});
        for(int i = 0; i < reminders.size(); i++)
        {
            Reminder r = reminders.get(i);
            App.log( "Reminder: id=" + r.getId()
                    + ", medicationId=" + r.getMedicationId()
                    + ", userId=" + r.getUserId()
                    + ", customerId=" + r.getCustomerId()
                    + ", title=" + r.getTitle()
            );
        }
    }
    
    /**
     * Stores one server medication as a synced reminder. The JSON "id" is the medication id, not
     * the local row id. Returns 0 without writing when the values are invalid or "id" is missing
     * or 0. Enabled is written as the server sends it and taken as 0, so a re-sync resets taken.
     */
    private int insertOrReplace(JSONObject json) {
    	int id = 0;
    	String created = null;
    	boolean synced = true;
    	ContentValues values = getReminderValues(json, synced, null);
    	if (values == null) return id;
    	try {
    		// id is read first, so a missing id skips the created lookup. A missing created alone
    		// leaves created null, and NULL is stored.
    		id = json.getInt("id");
    		created = json.getString("created");
    	}
    	catch (Exception e) {}
    	// Values are built before this check, so invalid JSON and a zero id both return 0 without
    	// touching the table.
    	if (id == 0) return id;
    	String query = "";
    	query += "INSERT OR REPLACE INTO " + TABLE_REMINDER + "(";
    	query += COLUMN_ID             + ", ";
    	query += COLUMN_USER_ID        + ", ";
    	query += COLUMN_CUSTOMER_ID    + ", ";
    	query += COLUMN_MEDICATION_ID  + ", ";
    	query += COLUMN_TITLE          + ", ";
    	query += COLUMN_POSITION       + ", ";
    	query += COLUMN_WAKEUP_QTE     + ", ";
    	query += COLUMN_BREAKFAST_QTE  + ", ";
    	query += COLUMN_LUNCH_QTE      + ", ";
    	query += COLUMN_DINNER_QTE     + ", ";
    	query += COLUMN_BED_QTE        + ", ";
    	query += COLUMN_CUSTOM_TIMES   + ", ";
    	query += COLUMN_DURATION       + ", ";
    	query += COLUMN_DURATION_TYPE  + ", ";
    	query += COLUMN_RECURRENCE     + ", ";
        query += COLUMN_DAYS_STEP      + ", ";
        query += COLUMN_DAYS_OF_WEEK   + ", ";
        query += COLUMN_DAY_OF_MONTH   + ", ";
    	query += COLUMN_ENABLED        + ", ";
    	query += COLUMN_CREATED        + ", ";
    	query += COLUMN_SYNCED         + ", ";
    	query += COLUMN_TAKEN          + ", ";
    	query += COLUMN_CIP            + ", ";
    	query += COLUMN_PRODUCT_ID     + ")";
		query += " values (";
    	// The subselect finds the local row id of an existing reminder with the same customer,
    	// user and medication. If one is found, INSERT OR REPLACE reuses that primary key and
    	// replaces the row. If none is found, the subselect gives NULL and AUTOINCREMENT assigns a
    	// new id.
    	query += "(SELECT " + COLUMN_ID + " FROM " + TABLE_REMINDER + " WHERE " + COLUMN_CUSTOMER_ID + " = " + values.get(COLUMN_CUSTOMER_ID) + " AND " + COLUMN_USER_ID + " = " + values.get(COLUMN_USER_ID) + " AND " + COLUMN_MEDICATION_ID + " = " + id + ")" + ",";
		query += " " + values.get(COLUMN_USER_ID)   + ",";
		query += " " + values.get(COLUMN_CUSTOMER_ID)   + ",";
		query += " " +  id + ",";
		// Text values are quoted with sqlEscapeString, which wraps them in single quotes and
		// doubles any quote inside. Numeric values are appended as their string forms.
		query += " " + DatabaseUtils.sqlEscapeString(String.valueOf(values.get(COLUMN_TITLE)))    + ",";
		query += " " + DatabaseUtils.sqlEscapeString(String.valueOf(values.get(COLUMN_POSITION))) + ",";
		query += " " + values.get(COLUMN_WAKEUP_QTE)    + ",";
		query += " " + values.get(COLUMN_BREAKFAST_QTE) + ",";
		query += " " + values.get(COLUMN_LUNCH_QTE)     + ",";
		query += " " + values.get(COLUMN_DINNER_QTE)     + ",";
		query += " " + values.get(COLUMN_BED_QTE)        + ",";
		query += " " + DatabaseUtils.sqlEscapeString(String.valueOf(values.get(COLUMN_CUSTOM_TIMES))) + ",";
		query += " " + values.get(COLUMN_DURATION)       + ",";
		query += " " + DatabaseUtils.sqlEscapeString(String.valueOf(values.get(COLUMN_DURATION_TYPE))) + ",";
		query += " " + DatabaseUtils.sqlEscapeString(String.valueOf(values.get(COLUMN_RECURRENCE)))    + ",";
        query += " " + values.get(COLUMN_DAYS_STEP)      + ",";
        query += " " + DatabaseUtils.sqlEscapeString(String.valueOf(values.get(COLUMN_DAYS_OF_WEEK)))  + ",";
        query += " " + values.get(COLUMN_DAY_OF_MONTH)  + ",";
    	query += " " + values.get(COLUMN_ENABLED) + ",";
    	// created comes from the JSON, not from the device clock as in createReminder.
    	query += " " + (created != null ? DatabaseUtils.sqlEscapeString(created) : "null") + ",";
    	query += " " + (synced  ? "1" : "0") + ",";
    	// taken is written as 0 on every merge.
    	query += " " + 0   + ",";
    	query += " " + values.get(COLUMN_CIP)         + ",";
    	query += " " + values.get(COLUMN_PRODUCT_ID)  + ")";
    	// execSQL throws on a malformed statement; that exception is not caught here and reaches
    	// syncRemindersWithMedications, which skips the entry.
    	database.execSQL(query);
    	return id;
    }
        
    /**
     * Add account
     */
    public long addAccount(JSONObject account) {
    	// accountJsonToValues gives null when a required key is missing; insert returns the new
    	// row id.
    	ContentValues values = accountJsonToValues(account);
    	return database.insert(TABLE_ACCOUNT, null, values);
    }
    
    /**
     * Add account
     */
    public long addAccount(Account account) {
		// The values carry no id, so the inserted row gets a fresh autoincrement id.
		ContentValues values = accountEntityToValues(account);
    	return database.insert(TABLE_ACCOUNT, null, values);
    }
    
    public boolean updateAccount(JSONObject account) {
    	ContentValues values = accountJsonToValues(account);
    	// Missing required keys give false without touching the table.
    	if (values == null) return false;
    	return updateAccountFromContentValues(values);
    }
    
    /**
     * Update account
     */
    private boolean updateAccountFromContentValues(ContentValues values) {
		// Matches the one account of this userId and customerId.
		int numRows = database.update(TABLE_ACCOUNT, values, COLUMN_USER_ID + "=" + values.get(COLUMN_USER_ID) + " AND " + COLUMN_CUSTOMER_ID + "=" + values.get(COLUMN_CUSTOMER_ID), null);
		// The update applies to every row with the pair taken from the values themselves, so the
		// result is true when at least one row matched.
		return numRows > 0;
	}
    
    /**
     * Delete account
     */
    public boolean deleteAccount(int userId, int customerId) {
    	// Only the account row is removed. Reminders with the same pair stay in their table and
    	// are then filtered out by getAllRemindersForLoggedAccounts.
    	int numRows = database.delete(TABLE_ACCOUNT, COLUMN_USER_ID + "=" + userId + " AND " + COLUMN_CUSTOMER_ID + "=" + customerId, null);
    	return numRows > 0;
    }
    
    /*
	 * Count accounts
	 */
	public int countAccounts() {
		// Counts by loading and mapping every account row, then taking the list size.
		String query = "SELECT * FROM " + TABLE_ACCOUNT;
		List<Account> accounts = fetchAccountsList(query, new String[]{});
		return accounts.size();
	}
	
	/**
	 * Matches on the local row id, not on the user and customer pair, and changes only the two
	 * token columns; expire keeps its old value.
	 */
	public boolean updateAccountTokens(long accountId, String token, String refreshToken) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_TOKEN, token);
		values.put(COLUMN_REFRESH_TOKEN, refreshToken);
		int numRows = database.update(TABLE_ACCOUNT, values, "id="+accountId, null);
		return numRows > 0;
    }

    private void showTable(String table) 
	{
		String query = "PRAGMA table_info("+ table + ")";
		Cursor cursor = database.rawQuery(query, null);
		if (cursor.moveToFirst()) 
		{
		    do 
		    {
		    	// Example output line: 'title' TEXT NULLABLE.
		    	App.log("'" + cursor.getString(1) + "' " + cursor.getString(2) + " " + (cursor.getInt(3) == 0 ? "NULLABLE" : "NOTNULL"));
		    }
		    while (cursor.moveToNext());
		}
		cursor.close();
	}

	private int getVersion() 
	{
		int version = 1;
		Cursor cursor = database.rawQuery("PRAGMA user_version", null);
		if (cursor.moveToFirst()) {
			version = cursor.getInt(0);
		}
		else {
			cursor.close();
		}
		return version;
	}
	
	private void setVersion(int number) 
	{
		// This is the same user_version that SQLiteOpenHelper compares with DATABASE_VERSION, so
		// writing it changes which migrations run on the next open.
		database.execSQL("PRAGMA user_version = " + number);
	}

	/**
	 * Adds a reminder only when no row in the whole table already holds this medication id,
	 * whatever its user or customer; existing rows are never changed.
	 */
	private boolean insertIfNotExists(JSONObject json, boolean synced) {
    	int medicationId = 0;
    	String created = null;
    	boolean inserted = false;
    	// The synced flag is given by the caller, unlike in insertOrReplace, where it is fixed to
    	// true.
    	ContentValues values = getReminderValues(json, synced, null);
    	if (values == null) return inserted;
    	try {
    		// Same fallbacks as insertOrReplace: a missing id gives 0 and a return of false, and a
    		// missing created gives NULL.
    		medicationId = json.getInt("id");
    		created = json.getString("created");
    	}
    	catch (Exception e) {}
    	if (medicationId == 0) return inserted;
    	String query = "";
    	query += "INSERT INTO " + TABLE_REMINDER + "(";
    	query += COLUMN_USER_ID        + ", ";
    	query += COLUMN_CUSTOMER_ID    + ", ";
    	query += COLUMN_MEDICATION_ID  + ", ";
    	query += COLUMN_TITLE          + ", ";
    	query += COLUMN_POSITION       + ", ";
    	query += COLUMN_WAKEUP_QTE     + ", ";
    	query += COLUMN_BREAKFAST_QTE  + ", ";
    	query += COLUMN_LUNCH_QTE      + ", ";
    	query += COLUMN_DINNER_QTE     + ", ";
    	query += COLUMN_BED_QTE        + ", ";
    	query += COLUMN_CUSTOM_TIMES   + ", ";
    	query += COLUMN_DURATION       + ", ";
    	query += COLUMN_DURATION_TYPE  + ", ";
    	query += COLUMN_RECURRENCE     + ", ";
        query += COLUMN_DAYS_STEP      + ", ";
        query += COLUMN_DAYS_OF_WEEK   + ", ";
        query += COLUMN_DAY_OF_MONTH   + ", ";
    	query += COLUMN_ENABLED        + ", ";
    	query += COLUMN_CREATED        + ", ";
    	query += COLUMN_SYNCED         + ", ";
    	query += COLUMN_TAKEN          + ", ";
    	query += COLUMN_CIP            + ", ";
    	query += COLUMN_PRODUCT_ID     + ")";
		query += " SELECT";
		query += " " + values.get(COLUMN_USER_ID)   + ",";
		query += " " + values.get(COLUMN_CUSTOMER_ID)   + ",";
		query += " " +  medicationId + ",";
		query += " " + DatabaseUtils.sqlEscapeString(String.valueOf(values.get(COLUMN_TITLE)))    + ",";
		query += " " + DatabaseUtils.sqlEscapeString(String.valueOf(values.get(COLUMN_POSITION))) + ",";
		query += " " + values.get(COLUMN_WAKEUP_QTE)    + ",";
		query += " " + values.get(COLUMN_BREAKFAST_QTE) + ",";
		query += " " + values.get(COLUMN_LUNCH_QTE)     + ",";
		query += " " + values.get(COLUMN_DINNER_QTE)     + ",";
		query += " " + values.get(COLUMN_BED_QTE)        + ",";
		query += " " + DatabaseUtils.sqlEscapeString(String.valueOf(values.get(COLUMN_CUSTOM_TIMES))) + ",";
		query += " " + values.get(COLUMN_DURATION)       + ",";
		query += " " + DatabaseUtils.sqlEscapeString(String.valueOf(values.get(COLUMN_DURATION_TYPE))) + ",";
		query += " " + DatabaseUtils.sqlEscapeString(String.valueOf(values.get(COLUMN_RECURRENCE)))    + ",";
        query += " " + values.get(COLUMN_DAYS_STEP)      + ",";
        query += " " + DatabaseUtils.sqlEscapeString(String.valueOf(values.get(COLUMN_DAYS_OF_WEEK)))  + ",";
        query += " " + values.get(COLUMN_DAY_OF_MONTH)  + ",";
    	query += " " + values.get(COLUMN_ENABLED) + ",";
    	query += " " + (created != null ? DatabaseUtils.sqlEscapeString(created) : "null") + ",";
    	query += " " + (synced  ? "1" : "0") + ",";
    	query += " " + 0   + ",";
    	query += " " + values.get(COLUMN_CIP)         + ",";
    	query += " " + values.get(COLUMN_PRODUCT_ID);
    	// INSERT ... SELECT with WHERE NOT EXISTS produces zero rows when the medication id is
    	// already present, so the insert adds nothing in that case.
    	query += " WHERE NOT EXISTS(SELECT 1 FROM " + TABLE_REMINDER + " WHERE " + COLUMN_MEDICATION_ID + " = " + medicationId + ")";
    	database.execSQL(query);
    	// true once the statement has run, also when nothing was inserted because the row already
    	// existed.
    	inserted = true;
    	return inserted;
    }
	
	/**
	 * Database Open Helper Methods
	 * ----------------------------
	 */
	
	@Override
	public void onCreate(SQLiteDatabase database) 
	{
	}

	/**
	 * The account table is created before the reminder table; both statements skip tables that
	 * already exist.
	 */
	private void createTables()
	{
		database.execSQL(CREATE_ACCOUNT_TABLE);
		database.execSQL(CREATE_REMINDER_TABLE);
	}
	
	/**
	 * Helper methods
	 * --------------
	 */
	
	/**
	 * Fetch Reminder objects from query string
	 * @param query final SQL query string
	 * @param data string array containing data to be substituted for the ? placeholders in query
	 * @return list with Reminder objects if query was successful
	 */
	private List<Reminder> fetchRemindersList(String query, String[] data) {
		// Same loop as fetchAccountsList, mapping each row with cursorToReminder.
		List<Reminder> reminders = new ArrayList<Reminder>();
		Cursor cursor = database.rawQuery(query, data);
		// An empty result leaves the list empty for the same reason as in fetchAccountsList.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Reminder r = cursorToReminder(cursor);
			reminders.add(r);
			cursor.moveToNext();
		}
		cursor.close();
		return reminders;
	}

	/**
	 * Build account values from a JSON object
	 * @param json account data
	 * @return ContentValues, or null if a required field is missing
	 */
	private ContentValues accountJsonToValues(JSONObject json) {
		// Every key except pharmacyId is required; getInt or getString throws on a missing key,
		// and the catch turns that into a null result.
		ContentValues values = new ContentValues();
		try
		{
			int userId = json.getInt(COLUMN_USER_ID);
            int customerId = json.getInt(COLUMN_CUSTOMER_ID);
            String type = json.getString(COLUMN_TYPE);
			String token = json.getString(COLUMN_TOKEN);
			String expire = json.getString(COLUMN_EXPIRE);
			String refreshToken = json.getString(COLUMN_REFRESH_TOKEN);
            String wakeup = json.getString(COLUMN_WAKEUP);
			String breakfast = json.getString(COLUMN_BREAKFAST);
			String lunch = json.getString(COLUMN_LUNCH);
			String dinner = json.getString(COLUMN_DINNER);
            String bed = json.getString(COLUMN_BED);
            String habitExceptions = json.getString(COLUMN_HABIT_EXCEPTIONS);
            int pharmacyId = 0;
			// pharmacyId becomes 0 when the key is absent or holds JSON null, since getString
			// gives the text "null" for that; for example, pharmacyId null gives 0 and pharmacyId
			// 17 gives 17.
			if (json.has(COLUMN_PHARMACY_ID) && !json.getString(COLUMN_PHARMACY_ID).equals("null"))
				pharmacyId = json.getInt(COLUMN_PHARMACY_ID);
			
			values.put(COLUMN_USER_ID, userId); 
			values.put(COLUMN_CUSTOMER_ID, customerId);
			values.put(COLUMN_TYPE, type);
			values.put(COLUMN_TOKEN, token); 
			values.put(COLUMN_EXPIRE, expire);
			values.put(COLUMN_REFRESH_TOKEN, refreshToken);
			values.put(COLUMN_PHARMACY_ID, pharmacyId);
			values.put(COLUMN_WAKEUP, wakeup); 
		    values.put(COLUMN_BREAKFAST, breakfast);
		    values.put(COLUMN_LUNCH, lunch); 
		    values.put(COLUMN_DINNER, dinner);
            values.put(COLUMN_BED, bed);
            values.put(COLUMN_HABIT_EXCEPTIONS, habitExceptions);
		}
		catch (Exception e) {
			values = null;
		}
		return values;
	}
	

	/**
	 * Copies every stored field except id, so renewAccountTable can re-insert accounts read from
	 * the old table.
	 */
	private ContentValues accountEntityToValues(Account account) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_USER_ID, account.getUserId()); 
		values.put(COLUMN_CUSTOMER_ID, account.getCustomerId());
		values.put(COLUMN_TYPE, account.getType());
		values.put(COLUMN_TOKEN, account.getToken()); 
		values.put(COLUMN_EXPIRE, account.getExpire());
		values.put(COLUMN_REFRESH_TOKEN, account.getRefreshToken());
		values.put(COLUMN_PHARMACY_ID, account.getPharmacyId());
		values.put(COLUMN_WAKEUP, account.getWakeup()); 
		values.put(COLUMN_BREAKFAST, account.getBreakfast());
		values.put(COLUMN_LUNCH, account.getLunch()); 
		values.put(COLUMN_DINNER, account.getDinner());
        values.put(COLUMN_BED, account.getBed());
        values.put(COLUMN_HABIT_EXCEPTIONS, account.getHabitExceptions());
		return values;
	}
	
	/**
	 * Query method. Extra parameters can be placed at the end of the query string
	 * @param columns query selected columns
	 * @param where query where clause
	 * @param data array of data paramaters
	 * @return collection of reminders
	 */
    private List<Reminder> queryReminders(String columns, String where, String[] data)
    {
        // where is inserted as is and data fills its ? placeholders; the order matches
        // getAllRemindersForLoggedAccounts: title, then id.
        String query = "SELECT " + columns + " FROM " + TABLE_REMINDER + " WHERE " + where + " ORDER BY " + COLUMN_TITLE + " ASC, " + COLUMN_ID + " ASC";
        return fetchRemindersList(query, data);
    }
	
	/**
	 * Account from current row of cursor (E.g. Obtained in fetchAccountsList method)
	 * @param cursor cursor
	 * @return Account entity
	 */
	private Account cursorToAccount(final Cursor cursor) {
		// Most lookups assume the column exists, because getColumnIndex gives -1 for an absent
		// column.
		Account account = new Account();
		account.setId(cursor.getLong(cursor.getColumnIndex(COLUMN_ID)));
		account.setUserId(cursor.getInt(cursor.getColumnIndex(COLUMN_USER_ID)));
		account.setCustomerId(cursor.getInt(cursor.getColumnIndex(COLUMN_CUSTOMER_ID)));
		account.setType(cursor.getString(cursor.getColumnIndex(COLUMN_TYPE)));
		account.setToken(cursor.getString(cursor.getColumnIndex(COLUMN_TOKEN)));
		account.setExpire(cursor.getString(cursor.getColumnIndex(COLUMN_EXPIRE)));
		account.setRefreshToken(cursor.getString(cursor.getColumnIndex(COLUMN_REFRESH_TOKEN)));
		account.setPharmacyId(cursor.getInt(cursor.getColumnIndex(COLUMN_PHARMACY_ID)));
		account.setWakeup(cursor.getString(cursor.getColumnIndex(COLUMN_WAKEUP)));
		account.setBreakfast(cursor.getString(cursor.getColumnIndex(COLUMN_BREAKFAST)));
		account.setLunch(cursor.getString(cursor.getColumnIndex(COLUMN_LUNCH)));
		account.setDinner(cursor.getString(cursor.getColumnIndex(COLUMN_DINNER)));
        account.setBed(cursor.getString(cursor.getColumnIndex(COLUMN_BED)));
        // habitExceptions is checked first so that rows from a table built before migrateFrom5To6
        // can still be read, as renewAccountTable does during migrations.
        int column = cursor.getColumnIndex(COLUMN_HABIT_EXCEPTIONS);
        if(column >= 0)
		    account.setHabitExceptions(cursor.getString(column));
		return account;
	}
	
	/**
	 * Reminder from current row of cursor (E.g. Obtained in fetchRemindersList method)
	 * @param cursor cursor
	 * @return Reminder entity
	 */
	private Reminder cursorToReminder(final Cursor cursor) {
    	// synced and taken are stored in the table but are not copied onto the Reminder here.
    	Reminder reminder = new Reminder();
		reminder.setId(cursor.getLong(cursor.getColumnIndex(COLUMN_ID)));
		reminder.setUserId(cursor.getInt(cursor.getColumnIndex(COLUMN_USER_ID)));
		reminder.setCustomerId(cursor.getInt(cursor.getColumnIndex(COLUMN_CUSTOMER_ID)));
		reminder.setMedicationId(cursor.getInt(cursor.getColumnIndex(COLUMN_MEDICATION_ID)));
		reminder.setTitle(cursor.getString(cursor.getColumnIndex(COLUMN_TITLE)));
		reminder.setPosition(cursor.getString(cursor.getColumnIndex(COLUMN_POSITION)));
		reminder.setWakeupQuantity(cursor.getFloat(cursor.getColumnIndex(COLUMN_WAKEUP_QTE)));
		reminder.setBreakfastQuantity(cursor.getFloat(cursor.getColumnIndex(COLUMN_BREAKFAST_QTE)));
		reminder.setLunchQuantity(cursor.getFloat(cursor.getColumnIndex(COLUMN_LUNCH_QTE)));
		reminder.setDinnerQuantity(cursor.getFloat(cursor.getColumnIndex(COLUMN_DINNER_QTE)));
		reminder.setBedQuantity(cursor.getFloat(cursor.getColumnIndex(COLUMN_BED_QTE)));
		reminder.setCustomTimes(cursor.getString(cursor.getColumnIndex(COLUMN_CUSTOM_TIMES)));
		reminder.setDuration(cursor.getInt(cursor.getColumnIndex(COLUMN_DURATION)));
		reminder.setDurationType(cursor.getString(cursor.getColumnIndex(COLUMN_DURATION_TYPE)));
		reminder.setRecurrence(cursor.getString(cursor.getColumnIndex(COLUMN_RECURRENCE)));
        reminder.setDaysStep(cursor.getInt(cursor.getColumnIndex(COLUMN_DAYS_STEP)));
        reminder.setDaysOfWeek(cursor.getString(cursor.getColumnIndex(COLUMN_DAYS_OF_WEEK)));
        reminder.setDayOfMonth(cursor.getInt(cursor.getColumnIndex(COLUMN_DAY_OF_MONTH)));
		// Stored as 0 or 1 by getReminderValues; only 1 maps to true.
		reminder.setEnabled(cursor.getInt(cursor.getColumnIndex(COLUMN_ENABLED)) == 1);
		reminder.setCreated(cursor.getString(cursor.getColumnIndex(COLUMN_CREATED)));
		reminder.setCip(cursor.getLong(cursor.getColumnIndex(COLUMN_CIP)));
		// Each other column is read with the getter matching its declared type: getFloat for the
		// REAL quantities, getLong for id and cip.
		reminder.setProductId(cursor.getInt(cursor.getColumnIndex(COLUMN_PRODUCT_ID)));
		return reminder;
	}
	
	/**
	 * Closes the handle and removes the file; this object can no longer be used afterwards.
	 */
	private void delete()
	{
		database.close();
		App.getContext().deleteDatabase(DATABASE_NAME);
	}

    /**
     * Initialise reminder's values
     * @param json object
     * @return ContentValues
     */
    private ContentValues getReminderValues(JSONObject json, boolean synced, String creationDate)
    {
        // Defaults used for optional keys. The text "null" and "[]" are stored as is when a key is
        // absent.
        int userId = 0, customerId = 0, medicationId = 0;
        String title = "", position = "", customTimes = "null", recurrence = "null", durationType = "null";
        float wakeUpQuantity = 0f, breakfastQuantity = 0f, lunchQuantity = 0f, dinnerQuantity = 0f, bedQuantity = 0f;
        int duration = 0, daysStep = 0, dayOfMonth = 0, enabled = 0, taken = 0;
        String daysOfWeek = "[]";
        long cip = 0;
        int productId = 0;
        ContentValues values = null;

        try {

            if (json.has(COLUMN_USER_ID)) userId = json.getInt(COLUMN_USER_ID);
            if (json.has(COLUMN_CUSTOMER_ID)) customerId = json.getInt(COLUMN_CUSTOMER_ID);
            // At least one of userId and customerId must be present and non-zero; with both 0,
            // null is returned before any other key is read.
            if (userId == 0 && customerId == 0) return values;
            if (json.has(COLUMN_MEDICATION_ID)) medicationId = json.getInt(COLUMN_MEDICATION_ID);
            title = json.getString(COLUMN_TITLE);
            position = json.getString(COLUMN_POSITION);
            // Quantities are read as text and parsed, so both 0.5 and "0.5" give 0.5f; a
            // non-numeric value throws, and the catch returns null.
            wakeUpQuantity = Float.parseFloat(json.getString(COLUMN_WAKEUP_QTE));
            breakfastQuantity = Float.parseFloat(json.getString(COLUMN_BREAKFAST_QTE));
            lunchQuantity = Float.parseFloat(json.getString(COLUMN_LUNCH_QTE));
            dinnerQuantity = Float.parseFloat(json.getString(COLUMN_DINNER_QTE));
            bedQuantity = Float.parseFloat(json.getString(COLUMN_BED_QTE));
            customTimes = json.getString(COLUMN_CUSTOM_TIMES);
            duration = json.getInt(COLUMN_DURATION);
            durationType = json.getString(COLUMN_DURATION_TYPE);
            recurrence = json.getString(COLUMN_RECURRENCE);
            if (json.has(COLUMN_DAYS_STEP)) daysStep = json.getInt(COLUMN_DAYS_STEP);
            if (json.has(COLUMN_DAYS_OF_WEEK)) daysOfWeek = json.getString(COLUMN_DAYS_OF_WEEK);
            if (json.has(COLUMN_DAY_OF_MONTH)) dayOfMonth = json.getInt(COLUMN_DAY_OF_MONTH);
            // Only the text "true" counts: a JSON true or "true" gives 1, while 1 or "1" gives 0.
            enabled = json.getString(COLUMN_ENABLED).equals("true") ? 1 : 0;
            if (json.has(COLUMN_CIP)) cip = json.getLong(COLUMN_CIP);
            if (json.has(COLUMN_PRODUCT_ID)) productId = json.getInt(COLUMN_PRODUCT_ID);
            values = new ContentValues();

            values.put(COLUMN_USER_ID, userId);
            values.put(COLUMN_CUSTOMER_ID, customerId);
            values.put(COLUMN_MEDICATION_ID, medicationId);
            values.put(COLUMN_TITLE, title);
            values.put(COLUMN_POSITION, position);
            values.put(COLUMN_WAKEUP_QTE, wakeUpQuantity);
            values.put(COLUMN_BREAKFAST_QTE, breakfastQuantity);
            values.put(COLUMN_LUNCH_QTE, lunchQuantity);
            values.put(COLUMN_DINNER_QTE, dinnerQuantity);
            values.put(COLUMN_BED_QTE, bedQuantity);
            values.put(COLUMN_CUSTOM_TIMES, customTimes);
            values.put(COLUMN_DURATION, duration);
            values.put(COLUMN_DURATION_TYPE, durationType);
            values.put(COLUMN_RECURRENCE, recurrence);
            values.put(COLUMN_DAYS_STEP, daysStep);
            values.put(COLUMN_DAYS_OF_WEEK, daysOfWeek);
            values.put(COLUMN_DAY_OF_MONTH, dayOfMonth);
            values.put(COLUMN_ENABLED, enabled);
            // A null creation date leaves created out of the values, so an update keeps the stored
            // created value.
            if (creationDate != null)
                values.put(COLUMN_CREATED, creationDate);
            // The boolean is stored as 1 or 0.
            values.put(COLUMN_SYNCED, synced);
            values.put(COLUMN_TAKEN, taken);
            values.put(COLUMN_CIP, cip);
            values.put(COLUMN_PRODUCT_ID, productId);
        }
        catch (Exception e) {
            values = null;
        }

        return values;
    }

    /**
     * Get ids list from json array as comma seperated string
     * @param ids json array of ids
     * @return comma separated ids
     */
    private String idListFromJsonArray(JSONArray ids)
    {
        // Joins array entries with commas, for example [5, 8] gives "5,8"; an entry that throws on
        // get is left out.
        String idList = "";
        int count = ids.length();
        for(int i =0; i < count; i++)
        {
            try
            {
                idList += ids.get(i);
                if(i + 1 < count)
                    idList += ",";
            }
            catch(Exception e){}
        }
        return idList;
    }


	private void addColumn(String table, String column, String type) throws SQLiteException {
		// Throws SQLiteException when the column already exists or the table is missing; each
		// migration step catches it.
		String query = "ALTER TABLE " + table + " ADD COLUMN " + column + " " + type + ";";
		database.execSQL(query);
	}

	private void dropTable(String table) {
		// Throws if the table does not exist.
		String query = "DROP TABLE " + table + ";";
		database.execSQL(query);
	}

	/**
	 * Rebuilds the account table to the CREATE_ACCOUNT_TABLE schema while keeping the account
	 * data: rows are read into memory, the table is dropped and recreated, then each account is
	 * inserted again.
	 */
	private boolean renewAccountTable() {
		boolean success = false;
		try {
			// Reading goes through cursorToAccount, which tolerates a missing habitExceptions
			// column but needs the other columns of the current schema.
			List<Account> accounts = getAccounts();
			dropTable(TABLE_ACCOUNT);
			database.execSQL(CREATE_ACCOUNT_TABLE);
			for (int i = 0; i < accounts.size(); i++) {
				// Re-inserted rows get new autoincrement ids, so stored account ids change, and
				// columns outside the current schema, such as syncFromServer, are lost.
				addAccount(accounts.get(i));
			}
			success = true;
		} catch (SQLiteException e) {}
		return success;
    }

    /**
     * Runs every step from currentVersion up to DATABASE_VERSION - 1 in order. For oldVersion 3 it
     * runs migrateFrom3To4, migrateFrom4To5 and migrateFrom5To6. A failed step does not stop later
     * ones, and the result reflects only the last step that ran.
     */
    private boolean migrate(int currentVersion)
    {
        boolean success = false;

        for (int i = currentVersion; i < DATABASE_VERSION; i++)
        {
            switch (i) {
                case 1:
                    success = migrateFrom1To2();
                    break;

                case 2:
                    success = migrateFrom2To3();
                    break;

                case 3:
                    success = migrateFrom3To4();
                    break;

                case 4:
                    success = migrateFrom4To5();
                    break;

                case 5:
                    success = migrateFrom5To6();
                    break;
            }
        }

        return success;
    }

	/**
	 * From version 1 to version 2:
	 * add type column to habit table
	 * add token column to habit table
	 * add expire column to habit table
	 * add syncFromServer column to habit table
	 * add refreshToken column to habit table
	 * add pharmacyId column to habit table
	 * @return boolean true if updated
	 */
	private boolean migrateFrom1To2() {
		// The columns are added one by one inside a single try: if one ALTER throws, the later
		// ones are skipped, the earlier ones stay added, and false is returned.
		boolean success = false;
		try {
			addColumn("habit", "type", "TEXT");
			addColumn("habit", "token", "TEXT");
			addColumn("habit", "expire", "TEXT");
			addColumn("habit", "syncFromServer", "INTEGER");
			addColumn("habit", "refreshToken", "TEXT");
			addColumn("habit", "pharmacyId", "INTEGER");
			success = true;
		} catch (SQLiteException e) {}
		return success;
	}

	/**
	 * From version 2 to version 3:
	 * Recreate account table
	 * @return boolean true if updated
	 */
	private boolean migrateFrom2To3() {
		// The rebuild also drops the syncFromServer column added in the previous step.
		return renewAccountTable();
	}

    private boolean migrateFrom3To4() {
        boolean success = false;
        try {
            // Adds the two reminder columns that cursorToReminder reads; if cip already exists,
            // productId is not added.
            addColumn("reminder", "cip", "INTEGER");
            addColumn("reminder", "productId", "INTEGER");
            success = true;
        } catch (SQLiteException e) {}
        return success;
    }

    private boolean migrateFrom4To5() {
        // Rebuilds the table again, so it matches CREATE_ACCOUNT_TABLE, including habitExceptions.
        return renewAccountTable();
    }

    private boolean migrateFrom5To6() {
        boolean success = false;
        try {
            // When the column is already present, as after migrateFrom4To5 rebuilt the table from
            // CREATE_ACCOUNT_TABLE, the ALTER throws and this step returns false without changing
            // anything.
            addColumn("habit", "habitExceptions", "TEXT");
            success = true;
        } catch (SQLiteException e) {}
        return success;
    }
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
	{
		// Called from inside getWritableDatabase in the constructor, before the field is assigned;
		// without this line every migration helper would use a null handle.
		database = db;
		migrate(oldVersion);
		// onCreate is empty; the tables still missing after migration are created by createTables
		// once the constructor continues.
		onCreate(db);
	}
}
