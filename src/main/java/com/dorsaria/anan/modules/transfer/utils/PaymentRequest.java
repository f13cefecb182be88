/*
 * Serializable batch of payment records tied to one client ID.
 */
package com.dorsaria.anan.modules.transfer.utils;

import java.io.Serializable;
import java.util.List;

public class PaymentRequest implements Serializable {
    public List<PaymentRecord> PaymentRecords;
    public String ClientID;
}
