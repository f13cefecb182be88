/*
 * Room row holding a balance as a string for one phone number, which is the primary key.
 */
package com.dorsaria.anan.model;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;

@Entity(tableName = "account_entity")
public class AccountBalEntity {
    @PrimaryKey @NonNull
    public String phoneNumber;
    public String bal;

    /**
     * The balance comes first and the phone number second, the reverse of the field order.
     */
    public AccountBalEntity(String bal, String phoneNumber) {
        this.bal = bal;
        this.phoneNumber = phoneNumber;
    }
}
