/*
 * Room row keyed by ref, with an integer amount, a second reference string mcash_ref and a paid
 * flag.
 */
package com.dorsaria.anan.model;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;

@Entity(tableName = "mcash_entity")
public class MCashEntity{
    @PrimaryKey @NonNull
    public String ref;
    public int amount;
    public String mcash_ref;
    public boolean isPaid;

}
