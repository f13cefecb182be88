/*
 * Request holder pairing a customer id with a payment code; the constructor sets both fields,
 * which stay public and mutable.
 */
package com.dorsaria.anan.modules.paybills.utils;

public class ValCusRequest {


    public ValCusRequest(String customerId, String paymentCode) {
        this.customerId = customerId;
        this.paymentCode = paymentCode;
    }

    public String customerId;
    public String paymentCode;
}
