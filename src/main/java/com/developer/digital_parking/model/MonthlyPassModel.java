/*
 * Gson target for monthly pass replies. MonthlyPassService reads response.errorCode to choose
 * success, failure or exception.
 */
package com.developer.digital_parking.model;

import com.google.gson.annotations.SerializedName;

/**
 * The monthly pass response: the envelope plus a top-level "msg" shown on failure.
 */
public class MonthlyPassModel {
    private String msg;
    private ResponseBean response;

    public String getMsg() {
        return msg;
    }

    public ResponseBean getResponse() {
        return response;
    }

    public static class ResponseBean {
        /**
         * Filled from either "error_code" or "errorCode", so both spellings parse. If neither key
         * is present the value stays 0, which MonthlyPassService treats as a failure.
         */
        @SerializedName(value = "error_code", alternate = {"errorCode"})
        private int errorCode;
        private String message;

        public int getErrorCode() {
            return errorCode;
        }

        public String getMessage() {
            return message;
        }
    }
}
