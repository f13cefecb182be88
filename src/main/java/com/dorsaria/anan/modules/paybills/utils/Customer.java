/*
 * Plain holder for one customer record from customer validation, carrying its own response code
 * and description.
 */
package com.dorsaria.anan.modules.paybills.utils;

public class Customer {

    public String  paymentCode;
    public String customerId;
    public String  fullName;
    public String responseCode;
    public String responseDescription;
}
