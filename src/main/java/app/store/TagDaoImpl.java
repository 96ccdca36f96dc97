/*
 * Reads and writes Tag rows through Room's SupportSQLite layer. The constructor builds one adapter
 * each for insert, delete and update, and the three write methods run them inside a transaction.
 * findById, getAll and getLast each acquire a pooled statement and hand it to the shared query(),
 * which maps every row to a Tag of id, name and use count.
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

import app.model.Tag;

/**
 * Room-backed TagDao, in the shape of AccountDaoImpl: each write batch is one transaction, each
 * read closes its cursor and releases its statement.
 */
public final class TagDaoImpl implements TagDao {
  private final RoomDatabase database;

  private final EntityInsertionAdapter<Tag> insertAdapter;

  private final EntityDeletionOrUpdateAdapter<Tag> deleteAdapter;

  private final EntityDeletionOrUpdateAdapter<Tag> updateAdapter;

  public TagDaoImpl(RoomDatabase database) {
    this.database = database;
    this.insertAdapter = new EntityInsertionAdapter<Tag>(database) {
      @Override
      public String createQuery() {
        // An id of 0 is inserted as NULL so the database assigns one. A nonzero id is kept, and OR
        // ABORT fails the statement if it clashes with an existing row.
        return "INSERT OR ABORT INTO `Tag` (`id`,`name`,`use_count`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, Tag entity) {
        statement.bindLong(1, entity.getId());
        statement.bindString(2, entity.getName());
        // use_count is filled from getUserCount; the same getter feeds the update below, and
        // query() passes use_count back as the Tag constructor's third argument.
        statement.bindLong(3, entity.getUserCount());
      }
    };
    this.deleteAdapter = new EntityDeletionOrUpdateAdapter<Tag>(database) {
      @Override
      public String createQuery() {
        return "DELETE FROM `Tag` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, Tag entity) {
        statement.bindLong(1, entity.getId());
      }
    };
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<Tag>(database) {
      @Override
      public String createQuery() {
        // The row's id is rewritten with its own value, and parameter 4 matches that same value,
        // so an update never changes which row holds a tag.
        return "UPDATE OR ABORT `Tag` SET `id` = ?,`name` = ?,`use_count` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, Tag entity) {
        statement.bindLong(1, entity.getId());
        statement.bindString(2, entity.getName());
        statement.bindLong(3, entity.getUserCount());
        statement.bindLong(4, entity.getId());
      }
    };
  }

  @Override
  public void insert(Tag... tags) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // If one tag in the batch fails, the transaction ends without being marked successful and
      // none of the batch is kept.
      insertAdapter.insert(tags);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void update(Tag... tags) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      updateAdapter.handleMultiple(tags);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void delete(Tag tag) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      deleteAdapter.handle(tag);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public Tag findById(int id) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM Tag WHERE id = ? LIMIT 1", 1);
    _statement.bindLong(1, id);
    final List<Tag> _result = query(_statement);
    // Null when no tag has this id.
    return _result.isEmpty() ? null : _result.get(0);
  }

  @Override
  public List<Tag> getAll() {
    return query(RoomSQLiteQuery.acquire("SELECT * FROM Tag", 0));
  }

  @Override
  public Tag getLast() {
    // The tag with the highest id, or null when the table is empty.
    final List<Tag> _result = query(RoomSQLiteQuery.acquire("SELECT * FROM Tag ORDER BY id DESC LIMIT 1", 0));
    return _result.isEmpty() ? null : _result.get(0);
  }

  /**
   * Asserts the caller is not inside a suspending transaction, then maps each row. Column indexes
   * are found by name, so a missing column throws.
   */
  private List<Tag> query(RoomSQLiteQuery _statement) {
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfUseCount = CursorUtil.getColumnIndexOrThrow(_cursor, "use_count");
      final List<Tag> _result = new ArrayList<Tag>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        _result.add(new Tag(_cursor.getInt(_cursorIndexOfId), _cursor.getString(_cursorIndexOfName),
            _cursor.getInt(_cursorIndexOfUseCount)));
      }
      return _result;
    } finally {
      // Runs on every path, so the cursor is closed and the statement returned to the pool even
      // when mapping throws.
      _cursor.close();
      _statement.release();
    }
  }

  // No type converters are used by this DAO.
  public static List<Class<?>> getDependencies() {
    return Collections.emptyList();
  }
}
