/*
 * Holds one row of the habit table: the login tokens of a user and customer pair, its pharmacy,
 * and the five daily times that WakefulReceiver turns into alarm moments. Database fills it and
 * the tests read it back, and the userId and customerId pair picks the row, as getAccountByIds
 * shows.
 */
package fr.elnonex.app;

/**
 * A row of the account table ("habit"): the habit times of one user and customer, with their tokens.
 */
public class Account {

    /**
     * Row key of the habit table, from its autoincrement column.
     */
    private long id;
    /**
     * Together with customerId this names the account; reminders carry the same pair, and
     * WakefulReceiver uses it to fetch this row.
     */
    private int userId;
    private int customerId;
    private String type;
    /**
     * Database.updateAccountTokens replaces this and refreshToken and leaves every other field as
     * it was.
     */
    private String token;
    private String expire;
    private String refreshToken;
    private int pharmacyId;
    /**
     * Each time is "HH:mm" text; WakefulReceiver parses it with LocalTime.parse and skips any
     * moment whose text does not parse, such as "noon".
     */
    private String wakeup;
    private String breakfast;
    private String lunch;
    private String dinner;
    private String bed;
    /**
     * Stored as plain text (the tests store "[]"); the column is added by the upgrade that
     * DatabaseTest checks.
     */
    private String habitExceptions;

    public void setId(long id) {
        this.id = id;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getCustomerId() {
        return customerId;
    }

    public void setCustomerId(int customerId) {
        this.customerId = customerId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getExpire() {
        return expire;
    }

    public void setExpire(String expire) {
        this.expire = expire;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public int getPharmacyId() {
        return pharmacyId;
    }

    public void setPharmacyId(int pharmacyId) {
        this.pharmacyId = pharmacyId;
    }

    public String getWakeup() {
        return wakeup;
    }

    public void setWakeup(String wakeup) {
        this.wakeup = wakeup;
    }

    public String getBreakfast() {
        return breakfast;
    }

    public void setBreakfast(String breakfast) {
        this.breakfast = breakfast;
    }

    public String getLunch() {
        return lunch;
    }

    public void setLunch(String lunch) {
        this.lunch = lunch;
    }

    public String getDinner() {
        return dinner;
    }

    public void setDinner(String dinner) {
        this.dinner = dinner;
    }

    public String getBed() {
        return bed;
    }

    public void setBed(String bed) {
        this.bed = bed;
    }

    public String getHabitExceptions() {
        return habitExceptions;
    }

    public void setHabitExceptions(String habitExceptions) {
        this.habitExceptions = habitExceptions;
    }
}
