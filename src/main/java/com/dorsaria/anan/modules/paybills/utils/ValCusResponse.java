/*
 * Holds the list of Customer records that answers a customer validation request.
 */
package com.dorsaria.anan.modules.paybills.utils;

import java.util.List;

public class ValCusResponse {

    public List<Customer> Customers;

}
