/*
 * Payment channels, each tied to a fixed number from 1 to 5 that getTitle maps to a display label.
 */
package com.dorsaria.anan.utils;

public enum PaymentMethod {
    atmCard(1), mCash(2), mPos(3), mWallet(4), eBills(5);
    /**
     * Fixed per constant; Room stores the constant's name, not this number.
     */
    private int code;

    PaymentMethod(int code) {
        this.code = code;
    }

    public String getTitle() {
        // Switches on the number rather than the constant: atmCard has 1 and so returns "Atm
        // Card".
        switch (code) {
            case 1:
                return "Atm Card";
            case 2:
                return "mCash";
            case 3:
                return "mobile POS";
            case 4:
                return "widerPay Direct";
            case 5:
                return "eBills";
            default:
                return "Cash";
        }
    }
}
