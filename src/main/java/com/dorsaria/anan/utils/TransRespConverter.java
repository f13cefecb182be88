/*
 * Room converter that stores a TransactionResponse as Gson JSON text and restores it on read. Its
 * methods are static, unlike the instance methods in the sort-code converter.
 */
package com.dorsaria.anan.utils;

import android.arch.persistence.room.TypeConverter;

import com.alterel.widerpay.utils.TransactionResponse;
import com.google.gson.Gson;

public class TransRespConverter {

    @TypeConverter
    public static TransactionResponse toTransactionResponse(String string){
        return new Gson().fromJson(string, TransactionResponse.class);
    }

    @TypeConverter
    public static String toString(TransactionResponse transactionResponse){
        return new Gson().toJson(transactionResponse);
    }
}
