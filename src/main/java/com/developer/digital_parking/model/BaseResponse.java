/*
 * The envelope that every staff endpoint wraps its reply in. Its nested bean is read through
 * getters. LoginModel and VehicleHistryModel extend that bean, adding their own payload beside
 * error_code and message.
 */
package com.developer.digital_parking.model;

/**
 * The common server envelope: {"response":{"error_code":200,"message":"…", …}}.
 */
public class BaseResponse {
    private ResponseBean response;

    public ResponseBean getResponse() {
        return response;
    }

    public static class ResponseBean {
        /**
         * The field names match the JSON keys exactly, because Gson binds by field name. A renamed
         * field is silently left at 0 or null.
         */
        private int error_code;
        private String message;
        private String note;
        private String serial_number;
        private String parking_type;

        public int getError_code() {
            return error_code;
        }

        public String getMessage() {
            return message;
        }

        public String getNote() {
            return note;
        }

        public String getSerial_number() {
            return serial_number;
        }

        public String getParking_type() {
            return parking_type;
        }
    }
}
