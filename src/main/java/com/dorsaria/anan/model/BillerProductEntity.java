/*
 * Room row for one payable item of a biller, keyed by paymentitemid.
 */
package com.dorsaria.anan.model;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Ignore;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;

import com.dorsaria.anan.utils.PaymentMethod;

import java.io.Serializable;

@Entity(tableName = "product_entity")
public class BillerProductEntity implements Serializable{
    @PrimaryKey @NonNull
    public String paymentitemid;
    public String billerid;
    /**
     * isAmountFixed is a boxed Boolean, so it can be null, and unboxing it in a condition would
     * throw NullPointerException.
     */
    public Boolean isAmountFixed;
    public String paymentitemname;
    public double itemFee;
    public String customerId;
    public String  paymentCode;
    @Ignore
    public String fullName;

    @Ignore
    public String categoryId;
    @Ignore
    public PaymentMethod paymentMethod;


}
