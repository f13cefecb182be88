/*
 * Room stores this class in the subscription_entity table. Each row is keyed by id and has a name
 * and a double amount.
 */
package com.dorsaria.anan.model;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;

import java.io.Serializable;

@Entity(tableName = "subscription_entity")
public class ProductEntity implements Serializable{
    @PrimaryKey @NonNull
    public String id;
    public String name;
    public double amount;

}
