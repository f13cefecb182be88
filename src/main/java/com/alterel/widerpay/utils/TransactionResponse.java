package com.alterel.widerpay.utils;

import java.io.Serializable;

/**
 * A transaction's outcome as shown on receipts, stored as JSON in the history and sent in pushes.
 */
public class TransactionResponse implements Serializable {
    public String transRef;
    public String responseCode;
    public String responseDescription;
    public String amount;
    public String CustomerName;
    public String CustomerPhoneNo;
    public String transDate;
    public String transTime;
    public String CardHolderName;
    public String PAN;
    public String terminalId;
    public String AccountType;
    public String AID;
    public String ExpireDate;
    public String MerchantName;
}
