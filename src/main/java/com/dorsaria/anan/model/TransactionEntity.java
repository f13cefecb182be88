/*
 * Room row for one transaction, keyed by transRef. Each of its three object-typed fields is mapped
 * to a column by its own converter. BillerTransRespActivity overwrites the code and description
 * inside response after a re-query and then saves the row again. Because the entity is
 * Serializable and passed as an Intent extra, TransactionResponse, PaymentMethod and
 * TransactionType must also be serializable at runtime.
 */
package com.dorsaria.anan.model;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.arch.persistence.room.TypeConverters;
import android.support.annotation.NonNull;

import com.alterel.widerpay.utils.TransactionResponse;
import com.dorsaria.anan.utils.PaymentMethod;
import com.dorsaria.anan.utils.PaymentMethodConverter;
import com.dorsaria.anan.utils.TransRespConverter;
import com.dorsaria.anan.utils.TransactionType;
import com.dorsaria.anan.utils.TransactionTypeConverter;

import java.io.Serializable;

@Entity(tableName = "transaction_entity")
public class TransactionEntity implements Serializable{
    /**
     * transRef is also the path segment of the QueryTransaction request in
     * BillerTransRespActivity.
     */
    @PrimaryKey @NonNull
    public String transRef;

    @TypeConverters(PaymentMethodConverter.class)
    public PaymentMethod paymentMethod;

    @TypeConverters(TransRespConverter.class)
    public TransactionResponse response;

    @TypeConverters(TransactionTypeConverter.class)
    public TransactionType transactionType;

    public String client_id;


    /**
     * The argument order differs from the field order.
     */
    public TransactionEntity(String transRef, TransactionResponse response, TransactionType transactionType, PaymentMethod paymentMethod, String client_id) {
        this.transactionType = transactionType;
        this.response = response;
        this.transRef = transRef;
        this.paymentMethod = paymentMethod;
        this.client_id = client_id;
    }
}
