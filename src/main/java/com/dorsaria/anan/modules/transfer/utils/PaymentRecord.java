/*
 * Serializable payment line whose constructor maps account number, name, bank code, amount and
 * narration onto five public string fields; the amount stays text.
 */
package com.dorsaria.anan.modules.transfer.utils;

import java.io.Serializable;

public class PaymentRecord implements Serializable {
    public String AccountNumber, Beneficiary, SortCode,
            Amount, Narration;

    public PaymentRecord(String accNo, String name, String bankCode, String amount, String naration) {
        AccountNumber = accNo;
        Beneficiary = name;
        SortCode = bankCode;
        Amount = amount;
        Narration = naration;
    }
}
