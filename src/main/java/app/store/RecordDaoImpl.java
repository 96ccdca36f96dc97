/*
 * Reads and writes Record rows through Room's SupportSQLite layer. Three adapters, built once in
 * the constructor, turn Record objects into INSERT, UPDATE and DELETE statements, and each write
 * call runs inside its own transaction. Reads go through open(), which asserts the caller is not
 * in a suspending transaction. Full rows are then mapped into Record by query(RoomSQLiteQuery),
 * while the day list and the per-account and per-tag totals read columns by position. Each read
 * closes its cursor and releases its pooled statement in a finally block.
 */
package app.store;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.model.Conversion;
import app.model.Record;
import app.model.Summary;

/**
 * Room-backed RecordDao, in the shape of AccountDaoImpl. Dates are stored as yyyy/MM/dd text, so
 * their text order is their time order.
 */
public final class RecordDaoImpl implements RecordDao {
  private final RoomDatabase database;

  private final EntityInsertionAdapter<Record> insertAdapter;

  private final EntityDeletionOrUpdateAdapter<Record> deleteAdapter;

  private final EntityDeletionOrUpdateAdapter<Record> updateAdapter;

  public RecordDaoImpl(RoomDatabase database) {
    this.database = database;
    this.insertAdapter = new EntityInsertionAdapter<Record>(database) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL so the database assigns one. Any other id is
        // inserted as given, and OR ABORT fails the statement if it clashes with an existing row.
        return "INSERT OR ABORT INTO `Record` (`id`,`travel_amount`,`root_amount`,`travel_id`,`account_id`,`tag_id`,`desc_id`,`note`,`date`,`update_at`,`create_at`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, Record entity) {
        bindRecord(statement, entity);
      }
    };
    this.deleteAdapter = new EntityDeletionOrUpdateAdapter<Record>(database) {
      @Override
      public String createQuery() {
        return "DELETE FROM `Record` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, Record entity) {
        statement.bindLong(1, entity.getId());
      }
    };
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<Record>(database) {
      @Override
      public String createQuery() {
        // id is set to the entity's own id, and parameter 12 in the WHERE carries the same id, so
        // an update never moves a record to another row.
        return "UPDATE OR ABORT `Record` SET `id` = ?,`travel_amount` = ?,`root_amount` = ?,`travel_id` = ?,`account_id` = ?,`tag_id` = ?,`desc_id` = ?,`note` = ?,`date` = ?,`update_at` = ?,`create_at` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, Record entity) {
        bindRecord(statement, entity);
        statement.bindLong(12, entity.getId());
      }
    };
  }

  /**
   * Fills parameters 1 to 11 in the column order shared by the INSERT list and the UPDATE SET
   * list, which is why both adapters can use it. Adding a column means changing both SQL strings
   * and these indices together. descId and note may be null and go in as SQL NULL; date has no
   * such branch.
   */
  private static void bindRecord(SupportSQLiteStatement statement, Record entity) {
    statement.bindLong(1, entity.getId());
    // Amounts are bound as double, but query() reads them back with getFloat, so they come back at
    // float precision.
    statement.bindDouble(2, entity.getTravelAmount());
    statement.bindDouble(3, entity.getRootAmount());
    statement.bindLong(4, entity.getTravelId());
    statement.bindLong(5, entity.getAccountId());
    statement.bindLong(6, entity.getTagId());
    if (entity.getDescId() == null) {
      statement.bindNull(7);
    } else {
      statement.bindLong(7, entity.getDescId());
    }
    if (entity.getNote() == null) {
      statement.bindNull(8);
    } else {
      statement.bindString(8, entity.getNote());
    }
    statement.bindString(9, entity.getDate());
    statement.bindLong(10, entity.getUpdateAt());
    statement.bindLong(11, entity.getCreateAt());
  }

  @Override
  public void insert(Record... records) {
    // All records of one call commit together. If any insert throws, endTransaction runs without
    // setTransactionSuccessful and the whole batch is rolled back.
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      insertAdapter.insert(records);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void update(Record... records) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // Each record is matched by its id; a record with no matching row changes nothing and raises
      // no error.
      updateAdapter.handleMultiple(records);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void delete(Record record) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      deleteAdapter.handle(record);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public Record findById(int id) {
    final List<Record> _result = query("SELECT * FROM Record WHERE id = ? LIMIT 1", id);
    // Null when no row has this id.
    return _result.isEmpty() ? null : _result.get(0);
  }

  @Override
  public List<Record> getAll() {
    return query("SELECT * FROM Record");
  }

  @Override
  public List<Record> getRecords(int travelId) {
    // There is no ORDER BY, so records come back in whatever order SQLite returns them.
    return query("SELECT * FROM Record WHERE travel_id = ?", travelId);
  }

  @Override
  public List<Record> getRecordsOfDay(int travelId, String date) {
    // Built here rather than through query(String, int...), because that helper binds only ints
    // and the date is text.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM Record WHERE travel_id = ? AND date = ?", 2);
    _statement.bindLong(1, travelId);
    _statement.bindString(2, date);
    return query(_statement);
  }

  /**
   * Binds the ints to placeholders 1, 2 and so on, in order, so the number of ids must match the
   * number of ? in sql. With no ids the statement takes no arguments, which is how getAll uses it.
   */
  private List<Record> query(String sql, int... ids) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(sql, ids.length);
    for (int i = 0; i < ids.length; i++) {
      _statement.bindLong(i + 1, ids[i]);
    }
    return query(_statement);
  }

  private List<Record> query(RoomSQLiteQuery _statement) {
    final Cursor _cursor = open(_statement);
    try {
      // Columns are looked up by name, so SELECT * still maps correctly if the table's column
      // order changes; a missing column throws IllegalArgumentException.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTravelAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "travel_amount");
      final int _cursorIndexOfRootAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "root_amount");
      final int _cursorIndexOfTravelId = CursorUtil.getColumnIndexOrThrow(_cursor, "travel_id");
      final int _cursorIndexOfAccountId = CursorUtil.getColumnIndexOrThrow(_cursor, "account_id");
      final int _cursorIndexOfTagId = CursorUtil.getColumnIndexOrThrow(_cursor, "tag_id");
      final int _cursorIndexOfDescId = CursorUtil.getColumnIndexOrThrow(_cursor, "desc_id");
      final int _cursorIndexOfNote = CursorUtil.getColumnIndexOrThrow(_cursor, "note");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfUpdateAt = CursorUtil.getColumnIndexOrThrow(_cursor, "update_at");
      final int _cursorIndexOfCreateAt = CursorUtil.getColumnIndexOrThrow(_cursor, "create_at");
      final List<Record> _result = new ArrayList<Record>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        // desc_id and note are the only columns tested for NULL; every other column is read as
        // stored.
        _result.add(new Record(_cursor.getInt(_cursorIndexOfId), _cursor.getFloat(_cursorIndexOfTravelAmount),
            _cursor.getFloat(_cursorIndexOfRootAmount), _cursor.getInt(_cursorIndexOfTravelId),
            _cursor.getInt(_cursorIndexOfAccountId), _cursor.getInt(_cursorIndexOfTagId),
            _cursor.isNull(_cursorIndexOfDescId) ? null : _cursor.getInt(_cursorIndexOfDescId),
            _cursor.isNull(_cursorIndexOfNote) ? null : _cursor.getString(_cursorIndexOfNote),
            _cursor.getString(_cursorIndexOfDate), _cursor.getLong(_cursorIndexOfUpdateAt),
            _cursor.getLong(_cursorIndexOfCreateAt)));
      }
      return _result;
    } finally {
      // Runs even when mapping throws, so the cursor is closed and the statement goes back to
      // Room's pool.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<String> getRecordDays(int travelId) {
    // Each day appears once however many records it holds, and the single column is read at
    // position 0.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT DISTINCT date FROM Record WHERE travel_id = ? ORDER BY date DESC", 1);
    _statement.bindLong(1, travelId);
    final Cursor _cursor = open(_statement);
    try {
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        _result.add(_cursor.getString(0));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Conversion> getByTravelId(int travelId) {
    // The inner JOIN leaves out records whose account_id has no Account row. For each account,
    // column 1 goes to rate and column 2, the travel-amount sum, goes to amount. For example, two
    // records on one account with root amounts 10 and 15 and travel amounts 8 and 12 give rate 25
    // and amount 20. A travel with no records gives an empty list.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT a.name, SUM(r.root_amount) AS total, SUM(r.travel_amount)"
        + " FROM Record r JOIN Account a ON a.id = r.account_id WHERE r.travel_id = ?"
        + " GROUP BY r.account_id ORDER BY total DESC", 1);
    _statement.bindLong(1, travelId);
    final Cursor _cursor = open(_statement);
    try {
      final List<Conversion> _result = new ArrayList<Conversion>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Conversion _item = new Conversion();
        _item.setCurrency(_cursor.getString(0));
        _item.setRate(_cursor.getFloat(1));
        _item.setAmount(_cursor.getFloat(2));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Summary> getSummaries(int travelId) {
    // Works like the per-account query but groups by tag. Records whose tag_id has no Tag row are
    // left out, and the largest total comes first.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT t.name, SUM(r.root_amount) AS total"
        + " FROM Record r JOIN Tag t ON t.id = r.tag_id WHERE r.travel_id = ?"
        + " GROUP BY r.tag_id ORDER BY total DESC", 1);
    _statement.bindLong(1, travelId);
    final Cursor _cursor = open(_statement);
    try {
      final List<Summary> _result = new ArrayList<Summary>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Summary _item = new Summary();
        _item.setDescription(_cursor.getString(0));
        _item.setAmount(_cursor.getFloat(1));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  private Cursor open(RoomSQLiteQuery _statement) {
    database.assertNotSuspendingTransaction();
    // false asks for the cursor itself rather than a copy, and null means no cancellation signal.
    return DBUtil.query(database, _statement, false, null);
  }

  // No type converters are used by this DAO.
  public static List<Class<?>> getDependencies() {
    return Collections.emptyList();
  }
}
