/*
 * Gson target for the staff login and profile replies, which RestService maps to the same type.
 * The envelope carries the token and a ResultBean with the staff, their parking, fares per vehicle
 * type, a capability map and two plate lists. ApiUrls.isBlocked reads blocked_vehicles from the
 * ResultBean that PrefManager.getUser returns.
 */
package com.developer.digital_parking.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

/**
 * The staff login and profile response. The token comes with login only.
 */
public class LoginModel {
    /**
     * Null when the reply has no "response" object, so check it before reading error_code or the
     * token.
     */
    private ResponseBean response;

    public ResponseBean getResponse() {
        return response;
    }

    /** The common envelope (error_code, message) plus the token and the staff. */
    public static class ResponseBean extends BaseResponse.ResponseBean {
        /**
         * Null in profile replies. RestAdapter sends whatever PrefManager.getAuthToken holds as
         * the Bearer header, and skips the header when that is empty.
         */
        private String token;
        private ResultBean result;

        public String getToken() {
            return token;
        }

        public ResultBean getResult() {
            return result;
        }

        public static class ResultBean {
            /**
             * Ids and statuses arrive as strings, so compare them as text. Gson leaves any key the
             * reply omits as null.
             */
            private String staff_id;
            private String staff_name;
            private String profile_image;
            private String login_status;
            private VendorDetailsBean vendor_details;
            private FareInfoPriceBean fare_info_price;
            /** What this staff may do, by capability key; read by StaffPermissions. */
            private Map<String, Boolean> capabilities;
            /** The vehicle-type codes this parking offers. */
            private List<String> default_vehicles;
            /** Vehicle numbers that may not be parked. */
            private List<String> blocked_vehicles;

            public String getStaff_id() {
                return staff_id;
            }

            public String getStaff_name() {
                return staff_name;
            }

            public String getProfile_image() {
                return profile_image;
            }

            public String getLogin_status() {
                return login_status;
            }

            public VendorDetailsBean getVendor_details() {
                return vendor_details;
            }

            public FareInfoPriceBean getFare_info_price() {
                return fare_info_price;
            }

            /**
             * The map as parsed, or null when the key is missing. A capability with no entry gives
             * null from get(), not false, so unboxing it directly would throw.
             */
            public Map<String, Boolean> getCapabilities() {
                return capabilities;
            }

            public List<String> getDefault_vehicles() {
                return default_vehicles;
            }

            /**
             * Raw numbers as the server wrote them. ApiUrls.isBlocked strips everything but
             * letters and digits on both sides and upper-cases them before comparing, so "ka-01
             * ab" here matches "KA01AB".
             */
            public List<String> getBlocked_vehicles() {
                return blocked_vehicles;
            }

            /**
             * The parking this staff belongs to. Its id and statuses are strings exactly as sent.
             */
            public static class VendorDetailsBean {
                private String id;
                private String parking_name;
                private String user_status;
                private String user_email;

                public String getId() {
                    return id;
                }

                public String getParking_name() {
                    return parking_name;
                }

                public String getUser_status() {
                    return user_status;
                }

                public String getUser_email() {
                    return user_email;
                }
            }

            /** Fare per vehicle-type code; an empty or missing price means the type isn't offered. */
            public static class FareInfoPriceBean {
                @SerializedName("2W")
                private String _$2W;
                @SerializedName("3W")
                private String _$3W;
                @SerializedName("4W")
                private String _$4W;
                @SerializedName("BUS")
                private String _$BUS;
                @SerializedName("TRUCK")
                private String _$TRUCK;

                public String get_$2W() {
                    return _$2W;
                }

                public String get_$3W() {
                    return _$3W;
                }

                public String get_$4W() {
                    return _$4W;
                }

                public String get_$BUS() {
                    return _$BUS;
                }

                public String get_$TRUCK() {
                    return _$TRUCK;
                }
            }
        }
    }
}
