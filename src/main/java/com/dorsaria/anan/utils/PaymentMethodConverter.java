/*
 * Room converters that store a PaymentMethod as its constant name and read it back with valueOf,
 * e.g. mPos and "mPos".
 */
package com.dorsaria.anan.utils;

import android.arch.persistence.room.TypeConverter;

public class PaymentMethodConverter {
    @TypeConverter
    public PaymentMethod toPaymentMethod(String name) {
        // valueOf throws for a name matching no constant, so renaming a constant breaks rows saved
        // under the old name.
        return PaymentMethod.valueOf(name);
    }

    @TypeConverter
    public String toPaymentMethdString(PaymentMethod paymentMethod) {
        return paymentMethod.toString();
    }
}
