/*
 * Carries one reminder row between Database and its callers: the account it belongs to, the
 * medication, the dose at each of the five daily moments, and its schedule and state.
 * WakefulReceiver reads the quantities and the enabled flag to pick the next alarm, and the title
 * to build the notification text. The bridge turns the same fields into JSON for the web layer.
 */
package fr.elnonex.app;

/**
 * A row of the reminder table, as Database reads it from its cursors.
 */
public class Reminder {

    /**
     * Row key; WakefulReceiver narrows it to int for the id list inside the alarm, and Database
     * finds the rows again by those ids when the alarm fires.
     */
    private long id;
    /**
     * With customerId this names the owning account; getReminders filters on both ids, and
     * WakefulReceiver uses them to fetch the account's habit times.
     */
    private int userId;
    private int customerId;
    /**
     * Set from the "id" of each entry in a server list; syncReminders matches on it, so a second
     * list that repeats a medication updates that row and keeps its local id.
     */
    private int medicationId;
    private String title;
    private String position;
    /**
     * Dose at each moment; WakefulReceiver schedules a moment only when its quantity is above 0,
     * so 0 or a negative value means none then. The JSON key and the store column are spelled
     * wakeUpQuantity.
     */
    private float wakeupQuantity;
    private float breakfastQuantity;
    private float lunchQuantity;
    private float dinnerQuantity;
    private float bedQuantity;
    /**
     * Text as the web layer sends it; the tests send "[]".
     */
    private String customTimes;
    private int duration;
    private String durationType;
    private String recurrence;
    private int daysStep;
    private String daysOfWeek;
    private int dayOfMonth;
    /**
     * recalculateAlarms skips disabled reminders; the bridge takes this as the text "true" or
     * "false" and returns it as a JSON boolean.
     */
    private boolean enabled;
    /**
     * Written when addReminder stores the row, as "yyyy-MM-dd'T'HH:mm:ssZ" text in the device
     * zone; under Asia/Tokyo it ends in +0900.
     */
    private String created;
    /**
     * This and productId are columns added by the upgrade past version 3.
     */
    private long cip;
    private int productId;

    public long getId() {
        return id;
    }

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

    public int getMedicationId() {
        return medicationId;
    }

    public void setMedicationId(int medicationId) {
        this.medicationId = medicationId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public float getWakeupQuantity() {
        return wakeupQuantity;
    }

    public void setWakeupQuantity(float wakeupQuantity) {
        this.wakeupQuantity = wakeupQuantity;
    }

    public float getBreakfastQuantity() {
        return breakfastQuantity;
    }

    public void setBreakfastQuantity(float breakfastQuantity) {
        this.breakfastQuantity = breakfastQuantity;
    }

    public float getLunchQuantity() {
        return lunchQuantity;
    }

    public void setLunchQuantity(float lunchQuantity) {
        this.lunchQuantity = lunchQuantity;
    }

    public float getDinnerQuantity() {
        return dinnerQuantity;
    }

    public void setDinnerQuantity(float dinnerQuantity) {
        this.dinnerQuantity = dinnerQuantity;
    }

    public float getBedQuantity() {
        return bedQuantity;
    }

    public void setBedQuantity(float bedQuantity) {
        this.bedQuantity = bedQuantity;
    }

    public String getCustomTimes() {
        return customTimes;
    }

    public void setCustomTimes(String customTimes) {
        this.customTimes = customTimes;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getDurationType() {
        return durationType;
    }

    public void setDurationType(String durationType) {
        this.durationType = durationType;
    }

    public String getRecurrence() {
        return recurrence;
    }

    public void setRecurrence(String recurrence) {
        this.recurrence = recurrence;
    }

    public int getDaysStep() {
        return daysStep;
    }

    public void setDaysStep(int daysStep) {
        this.daysStep = daysStep;
    }

    public String getDaysOfWeek() {
        return daysOfWeek;
    }

    public void setDaysOfWeek(String daysOfWeek) {
        this.daysOfWeek = daysOfWeek;
    }

    public int getDayOfMonth() {
        return dayOfMonth;
    }

    public void setDayOfMonth(int dayOfMonth) {
        this.dayOfMonth = dayOfMonth;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public long getCip() {
        return cip;
    }

    public void setCip(long cip) {
        this.cip = cip;
    }

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }
}
