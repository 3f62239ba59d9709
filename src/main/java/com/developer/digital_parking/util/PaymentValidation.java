/*
 * Stateless static checks: parse a rupee amount, confirm that a receipt matches what was charged,
 * and confirm that a refreshed session still belongs to the same staff and vendor.
 */
package com.developer.digital_parking.util;

import java.math.BigDecimal;

/**
 * Rules a UPI payment must meet before the app relies on it.
 */
public final class PaymentValidation {
    private PaymentValidation() {
    }

    /**
     * The amount in rupees when the text is a positive whole-rupee value (e.g. "50" or "50.00"),
     * otherwise 0.
     */
    public static int positiveWholeRupees(String amount) {
        // The pattern allows at most 9 digits, so the value always fits in an int, and at most two
        // decimals; signs, spaces and commas fail it.
        if (amount == null || !amount.matches("[0-9]{1,9}(\\.[0-9]{1,2})?")) return 0;
        BigDecimal value = new BigDecimal(amount);
        // A real fraction survives stripping: "50.50" keeps scale 1 and gives 0, while "50.00"
        // strips to a non-positive scale and passes. Zero, as in "0.00", fails the signum test.
        if (value.signum() <= 0 || value.stripTrailingZeros().scale() > 0) return 0;
        return value.intValueExact();
    }

    /**
     * A receipt counts only with all three ids, a positive amount equal to the expected one, and
     * currency INR.
     */
    public static boolean hasMatchingReceipt(String orderId, String referenceId, String paymentId,
                                             int paidAmount, int expectedAmount, String currency) {
        // The expectedAmount > 0 test keeps a zero expected amount from matching a zero payment.
        return present(orderId) && present(referenceId) && present(paymentId)
                && expectedAmount > 0 && paidAmount == expectedAmount && "INR".equals(currency);
    }

    /**
     * A refreshed session must carry a token and belong to the staff and vendor the screen started
     * with.
     */
    public static boolean isSameStaffSession(String token, String expectedStaffId,
                                             String expectedVendorId, String staffId, String vendorId) {
        // Both expected ids must be present before the equals checks, so a blank expected id never
        // matches, even against blank refreshed ids.
        return present(token) && present(expectedStaffId) && present(expectedVendorId)
                && expectedStaffId.equals(staffId) && expectedVendorId.equals(vendorId);
    }

    private static boolean present(String value) {
        return value != null && !value.trim().isEmpty();
    }
}
