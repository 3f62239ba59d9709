/*
 * Declares an empty final class with no fields or methods.
 */
package com.developer.digital_parking.ui;

public final class EntryCollection$Quote$$ExternalSyntheticBackportWithForwarding0 {
}
