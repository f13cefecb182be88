/*
 * Plain holder for an account number, an amount and that amount's sign string.
 */
package com.dorsaria.anan.utils;

public class MembershipNoBalanceEntity {
    public String accountno, AmountSign;
    public double amount;
}
