/*
 * Declares the Room data-access queries the app uses for its cached lists of billers,
 * transactions, beneficiaries, account balances, bank sort codes, subscriptions and MCash splits.
 * Writers replace or ignore rows by primary key, and most readers return LiveData, which Room runs
 * off the main thread and re-emits whenever the underlying table changes. The two MCash methods
 * that return plain values run on the caller's thread, so they must be called from a background
 * thread unless the database allows main-thread queries.
 */
package com.dorsaria.anan.data;

import android.arch.lifecycle.LiveData;
import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

import com.dorsaria.anan.model.AccountBalEntity;
import com.dorsaria.anan.model.BankSortCodeEntity;
import com.dorsaria.anan.model.BeneficiaryEntity;
import com.dorsaria.anan.model.BillerCategoryEntity;
import com.dorsaria.anan.model.BillerEntity;
import com.dorsaria.anan.model.BillerProductEntity;
import com.dorsaria.anan.model.MCashEntity;
import com.dorsaria.anan.model.ProductEntity;
import com.dorsaria.anan.model.TransactionEntity;

import java.util.List;

/**
 * Room generates the implementation, and each insert, update or delete call runs in its own
 * transaction.
 */
@Dao
public interface DaoHelper {

    //    Biller
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertBillerCategories(List<BillerCategoryEntity> billerCategories);

    /**
     * With REPLACE, a biller whose primary key already exists has its old row deleted and the new
     * one inserted, so a refreshed list overwrites stale entries instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertBillers(List<BillerEntity> billers);

    /**
     * Products are also replaced by primary key, so re-fetching a biller's products updates them
     * in place.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertBillerProducts(List<BillerProductEntity> billerProducts);


    /**
     * Returns every category with no ordering, so rows come back in whatever order the table holds
     * them.
     */
    @Query("SELECT * FROM category_entity")
    LiveData<List<BillerCategoryEntity>> getAllBillerCategories();

    /**
     * Only billers whose categoryid matches exactly are returned, sorted by name; an unknown id
     * emits an empty list.
     */
    @Query("SELECT * FROM biller_entity where categoryid = :categoryId order by billername asc")
    LiveData<List<BillerEntity>> getBillerByCategory(String categoryId);

    /**
     * Products are filtered by billerid only, with no ordering.
     */
    @Query("SELECT * FROM product_entity where billerid = :billerid")
    LiveData<List<BillerProductEntity>> getBillerProducts(String billerid);

    //    Transactions
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    void saveTrans(TransactionEntity transactionEntity);

    /**
     * Despite the parameter name, the value is compared against client_id, so callers must pass
     * the same identifier that was stored as the transaction's client id.
     */
    @Query("select * from transaction_entity where client_id = :phoneno")
    LiveData<List<TransactionEntity>> getAllTrans(String phoneno);

    //    Beneficiaries
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertBeneficiary(BeneficiaryEntity beneficiaryEntity);

    /**
     * Matches the row by primary key; if no row has that key, nothing changes.
     */
    @Update
    void updateBeneficiary(BeneficiaryEntity beneficiaryEntity);

    /**
     * Deletes by primary key, and a key that is not in the table is a no-op.
     */
    @Delete
    void deleteBeneficiary(BeneficiaryEntity beneficiaryEntity);

    /**
     * Lists only the beneficiaries whose phoneno column equals the argument.
     */
    @Query("select * from beneficiary_entity where phoneno = :phoneno  ")
    LiveData<List<BeneficiaryEntity>> getBeneficiaries(String phoneno);

    //    Account Balance
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void saveAccBal(AccountBalEntity accountBalEntity);

    /**
     * With limit 1 the LiveData carries one entity, or null when no balance is stored for that
     * number, so observers must handle null.
     */
    @Query("select * from account_entity where phoneNumber = :phoneno limit 1")
    LiveData<AccountBalEntity> getAccBal(String phoneno);


//    BANK SORT CODES
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertSortCodes(List<BankSortCodeEntity> sortCodeEntities);

    /**
     * Sort codes are ordered by bankName for display in pickers.
     */
    @Query("select * from bank_sort_code_entity order by bankName asc")
    LiveData<List<BankSortCodeEntity>> getSortCodes();

    //    SUBSCRIPTIONS
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertSubscriptions(List<ProductEntity> productEntities);

    /**
     * Returns all stored subscription products without a filter.
     */
    @Query("select * from subscription_entity")
    LiveData<List<ProductEntity>> getSubscriptions();


    //    MCash
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertMCashEntities(List<MCashEntity> mCashEntities);

    /**
     * Empties the whole MCash table in one statement, which is useful before inserting a fresh set
     * of splits.
     */
    @Query("delete from mcash_entity")
    void deleteAllMCash();

    /**
     * Removes one split matched by its primary key.
     */
    @Delete
    void deleteMCash(MCashEntity mCashEntity);

    /**
     * Emits the full list of splits again after any insert, update or delete on mcash_entity.
     */
    @Query("select * from mcash_entity")
    LiveData<List<MCashEntity>> getMCashSplits();

    /**
     * Writes back a changed split, matching it by primary key.
     */
    @Update
    void updateMCashSplit(MCashEntity mCashEntity);

    /**
     * Returns the split synchronously, or null when no row has this ref; if several rows share the
     * ref, Room returns only the first.
     */
    @Query("select * from mcash_entity where ref = :ref")
    MCashEntity getMCashTrans(String ref);

}
