/*
 * Room converter that stores a TransactionType by its constant name. valueOf throws
 * IllegalArgumentException for an unknown name, and null input throws in either direction.
 */
package com.dorsaria.anan.utils;

import android.arch.persistence.room.TypeConverter;

public class TransactionTypeConverter {

    @TypeConverter
    public String toString(TransactionType transactionType){
        return transactionType.toString();
    }

    @TypeConverter
    public TransactionType toTransactionType(String string){
        return TransactionType.valueOf(string);
    }
}
