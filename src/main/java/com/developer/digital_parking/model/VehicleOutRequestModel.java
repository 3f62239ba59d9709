/*
 * Sugar ORM row type with no fields of its own. Its empty public constructor lets Sugar load rows.
 */
package com.developer.digital_parking.model;

import com.orm.SugarRecord;

/**
 * A locally queued vehicle request row (Sugar ORM), wiped at logout.
 */
public class VehicleOutRequestModel extends SugarRecord {
    public VehicleOutRequestModel() {
    }
}
