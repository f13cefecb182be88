/*
 * Plain holder for a bill payment request, with customer and payment identifiers, the amount as
 * text, a numeric fee and a product list.
 */
package com.dorsaria.anan.modules.paybills.utils;

import com.dorsaria.anan.model.ProductEntity;

import java.util.List;

public class BillerRequest{

    public String ClientID;
    public String paymentCode;
    public String customerId;
    public String amount;
    public String customerEmail;
    public String customerMobile;
    public double fee;

    public List<ProductEntity> productList;
}
