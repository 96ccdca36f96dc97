package tiny.exchangerate.model.db;

import androidx.annotation.NonNull;
import androidx.room.i0_2;
import androidx.room.o_2;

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
  // The DAO fields are volatile so the unlocked null check in each getter sees a fully built
  // instance.
  private volatile AccountDao _accountDao;

  private volatile DescriptionDao _descriptionDao;

  private volatile RecordDao _recordDao;

  private volatile TagDao _tagDao;

  private volatile TravelDao _travelDao;

  @Override
  protected c1.h_2 h(androidx.room.i_2 config) {
    final i0_2 _openCallback = new i0_2(config, new i0_2.a_2(2) {
      @Override
      public void a(c1.g_2 db) {
        // Description and Record reference tables created further down. SQLite resolves foreign
        // key targets only when rows change, so this order is accepted. IF NOT EXISTS lets a
        // second run skip tables that are already there.
        db.K("CREATE TABLE IF NOT EXISTS `Account` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL)");
        db.K("CREATE TABLE IF NOT EXISTS `Description` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `tag_id` INTEGER NOT NULL, `name` TEXT NOT NULL, `use_count` INTEGER NOT NULL, FOREIGN KEY(`tag_id`) REFERENCES `Tag`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        db.K("CREATE TABLE IF NOT EXISTS `Record` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `travel_amount` REAL NOT NULL, `root_amount` REAL NOT NULL, `travel_id` INTEGER NOT NULL, `account_id` INTEGER NOT NULL, `tag_id` INTEGER NOT NULL, `desc_id` INTEGER, `note` TEXT, `date` TEXT NOT NULL, `update_at` INTEGER NOT NULL, `create_at` INTEGER NOT NULL, FOREIGN KEY(`travel_id`) REFERENCES `Travel`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`account_id`) REFERENCES `Account`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`tag_id`) REFERENCES `Tag`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`desc_id`) REFERENCES `Description`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        db.K("CREATE TABLE IF NOT EXISTS `Tag` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `use_count` INTEGER NOT NULL)");
        db.K("CREATE TABLE IF NOT EXISTS `Travel` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `travel_currency_identity` TEXT NOT NULL, `root_currency_identity` TEXT NOT NULL, `budget` TEXT)");
        db.K("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // This hash literal is the same as the first string passed after the callback below. If
        // you edit one, edit the other to match, or the recorded identity and the expected one
        // differ.
        db.K("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'fe72f187fa0b2d7814015f3652a7e3a4')");
      }

      @Override
      public void b(c1.g_2 db) {
        // Every reference to these tables is ON DELETE CASCADE. Dropping a parent before Record
        // therefore removes dependent rows instead of raising a constraint error, even with
        // foreign keys on.
        db.K("DROP TABLE IF EXISTS `Account`");
        db.K("DROP TABLE IF EXISTS `Description`");
        db.K("DROP TABLE IF EXISTS `Record`");
        db.K("DROP TABLE IF EXISTS `Tag`");
        db.K("DROP TABLE IF EXISTS `Travel`");
        // The callback list may be null. Its size is read once, so callbacks added during the loop
        // are not visited.
        if (AppDatabase_Impl.this.h != null) {
          for (int _i = 0, _size = AppDatabase_Impl.this.h.size(); _i < _size; _i++) {
            AppDatabase_Impl.this.h.get(_i).b(db);
          }
        }
      }

      @Override
      protected void c(c1.g_2 db) {
        if (AppDatabase_Impl.this.h != null) {
          for (int _i = 0, _size = AppDatabase_Impl.this.h.size(); _i < _size; _i++) {
            AppDatabase_Impl.this.h.get(_i).a(db);
          }
        }
      }

      @Override
      public void d(c1.g_2 db) {
        // The connection is stored before anything else runs on open.
        AppDatabase_Impl.this.a = db;
        db.K("PRAGMA foreign_keys = ON");
        AppDatabase_Impl.this.t(db);
        if (AppDatabase_Impl.this.h != null) {
          for (int _i = 0, _size = AppDatabase_Impl.this.h.size(); _i < _size; _i++) {
            AppDatabase_Impl.this.h.get(_i).c(db);
          }
        }
      }

      @Override
      public void e(c1.g_2 db) {
      }

      @Override
      public void f(c1.g_2 db) {
        b1.c_2.a(db);
      }

      // Compares each table as built here with what the file holds, in the order Account,
      // Description, Record, Tag, Travel. The first mismatch returns false with both descriptions,
      // and later tables are not checked.
      @Override
      protected i0_2.b_2 g(c1.g_2 db) {
        final HashMap<String, b1.g_2.a_2> _columnsAccount = new HashMap<String, b1.g_2.a_2>(2);
        // Each map is sized to its column count: 2, 4, 11, 3 and 5. The third argument is true
        // exactly where the CREATE statement says NOT NULL. The fourth is 1 only for id, the
        // primary key.
        _columnsAccount.put("id", new b1.g_2.a_2("id", "INTEGER", true, 1, null, 1));
        _columnsAccount.put("name", new b1.g_2.a_2("name", "TEXT", true, 0, null, 1));
        final HashSet<b1.g_2.b_2> _foreignKeysAccount = new HashSet<b1.g_2.b_2>(0);
        final HashSet<b1.g_2.d_2> _indicesAccount = new HashSet<b1.g_2.d_2>(0);
        final b1.g_2 _infoAccount = new b1.g_2("Account", _columnsAccount, _foreignKeysAccount, _indicesAccount);
        final b1.g_2 _existingAccount = b1.g_2.a(db, "Account");
        if (!_infoAccount.equals(_existingAccount)) {
          return new i0_2.b_2(false, "Account(tiny.exchangerate.model.db.entity.Account).\n"
                  + " Expected:\n" + _infoAccount + "\n"
                  + " Found:\n" + _existingAccount);
        }
        final HashMap<String, b1.g_2.a_2> _columnsDescription = new HashMap<String, b1.g_2.a_2>(4);
        _columnsDescription.put("id", new b1.g_2.a_2("id", "INTEGER", true, 1, null, 1));
        _columnsDescription.put("tag_id", new b1.g_2.a_2("tag_id", "INTEGER", true, 0, null, 1));
        _columnsDescription.put("name", new b1.g_2.a_2("name", "TEXT", true, 0, null, 1));
        _columnsDescription.put("use_count", new b1.g_2.a_2("use_count", "INTEGER", true, 0, null, 1));
        final HashSet<b1.g_2.b_2> _foreignKeysDescription = new HashSet<b1.g_2.b_2>(1);
        // The action strings come in the order CASCADE then NO ACTION. The DDL writes them as ON
        // UPDATE NO ACTION ON DELETE CASCADE, so CASCADE here pairs with delete. Keep both in step
        // when changing an action.
        _foreignKeysDescription.add(new b1.g_2.b_2("Tag", "CASCADE", "NO ACTION", Arrays.asList("tag_id"), Arrays.asList("id")));
        final HashSet<b1.g_2.d_2> _indicesDescription = new HashSet<b1.g_2.d_2>(0);
        final b1.g_2 _infoDescription = new b1.g_2("Description", _columnsDescription, _foreignKeysDescription, _indicesDescription);
        final b1.g_2 _existingDescription = b1.g_2.a(db, "Description");
        if (!_infoDescription.equals(_existingDescription)) {
          return new i0_2.b_2(false, "Description(tiny.exchangerate.model.db.entity.Description).\n"
                  + " Expected:\n" + _infoDescription + "\n"
                  + " Found:\n" + _existingDescription);
        }
        final HashMap<String, b1.g_2.a_2> _columnsRecord = new HashMap<String, b1.g_2.a_2>(11);
        _columnsRecord.put("id", new b1.g_2.a_2("id", "INTEGER", true, 1, null, 1));
        _columnsRecord.put("travel_amount", new b1.g_2.a_2("travel_amount", "REAL", true, 0, null, 1));
        _columnsRecord.put("root_amount", new b1.g_2.a_2("root_amount", "REAL", true, 0, null, 1));
        _columnsRecord.put("travel_id", new b1.g_2.a_2("travel_id", "INTEGER", true, 0, null, 1));
        _columnsRecord.put("account_id", new b1.g_2.a_2("account_id", "INTEGER", true, 0, null, 1));
        _columnsRecord.put("tag_id", new b1.g_2.a_2("tag_id", "INTEGER", true, 0, null, 1));
        // desc_id and note are the only nullable Record columns. SQLite skips the foreign key
        // check when desc_id is NULL, so a Record can exist without a Description.
        _columnsRecord.put("desc_id", new b1.g_2.a_2("desc_id", "INTEGER", false, 0, null, 1));
        _columnsRecord.put("note", new b1.g_2.a_2("note", "TEXT", false, 0, null, 1));
        _columnsRecord.put("date", new b1.g_2.a_2("date", "TEXT", true, 0, null, 1));
        _columnsRecord.put("update_at", new b1.g_2.a_2("update_at", "INTEGER", true, 0, null, 1));
        _columnsRecord.put("create_at", new b1.g_2.a_2("create_at", "INTEGER", true, 0, null, 1));
        final HashSet<b1.g_2.b_2> _foreignKeysRecord = new HashSet<b1.g_2.b_2>(4);
        // Deleting a Travel, Account, Tag or Description removes its Records. Deleting a Tag also
        // removes its Descriptions, and through them any Record that points at one.
        _foreignKeysRecord.add(new b1.g_2.b_2("Travel", "CASCADE", "NO ACTION", Arrays.asList("travel_id"), Arrays.asList("id")));
        _foreignKeysRecord.add(new b1.g_2.b_2("Account", "CASCADE", "NO ACTION", Arrays.asList("account_id"), Arrays.asList("id")));
        _foreignKeysRecord.add(new b1.g_2.b_2("Tag", "CASCADE", "NO ACTION", Arrays.asList("tag_id"), Arrays.asList("id")));
        _foreignKeysRecord.add(new b1.g_2.b_2("Description", "CASCADE", "NO ACTION", Arrays.asList("desc_id"), Arrays.asList("id")));
        final HashSet<b1.g_2.d_2> _indicesRecord = new HashSet<b1.g_2.d_2>(0);
        final b1.g_2 _infoRecord = new b1.g_2("Record", _columnsRecord, _foreignKeysRecord, _indicesRecord);
        final b1.g_2 _existingRecord = b1.g_2.a(db, "Record");
        if (!_infoRecord.equals(_existingRecord)) {
          return new i0_2.b_2(false, "Record(tiny.exchangerate.model.db.entity.Record).\n"
                  + " Expected:\n" + _infoRecord + "\n"
                  + " Found:\n" + _existingRecord);
        }
        final HashMap<String, b1.g_2.a_2> _columnsTag = new HashMap<String, b1.g_2.a_2>(3);
        _columnsTag.put("id", new b1.g_2.a_2("id", "INTEGER", true, 1, null, 1));
        _columnsTag.put("name", new b1.g_2.a_2("name", "TEXT", true, 0, null, 1));
        _columnsTag.put("use_count", new b1.g_2.a_2("use_count", "INTEGER", true, 0, null, 1));
        final HashSet<b1.g_2.b_2> _foreignKeysTag = new HashSet<b1.g_2.b_2>(0);
        final HashSet<b1.g_2.d_2> _indicesTag = new HashSet<b1.g_2.d_2>(0);
        final b1.g_2 _infoTag = new b1.g_2("Tag", _columnsTag, _foreignKeysTag, _indicesTag);
        final b1.g_2 _existingTag = b1.g_2.a(db, "Tag");
        if (!_infoTag.equals(_existingTag)) {
          return new i0_2.b_2(false, "Tag(tiny.exchangerate.model.db.entity.Tag).\n"
                  + " Expected:\n" + _infoTag + "\n"
                  + " Found:\n" + _existingTag);
        }
        final HashMap<String, b1.g_2.a_2> _columnsTravel = new HashMap<String, b1.g_2.a_2>(5);
        _columnsTravel.put("id", new b1.g_2.a_2("id", "INTEGER", true, 1, null, 1));
        _columnsTravel.put("name", new b1.g_2.a_2("name", "TEXT", true, 0, null, 1));
        _columnsTravel.put("travel_currency_identity", new b1.g_2.a_2("travel_currency_identity", "TEXT", true, 0, null, 1));
        _columnsTravel.put("root_currency_identity", new b1.g_2.a_2("root_currency_identity", "TEXT", true, 0, null, 1));
        _columnsTravel.put("budget", new b1.g_2.a_2("budget", "TEXT", false, 0, null, 1));
        final HashSet<b1.g_2.b_2> _foreignKeysTravel = new HashSet<b1.g_2.b_2>(0);
        final HashSet<b1.g_2.d_2> _indicesTravel = new HashSet<b1.g_2.d_2>(0);
        final b1.g_2 _infoTravel = new b1.g_2("Travel", _columnsTravel, _foreignKeysTravel, _indicesTravel);
        final b1.g_2 _existingTravel = b1.g_2.a(db, "Travel");
        if (!_infoTravel.equals(_existingTravel)) {
          return new i0_2.b_2(false, "Travel(tiny.exchangerate.model.db.entity.Travel).\n"
                  + " Expected:\n" + _infoTravel + "\n"
                  + " Found:\n" + _existingTravel);
        }
        // Reached only when all five tables match.
        return new i0_2.b_2(true, null);
      }
    }, "fe72f187fa0b2d7814015f3652a7e3a4", "d1461b6305fa57db57cf7f64a5ef3ac3");
    final c1.h_2.b_2 _sqliteConfig = c1.h_2.b_2.a(config.b)
        .c(config.c)
        .b(_openCallback)
        .a();
    final c1.h_2 _helper = config.a.a(_sqliteConfig);
    return _helper;
  }

  @Override
  protected o_2 g() {
    // There are no shadow tables and no views. The names listed must be exactly the five tables
    // created above.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new o_2(this, _shadowTablesMap, _viewTables, "Account","Description","Record","Tag","Travel");
  }

  @Override
  public List<a1.b_2> j(@NonNull final Map<Class<? extends a1.a_2>, a1.a_2> autoMigrationSpecs) {
    // There are no automatic migrations, so this list and the set below stay empty.
    return Arrays.asList();
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> o() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(AccountDao.class, AccountDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(DescriptionDao.class, DescriptionDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(RecordDao.class, RecordDaoImpl.getDependencies());
    _typeConvertersMap.put(TagDao.class, TagDaoImpl.getDependencies());
    _typeConvertersMap.put(TravelDao.class, TravelDaoImpl.getDependencies());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends a1.a_2>> n() {
    final HashSet<Class<? extends a1.a_2>> _autoMigrationSpecsSet = new HashSet<Class<? extends a1.a_2>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public AccountDao accountDao() {
    // Double-checked creation: the fast path skips the lock once the DAO exists. The second null
    // check under the lock stops two threads from each building one, so each database object holds
    // at most one AccountDao.
    if (_accountDao != null) {
      return _accountDao;
    } else {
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
    // Same double-checked creation as accountDao. The other DAO getters below follow the same
    // pattern.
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
}
