package com.driver.jugnoopros.appdata;

/**
 * Status codes of the server's answers ({status, message, data}) and of the app's own failures.
 */
public class Codes {

    public enum StatusCode {
        NONE(0),
        PARAMETER_MISSING(100),
        INVALID_ACCESS_TOKEN(101),
        ACTION_COMPLETE(200),
        SHOW_ERROR_MESSAGE(201),
        PICK_UP_INCOMPLETE(202),
        TASK_DELETED(204),
        AVAIBALITY_STATUS_CHANGED(205),
        NETWORK_ERROR(901),
        PARSING_ERROR(902);

        private final int statusCode;

        StatusCode(int statusCode) {
            this.statusCode = statusCode;
        }

        public int getStatusCode() {
            return statusCode;
        }

        /**
         * Never null: an unknown code gives NONE.
         */
        public static StatusCode get(int code) {
            for (StatusCode statusCode : values()) {
                if (statusCode.statusCode == code) return statusCode;
            }
            return NONE;
        }
    }
}
