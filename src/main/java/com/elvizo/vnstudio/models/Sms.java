/*
 * One text message as backed up, every column kept as a string, including the date and the read
 * flag. BackupJobsTest expects the inbox message first and type 2 for the one taken from the sent
 * folder.
 */
package com.elvizo.vnstudio.models;

public class Sms {

    private String address;
    private String date;
    private String dateSend;
    private String type;
    private String body;
    private String read;
    /**
     * The underscore name is used as it stands, both in the accessors and as the key Gson matches
     * when reading JSON.
     */
    private String service_center;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDateSend() {
        return dateSend;
    }

    public void setDateSend(String dateSend) {
        this.dateSend = dateSend;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getRead() {
        return read;
    }

    public void setRead(String read) {
        this.read = read;
    }

    public String getService_center() {
        return service_center;
    }

    public void setService_center(String service_center) {
        this.service_center = service_center;
    }
}
