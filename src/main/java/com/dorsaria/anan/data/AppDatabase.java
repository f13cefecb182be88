/*
 * Declares the Room database for nine entity tables at schema version 7 and hands out one shared
 * instance. getInstance builds it on the first call, names the database file after the app_name
 * string resource, and returns the cached object on later calls. fallbackToDestructiveMigration
 * means a version change without a migration drops and recreates the tables, losing stored rows.
 */
package com.dorsaria.anan.data;

import android.arch.persistence.room.Database;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.content.Context;

import com.dorsaria.anan.R;
import com.dorsaria.anan.model.AccountBalEntity;
import com.dorsaria.anan.model.BankSortCodeEntity;
import com.dorsaria.anan.model.BeneficiaryEntity;
import com.dorsaria.anan.model.BillerCategoryEntity;
import com.dorsaria.anan.model.BillerEntity;
import com.dorsaria.anan.model.BillerProductEntity;
import com.dorsaria.anan.model.MCashEntity;
import com.dorsaria.anan.model.ProductEntity;
import com.dorsaria.anan.model.TransactionEntity;

@Database(entities = {AccountBalEntity.class, TransactionEntity.class, BillerEntity.class, BillerCategoryEntity.class,
        BillerProductEntity.class, MCashEntity.class, ProductEntity.class,
        BankSortCodeEntity.class, BeneficiaryEntity.class}, version = 7, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {
    private static AppDatabase db;
    public abstract DaoHelper userDao();

    public static AppDatabase getInstance(Context context) {
        // Once db is set, the context passed on later calls is ignored.
        db = db == null ? Room.databaseBuilder(context, AppDatabase.class, context.getString(R.string.app_name))
                .fallbackToDestructiveMigration()
                .build() : db;
        return db;
    }

}
