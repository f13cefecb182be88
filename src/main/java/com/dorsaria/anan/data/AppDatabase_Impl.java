/*
 * Supplies the concrete pieces AppDatabase needs at runtime: the SQLite open helper, the
 * invalidation tracker and the DAO. createOpenHelper wraps a RoomOpenHelper.Delegate whose
 * createAllTables, dropAllTables and validateMigration methods each spell out the same nine-table
 * schema. Every table name, column, type, nullability flag and primary key must therefore agree
 * across those methods, createInvalidationTracker and clearAllTables. The identity hash stored in
 * room_master_table and passed to RoomOpenHelper lets the library refuse to open a file whose
 * schema differs from this code. userDao lazily creates a single DaoHelper_Impl per database
 * instance, using double-checked locking on a volatile field.
 */
package com.dorsaria.anan.data;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings({"unchecked", "deprecation"})
public class AppDatabase_Impl extends AppDatabase {
  // Volatile, so a thread that reads a non-null value outside the lock also sees a fully
  // constructed DAO.
  private volatile DaoHelper _daoHelper;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The version 7 here must equal the @Database version. For an older file RoomOpenHelper looks
    // for migrations, and with destructive fallback enabled it calls dropAllTables and then
    // createAllTables instead.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(7) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Primary key columns are declared NOT NULL explicitly, because SQLite would otherwise
        // accept NULL in a non-integer primary key.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `account_entity` (`bal` TEXT, `phoneNumber` TEXT NOT NULL, PRIMARY KEY(`phoneNumber`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `transaction_entity` (`transRef` TEXT NOT NULL, `response` TEXT, `transactionType` TEXT, `paymentMethod` TEXT, `client_id` TEXT, PRIMARY KEY(`transRef`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `biller_entity` (`billerid` TEXT NOT NULL, `billername` TEXT, `categoryid` TEXT, `currencySymbol` TEXT, `logoUrl` TEXT, PRIMARY KEY(`billerid`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `category_entity` (`categoryid` TEXT NOT NULL, `categoryname` TEXT, PRIMARY KEY(`categoryid`))");
        // product_entity is keyed on paymentitemid, not billerid, so several rows may share one
        // billerid.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `product_entity` (`billerid` TEXT, `isAmountFixed` INTEGER, `itemFee` REAL NOT NULL, `paymentCode` TEXT, `paymentitemid` TEXT NOT NULL, `paymentitemname` TEXT, `customerId` TEXT, PRIMARY KEY(`paymentitemid`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `mcash_entity` (`ref` TEXT NOT NULL, `mcash_ref` TEXT, `amount` INTEGER NOT NULL, `isPaid` INTEGER NOT NULL, PRIMARY KEY(`ref`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `subscription_entity` (`id` TEXT NOT NULL, `name` TEXT, `amount` REAL NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `bank_sort_code_entity` (`cbnCode` TEXT NOT NULL, `bankName` TEXT, PRIMARY KEY(`cbnCode`))");
        // accountId is the only key column here; bank, accName and phoneno may hold NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `beneficiary_entity` (`bank` TEXT, `accName` TEXT, `phoneno` TEXT, `verified` INTEGER NOT NULL, `accountId` TEXT NOT NULL, PRIMARY KEY(`accountId`))");
        // room_master_table keeps the schema identity hash in one row. INSERT OR REPLACE with a
        // fixed id keeps it at one row when tables are recreated.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // This hash must equal the first hash string passed to RoomOpenHelper below. A newly
        // created file is stamped with it, so the next open passes the identity check.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"99d634cabf3fa7e3af0fa8f4539537bd\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only the nine entity tables are dropped. room_master_table stays, and its row is
        // replaced by the createAllTables call that follows a destructive migration.
        _db.execSQL("DROP TABLE IF EXISTS `account_entity`");
        _db.execSQL("DROP TABLE IF EXISTS `transaction_entity`");
        _db.execSQL("DROP TABLE IF EXISTS `biller_entity`");
        _db.execSQL("DROP TABLE IF EXISTS `category_entity`");
        _db.execSQL("DROP TABLE IF EXISTS `product_entity`");
        _db.execSQL("DROP TABLE IF EXISTS `mcash_entity`");
        _db.execSQL("DROP TABLE IF EXISTS `subscription_entity`");
        _db.execSQL("DROP TABLE IF EXISTS `bank_sort_code_entity`");
        _db.execSQL("DROP TABLE IF EXISTS `beneficiary_entity`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks holds the RoomDatabase.Callback objects registered on the builder and can be
        // null, hence the check. This hook runs only after the tables are created in a brand-new
        // file.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase must be set before the invalidation tracker is initialised on this connection
        // and before user callbacks run, so that both can use the open database through this
        // object.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Each block builds the expected TableInfo and compares it with what TableInfo.read finds
        // in the file; any difference throws. A Column takes the name, type affinity, notNull flag
        // and 1-based primary key position, where 0 means not part of the key. This makes a
        // migration that left a table in the wrong shape fail when the database opens, not later
        // during a query.
        final HashMap<String, TableInfo.Column> _columnsAccountEntity = new HashMap<String, TableInfo.Column>(2);
        _columnsAccountEntity.put("bal", new TableInfo.Column("bal", "TEXT", false, 0));
        // Position 1 and notNull true match PRIMARY KEY(`phoneNumber`) and TEXT NOT NULL in the
        // CREATE statement.
        _columnsAccountEntity.put("phoneNumber", new TableInfo.Column("phoneNumber", "TEXT", true, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAccountEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAccountEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAccountEntity = new TableInfo("account_entity", _columnsAccountEntity, _foreignKeysAccountEntity, _indicesAccountEntity);
        final TableInfo _existingAccountEntity = TableInfo.read(_db, "account_entity");
        if (! _infoAccountEntity.equals(_existingAccountEntity)) {
          throw new IllegalStateException("Migration didn't properly handle account_entity(com.dorsaria.anan.model.AccountBalEntity).\n"
                  + " Expected:\n" + _infoAccountEntity + "\n"
                  + " Found:\n" + _existingAccountEntity);
        }
        // The initial map capacity matches the column count. It only sizes the map, so a wrong
        // number would not change the comparison.
        final HashMap<String, TableInfo.Column> _columnsTransactionEntity = new HashMap<String, TableInfo.Column>(5);
        _columnsTransactionEntity.put("transRef", new TableInfo.Column("transRef", "TEXT", true, 1));
        _columnsTransactionEntity.put("response", new TableInfo.Column("response", "TEXT", false, 0));
        _columnsTransactionEntity.put("transactionType", new TableInfo.Column("transactionType", "TEXT", false, 0));
        _columnsTransactionEntity.put("paymentMethod", new TableInfo.Column("paymentMethod", "TEXT", false, 0));
        _columnsTransactionEntity.put("client_id", new TableInfo.Column("client_id", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTransactionEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTransactionEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTransactionEntity = new TableInfo("transaction_entity", _columnsTransactionEntity, _foreignKeysTransactionEntity, _indicesTransactionEntity);
        final TableInfo _existingTransactionEntity = TableInfo.read(_db, "transaction_entity");
        if (! _infoTransactionEntity.equals(_existingTransactionEntity)) {
          throw new IllegalStateException("Migration didn't properly handle transaction_entity(com.dorsaria.anan.model.TransactionEntity).\n"
                  + " Expected:\n" + _infoTransactionEntity + "\n"
                  + " Found:\n" + _existingTransactionEntity);
        }
        final HashMap<String, TableInfo.Column> _columnsBillerEntity = new HashMap<String, TableInfo.Column>(5);
        _columnsBillerEntity.put("billerid", new TableInfo.Column("billerid", "TEXT", true, 1));
        _columnsBillerEntity.put("billername", new TableInfo.Column("billername", "TEXT", false, 0));
        _columnsBillerEntity.put("categoryid", new TableInfo.Column("categoryid", "TEXT", false, 0));
        _columnsBillerEntity.put("currencySymbol", new TableInfo.Column("currencySymbol", "TEXT", false, 0));
        _columnsBillerEntity.put("logoUrl", new TableInfo.Column("logoUrl", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBillerEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBillerEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBillerEntity = new TableInfo("biller_entity", _columnsBillerEntity, _foreignKeysBillerEntity, _indicesBillerEntity);
        final TableInfo _existingBillerEntity = TableInfo.read(_db, "biller_entity");
        if (! _infoBillerEntity.equals(_existingBillerEntity)) {
          throw new IllegalStateException("Migration didn't properly handle biller_entity(com.dorsaria.anan.model.BillerEntity).\n"
                  + " Expected:\n" + _infoBillerEntity + "\n"
                  + " Found:\n" + _existingBillerEntity);
        }
        final HashMap<String, TableInfo.Column> _columnsCategoryEntity = new HashMap<String, TableInfo.Column>(2);
        _columnsCategoryEntity.put("categoryid", new TableInfo.Column("categoryid", "TEXT", true, 1));
        _columnsCategoryEntity.put("categoryname", new TableInfo.Column("categoryname", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCategoryEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCategoryEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCategoryEntity = new TableInfo("category_entity", _columnsCategoryEntity, _foreignKeysCategoryEntity, _indicesCategoryEntity);
        final TableInfo _existingCategoryEntity = TableInfo.read(_db, "category_entity");
        if (! _infoCategoryEntity.equals(_existingCategoryEntity)) {
          throw new IllegalStateException("Migration didn't properly handle category_entity(com.dorsaria.anan.model.BillerCategoryEntity).\n"
                  + " Expected:\n" + _infoCategoryEntity + "\n"
                  + " Found:\n" + _existingCategoryEntity);
        }
        // itemFee is a NOT NULL REAL while isAmountFixed is a nullable INTEGER. These flags must
        // agree with the CREATE TABLE text, or validation throws on every migrated open.
        final HashMap<String, TableInfo.Column> _columnsProductEntity = new HashMap<String, TableInfo.Column>(7);
        _columnsProductEntity.put("billerid", new TableInfo.Column("billerid", "TEXT", false, 0));
        _columnsProductEntity.put("isAmountFixed", new TableInfo.Column("isAmountFixed", "INTEGER", false, 0));
        _columnsProductEntity.put("itemFee", new TableInfo.Column("itemFee", "REAL", true, 0));
        _columnsProductEntity.put("paymentCode", new TableInfo.Column("paymentCode", "TEXT", false, 0));
        _columnsProductEntity.put("paymentitemid", new TableInfo.Column("paymentitemid", "TEXT", true, 1));
        _columnsProductEntity.put("paymentitemname", new TableInfo.Column("paymentitemname", "TEXT", false, 0));
        _columnsProductEntity.put("customerId", new TableInfo.Column("customerId", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysProductEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesProductEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoProductEntity = new TableInfo("product_entity", _columnsProductEntity, _foreignKeysProductEntity, _indicesProductEntity);
        final TableInfo _existingProductEntity = TableInfo.read(_db, "product_entity");
        if (! _infoProductEntity.equals(_existingProductEntity)) {
          throw new IllegalStateException("Migration didn't properly handle product_entity(com.dorsaria.anan.model.BillerProductEntity).\n"
                  + " Expected:\n" + _infoProductEntity + "\n"
                  + " Found:\n" + _existingProductEntity);
        }
        // amount and isPaid are NOT NULL here, so a migration that adds them must also give them
        // defaults, or validation will reject the table.
        final HashMap<String, TableInfo.Column> _columnsMcashEntity = new HashMap<String, TableInfo.Column>(4);
        _columnsMcashEntity.put("ref", new TableInfo.Column("ref", "TEXT", true, 1));
        _columnsMcashEntity.put("mcash_ref", new TableInfo.Column("mcash_ref", "TEXT", false, 0));
        _columnsMcashEntity.put("amount", new TableInfo.Column("amount", "INTEGER", true, 0));
        _columnsMcashEntity.put("isPaid", new TableInfo.Column("isPaid", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMcashEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMcashEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMcashEntity = new TableInfo("mcash_entity", _columnsMcashEntity, _foreignKeysMcashEntity, _indicesMcashEntity);
        final TableInfo _existingMcashEntity = TableInfo.read(_db, "mcash_entity");
        if (! _infoMcashEntity.equals(_existingMcashEntity)) {
          throw new IllegalStateException("Migration didn't properly handle mcash_entity(com.dorsaria.anan.model.MCashEntity).\n"
                  + " Expected:\n" + _infoMcashEntity + "\n"
                  + " Found:\n" + _existingMcashEntity);
        }
        // As the error message names, the subscription_entity table is checked against
        // ProductEntity; product_entity belongs to BillerProductEntity.
        final HashMap<String, TableInfo.Column> _columnsSubscriptionEntity = new HashMap<String, TableInfo.Column>(3);
        _columnsSubscriptionEntity.put("id", new TableInfo.Column("id", "TEXT", true, 1));
        _columnsSubscriptionEntity.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsSubscriptionEntity.put("amount", new TableInfo.Column("amount", "REAL", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSubscriptionEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSubscriptionEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSubscriptionEntity = new TableInfo("subscription_entity", _columnsSubscriptionEntity, _foreignKeysSubscriptionEntity, _indicesSubscriptionEntity);
        final TableInfo _existingSubscriptionEntity = TableInfo.read(_db, "subscription_entity");
        if (! _infoSubscriptionEntity.equals(_existingSubscriptionEntity)) {
          throw new IllegalStateException("Migration didn't properly handle subscription_entity(com.dorsaria.anan.model.ProductEntity).\n"
                  + " Expected:\n" + _infoSubscriptionEntity + "\n"
                  + " Found:\n" + _existingSubscriptionEntity);
        }
        final HashMap<String, TableInfo.Column> _columnsBankSortCodeEntity = new HashMap<String, TableInfo.Column>(2);
        _columnsBankSortCodeEntity.put("cbnCode", new TableInfo.Column("cbnCode", "TEXT", true, 1));
        _columnsBankSortCodeEntity.put("bankName", new TableInfo.Column("bankName", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBankSortCodeEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBankSortCodeEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBankSortCodeEntity = new TableInfo("bank_sort_code_entity", _columnsBankSortCodeEntity, _foreignKeysBankSortCodeEntity, _indicesBankSortCodeEntity);
        final TableInfo _existingBankSortCodeEntity = TableInfo.read(_db, "bank_sort_code_entity");
        if (! _infoBankSortCodeEntity.equals(_existingBankSortCodeEntity)) {
          throw new IllegalStateException("Migration didn't properly handle bank_sort_code_entity(com.dorsaria.anan.model.BankSortCodeEntity).\n"
                  + " Expected:\n" + _infoBankSortCodeEntity + "\n"
                  + " Found:\n" + _existingBankSortCodeEntity);
        }
        // accountId comes last in the CREATE statement but is still primary key position 1; a
        // column's order in the map or the table does not affect key position.
        final HashMap<String, TableInfo.Column> _columnsBeneficiaryEntity = new HashMap<String, TableInfo.Column>(5);
        _columnsBeneficiaryEntity.put("bank", new TableInfo.Column("bank", "TEXT", false, 0));
        _columnsBeneficiaryEntity.put("accName", new TableInfo.Column("accName", "TEXT", false, 0));
        _columnsBeneficiaryEntity.put("phoneno", new TableInfo.Column("phoneno", "TEXT", false, 0));
        _columnsBeneficiaryEntity.put("verified", new TableInfo.Column("verified", "INTEGER", true, 0));
        _columnsBeneficiaryEntity.put("accountId", new TableInfo.Column("accountId", "TEXT", true, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBeneficiaryEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBeneficiaryEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBeneficiaryEntity = new TableInfo("beneficiary_entity", _columnsBeneficiaryEntity, _foreignKeysBeneficiaryEntity, _indicesBeneficiaryEntity);
        final TableInfo _existingBeneficiaryEntity = TableInfo.read(_db, "beneficiary_entity");
        if (! _infoBeneficiaryEntity.equals(_existingBeneficiaryEntity)) {
          throw new IllegalStateException("Migration didn't properly handle beneficiary_entity(com.dorsaria.anan.model.BeneficiaryEntity).\n"
                  + " Expected:\n" + _infoBeneficiaryEntity + "\n"
                  + " Found:\n" + _existingBeneficiaryEntity);
        }
      }
    }, "99d634cabf3fa7e3af0fa8f4539537bd", "636e3e01cacfcc830c9df9eed2651338");
    // Passes the RoomOpenHelper callback to whichever SupportSQLiteOpenHelper.Factory the builder
    // configured. The file name comes from configuration.name, which AppDatabase sets to the
    // app_name string.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // This list must name every entity table. Writes to a table observers watch are noticed only
    // when that table is tracked here.
    return new InvalidationTracker(this, "account_entity","transaction_entity","biller_entity","category_entity","product_entity","mcash_entity","subscription_entity","bank_sort_code_entity","beneficiary_entity");
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread, because deleting every row and then vacuuming can take a long
    // time.
    super.assertNotMainThread();
    // getWritableDatabase opens the file first if needed, which runs onOpen and any migration or
    // validation before the deletes.
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The nine DELETE statements share one transaction, so either all tables are emptied or, if
      // one throws, none are.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `account_entity`");
      _db.execSQL("DELETE FROM `transaction_entity`");
      _db.execSQL("DELETE FROM `biller_entity`");
      _db.execSQL("DELETE FROM `category_entity`");
      _db.execSQL("DELETE FROM `product_entity`");
      _db.execSQL("DELETE FROM `mcash_entity`");
      _db.execSQL("DELETE FROM `subscription_entity`");
      _db.execSQL("DELETE FROM `bank_sort_code_entity`");
      _db.execSQL("DELETE FROM `beneficiary_entity`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // This runs in finally, even after a failed delete. A full WAL checkpoint writes the changes
      // into the main file, then VACUUM shrinks it. VACUUM is skipped while an outer transaction
      // is still open, because SQLite rejects VACUUM inside a transaction.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public DaoHelper userDao() {
    // Fast path: once the DAO exists, no lock is taken.
    if (_daoHelper != null) {
      return _daoHelper;
    } else {
      synchronized(this) {
        // Checked again under the lock, so two threads that both passed the first check still
        // create only one DaoHelper_Impl.
        if(_daoHelper == null) {
          _daoHelper = new DaoHelper_Impl(this);
        }
        return _daoHelper;
      }
    }
  }
}
