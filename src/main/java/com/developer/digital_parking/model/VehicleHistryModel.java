/*
 * Gson target for the vehicle_history endpoint. The envelope extends the common ResponseBean with
 * a list of bookings. Each booking is a VehicleHistoryBean that can also be written to a Parcel
 * and rebuilt from it. Every booking field is a string exactly as the server sent it, including
 * prices, dates and the total time, so any arithmetic or date handling is left to the caller.
 */
package com.developer.digital_parking.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * The vehicles currently parked, from the vehicle history request.
 */
public class VehicleHistryModel {
    private ResponseBean response;

    public ResponseBean getResponse() {
        return response;
    }

    /** The common envelope (error_code, message) plus the parked vehicles. */
    public static class ResponseBean extends BaseResponse.ResponseBean {
        /**
         * Null when the reply has no vehicle_history key, so check it before iterating.
         */
        private List<VehicleHistoryBean> vehicle_history;

        public List<VehicleHistoryBean> getVehicle_history() {
            return vehicle_history;
        }

        /**
         * One booking. Parcelable, so a receipt preview can be opened for it.
         */
        public static class VehicleHistoryBean implements Parcelable {
            private String id;
            private String serial_number;
            private String vehicle_number;
            private String vehicle_type;
            private String parking_type;
            private String qr_type;
            private String pass_id;
            /**
             * The amounts arrive as strings and must be parsed before any arithmetic. Gson leaves
             * them null when their keys are missing.
             */
            private String total_parking_price;
            private String vehicle_in_date_time;
            private String vehicle_out_date_time;
            /**
             * Unlike its neighbours this field is camelCase, so Gson binds it to the JSON key
             * "totalTime" and not to a snake_case key.
             */
            private String totalTime;
            private String advance_amount;
            private String due_parking_price;
            private String vehicle_status;

            /**
             * No-arg constructor used when Gson builds a bean from JSON, setting the fields
             * directly. The Parcel constructor below serves only CREATOR.
             */
            public VehicleHistoryBean() {
            }

            /**
             * Reads the fourteen strings in exactly the order writeToParcel writes them. A Parcel
             * has no field names, so adding, removing or reordering a field on one side only
             * shifts every later value into the wrong field.
             */
            protected VehicleHistoryBean(Parcel in) {
                id = in.readString();
                serial_number = in.readString();
                vehicle_number = in.readString();
                vehicle_type = in.readString();
                parking_type = in.readString();
                qr_type = in.readString();
                pass_id = in.readString();
                total_parking_price = in.readString();
                vehicle_in_date_time = in.readString();
                vehicle_out_date_time = in.readString();
                totalTime = in.readString();
                advance_amount = in.readString();
                due_parking_price = in.readString();
                vehicle_status = in.readString();
            }

            /**
             * The platform looks this object up by the name CREATOR to rebuild a bean, or an array
             * of them, from a Parcel. It must keep that name and stay public static.
             */
            public static final Creator<VehicleHistoryBean> CREATOR = new Creator<VehicleHistoryBean>() {
                @Override
                public VehicleHistoryBean createFromParcel(Parcel in) {
                    return new VehicleHistoryBean(in);
                }

                @Override
                public VehicleHistoryBean[] newArray(int size) {
                    return new VehicleHistoryBean[size];
                }
            };

            @Override
            public int describeContents() {
                // Returns 0 because no field holds a file descriptor.
                return 0;
            }

            /**
             * Writes the fields in the same order the Parcel constructor reads them. writeString
             * accepts null, so unset fields come back as null.
             */
            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(id);
                dest.writeString(serial_number);
                dest.writeString(vehicle_number);
                dest.writeString(vehicle_type);
                dest.writeString(parking_type);
                dest.writeString(qr_type);
                dest.writeString(pass_id);
                dest.writeString(total_parking_price);
                dest.writeString(vehicle_in_date_time);
                dest.writeString(vehicle_out_date_time);
                dest.writeString(totalTime);
                dest.writeString(advance_amount);
                dest.writeString(due_parking_price);
                dest.writeString(vehicle_status);
            }

            public String getId() {
                return id;
            }

            public String getSerial_number() {
                return serial_number;
            }

            public String getVehicle_number() {
                return vehicle_number;
            }

            public String getVehicle_type() {
                return vehicle_type;
            }

            public String getParking_type() {
                return parking_type;
            }

            public String getQr_type() {
                return qr_type;
            }

            public String getPass_id() {
                return pass_id;
            }

            public String getTotal_parking_price() {
                return total_parking_price;
            }

            public String getVehicle_in_date_time() {
                return vehicle_in_date_time;
            }

            public String getVehicle_out_date_time() {
                return vehicle_out_date_time;
            }

            public String getTotalTime() {
                return totalTime;
            }

            public String getAdvance_amount() {
                return advance_amount;
            }

            public String getDue_parking_price() {
                return due_parking_price;
            }

            public String getVehicle_status() {
                return vehicle_status;
            }
        }
    }
}
