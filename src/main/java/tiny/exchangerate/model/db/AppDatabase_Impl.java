/*
 * Defines the concrete Room database for five tables (Account, Description, Record, Tag and
 * Travel) at schema version 2. createOpenHelper hands Room a delegate that creates, drops,
 * validates and opens the SQLite schema, and it switches on foreign-key enforcement each time the
 * database opens. createInvalidationTracker names the same five tables so that observers can be
 * told when they change. Each DAO is built lazily at most once per database instance, behind
 * double-checked locking on volatile fields. The get*Dao methods delegate to those lazy accessors,
 * so both routes return the same object.
 */
package tiny.exchangerate.model.db;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.store.AccountDao;
import app.store.AccountDaoImpl;
import app.store.DescriptionDao;
import app.store.DescriptionDaoImpl;
import app.store.RecordDao;
import app.store.RecordDaoImpl;
import app.store.TagDao;
import app.store.TagDaoImpl;
import app.store.TravelDao;
import app.store.TravelDaoImpl;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // Stays null until accountDao() first runs; volatile lets the unlocked read in that method see a
  // fully built object.
  private volatile AccountDao _accountDao;

  private volatile DescriptionDao _descriptionDao;

  private volatile RecordDao _recordDao;

  private volatile TagDao _tagDao;

  private volatile TravelDao _travelDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    // Version 2 is the schema version this delegate creates and validates against; the two hash
    // strings passed after the delegate are what RoomOpenHelper compares with the stored schema
    // identity.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(SupportSQLiteDatabase db) {
        // SQLite accepts foreign keys that name tables created later in this method, which is why
        // Description and Record can reference Tag and Travel before those tables exist.
        db.execSQL("CREATE TABLE IF NOT EXISTS `Account` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `Description` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `tag_id` INTEGER NOT NULL, `name` TEXT NOT NULL, `use_count` INTEGER NOT NULL, FOREIGN KEY(`tag_id`) REFERENCES `Tag`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // desc_id and note are the only nullable columns here; with ON DELETE CASCADE, deleting a
        // Travel, Account, Tag or Description row also deletes every Record that points at it.
        db.execSQL("CREATE TABLE IF NOT EXISTS `Record` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `travel_amount` REAL NOT NULL, `root_amount` REAL NOT NULL, `travel_id` INTEGER NOT NULL, `account_id` INTEGER NOT NULL, `tag_id` INTEGER NOT NULL, `desc_id` INTEGER, `note` TEXT, `date` TEXT NOT NULL, `update_at` INTEGER NOT NULL, `create_at` INTEGER NOT NULL, FOREIGN KEY(`travel_id`) REFERENCES `Travel`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`account_id`) REFERENCES `Account`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`tag_id`) REFERENCES `Tag`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`desc_id`) REFERENCES `Description`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        db.execSQL("CREATE TABLE IF NOT EXISTS `Tag` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `use_count` INTEGER NOT NULL)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `Travel` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `travel_currency_identity` TEXT NOT NULL, `root_currency_identity` TEXT NOT NULL, `budget` TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // This hash must equal the first hash passed to RoomOpenHelper below; if only one of them
        // changes, the stored identity no longer matches and Room treats the schema as changed.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'fe72f187fa0b2d7814015f3652a7e3a4')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase db) {
        // Only the five data tables are dropped; room_master_table stays and is rewritten by the
        // INSERT OR REPLACE in createAllTables.
        db.execSQL("DROP TABLE IF EXISTS `Account`");
        db.execSQL("DROP TABLE IF EXISTS `Description`");
        db.execSQL("DROP TABLE IF EXISTS `Record`");
        db.execSQL("DROP TABLE IF EXISTS `Tag`");
        db.execSQL("DROP TABLE IF EXISTS `Travel`");
        // mCallbacks may be null when no callbacks were registered, so each callback loop checks
        // for null first; here each callback hears of the destructive migration after the tables
        // are gone.
        if (AppDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = AppDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            AppDatabase_Impl.this.mCallbacks.get(_i).onDestructiveMigration(db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase db) {
        if (AppDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = AppDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            AppDatabase_Impl.this.mCallbacks.get(_i).onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase db) {
        // mDatabase is stored before anything else so that the invalidation tracker and the user
        // callbacks, which run next, work on this open connection.
        AppDatabase_Impl.this.mDatabase = db;
        db.execSQL("PRAGMA foreign_keys = ON");
        AppDatabase_Impl.this.internalInitInvalidationTracker(db);
        if (AppDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = AppDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            AppDatabase_Impl.this.mCallbacks.get(_i).onOpen(db);
          }
        }
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase db) {
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase db) {
        // Runs before any migration step; none of the five tables is an FTS table, so this call
        // has no triggers of its own to remove.
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
        // Each TableInfo.Column takes the name, SQL type, a NOT NULL flag and the primary-key
        // position (1 for id, 0 for all other columns), so the expected table mirrors the CREATE
        // statement above.
        final HashMap<String, TableInfo.Column> _columnsAccount = new HashMap<String, TableInfo.Column>(2);
        _columnsAccount.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsAccount.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAccount = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAccount = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAccount = new TableInfo("Account", _columnsAccount, _foreignKeysAccount, _indicesAccount);
        final TableInfo _existingAccount = TableInfo.read(db, "Account");
        // The first table that differs from its expected shape ends validation with a message that
        // shows both the expected and the found shape, so a later mismatch is reported only after
        // this one is fixed.
        if (!_infoAccount.equals(_existingAccount)) {
          return new RoomOpenHelper.ValidationResult(false, "Account(tiny.exchangerate.model.db.entity.Account).\n"
                  + " Expected:\n" + _infoAccount + "\n"
                  + " Found:\n" + _existingAccount);
        }
        final HashMap<String, TableInfo.Column> _columnsDescription = new HashMap<String, TableInfo.Column>(4);
        _columnsDescription.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsDescription.put("tag_id", new TableInfo.Column("tag_id", "INTEGER", true, 0, null, 1));
        _columnsDescription.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
        _columnsDescription.put("use_count", new TableInfo.Column("use_count", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDescription = new HashSet<TableInfo.ForeignKey>(1);
        // ForeignKey arguments are the referenced table, the ON DELETE action, the ON UPDATE
        // action, the local columns and the referenced columns; CASCADE then NO ACTION matches the
        // clause in the Description CREATE statement.
        _foreignKeysDescription.add(new TableInfo.ForeignKey("Tag", "CASCADE", "NO ACTION", Arrays.asList("tag_id"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesDescription = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDescription = new TableInfo("Description", _columnsDescription, _foreignKeysDescription, _indicesDescription);
        final TableInfo _existingDescription = TableInfo.read(db, "Description");
        if (!_infoDescription.equals(_existingDescription)) {
          return new RoomOpenHelper.ValidationResult(false, "Description(tiny.exchangerate.model.db.entity.Description).\n"
                  + " Expected:\n" + _infoDescription + "\n"
                  + " Found:\n" + _existingDescription);
        }
        final HashMap<String, TableInfo.Column> _columnsRecord = new HashMap<String, TableInfo.Column>(11);
        _columnsRecord.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsRecord.put("travel_amount", new TableInfo.Column("travel_amount", "REAL", true, 0, null, 1));
        _columnsRecord.put("root_amount", new TableInfo.Column("root_amount", "REAL", true, 0, null, 1));
        _columnsRecord.put("travel_id", new TableInfo.Column("travel_id", "INTEGER", true, 0, null, 1));
        _columnsRecord.put("account_id", new TableInfo.Column("account_id", "INTEGER", true, 0, null, 1));
        _columnsRecord.put("tag_id", new TableInfo.Column("tag_id", "INTEGER", true, 0, null, 1));
        // The false NOT NULL flag on desc_id and note matches the nullable columns in the Record
        // CREATE statement; a mismatch in either direction would fail validation.
        _columnsRecord.put("desc_id", new TableInfo.Column("desc_id", "INTEGER", false, 0, null, 1));
        _columnsRecord.put("note", new TableInfo.Column("note", "TEXT", false, 0, null, 1));
        _columnsRecord.put("date", new TableInfo.Column("date", "TEXT", true, 0, null, 1));
        _columnsRecord.put("update_at", new TableInfo.Column("update_at", "INTEGER", true, 0, null, 1));
        _columnsRecord.put("create_at", new TableInfo.Column("create_at", "INTEGER", true, 0, null, 1));
        // Four keys, one for each referencing column; the set must match exactly what SQLite
        // reports for the Record table.
        final HashSet<TableInfo.ForeignKey> _foreignKeysRecord = new HashSet<TableInfo.ForeignKey>(4);
        _foreignKeysRecord.add(new TableInfo.ForeignKey("Travel", "CASCADE", "NO ACTION", Arrays.asList("travel_id"), Arrays.asList("id")));
        _foreignKeysRecord.add(new TableInfo.ForeignKey("Account", "CASCADE", "NO ACTION", Arrays.asList("account_id"), Arrays.asList("id")));
        _foreignKeysRecord.add(new TableInfo.ForeignKey("Tag", "CASCADE", "NO ACTION", Arrays.asList("tag_id"), Arrays.asList("id")));
        _foreignKeysRecord.add(new TableInfo.ForeignKey("Description", "CASCADE", "NO ACTION", Arrays.asList("desc_id"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesRecord = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRecord = new TableInfo("Record", _columnsRecord, _foreignKeysRecord, _indicesRecord);
        final TableInfo _existingRecord = TableInfo.read(db, "Record");
        if (!_infoRecord.equals(_existingRecord)) {
          return new RoomOpenHelper.ValidationResult(false, "Record(tiny.exchangerate.model.db.entity.Record).\n"
                  + " Expected:\n" + _infoRecord + "\n"
                  + " Found:\n" + _existingRecord);
        }
        final HashMap<String, TableInfo.Column> _columnsTag = new HashMap<String, TableInfo.Column>(3);
        _columnsTag.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsTag.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
        _columnsTag.put("use_count", new TableInfo.Column("use_count", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTag = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTag = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTag = new TableInfo("Tag", _columnsTag, _foreignKeysTag, _indicesTag);
        final TableInfo _existingTag = TableInfo.read(db, "Tag");
        if (!_infoTag.equals(_existingTag)) {
          return new RoomOpenHelper.ValidationResult(false, "Tag(tiny.exchangerate.model.db.entity.Tag).\n"
                  + " Expected:\n" + _infoTag + "\n"
                  + " Found:\n" + _existingTag);
        }
        final HashMap<String, TableInfo.Column> _columnsTravel = new HashMap<String, TableInfo.Column>(5);
        _columnsTravel.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsTravel.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
        _columnsTravel.put("travel_currency_identity", new TableInfo.Column("travel_currency_identity", "TEXT", true, 0, null, 1));
        _columnsTravel.put("root_currency_identity", new TableInfo.Column("root_currency_identity", "TEXT", true, 0, null, 1));
        // budget is the only nullable column in Travel, so it is the only one here with a false
        // NOT NULL flag.
        _columnsTravel.put("budget", new TableInfo.Column("budget", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTravel = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTravel = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTravel = new TableInfo("Travel", _columnsTravel, _foreignKeysTravel, _indicesTravel);
        final TableInfo _existingTravel = TableInfo.read(db, "Travel");
        if (!_infoTravel.equals(_existingTravel)) {
          return new RoomOpenHelper.ValidationResult(false, "Travel(tiny.exchangerate.model.db.entity.Travel).\n"
                  + " Expected:\n" + _infoTravel + "\n"
                  + " Found:\n" + _existingTravel);
        }
        // A true result with a null message is returned only after all five tables have matched.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "fe72f187fa0b2d7814015f3652a7e3a4", "d1461b6305fa57db57cf7f64a5ef3ac3");
    // The RoomOpenHelper is installed as the SQLite callback, so creating, upgrading and opening
    // the file named in config.name all pass through the delegate above.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context)
        .name(config.name)
        .callback(_openCallback)
        .build();
    // The factory in config decides the concrete helper implementation; this method only supplies
    // the name and callback.
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // There are no shadow tables and no views, so the tracker watches only the five table names
    // passed to it.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "Account","Description","Record","Tag","Travel");
  }

  @Override
  public List<Migration> getAutoMigrations(@NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    // There are no automatic migrations, so moving between schema versions relies on whatever
    // migrations the configuration supplies.
    return Arrays.asList();
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Maps each DAO interface to the list returned by a static method on its implementation class.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(AccountDao.class, AccountDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(DescriptionDao.class, DescriptionDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(RecordDao.class, RecordDaoImpl.getDependencies());
    _typeConvertersMap.put(TagDao.class, TagDaoImpl.getDependencies());
    _typeConvertersMap.put(TravelDao.class, TravelDaoImpl.getDependencies());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public void clearAllTables() {
    // The true argument tells performClear that these tables have foreign keys; all five tables
    // are emptied, and their definitions and room_master_table are kept.
    performClear(true, "Account", "Description", "Record", "Tag", "Travel");
  }

  @Override
  public AccountDao accountDao() {
    // The fast path reads the volatile field without locking; once the DAO exists, no caller takes
    // the monitor again.
    if (_accountDao != null) {
      return _accountDao;
    } else {
      // The second null check inside the lock means that two threads racing past the first check
      // still create only one AccountDaoImpl.
      synchronized(this) {
        if(_accountDao == null) {
          _accountDao = new AccountDaoImpl(this);
        }
        return _accountDao;
      }
    }
  }

  @Override
  public DescriptionDao descriptionDao() {
    // Same double-checked pattern as accountDao(): one DescriptionDaoImpl per database instance,
    // created on first use.
    if (_descriptionDao != null) {
      return _descriptionDao;
    } else {
      synchronized(this) {
        if(_descriptionDao == null) {
          _descriptionDao = new DescriptionDaoImpl(this);
        }
        return _descriptionDao;
      }
    }
  }

  @Override
  public RecordDao recordDao() {
    // Same double-checked pattern: the first caller builds the RecordDaoImpl under the lock, and
    // later callers return it without locking.
    if (_recordDao != null) {
      return _recordDao;
    } else {
      synchronized(this) {
        if(_recordDao == null) {
          _recordDao = new RecordDaoImpl(this);
        }
        return _recordDao;
      }
    }
  }

  @Override
  public TagDao tagDao() {
    // Same double-checked pattern, guarding the single TagDaoImpl.
    if (_tagDao != null) {
      return _tagDao;
    } else {
      synchronized(this) {
        if(_tagDao == null) {
          _tagDao = new TagDaoImpl(this);
        }
        return _tagDao;
      }
    }
  }

  @Override
  public TravelDao travelDao() {
    // Same double-checked pattern, guarding the single TravelDaoImpl.
    if (_travelDao != null) {
      return _travelDao;
    } else {
      synchronized(this) {
        if(_travelDao == null) {
          _travelDao = new TravelDaoImpl(this);
        }
        return _travelDao;
      }
    }
  }

  @Override
  public AccountDao getRateDao() {
    // Goes through accountDao(), so this returns the same lazily built instance as that method.
    return accountDao();
  }

  @Override
  public DescriptionDao getCurrencyDao() {
    // Goes through descriptionDao() and shares its single instance.
    return descriptionDao();
  }

  @Override
  public RecordDao getHistoryDao() {
    // Goes through recordDao() and shares its single instance.
    return recordDao();
  }

  @Override
  public TagDao getFavoriteDao() {
    // Goes through tagDao() and shares its single instance.
    return tagDao();
  }

  @Override
  public TravelDao getSettingsDao() {
    // Goes through travelDao() and shares its single instance.
    return travelDao();
  }
}
