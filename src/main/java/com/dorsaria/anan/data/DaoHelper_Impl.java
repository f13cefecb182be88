/*
 * Stores and reads account balances, transactions, biller categories, billers, biller products,
 * split payments, subscriptions, bank sort codes and beneficiaries in a Room-backed SQLite
 * database. The constructor builds one prepared-statement adapter per table and operation. Each
 * adapter supplies its SQL and binds an entity's fields to numbered placeholders: nulls become SQL
 * NULL, booleans become 1 or 0, and enum or object fields become strings through the converter
 * fields. Each write method runs its adapter inside a database transaction that rolls back if the
 * statement throws. Most read methods return LiveData that reruns its query whenever its table
 * changes, while getMCashTrans queries once on the calling thread and returns the row directly.
 */
package com.dorsaria.anan.data;

import android.arch.lifecycle.ComputableLiveData;
import android.arch.lifecycle.LiveData;
import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.InvalidationTracker.Observer;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;
import android.support.annotation.NonNull;

import com.alterel.widerpay.utils.TransactionResponse;
import com.dorsaria.anan.model.AccountBalEntity;
import com.dorsaria.anan.model.BankSortCodeEntity;
import com.dorsaria.anan.model.BeneficiaryEntity;
import com.dorsaria.anan.model.BillerCategoryEntity;
import com.dorsaria.anan.model.BillerEntity;
import com.dorsaria.anan.model.BillerProductEntity;
import com.dorsaria.anan.model.MCashEntity;
import com.dorsaria.anan.model.ProductEntity;
import com.dorsaria.anan.model.TransactionEntity;
import com.dorsaria.anan.utils.PaymentMethod;
import com.dorsaria.anan.utils.PaymentMethodConverter;
import com.dorsaria.anan.utils.SortCodeConverter;
import com.dorsaria.anan.utils.TransRespConverter;
import com.dorsaria.anan.utils.TransactionType;
import com.dorsaria.anan.utils.TransactionTypeConverter;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * The adapter fields are declared with raw types while each instance is a typed anonymous
 * subclass, so calling insert and handle with entity arguments raises unchecked warnings that this
 * annotation silences.
 */
@SuppressWarnings("unchecked")
public class DaoHelper_Impl implements DaoHelper {
  /**
   * All adapters, shared statements and queries run against this database, which owns the
   * connection, the transactions and the invalidation tracker that the LiveData queries listen to.
   */
  private final RoomDatabase __db;

  /**
   * Each insertion adapter is built once and rebound for every entity it writes; the OR REPLACE or
   * OR IGNORE clause in its query decides what happens to a row that conflicts with one already
   * stored.
   */
  private final EntityInsertionAdapter __insertionAdapterOfAccountBalEntity;

  private final EntityInsertionAdapter __insertionAdapterOfTransactionEntity;

  private final EntityInsertionAdapter __insertionAdapterOfBillerCategoryEntity;

  private final EntityInsertionAdapter __insertionAdapterOfBillerEntity;

  private final EntityInsertionAdapter __insertionAdapterOfBillerProductEntity;

  private final EntityInsertionAdapter __insertionAdapterOfMCashEntity;

  private final EntityInsertionAdapter __insertionAdapterOfProductEntity;

  private final EntityInsertionAdapter __insertionAdapterOfBankSortCodeEntity;

  private final EntityInsertionAdapter __insertionAdapterOfBeneficiaryEntity;

  /**
   * Deletion adapters read only the key column from the entity passed in; the entity's other
   * fields play no part in choosing the row to remove.
   */
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfMCashEntity;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfBeneficiaryEntity;

  /**
   * Update adapters write every column and find the row by the same key column, so the key value
   * on the entity is used both as the new value and as the lookup.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfMCashEntity;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfBeneficiaryEntity;

  /**
   * Holds the one statement that empties the split table; deleteAllMCash acquires it and hands it
   * back around each use.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllMCash;

  /**
   * One converter instance per type is shared by the write adapters and the read queries, so the
   * string stored for a value and the parsing of that string come from the same object.
   */
  private final TransactionTypeConverter transactionTypeConverter = new TransactionTypeConverter();

  private final PaymentMethodConverter paymentMethodConverter = new PaymentMethodConverter();

  private final SortCodeConverter sortCodeConverter = new SortCodeConverter();

  /**
   * Only builds adapter objects and keeps the database reference; no SQL is executed until one of
   * the methods below is called.
   */
  public DaoHelper_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAccountBalEntity = new EntityInsertionAdapter<AccountBalEntity>(__db) {
      @Override
      public String createQuery() {
        // With OR REPLACE, a row that clashes with a stored row on a unique or primary key
        // replaces it, so saving a balance again overwrites the earlier values instead of failing.
        return "INSERT OR REPLACE INTO `account_entity`(`bal`,`phoneNumber`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AccountBalEntity value) {
        // Placeholders are numbered from 1 in the order of the column list above; a null field is
        // sent as SQL NULL rather than passed to bindString, which does not accept null.
        if (value.bal == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.bal);
        }
        if (value.phoneNumber == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.phoneNumber);
        }
      }
    };
    this.__insertionAdapterOfTransactionEntity = new EntityInsertionAdapter<TransactionEntity>(__db) {
      @Override
      public String createQuery() {
        // Unlike the other inserts this uses OR IGNORE: a transaction that clashes with a stored
        // row is skipped and the stored row, including its saved response, stays as it was.
        return "INSERT OR IGNORE INTO `transaction_entity`(`transRef`,`response`,`transactionType`,`paymentMethod`,`client_id`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TransactionEntity value) {
        if (value.transRef == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.transRef);
        }
        final String _tmp;
        // The response object is turned into a string by a static converter, and it is the
        // converter's result, not the field, that is tested for null, so the converter alone
        // decides when this column is NULL.
        _tmp = TransRespConverter.toString(value.response);
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp);
        }
        final String _tmp_1;
        // The transaction type and payment method go through instance converters in the same way;
        // getAllTrans reads them back with the matching toTransactionType and toPaymentMethod
        // calls.
        _tmp_1 = transactionTypeConverter.toString(value.transactionType);
        if (_tmp_1 == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp_1);
        }
        final String _tmp_2;
        _tmp_2 = paymentMethodConverter.toPaymentMethdString(value.paymentMethod);
        if (_tmp_2 == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, _tmp_2);
        }
        if (value.client_id == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.client_id);
        }
      }
    };
    this.__insertionAdapterOfBillerCategoryEntity = new EntityInsertionAdapter<BillerCategoryEntity>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE overwrites categories that clash with stored ones, but nothing is deleted
        // first, so a category missing from a newer list stays in the table.
        return "INSERT OR REPLACE INTO `category_entity`(`categoryid`,`categoryname`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BillerCategoryEntity value) {
        if (value.categoryid == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.categoryid);
        }
        if (value.categoryname == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.categoryname);
        }
      }
    };
    this.__insertionAdapterOfBillerEntity = new EntityInsertionAdapter<BillerEntity>(__db) {
      @Override
      public String createQuery() {
        // Billers follow the same replace-on-clash rule; categoryid is stored as a plain string,
        // and getBillerByCategory filters on it.
        return "INSERT OR REPLACE INTO `biller_entity`(`billerid`,`billername`,`categoryid`,`currencySymbol`,`logoUrl`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BillerEntity value) {
        if (value.billerid == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.billerid);
        }
        if (value.billername == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.billername);
        }
        if (value.categoryid == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.categoryid);
        }
        if (value.currencySymbol == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.currencySymbol);
        }
        if (value.logoUrl == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.logoUrl);
        }
      }
    };
    this.__insertionAdapterOfBillerProductEntity = new EntityInsertionAdapter<BillerProductEntity>(__db) {
      @Override
      public String createQuery() {
        // Biller products are also replaced on clash and never pruned by this insert;
        // getBillerProducts reads them back by billerid.
        return "INSERT OR REPLACE INTO `product_entity`(`billerid`,`isAmountFixed`,`itemFee`,`paymentCode`,`paymentitemid`,`paymentitemname`,`customerId`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BillerProductEntity value) {
        if (value.billerid == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.billerid);
        }
        final Integer _tmp;
        // The nullable Boolean keeps three states in one column: null becomes NULL, true becomes 1
        // and false becomes 0.
        _tmp = value.isAmountFixed == null ? null : (value.isAmountFixed ? 1 : 0);
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, _tmp);
        }
        // itemFee is bound with no null check and is stored as a REAL value as it stands.
        stmt.bindDouble(3, value.itemFee);
        if (value.paymentCode == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.paymentCode);
        }
        if (value.paymentitemid == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.paymentitemid);
        }
        if (value.paymentitemname == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.paymentitemname);
        }
        if (value.customerId == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.customerId);
        }
      }
    };
    this.__insertionAdapterOfMCashEntity = new EntityInsertionAdapter<MCashEntity>(__db) {
      @Override
      public String createQuery() {
        // Split rows are replaced on clash; deleteMCash and updateMCashSplit both locate a split
        // by its ref column.
        return "INSERT OR REPLACE INTO `mcash_entity`(`ref`,`mcash_ref`,`amount`,`isPaid`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MCashEntity value) {
        if (value.ref == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.ref);
        }
        if (value.mcash_ref == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.mcash_ref);
        }
        // The int amount is widened into bindLong, and isPaid, a plain boolean, is always stored
        // as 1 or 0 with no NULL case.
        stmt.bindLong(3, value.amount);
        final int _tmp;
        _tmp = value.isPaid ? 1 : 0;
        stmt.bindLong(4, _tmp);
      }
    };
    this.__insertionAdapterOfProductEntity = new EntityInsertionAdapter<ProductEntity>(__db) {
      @Override
      public String createQuery() {
        // ProductEntity rows live in the subscription table; the double amount is written without
        // a null check.
        return "INSERT OR REPLACE INTO `subscription_entity`(`id`,`name`,`amount`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ProductEntity value) {
        if (value.id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.id);
        }
        if (value.name == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.name);
        }
        stmt.bindDouble(3, value.amount);
      }
    };
    this.__insertionAdapterOfBankSortCodeEntity = new EntityInsertionAdapter<BankSortCodeEntity>(__db) {
      @Override
      public String createQuery() {
        // Sort codes are replaced on clash, so loading a fresh list updates bank names for codes
        // already stored.
        return "INSERT OR REPLACE INTO `bank_sort_code_entity`(`cbnCode`,`bankName`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BankSortCodeEntity value) {
        if (value.cbnCode == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.cbnCode);
        }
        if (value.bankName == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.bankName);
        }
      }
    };
    this.__insertionAdapterOfBeneficiaryEntity = new EntityInsertionAdapter<BeneficiaryEntity>(__db) {
      @Override
      public String createQuery() {
        // Beneficiaries are replaced on clash; the bank field is an object and goes through
        // sortCodeConverter below.
        return "INSERT OR REPLACE INTO `beneficiary_entity`(`bank`,`accName`,`phoneno`,`verified`,`accountId`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BeneficiaryEntity value) {
        final String _tmp;
        // The whole BankSortCodeEntity is stored as one string column; getBeneficiaries turns it
        // back into an object with toBankSortCode.
        _tmp = sortCodeConverter.toString(value.bank);
        if (_tmp == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, _tmp);
        }
        if (value.accName == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.accName);
        }
        if (value.phoneno == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.phoneno);
        }
        final int _tmp_1;
        _tmp_1 = value.verified ? 1 : 0;
        stmt.bindLong(4, _tmp_1);
        if (value.accountId == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.accountId);
        }
      }
    };
    this.__deletionAdapterOfMCashEntity = new EntityDeletionOrUpdateAdapter<MCashEntity>(__db) {
      @Override
      public String createQuery() {
        // The row is chosen by ref alone; with a null ref the WHERE compares against NULL, which
        // SQLite never treats as equal, so nothing is deleted.
        return "DELETE FROM `mcash_entity` WHERE `ref` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MCashEntity value) {
        if (value.ref == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.ref);
        }
      }
    };
    this.__deletionAdapterOfBeneficiaryEntity = new EntityDeletionOrUpdateAdapter<BeneficiaryEntity>(__db) {
      @Override
      public String createQuery() {
        // Beneficiaries are removed by accountId only; a null accountId matches no row for the
        // same reason as a null ref.
        return "DELETE FROM `beneficiary_entity` WHERE `accountId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BeneficiaryEntity value) {
        if (value.accountId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.accountId);
        }
      }
    };
    this.__updateAdapterOfMCashEntity = new EntityDeletionOrUpdateAdapter<MCashEntity>(__db) {
      @Override
      public String createQuery() {
        // Under UPDATE OR ABORT a constraint failure stops the statement and surfaces as an
        // exception, which skips setTransactionSuccessful in updateMCashSplit and rolls the change
        // back.
        return "UPDATE OR ABORT `mcash_entity` SET `ref` = ?,`mcash_ref` = ?,`amount` = ?,`isPaid` = ? WHERE `ref` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MCashEntity value) {
        if (value.ref == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.ref);
        }
        if (value.mcash_ref == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.mcash_ref);
        }
        stmt.bindLong(3, value.amount);
        final int _tmp;
        _tmp = value.isPaid ? 1 : 0;
        stmt.bindLong(4, _tmp);
        // The fifth placeholder is the WHERE key and repeats ref, so this update cannot rename a
        // split: if ref is changed on the entity, the update targets whichever row has the new
        // ref, or none.
        if (value.ref == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.ref);
        }
      }
    };
    this.__updateAdapterOfBeneficiaryEntity = new EntityDeletionOrUpdateAdapter<BeneficiaryEntity>(__db) {
      @Override
      public String createQuery() {
        // The sixth placeholder is the WHERE key, and it repeats accountId from placeholder five.
        return "UPDATE OR ABORT `beneficiary_entity` SET `bank` = ?,`accName` = ?,`phoneno` = ?,`verified` = ?,`accountId` = ? WHERE `accountId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BeneficiaryEntity value) {
        final String _tmp;
        _tmp = sortCodeConverter.toString(value.bank);
        if (_tmp == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, _tmp);
        }
        if (value.accName == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.accName);
        }
        if (value.phoneno == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.phoneno);
        }
        final int _tmp_1;
        _tmp_1 = value.verified ? 1 : 0;
        stmt.bindLong(4, _tmp_1);
        if (value.accountId == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.accountId);
        }
        // Because the WHERE value is the same as the value being set, changing accountId on the
        // entity makes the update miss the old row instead of moving it.
        if (value.accountId == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.accountId);
        }
      }
    };
    this.__preparedStmtOfDeleteAllMCash = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The statement has no WHERE clause, so it removes every split row, paid or not.
        final String _query = "delete from mcash_entity";
        return _query;
      }
    };
  }

  @Override
  public void saveAccBal(final AccountBalEntity accountBal) {
    // The transaction is begun and marked successful only after the insert returns; endTransaction
    // in the finally block commits on success or rolls back if the insert threw, and a commit lets
    // the tracker wake the getAccBal LiveData.
    __db.beginTransaction();
    try {
      __insertionAdapterOfAccountBalEntity.insert(accountBal);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void saveTrans(final TransactionEntity transaction) {
    __db.beginTransaction();
    try {
      // Because the insert uses OR IGNORE, a duplicate transaction commits without an error and
      // without changing the stored row.
      __insertionAdapterOfTransactionEntity.insert(transaction);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertBillerCategories(final List<BillerCategoryEntity> billerCategories) {
    __db.beginTransaction();
    try {
      // A list insert runs one statement per element inside this single transaction, so either
      // every category is stored or, if one fails, none are; an empty list runs no statement and
      // commits nothing.
      __insertionAdapterOfBillerCategoryEntity.insert(billerCategories);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertBillers(final List<BillerEntity> billers) {
    __db.beginTransaction();
    try {
      // Billers are stored with the same all-or-nothing rule for the whole list.
      __insertionAdapterOfBillerEntity.insert(billers);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertBillerProducts(final List<BillerProductEntity> products) {
    __db.beginTransaction();
    try {
      // Biller products are stored all-or-nothing in the same way; a failure on any row discards
      // the rows written before it.
      __insertionAdapterOfBillerProductEntity.insert(products);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertMCashEntities(final List<MCashEntity> mCashSplits) {
    __db.beginTransaction();
    try {
      // All splits in the list are committed together, so observers of getMCashSplits are woken
      // once, after the whole list is stored.
      __insertionAdapterOfMCashEntity.insert(mCashSplits);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertSubscriptions(final List<ProductEntity> products) {
    __db.beginTransaction();
    try {
      // Subscriptions are written all-or-nothing as well.
      __insertionAdapterOfProductEntity.insert(products);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertSortCodes(final List<BankSortCodeEntity> bankSortCodes) {
    __db.beginTransaction();
    try {
      // The sort code list is written inside one transaction, so getSortCodes observers are not
      // woken for a half-written list.
      __insertionAdapterOfBankSortCodeEntity.insert(bankSortCodes);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertBeneficiary(final BeneficiaryEntity beneficiaryEntity) {
    __db.beginTransaction();
    try {
      // A single beneficiary is inserted in its own transaction and replaces any stored row it
      // clashes with.
      __insertionAdapterOfBeneficiaryEntity.insert(beneficiaryEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteMCash(final MCashEntity mCashEntity) {
    __db.beginTransaction();
    try {
      // handle returns how many rows it removed, but that count is dropped here, so deleting a
      // split that is not stored finishes with no error.
      __deletionAdapterOfMCashEntity.handle(mCashEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteBeneficiary(final BeneficiaryEntity beneficiaryEntity) {
    __db.beginTransaction();
    try {
      // The beneficiary is matched by accountId only; if no row matches, the call completes
      // quietly.
      __deletionAdapterOfBeneficiaryEntity.handle(beneficiaryEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateMCashSplit(final MCashEntity mCashEntity) {
    __db.beginTransaction();
    try {
      // If no row has this ref, zero rows change and nothing is inserted; callers that need the
      // row to exist must insert it first.
      __updateAdapterOfMCashEntity.handle(mCashEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateBeneficiary(final BeneficiaryEntity beneficiaryEntity) {
    __db.beginTransaction();
    try {
      // As with splits, an update for an accountId that is not stored changes nothing and raises
      // no error.
      __updateAdapterOfBeneficiaryEntity.handle(beneficiaryEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAllMCash() {
    // The shared statement is acquired before the transaction and released in the finally block
    // after endTransaction, so it returns for reuse even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllMCash.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllMCash.release(_stmt);
    }
  }

  @Override
  public LiveData<AccountBalEntity> getAccBal(final String phoneNumber) {
    // LIMIT 1 together with moveToFirst yields at most one balance; when no row matches, the
    // LiveData emits null.
    final String _sql = "select * from account_entity where phoneNumber = ? limit 1";
    // The query holds one argument slot, is bound once here and is reused on every recompute,
    // which is why it is released in finalize and not after the first read.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null phone number binds NULL, and comparing phoneNumber with NULL matches no row, so the
    // LiveData then emits null.
    if (phoneNumber == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, phoneNumber);
    }
    // ComputableLiveData runs compute on a background executor when the LiveData becomes active
    // and again after each invalidate; getLiveData returns the object that callers observe.
    return new ComputableLiveData<AccountBalEntity>() {
      private Observer _observer;

      @Override
      protected AccountBalEntity compute() {
        // The observer is created on the first compute only and kept in this field; the tracker
        // holds it weakly, so this field is the strong reference that keeps updates flowing while
        // the LiveData is alive.
        if (_observer == null) {
          _observer = new Observer("account_entity") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              // Any committed change to the table, including rows for other phone numbers, marks
              // the data stale and causes compute to run again.
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          // Columns are located by name because the query uses select *, so the column order in
          // the table does not matter; a missing column throws IllegalArgumentException instead of
          // reading the wrong value.
          final int _cursorIndexOfBal = _cursor.getColumnIndexOrThrow("bal");
          final int _cursorIndexOfPhoneNumber = _cursor.getColumnIndexOrThrow("phoneNumber");
          final AccountBalEntity _result;
          if(_cursor.moveToFirst()) {
            final String _tmpBal;
            _tmpBal = _cursor.getString(_cursorIndexOfBal);
            final String _tmpPhoneNumber;
            _tmpPhoneNumber = _cursor.getString(_cursorIndexOfPhoneNumber);
            _result = new AccountBalEntity(_tmpBal,_tmpPhoneNumber);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // Closing the cursor in the finally block releases it even when building an entity
          // throws.
          _cursor.close();
        }
      }

      // This runs when the ComputableLiveData is garbage collected, which is the only point where
      // the reused query is handed back.
      @Override
      protected void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }

  @Override
  public LiveData<List<TransactionEntity>> getAllTrans(final String client_id) {
    // The query returns every transaction for the client with no ORDER BY, so the row order is
    // whatever SQLite gives.
    final String _sql = "select * from transaction_entity where client_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (client_id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, client_id);
    }
    return new ComputableLiveData<List<TransactionEntity>>() {
      private Observer _observer;

      @Override
      protected List<TransactionEntity> compute() {
        if (_observer == null) {
          _observer = new Observer("transaction_entity") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfTransRef = _cursor.getColumnIndexOrThrow("transRef");
          final int _cursorIndexOfResponse = _cursor.getColumnIndexOrThrow("response");
          final int _cursorIndexOfTransactionType = _cursor.getColumnIndexOrThrow("transactionType");
          final int _cursorIndexOfPaymentMethod = _cursor.getColumnIndexOrThrow("paymentMethod");
          final int _cursorIndexOfClientId = _cursor.getColumnIndexOrThrow("client_id");
          // The list is pre-sized to the row count; with no matching rows it is empty, never null.
          final List<TransactionEntity> _result = new ArrayList<TransactionEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final TransactionEntity _item;
            final String _tmpTransRef;
            _tmpTransRef = _cursor.getString(_cursorIndexOfTransRef);
            final TransactionResponse _tmpResponse;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfResponse);
            // Each stored string is parsed back by the converter that wrote it: the response by
            // TransRespConverter and the type and payment method by the instance converters.
            _tmpResponse = TransRespConverter.toTransactionResponse(_tmp);
            final TransactionType _tmpTransactionType;
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfTransactionType);
            _tmpTransactionType = transactionTypeConverter.toTransactionType(_tmp_1);
            final PaymentMethod _tmpPaymentMethod;
            final String _tmp_2;
            _tmp_2 = _cursor.getString(_cursorIndexOfPaymentMethod);
            _tmpPaymentMethod = paymentMethodConverter.toPaymentMethod(_tmp_2);
            final String _tmpClient_id;
            _tmpClient_id = _cursor.getString(_cursorIndexOfClientId);
            // The constructor arguments follow the column order transRef, response, type, payment
            // method and client id.
            _item = new TransactionEntity(_tmpTransRef,_tmpResponse,_tmpTransactionType,_tmpPaymentMethod,_tmpClient_id);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }

  @Override
  public LiveData<List<BillerCategoryEntity>> getAllBillerCategories() {
    // The query has no placeholders, so it is acquired with zero argument slots and returns every
    // category.
    final String _sql = "SELECT * FROM category_entity";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new ComputableLiveData<List<BillerCategoryEntity>>() {
      private Observer _observer;

      @Override
      protected List<BillerCategoryEntity> compute() {
        if (_observer == null) {
          _observer = new Observer("category_entity") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfCategoryid = _cursor.getColumnIndexOrThrow("categoryid");
          final int _cursorIndexOfCategoryname = _cursor.getColumnIndexOrThrow("categoryname");
          final List<BillerCategoryEntity> _result = new ArrayList<BillerCategoryEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final BillerCategoryEntity _item;
            // Unlike balances, transactions and beneficiaries, these entities are created with a
            // no-argument constructor and then filled field by field.
            _item = new BillerCategoryEntity();
            final String _tmpCategoryid;
            _tmpCategoryid = _cursor.getString(_cursorIndexOfCategoryid);
            _item.categoryid = _tmpCategoryid;
            final String _tmpCategoryname;
            _tmpCategoryname = _cursor.getString(_cursorIndexOfCategoryname);
            _item.categoryname = _tmpCategoryname;
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }

  @Override
  public LiveData<List<BillerEntity>> getBillerByCategory(final String category) {
    // Ordering uses SQLite's default BINARY collation, so the sort is case-sensitive, and a biller
    // named "Zed" comes before one named "abc".
    final String _sql = "SELECT * FROM biller_entity where categoryid = ? order by billername asc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (category == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, category);
    }
    return new ComputableLiveData<List<BillerEntity>>() {
      private Observer _observer;

      @Override
      protected List<BillerEntity> compute() {
        if (_observer == null) {
          _observer = new Observer("biller_entity") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfBillerid = _cursor.getColumnIndexOrThrow("billerid");
          final int _cursorIndexOfBillername = _cursor.getColumnIndexOrThrow("billername");
          final int _cursorIndexOfCategoryid = _cursor.getColumnIndexOrThrow("categoryid");
          final int _cursorIndexOfCurrencySymbol = _cursor.getColumnIndexOrThrow("currencySymbol");
          final int _cursorIndexOfLogoUrl = _cursor.getColumnIndexOrThrow("logoUrl");
          final List<BillerEntity> _result = new ArrayList<BillerEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final BillerEntity _item;
            // Each biller is filled field by field from its row; the categoryid read back matches
            // the value passed in, unless that value was null, in which case no rows are returned.
            _item = new BillerEntity();
            final String _tmpBillerid;
            _tmpBillerid = _cursor.getString(_cursorIndexOfBillerid);
            _item.billerid = _tmpBillerid;
            final String _tmpBillername;
            _tmpBillername = _cursor.getString(_cursorIndexOfBillername);
            _item.billername = _tmpBillername;
            final String _tmpCategoryid;
            _tmpCategoryid = _cursor.getString(_cursorIndexOfCategoryid);
            _item.categoryid = _tmpCategoryid;
            final String _tmpCurrencySymbol;
            _tmpCurrencySymbol = _cursor.getString(_cursorIndexOfCurrencySymbol);
            _item.currencySymbol = _tmpCurrencySymbol;
            final String _tmpLogoUrl;
            _tmpLogoUrl = _cursor.getString(_cursorIndexOfLogoUrl);
            _item.logoUrl = _tmpLogoUrl;
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }

  @Override
  public LiveData<List<BillerProductEntity>> getBillerProducts(final String billerid) {
    // The query returns every product stored for one biller, with no ORDER BY.
    final String _sql = "SELECT * FROM product_entity where billerid = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (billerid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, billerid);
    }
    return new ComputableLiveData<List<BillerProductEntity>>() {
      private Observer _observer;

      @Override
      protected List<BillerProductEntity> compute() {
        if (_observer == null) {
          _observer = new Observer("product_entity") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfBillerid = _cursor.getColumnIndexOrThrow("billerid");
          final int _cursorIndexOfIsAmountFixed = _cursor.getColumnIndexOrThrow("isAmountFixed");
          final int _cursorIndexOfItemFee = _cursor.getColumnIndexOrThrow("itemFee");
          final int _cursorIndexOfPaymentCode = _cursor.getColumnIndexOrThrow("paymentCode");
          final int _cursorIndexOfPaymentitemid = _cursor.getColumnIndexOrThrow("paymentitemid");
          final int _cursorIndexOfPaymentitemname = _cursor.getColumnIndexOrThrow("paymentitemname");
          final int _cursorIndexOfCustomerId = _cursor.getColumnIndexOrThrow("customerId");
          final List<BillerProductEntity> _result = new ArrayList<BillerProductEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final BillerProductEntity _item;
            _item = new BillerProductEntity();
            final String _tmpBillerid;
            _tmpBillerid = _cursor.getString(_cursorIndexOfBillerid);
            _item.billerid = _tmpBillerid;
            final Boolean _tmpIsAmountFixed;
            final Integer _tmp;
            // isNull is checked first so that a NULL column becomes a null Boolean rather than
            // false.
            if (_cursor.isNull(_cursorIndexOfIsAmountFixed)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(_cursorIndexOfIsAmountFixed);
            }
            // A stored 1 reads as true, 0 as false and NULL as null, and any other nonzero value,
            // such as 2, also reads as true.
            _tmpIsAmountFixed = _tmp == null ? null : _tmp != 0;
            _item.isAmountFixed = _tmpIsAmountFixed;
            final double _tmpItemFee;
            // itemFee is read back as a double, matching the bindDouble in the insert adapter.
            _tmpItemFee = _cursor.getDouble(_cursorIndexOfItemFee);
            _item.itemFee = _tmpItemFee;
            final String _tmpPaymentCode;
            _tmpPaymentCode = _cursor.getString(_cursorIndexOfPaymentCode);
            _item.paymentCode = _tmpPaymentCode;
            final String _tmpPaymentitemid;
            _tmpPaymentitemid = _cursor.getString(_cursorIndexOfPaymentitemid);
            _item.paymentitemid = _tmpPaymentitemid;
            final String _tmpPaymentitemname;
            _tmpPaymentitemname = _cursor.getString(_cursorIndexOfPaymentitemname);
            _item.paymentitemname = _tmpPaymentitemname;
            final String _tmpCustomerId;
            _tmpCustomerId = _cursor.getString(_cursorIndexOfCustomerId);
            _item.customerId = _tmpCustomerId;
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }

  @Override
  public LiveData<List<MCashEntity>> getMCashSplits() {
    // Every split row is returned, paid or unpaid, with no filter and no ordering.
    final String _sql = "select * from mcash_entity";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new ComputableLiveData<List<MCashEntity>>() {
      private Observer _observer;

      @Override
      protected List<MCashEntity> compute() {
        if (_observer == null) {
          _observer = new Observer("mcash_entity") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfRef = _cursor.getColumnIndexOrThrow("ref");
          final int _cursorIndexOfMcashRef = _cursor.getColumnIndexOrThrow("mcash_ref");
          final int _cursorIndexOfAmount = _cursor.getColumnIndexOrThrow("amount");
          final int _cursorIndexOfIsPaid = _cursor.getColumnIndexOrThrow("isPaid");
          final List<MCashEntity> _result = new ArrayList<MCashEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final MCashEntity _item;
            _item = new MCashEntity();
            final String _tmpRef;
            _tmpRef = _cursor.getString(_cursorIndexOfRef);
            _item.ref = _tmpRef;
            final String _tmpMcash_ref;
            _tmpMcash_ref = _cursor.getString(_cursorIndexOfMcashRef);
            _item.mcash_ref = _tmpMcash_ref;
            final int _tmpAmount;
            // amount is read back as an int, matching the int field that the insert adapter
            // widened into bindLong.
            _tmpAmount = _cursor.getInt(_cursorIndexOfAmount);
            _item.amount = _tmpAmount;
            final boolean _tmpIsPaid;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsPaid);
            // isPaid is stored as 0 or 1; any nonzero value reads as true.
            _tmpIsPaid = _tmp != 0;
            _item.isPaid = _tmpIsPaid;
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }

  @Override
  public MCashEntity getMCashTrans(final String ref) {
    // This read runs at once on the calling thread and registers no observer, so later changes are
    // not pushed; it returns the first matching split or null.
    final String _sql = "select * from mcash_entity where ref = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (ref == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, ref);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfRef = _cursor.getColumnIndexOrThrow("ref");
      final int _cursorIndexOfMcashRef = _cursor.getColumnIndexOrThrow("mcash_ref");
      final int _cursorIndexOfAmount = _cursor.getColumnIndexOrThrow("amount");
      final int _cursorIndexOfIsPaid = _cursor.getColumnIndexOrThrow("isPaid");
      final MCashEntity _result;
      // moveToFirst is false when no row has this ref, including when ref was null, and the method
      // then returns null.
      if(_cursor.moveToFirst()) {
        _result = new MCashEntity();
        final String _tmpRef;
        _tmpRef = _cursor.getString(_cursorIndexOfRef);
        _result.ref = _tmpRef;
        final String _tmpMcash_ref;
        _tmpMcash_ref = _cursor.getString(_cursorIndexOfMcashRef);
        _result.mcash_ref = _tmpMcash_ref;
        final int _tmpAmount;
        _tmpAmount = _cursor.getInt(_cursorIndexOfAmount);
        _result.amount = _tmpAmount;
        final boolean _tmpIsPaid;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsPaid);
        _tmpIsPaid = _tmp != 0;
        _result.isPaid = _tmpIsPaid;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      // The query is used only once here, so it is released as soon as the cursor is closed rather
      // than in finalize.
      _statement.release();
    }
  }

  @Override
  public LiveData<List<ProductEntity>> getSubscriptions() {
    // All subscriptions are returned with no ordering; the LiveData refreshes after any change to
    // the subscription table.
    final String _sql = "select * from subscription_entity";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new ComputableLiveData<List<ProductEntity>>() {
      private Observer _observer;

      @Override
      protected List<ProductEntity> compute() {
        if (_observer == null) {
          _observer = new Observer("subscription_entity") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
          final int _cursorIndexOfAmount = _cursor.getColumnIndexOrThrow("amount");
          final List<ProductEntity> _result = new ArrayList<ProductEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final ProductEntity _item;
            _item = new ProductEntity();
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            _item.id = _tmpId;
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            _item.name = _tmpName;
            final double _tmpAmount;
            // amount is read back as a double, matching the bindDouble in the insert adapter.
            _tmpAmount = _cursor.getDouble(_cursorIndexOfAmount);
            _item.amount = _tmpAmount;
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }

  @Override
  public LiveData<List<BeneficiaryEntity>> getBeneficiaries(final String phoneno) {
    // Only beneficiaries saved with this phone number are returned, and a null phone number
    // matches none.
    final String _sql = "select * from beneficiary_entity where phoneno = ?  ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (phoneno == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, phoneno);
    }
    return new ComputableLiveData<List<BeneficiaryEntity>>() {
      private Observer _observer;

      @Override
      protected List<BeneficiaryEntity> compute() {
        if (_observer == null) {
          _observer = new Observer("beneficiary_entity") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfBank = _cursor.getColumnIndexOrThrow("bank");
          final int _cursorIndexOfAccName = _cursor.getColumnIndexOrThrow("accName");
          final int _cursorIndexOfPhoneno = _cursor.getColumnIndexOrThrow("phoneno");
          final int _cursorIndexOfVerified = _cursor.getColumnIndexOrThrow("verified");
          final int _cursorIndexOfAccountId = _cursor.getColumnIndexOrThrow("accountId");
          final List<BeneficiaryEntity> _result = new ArrayList<BeneficiaryEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final BeneficiaryEntity _item;
            final BankSortCodeEntity _tmpBank;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfBank);
            // The bank string is turned back into a BankSortCodeEntity by the same converter that
            // wrote it.
            _tmpBank = sortCodeConverter.toBankSortCode(_tmp);
            final String _tmpAccName;
            _tmpAccName = _cursor.getString(_cursorIndexOfAccName);
            final String _tmpPhoneno;
            _tmpPhoneno = _cursor.getString(_cursorIndexOfPhoneno);
            final boolean _tmpVerified;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfVerified);
            // verified was stored as 1 or 0 by the insert and update adapters; any nonzero value
            // reads as true.
            _tmpVerified = _tmp_1 != 0;
            final String _tmpAccountId;
            _tmpAccountId = _cursor.getString(_cursorIndexOfAccountId);
            // The constructor takes accountId before phoneno, which is the reverse of their column
            // order, so swapping these two string arguments would compile and still store the
            // values in the wrong fields.
            _item = new BeneficiaryEntity(_tmpBank,_tmpAccName,_tmpAccountId,_tmpPhoneno,_tmpVerified);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }

  @Override
  public LiveData<List<BankSortCodeEntity>> getSortCodes() {
    // The list is sorted by bank name with the case-sensitive BINARY collation, so names in
    // capitals come before names in lower case.
    final String _sql = "select * from bank_sort_code_entity order by bankName asc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new ComputableLiveData<List<BankSortCodeEntity>>() {
      private Observer _observer;

      @Override
      protected List<BankSortCodeEntity> compute() {
        if (_observer == null) {
          _observer = new Observer("bank_sort_code_entity") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfCbnCode = _cursor.getColumnIndexOrThrow("cbnCode");
          final int _cursorIndexOfBankName = _cursor.getColumnIndexOrThrow("bankName");
          final List<BankSortCodeEntity> _result = new ArrayList<BankSortCodeEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final BankSortCodeEntity _item;
            // Each sort code is created empty and then given its code and bank name, the same two
            // columns the insert adapter writes.
            _item = new BankSortCodeEntity();
            final String _tmpCbnCode;
            _tmpCbnCode = _cursor.getString(_cursorIndexOfCbnCode);
            _item.cbnCode = _tmpCbnCode;
            final String _tmpBankName;
            _tmpBankName = _cursor.getString(_cursorIndexOfBankName);
            _item.bankName = _tmpBankName;
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }
}
