/*
 * Holds the current plan's name and amount, both kept as the strings the server sends.
 */
package com.developer.digital_parking.model;

/**
 * The parking's current plan, as saved for the drawer.
 */
public class Subscription {
    private String subscription_amount;
    private String plan_name;

    public String getSubscription_amount() {
        return subscription_amount;
    }

    public String getPlan_name() {
        return plan_name;
    }
}
