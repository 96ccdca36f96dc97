/*
 * Implements the Travel table's reads and writes over a Room database, plus a per-travel history
 * of records. The constructor builds one insertion adapter and two delete/update adapters. Each
 * write method runs its adapter inside its own transaction. Every Travel read goes through
 * query(), which maps each cursor row to a Travel by column name, and first() turns a one-row
 * result into a single Travel or null. getHistory joins each record to its account, tag and
 * optional description and reads the columns by position.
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

import app.model.Travel;
import app.model.TravelRecordHistory;

/**
 * Room-backed TravelDao, in the shape of AccountDaoImpl. Deleting a travel removes its records
 * (ON DELETE CASCADE).
 */
public final class TravelDaoImpl implements TravelDao {
  private final RoomDatabase database;

  private final EntityInsertionAdapter<Travel> insertAdapter;

  private final EntityDeletionOrUpdateAdapter<Travel> deleteAdapter;

  private final EntityDeletionOrUpdateAdapter<Travel> updateAdapter;

  public TravelDaoImpl(RoomDatabase database) {
    this.database = database;
    this.insertAdapter = new EntityInsertionAdapter<Travel>(database) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so SQLite assigns a fresh rowid, while a
        // nonzero id such as 5 is stored as given; OR ABORT makes a clashing id throw instead of
        // replacing the row.
        return "INSERT OR ABORT INTO `Travel` (`id`,`name`,`travel_currency_identity`,`root_currency_identity`,`budget`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, Travel entity) {
        bindTravel(statement, entity);
      }
    };
    this.deleteAdapter = new EntityDeletionOrUpdateAdapter<Travel>(database) {
      @Override
      public String createQuery() {
        return "DELETE FROM `Travel` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, Travel entity) {
        statement.bindLong(1, entity.getId());
      }
    };
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<Travel>(database) {
      @Override
      public String createQuery() {
        // The SET clause also rewrites id, so bind puts the same id in slot 1 and in the WHERE
        // slot 6; the row keeps its key.
        return "UPDATE OR ABORT `Travel` SET `id` = ?,`name` = ?,`travel_currency_identity` = ?,`root_currency_identity` = ?,`budget` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, Travel entity) {
        bindTravel(statement, entity);
        statement.bindLong(6, entity.getId());
      }
    };
  }

  /**
   * Fills slots 1 to 5 in the column order that both the INSERT and the UPDATE statements list, so
   * the two adapters can share it; a null budget is stored as SQL NULL rather than text.
   */
  private static void bindTravel(SupportSQLiteStatement statement, Travel entity) {
    statement.bindLong(1, entity.getId());
    statement.bindString(2, entity.getName());
    statement.bindString(3, entity.getTravelCurrencyIdentity());
    statement.bindString(4, entity.getRootCurrencyIdentity());
    if (entity.getBudget() == null) {
      statement.bindNull(5);
    } else {
      statement.bindString(5, entity.getBudget());
    }
  }

  @Override
  public void insert(Travel... travels) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // All travels go in one transaction: if any row throws, setTransactionSuccessful is skipped
      // and endTransaction rolls the whole batch back.
      insertAdapter.insert(travels);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void update(Travel... travels) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // Runs the UPDATE once per travel; a travel whose id matches no row changes nothing and does
      // not fail.
      updateAdapter.handleMultiple(travels);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void delete(Travel travel) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // Only the id is bound, so the other fields of the passed travel do not matter.
      deleteAdapter.handle(travel);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public Travel findById(int id) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM Travel WHERE id = ? LIMIT 1", 1);
    _statement.bindLong(1, id);
    // An id with no row gives an empty list, which first() turns into null.
    return first(query(_statement));
  }

  @Override
  public List<Travel> getAll() {
    return query(RoomSQLiteQuery.acquire("SELECT * FROM Travel", 0));
  }

  @Override
  public Travel getFirst() {
    // With no ORDER BY, the query does not fix which row SQLite returns.
    return first(query(RoomSQLiteQuery.acquire("SELECT * FROM Travel LIMIT 1", 0)));
  }

  @Override
  public Travel getLast() {
    // Takes the highest id; with ids 1, 2 and 7 stored it returns travel 7, and null when the
    // table is empty.
    return first(query(RoomSQLiteQuery.acquire("SELECT * FROM Travel ORDER BY id DESC LIMIT 1", 0)));
  }

  private static Travel first(List<Travel> travels) {
    return travels.isEmpty() ? null : travels.get(0);
  }

  /**
   * Takes ownership of the statement: the cursor is closed and the statement released in finally,
   * so callers must not reuse it afterwards.
   */
  private List<Travel> query(RoomSQLiteQuery _statement) {
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      // Indices are looked up by name because the queries use SELECT *; a missing column throws
      // here before any row is read.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfTravel = CursorUtil.getColumnIndexOrThrow(_cursor, "travel_currency_identity");
      final int _cursorIndexOfRoot = CursorUtil.getColumnIndexOrThrow(_cursor, "root_currency_identity");
      final int _cursorIndexOfBudget = CursorUtil.getColumnIndexOrThrow(_cursor, "budget");
      final List<Travel> _result = new ArrayList<Travel>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        _result.add(new Travel(_cursor.getInt(_cursorIndexOfId), _cursor.getString(_cursorIndexOfName),
            _cursor.getString(_cursorIndexOfTravel), _cursor.getString(_cursorIndexOfRoot),
            _cursor.isNull(_cursorIndexOfBudget) ? null : _cursor.getString(_cursorIndexOfBudget)));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<TravelRecordHistory> getHistory(int travelId) {
    // Amounts are read as text (12.5 gives "12.5"); a record without a description or note keeps
    // null there.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT r.date, r.travel_amount, r.root_amount,"
        + " a.name AS account, t.name AS tag, d.name AS description, r.note FROM Record r"
        + " JOIN Account a ON a.id = r.account_id JOIN Tag t ON t.id = r.tag_id"
        + " LEFT JOIN Description d ON d.id = r.desc_id WHERE r.travel_id = ? ORDER BY r.date, r.id", 1);
    _statement.bindLong(1, travelId);
    database.assertNotSuspendingTransaction();
    // Inner joins drop any record whose account or tag row is missing, while the left join keeps
    // records without a description.
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final List<TravelRecordHistory> _result = new ArrayList<TravelRecordHistory>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        // Positions 0 to 6 follow the SELECT list: date, travel amount, root amount, account, tag,
        // description, note; reordering the SELECT means reordering these reads.
        _result.add(new TravelRecordHistory(_cursor.getString(0), _cursor.getString(1), _cursor.getString(2),
            _cursor.getString(3), _cursor.getString(4), _cursor.getString(5), _cursor.getString(6)));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // No type converters are used by this DAO.
  public static List<Class<?>> getDependencies() {
    return Collections.emptyList();
  }
}
