/*
 * Serializable customer record with public string fields, so it can be passed as an Intent extra.
 */
package com.alterel.widerpay.utils;

import java.io.Serializable;

public class CustomerDetail implements Serializable {
    public String client_id;
    public String surname;
    public String phoneNo;
    public String email;
    public String client_trans_id;
}
