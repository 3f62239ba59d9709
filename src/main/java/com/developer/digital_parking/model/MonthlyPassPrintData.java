/*
 * An immutable value carrying the four pass details for the printed slip. All four are strings
 * already formatted by the caller, so no date parsing or amount arithmetic happens here.
 */
package com.developer.digital_parking.model;

/**
 * What the printed pass slip shows about the pass.
 */
public class MonthlyPassPrintData {
    private final String fromDate;
    private final String toDate;
    private final String passAmount;
    private final String paymentType;

    /**
     * Takes the values in field order: from, to, amount, payment type. All are strings, so
     * swapping the two dates still compiles.
     */
    public MonthlyPassPrintData(String fromDate, String toDate, String passAmount, String paymentType) {
        this.fromDate = fromDate;
        this.toDate = toDate;
        this.passAmount = passAmount;
        this.paymentType = paymentType;
    }

    public String getFromDate() {
        return fromDate;
    }

    public String getToDate() {
        return toDate;
    }

    public String getPassAmount() {
        return passAmount;
    }

    public String getPaymentType() {
        return paymentType;
    }
}
