/*
 * Holds a resource's load state (one of the four STATE_ constants) together with a message and a
 * numeric code. A new instance starts at STATE_NONE with a null message and code 0. The setters
 * accept any int, and isReady is true only for STATE_READY.
 */
package com.fenvalio.maps.status;

public class ResourceStatus {
    public static final int STATE_NONE = 0;
    public static final int STATE_LOADING = 1;
    public static final int STATE_FAILED = 2;
    public static final int STATE_READY = 3;

    public static final String NO_RESOURCE_MESSAGE = "no resource";

    private int state;
    private String message;
    private int code;

    public ResourceStatus() {
        state = STATE_NONE;
        message = null;
        code = 0;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public boolean isReady() {
        return getState() == STATE_READY;
    }
}
