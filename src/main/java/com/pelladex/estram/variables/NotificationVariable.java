/*
 * Carries one notification's id, message, action and time stamp as plain fields, each set after
 * construction. The message and time stamp are read back exactly as they were set, and any field
 * left unset stays 0 or null.
 */
package com.pelladex.estram.variables;

/**
 * One push notification as the notification list shows it.
 */
public class NotificationVariable {

    private long id;
    private String message;
    private String action;
    private String timeStamp;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }
}
