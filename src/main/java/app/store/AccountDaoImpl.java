/*
 * Maps rows of the Account table (columns id and name) to and from Account objects through Room.
 * The constructor builds three statement adapters on the shared RoomDatabase: insert, delete by id
 * and update by id. insertAll, delete and update each wrap their adapter call in one transaction
 * per call. The read methods acquire a pooled RoomSQLiteQuery, read a Cursor, and turn either the
 * first row or every row into Account objects. Each read closes its cursor and releases its query
 * in a finally block.
 */
package app.store;

import android.database.Cursor;

import androidx.room.RoomDatabase;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.model.Account;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomSQLiteQuery;

public final class AccountDaoImpl implements AccountDao {
  private final RoomDatabase database;

  /**
   * Built once in the constructor and reused by insertAll for every Account passed to it.
   */
  private final EntityInsertionAdapter<Account> insertAdapter;

  private final EntityDeletionOrUpdateAdapter<Account> deleteAdapter;

  private final EntityDeletionOrUpdateAdapter<Account> updateAdapter;

  public AccountDaoImpl(RoomDatabase database) {
    this.database = database;
    this.insertAdapter = new EntityInsertionAdapter<Account>(database) {
      @Override
      public String createQuery() {
        // nullif turns a bound id of 0 into NULL, so an Account with id 0 is inserted without an
        // explicit key. For example, Account(0, "a") inserts id NULL, while Account(7, "a")
        // inserts id 7; OR ABORT makes a key clash fail the statement.
        return "INSERT OR ABORT INTO `Account` (`id`,`name`) VALUES (nullif(?, 0),?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, Account entity) {
        statement.bindLong(1, entity.getId());
        // A null name is written as SQL NULL, and the read methods turn NULL back into a null
        // name.
        if (entity.getName() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getName());
        }
      }
    };
    this.deleteAdapter = new EntityDeletionOrUpdateAdapter<Account>(database) {
      @Override
      public String createQuery() {
        // Only the id is matched and the name is ignored; an id with no row deletes nothing and
        // raises no error.
        return "DELETE FROM `Account` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, Account entity) {
        statement.bindLong(1, entity.getId());
      }
    };
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<Account>(database) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `Account` SET `id` = ?,`name` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, Account entity) {
        statement.bindLong(1, entity.getId());
        if (entity.getName() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getName());
        }
        // The same id is bound to both the SET and the WHERE placeholders, so the key never
        // changes; Account(5, "b") runs SET id=5, name='b' WHERE id=5, and a missing id updates
        // zero rows.
        statement.bindLong(3, entity.getId());
      }
    };
  }

  @Override
  public Account findById(int id) {
    // A pooled query object with one argument slot; it must be released after use and not touched
    // afterwards.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM Account WHERE id = ? LIMIT 1", 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    // Room's check that this blocking read is not made inside a suspending transaction.
    this.database.assertNotSuspendingTransaction();
    Account _result = null;
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      // Column positions are resolved before any row is read, and a missing column throws at this
      // point.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      // If no row matches, the result stays null instead of an exception being thrown.
      if (_cursor.moveToFirst()) {
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        _result = new Account(_tmpId,_tmpName);
      }
    } finally {
      // Both calls run in finally, so the query goes back to the pool even when reading a row
      // throws.
      _cursor.close();
      _statement.release();
    }
    return _result;
  }

  @Override
  public List<Account> getAll() {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM Account", 0);
    this.database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      // The capacity comes from the row count; an empty table gives an empty list, never null.
      final List<Account> _result = new ArrayList<Account>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Account _item;
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        _item = new Account(_tmpId,_tmpName);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void insertAll(Account... accounts) {
    database.assertNotSuspendingTransaction();
    // If the insert throws, for example on an OR ABORT key clash, setTransactionSuccessful is
    // skipped and endTransaction rolls back every row already inserted in this call. insertAll(a,
    // b) with a clash on b stores neither.
    database.beginTransaction();
    try {
      insertAdapter.insert(accounts);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void delete(Account account) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // handle returns the number of rows deleted, and that count is discarded here.
      deleteAdapter.handle(account);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void update(Account... accounts) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // Runs one UPDATE per Account inside this single transaction, so an abort on any of them
      // undoes all of them.
      updateAdapter.handleMultiple(accounts);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public Account getFirst() {
    // There is no ORDER BY, so SQLite decides which row comes first; an empty table returns null.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM Account LIMIT 1", 0);
    this.database.assertNotSuspendingTransaction();
    Account _result = null;
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      if (_cursor.moveToFirst()) {
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        _result = new Account(_tmpId,_tmpName);
      }
    } finally {
      _cursor.close();
      _statement.release();
    }
    return _result;
  }

  @Override
  public Account getLast() {
    // Sorting by id in descending order returns the row with the highest id, or null when the
    // table is empty.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM Account ORDER BY id DESC LIMIT 1", 0);
    this.database.assertNotSuspendingTransaction();
    Account _result = null;
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      if (_cursor.moveToFirst()) {
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        _result = new Account(_tmpId,_tmpName);
      }
    } finally {
      _cursor.close();
      _statement.release();
    }
    return _result;
  }

  // No type converters are used by this DAO.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
