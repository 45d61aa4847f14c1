package com.solrafen.snappii.database.orm;

import androidx.annotation.Keep;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A reminder: a one-shot alarm, a daily alarm on chosen week days (0 = Sunday), or an alarm
 * repeated every repeatPeriod repeatUnits from its start time.
 */
@Keep
@DatabaseTable(tableName = "Alarms")
public class AlarmRecord implements Serializable {

    private static final long serialVersionUID = -4466254263961398437L;

    public static final String ID_COLUMN = "id";
    public static final String ACTIVE_COLUMN = "active";

    public enum Type {
        ONE_SHOT, ALARM, REPEATBLE
    }

    public enum RepeatUnit {
        MINUTE(60), HOURLY(60 * 60), DAILY(24 * 60 * 60), WEEKLY(7 * 24 * 60 * 60);

        private final int seconds;

        RepeatUnit(int seconds) {
            this.seconds = seconds;
        }
    }

    @DatabaseField(generatedId = true, columnName = ID_COLUMN)
    private Integer id;
    @DatabaseField
    private Type type = Type.ONE_SHOT;
    @DatabaseField
    private Date startTime;
    @DatabaseField
    private int repeatPeriod = 1;
    @DatabaseField
    private RepeatUnit repeatUnit = RepeatUnit.DAILY;
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private ArrayList<Integer> activeDays = new ArrayList<>();
    @DatabaseField
    private int snoozeDuraionInSec = 5 * 60;
    @DatabaseField(columnName = ACTIVE_COLUMN)
    private boolean active = true;
    @DatabaseField
    private String appName;
    @DatabaseField
    private String name;
    @DatabaseField
    private String description;
    @DatabaseField
    private boolean vibrate;
    @DatabaseField
    private String ringtoneUri;

    public List<Integer> getActiveDays() {
        return activeDays;
    }

    public String getAppName() {
        return appName;
    }

    public String getDescription() {
        return description;
    }

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getRepeatPeriod() {
        return repeatPeriod;
    }

    public int getRepeatPeriodInSec() {
        return repeatPeriod * repeatUnit.seconds;
    }

    public RepeatUnit getRepeatUnit() {
        return repeatUnit;
    }

    public String getRingtoneUri() {
        return ringtoneUri;
    }

    public int getSnoozeDuraionInSec() {
        return snoozeDuraionInSec;
    }

    public Date getStartTime() {
        return startTime;
    }

    public Type getType() {
        return type;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isVibrate() {
        return vibrate;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setActiveDays(List<Integer> activeDays) {
        this.activeDays = new ArrayList<>(activeDays);
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRepeatPeriod(int repeatPeriod) {
        this.repeatPeriod = repeatPeriod;
    }

    public void setRepeatUnit(RepeatUnit repeatUnit) {
        this.repeatUnit = repeatUnit;
    }

    public void setRingtoneUri(String ringtoneUri) {
        this.ringtoneUri = ringtoneUri;
    }

    public void setSnoozeDuraionInSec(int snoozeDuraionInSec) {
        this.snoozeDuraionInSec = snoozeDuraionInSec;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public void setVibrate(boolean vibrate) {
        this.vibrate = vibrate;
    }
}
