package com.developer.digital_parking.model;

/**
 * The fare-info response; its fares go to the printed slip.
 */
public class FareInfoModel {
    private ResponseBean response;

    public ResponseBean getResponse() {
        return response;
    }

    public static class ResponseBean {
        private int error_code;
        private String message;
        private RequestBean.fares_info fares_info;

        public int getError_code() {
            return error_code;
        }

        public String getMessage() {
            return message;
        }

        public RequestBean.fares_info getFares_info() {
            return fares_info;
        }
    }

    public static class RequestBean {
        public static class fares_info {
        }
    }
}
