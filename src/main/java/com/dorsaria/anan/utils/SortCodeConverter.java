/*
 * Room converter that stores a BankSortCodeEntity as Gson JSON text and rebuilds it on read. The
 * two methods must stay inverse, and each call creates a new Gson instance.
 */
package com.dorsaria.anan.utils;

import android.arch.persistence.room.TypeConverter;

import com.dorsaria.anan.model.BankSortCodeEntity;
import com.google.gson.Gson;

public class SortCodeConverter {

    @TypeConverter
    public String toString(BankSortCodeEntity bankSortCodeEntity){
        return new Gson().toJson(bankSortCodeEntity);
    }

    @TypeConverter
    public BankSortCodeEntity toBankSortCode(String string){
        return new Gson().fromJson(string, BankSortCodeEntity.class);
    }
}
