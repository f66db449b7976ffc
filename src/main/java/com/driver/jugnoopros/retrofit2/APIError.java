/*
 * Holds an API error's status and message, with fallbacks. error, error_message, code, status and
 * data are never assigned in this class.
 */
package com.driver.jugnoopros.retrofit2;

public class APIError {
    private int statusCode;
    private String message;
    private String error;
    private String error_message;
    private int code;
    private String status;
    private Object data;

    public APIError(int statusCode, String message) {
        this.message = message;
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        // Returns code when statusCode is 0, e.g. code 401 gives 401. If both are 0, it stores and
        // returns 900, so isEmptyObject turns false afterwards.
        if(statusCode == 0) {
            if (code != 0)
                return code;
            statusCode = 900;
        }
        return statusCode;
    }

    public String getMessage() {
        // Picks message first, then error, then error_message, and finally a fixed default.
        return message == null ? ((error == null) ? ((error_message == null) ? "Something went wrong. Please try again later" : error_message) : error) : message;
    }

    public boolean isEmptyObject() {
        return statusCode == 0 && code == 0 && message == null && error == null && error_message == null && status == null && data == null;
    }

}
