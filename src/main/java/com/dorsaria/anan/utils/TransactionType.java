/*
 * Kinds of transaction recorded on TransactionEntity. TransactionTypeConverter stores their names
 * as text, so renaming a constant breaks reading existing rows.
 */
package com.dorsaria.anan.utils;

public enum TransactionType {
    Pos,
    PayBill,
    FundWallet,
    Transfer
}
