/*
 * Room row pairing a cbnCode key with a bank name. BeneficiaryEntity stores it through
 * SortCodeConverter.
 */
package com.dorsaria.anan.model;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Ignore;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;

import java.io.Serializable;

@Entity(tableName = "bank_sort_code_entity")
public class BankSortCodeEntity implements Serializable{
    @PrimaryKey @NonNull
    public String cbnCode;
    public String bankName;
    @Ignore public String accountId;
}
