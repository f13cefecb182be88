/*
 * Room row naming one biller category, keyed by categoryid.
 */
package com.dorsaria.anan.model;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;

@Entity(tableName = "category_entity")
public class BillerCategoryEntity {
    @PrimaryKey @NonNull
    public String categoryid;
    public String categoryname;
}
