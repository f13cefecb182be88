/*
 * Room row for one biller, keyed by billerid. It holds display data and the categoryid string it
 * belongs under, and it is Serializable so it can travel as an Intent extra.
 */
package com.dorsaria.anan.model;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;

import java.io.Serializable;

@Entity(tableName = "biller_entity")
public class BillerEntity implements Serializable{
    @PrimaryKey @NonNull
    public String billerid;
    public String currencySymbol;
    public String logoUrl;
    public String billername;
    public String categoryid;
}
