/*
 * Gson target for the fare_info endpoint. The reply's "response" object carries one fares_info
 * value, typed by the nested RequestBean.fares_info class.
 */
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
        private RequestBean.fares_info fares_info;

        public RequestBean.fares_info getFares_info() {
            return fares_info;
        }
    }

    public static class RequestBean {
        public static class fares_info {
        }
    }
}
