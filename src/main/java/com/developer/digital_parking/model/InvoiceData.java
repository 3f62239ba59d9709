/*
 * Holds one invoice's subscription amount as the raw string the server sends.
 */
package com.developer.digital_parking.model;

/**
 * The open invoice shown in the drawer.
 */
public class InvoiceData {
    private String subscription_amount;

    public String getSubscription_amount() {
        return subscription_amount;
    }
}
