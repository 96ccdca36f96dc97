/*
 * Maps rows of the Description table (id, tag_id, name and use_count) to and from Description
 * objects through Room. The constructor builds insert, delete-by-id and update-by-id adapters on
 * the shared RoomDatabase; insertAll, delete and update run them inside one transaction per call.
 * The reads fetch one row by id, the row with the highest id, or all rows for a tag_id sorted
 * either by descending id or by descending use_count. Each read converts rows column by column and
 * frees its cursor and pooled query in finally.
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

import app.model.Description;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomSQLiteQuery;

public final class DescriptionDaoImpl implements DescriptionDao {
  private final RoomDatabase database;

  /**
   * Built once in the constructor and reused by insertAll for every Description passed to it.
   */
  private final EntityInsertionAdapter<Description> insertAdapter;

  private final EntityDeletionOrUpdateAdapter<Description> deleteAdapter;

  private final EntityDeletionOrUpdateAdapter<Description> updateAdapter;

  public DescriptionDaoImpl(RoomDatabase database) {
    this.database = database;
    this.insertAdapter = new EntityInsertionAdapter<Description>(database) {
      @Override
      public String createQuery() {
        // nullif turns a bound id of 0 into NULL, so Description(0, 3, "x", 0) is inserted without
        // an explicit key, while a non-zero id is stored as given. OR ABORT makes a constraint
        // clash fail the statement.
        return "INSERT OR ABORT INTO `Description` (`id`,`tag_id`,`name`,`use_count`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, Description entity) {
        statement.bindLong(1, entity.getId());
        // tag_id is bound as given; nothing here checks that the value names an existing tag.
        statement.bindLong(2, entity.getTagId());
        if (entity.getName() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getName());
        }
        // The value from getUserCount is what fills the use_count column, both here and in the
        // update adapter.
        statement.bindLong(4, entity.getUserCount());
      }
    };
    this.deleteAdapter = new EntityDeletionOrUpdateAdapter<Description>(database) {
      @Override
      public String createQuery() {
        // Only the id is matched and the other fields are ignored; an id with no row deletes
        // nothing and raises no error.
        return "DELETE FROM `Description` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, Description entity) {
        statement.bindLong(1, entity.getId());
      }
    };
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<Description>(database) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `Description` SET `id` = ?,`tag_id` = ?,`name` = ?,`use_count` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, Description entity) {
        statement.bindLong(1, entity.getId());
        statement.bindLong(2, entity.getTagId());
        if (entity.getName() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getName());
        }
        statement.bindLong(4, entity.getUserCount());
        // The id fills both the SET id and the WHERE placeholders, so the key stays put while
        // tag_id, name and use_count are overwritten. For example, Description(4, 2, "n", 9)
        // rewrites row 4 with those values, and a missing id changes zero rows.
        statement.bindLong(5, entity.getId());
      }
    };
  }

  @Override
  public Description findById(int id) {
    // A pooled query with one argument slot; it must be released after use and not reused
    // afterwards.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM Description WHERE id = ? LIMIT 1", 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    // Room's check that this blocking read is not made inside a suspending transaction.
    this.database.assertNotSuspendingTransaction();
    Description _result = null;
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      // All four column positions are looked up before reading, and a missing column throws here
      // rather than later.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTagId = CursorUtil.getColumnIndexOrThrow(_cursor, "tag_id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfUseCount = CursorUtil.getColumnIndexOrThrow(_cursor, "use_count");
      // No matching row leaves the result null.
      if (_cursor.moveToFirst()) {
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final int _tmpTagId;
        _tmpTagId = _cursor.getInt(_cursorIndexOfTagId);
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        final int _tmpUseCount;
        // use_count is read with getInt, so it arrives as a Java int.
        _tmpUseCount = _cursor.getInt(_cursorIndexOfUseCount);
        _result = new Description(_tmpId,_tmpTagId,_tmpName,_tmpUseCount);
      }
    } finally {
      // Closing and releasing in finally returns the query to the pool even when building a
      // Description throws.
      _cursor.close();
      _statement.release();
    }
    return _result;
  }

  @Override
  public void delete(Description description) {
    database.assertNotSuspendingTransaction();
    // If the delete throws, setTransactionSuccessful is skipped and endTransaction rolls the
    // transaction back.
    database.beginTransaction();
    try {
      deleteAdapter.handle(description);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public List<Description> getByTagId(int tagId) {
    // Rows are sorted by descending id, so the highest ids come first; a tag with no rows gives an
    // empty list.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM Description WHERE tag_id = ? ORDER BY id DESC", 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, tagId);
    this.database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTagId = CursorUtil.getColumnIndexOrThrow(_cursor, "tag_id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfUseCount = CursorUtil.getColumnIndexOrThrow(_cursor, "use_count");
      // The capacity comes from the cursor's row count; the loop adds one Description per row in
      // query order.
      final List<Description> _result = new ArrayList<Description>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Description _item;
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final int _tmpTagId;
        _tmpTagId = _cursor.getInt(_cursorIndexOfTagId);
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        final int _tmpUseCount;
        _tmpUseCount = _cursor.getInt(_cursorIndexOfUseCount);
        _item = new Description(_tmpId,_tmpTagId,_tmpName,_tmpUseCount);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void insertAll(Description... descriptions) {
    database.assertNotSuspendingTransaction();
    // All Descriptions in one call share this transaction: if a later one aborts, the earlier
    // inserts from the same call are rolled back too.
    database.beginTransaction();
    try {
      insertAdapter.insert(descriptions);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void update(Description... descriptions) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // Runs one UPDATE per Description in this transaction; the count of changed rows is
      // discarded.
      updateAdapter.handleMultiple(descriptions);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public List<Description> getByTagIdOrderedByUseCount(int tagId) {
    // Same filter as getByTagId but sorted by descending use_count; SQL leaves the order of rows
    // with equal counts unspecified.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM Description WHERE tag_id = ? ORDER BY use_count DESC", 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, tagId);
    this.database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTagId = CursorUtil.getColumnIndexOrThrow(_cursor, "tag_id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfUseCount = CursorUtil.getColumnIndexOrThrow(_cursor, "use_count");
      // Never null: if no rows carry this tag_id, the list comes back empty.
      final List<Description> _result = new ArrayList<Description>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Description _item;
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final int _tmpTagId;
        _tmpTagId = _cursor.getInt(_cursorIndexOfTagId);
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        final int _tmpUseCount;
        _tmpUseCount = _cursor.getInt(_cursorIndexOfUseCount);
        _item = new Description(_tmpId,_tmpTagId,_tmpName,_tmpUseCount);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Description getLast() {
    // Descending id with LIMIT 1 gives the row with the highest id across all tags, or null for an
    // empty table.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM Description ORDER BY id DESC LIMIT 1", 0);
    this.database.assertNotSuspendingTransaction();
    Description _result = null;
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTagId = CursorUtil.getColumnIndexOrThrow(_cursor, "tag_id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfUseCount = CursorUtil.getColumnIndexOrThrow(_cursor, "use_count");
      // At most one row is read because of LIMIT 1, so moveToFirst is enough.
      if (_cursor.moveToFirst()) {
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final int _tmpTagId;
        _tmpTagId = _cursor.getInt(_cursorIndexOfTagId);
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        final int _tmpUseCount;
        _tmpUseCount = _cursor.getInt(_cursorIndexOfUseCount);
        _result = new Description(_tmpId,_tmpTagId,_tmpName,_tmpUseCount);
      }
    } finally {
      _cursor.close();
      // The query goes back to the pool after the cursor has been closed, on both the normal path
      // and the exception path.
      _statement.release();
    }
    return _result;
  }

  // No type converters are used by this DAO.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
