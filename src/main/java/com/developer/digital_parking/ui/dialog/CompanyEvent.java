/*
 * An immutable value whose six fields are set once in the constructor. equals compares all six,
 * with the enum type compared by identity. hashCode hashes the same six, so the two stay
 * consistent for list lookups, removal and hashed collections.
 */
package com.developer.digital_parking.ui.dialog;

import java.util.Objects;

/**
 * A saved company or event: its contact and the pass validity it stands for. Stored as a list
 * through SpHelper; two entries are the same when every field matches.
 */
public class CompanyEvent {
    private final String id;
    private final String name;
    private final String contact;
    private final String fromTime;
    private final String toTime;
    private final AddCompanyActivity.PassType type;

    public CompanyEvent(String id, String name, String contact, String fromTime, String toTime,
                        AddCompanyActivity.PassType type) {
        this.id = id;
        this.name = name;
        this.contact = contact;
        this.fromTime = fromTime;
        this.toTime = toTime;
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getContact() {
        return contact;
    }

    public String getFromTime() {
        return fromTime;
    }

    public String getToTime() {
        return toTime;
    }

    public AddCompanyActivity.PassType getType() {
        return type;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof CompanyEvent)) return false;
        CompanyEvent other = (CompanyEvent) o;
        // Objects.equals treats two nulls as equal, so entries with missing fields can still match
        // each other.
        return Objects.equals(id, other.id) && Objects.equals(name, other.name)
                && Objects.equals(contact, other.contact) && Objects.equals(fromTime, other.fromTime)
                && Objects.equals(toTime, other.toTime) && type == other.type;
    }

    @Override
    public int hashCode() {
        // Objects.hash accepts null fields, so no field is required to have a value.
        return Objects.hash(id, name, contact, fromTime, toTime, type);
    }
}
