/*
 * One call-log entry with number, call type, duration and date, all kept as text. Its simple name
 * matches android.provider.CallLog, so BackupJobsTest imports the provider class and reaches this
 * one only through Backup.
 */
package com.elvizo.vnstudio.models;

public class CallLog {

    private String number;
    private String callType;
    private String duration;
    private String date;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getCallType() {
        return callType;
    }

    public void setCallType(String callType) {
        this.callType = callType;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
