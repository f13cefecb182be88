/*
 * Room row for a saved beneficiary, keyed by accountId. The chosen bank is kept inside the same
 * row through SortCodeConverter rather than as a separate table relation.
 */
package com.dorsaria.anan.model;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.arch.persistence.room.TypeConverters;
import android.support.annotation.NonNull;

import com.dorsaria.anan.utils.SortCodeConverter;

import java.io.Serializable;

@Entity(tableName = "beneficiary_entity")
public class BeneficiaryEntity implements Serializable{

    public String accName;
    @TypeConverters(SortCodeConverter.class)
    public BankSortCodeEntity bank;
    /**
     * accountId alone is the key, so two beneficiaries with the same account number at different
     * banks share one key.
     */
    @PrimaryKey @NonNull
    public String accountId;
    public String phoneno;
    public boolean verified;

    /**
     * The bank comes first here, which differs from the field order.
     */
    public BeneficiaryEntity(BankSortCodeEntity bank, String accName, String accountId, String phoneno, boolean verified) {
        this.accName = accName;
        this.bank = bank;
        this.accountId = accountId;
        this.phoneno = phoneno;
        this.verified = verified;
    }
}
