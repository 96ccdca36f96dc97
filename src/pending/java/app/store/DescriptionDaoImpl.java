package app.store;

import android.database.Cursor;

import androidx.room.RoomDatabase;

import b1.b_2;
import b1.c_2;
import c1.k_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.model.Description;
import z0.f_2;
import z0.g_2;
import z0.l_2;

/**
 * Room-backed DescriptionDao for rows keyed by id and grouped by tag_id. Writes run in one
 * transaction per call. Reads close the cursor and release the statement in finally, even when
 * reading a row throws.
 */
public final class DescriptionDaoImpl implements DescriptionDao {
  private final RoomDatabase database;

  private final g_2<Description> insertAdapter;

  private final f_2<Description> deleteAdapter;

  private final f_2<Description> updateAdapter;

  public DescriptionDaoImpl(RoomDatabase database) {
    this.database = database;
    this.insertAdapter = new g_2<Description>(database) {
      @Override
      public String d() {
        // Values bind in the listed column order, positions 1 to 4. nullif turns an id of 0 into
        // NULL, so a description not yet stored can carry 0. A non-zero id that already exists
        // aborts the insert.
        return "INSERT OR ABORT INTO `Description` (`id`,`tag_id`,`name`,`use_count`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void g(k_2 statement, Description entity) {
        statement.A(1, entity.getId());
        statement.A(2, entity.getTagId());
        if (entity.getName() == null) {
          statement.f0(3);
        } else {
          statement.x(3, entity.getName());
        }
        statement.A(4, entity.getUseCount());
      }
    };
    this.deleteAdapter = new f_2<Description>(database) {
      @Override
      public String d() {
        // Only the id decides which row goes; no matching row means nothing is deleted.
        return "DELETE FROM `Description` WHERE `id` = ?";
      }

      @Override
      public void g(k_2 statement, Description entity) {
        statement.A(1, entity.getId());
      }
    };
    this.updateAdapter = new f_2<Description>(database) {
      @Override
      public String d() {
        // Position 5 repeats the id as the WHERE key, so the row is found by its own id and the id
        // column is rewritten with the same value. Adding a column means shifting that last bind
        // as well.
        return "UPDATE OR ABORT `Description` SET `id` = ?,`tag_id` = ?,`name` = ?,`use_count` = ? WHERE `id` = ?";
      }

      @Override
      public void g(k_2 statement, Description entity) {
        statement.A(1, entity.getId());
        statement.A(2, entity.getTagId());
        if (entity.getName() == null) {
          statement.f0(3);
        } else {
          statement.x(3, entity.getName());
        }
        statement.A(4, entity.getUseCount());
        statement.A(5, entity.getId());
      }
    };
  }

  @Override
  public Description findById(int id) {
    // Returns null when no row has this id; LIMIT 1 keeps at most one match.
    final l_2 _statement = l_2.b("SELECT * FROM Description WHERE id = ? LIMIT 1", 1);
    int _argIndex = 1;
    _statement.A(_argIndex, id);
    this.database.d();
    Description _result = null;
    final Cursor _cursor = c_2.b(database, _statement, false, null);
    try {
      final int _cursorIndexOfId = b_2.e(_cursor, "id");
      final int _cursorIndexOfTagId = b_2.e(_cursor, "tag_id");
      final int _cursorIndexOfName = b_2.e(_cursor, "name");
      final int _cursorIndexOfUseCount = b_2.e(_cursor, "use_count");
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
      _statement.release();
    }
    return _result;
  }

  @Override
  public void delete(Description description) {
    database.d();
    database.beginTransaction();
    try {
      deleteAdapter.h(description);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public List<Description> getByTagId(int tagId) {
    // Newest first by id: ids 2, 8 and 5 under the same tag come back as 8, 5, 2. A tag with no
    // rows gives an empty list, not null.
    final l_2 _statement = l_2.b("SELECT * FROM Description WHERE tag_id = ? ORDER BY id DESC", 1);
    int _argIndex = 1;
    _statement.A(_argIndex, tagId);
    this.database.d();
    final Cursor _cursor = c_2.b(database, _statement, false, null);
    try {
      final int _cursorIndexOfId = b_2.e(_cursor, "id");
      final int _cursorIndexOfTagId = b_2.e(_cursor, "tag_id");
      final int _cursorIndexOfName = b_2.e(_cursor, "name");
      final int _cursorIndexOfUseCount = b_2.e(_cursor, "use_count");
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
    database.d();
    database.beginTransaction();
    try {
      // A conflict on any description throws before setTransactionSuccessful, so endTransaction
      // undoes every row inserted in this call.
      insertAdapter.i(descriptions);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void update(Description... descriptions) {
    database.d();
    database.beginTransaction();
    try {
      // Same rule as insertAll: one failing description rolls back the whole batch.
      updateAdapter.i(descriptions);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public List<Description> getByTagIdOrderedByUseCount(int tagId) {
    // Most used first; rows with equal use_count come back in no defined order. A tag with no rows
    // gives an empty list.
    final l_2 _statement = l_2.b("SELECT * FROM Description WHERE tag_id = ? ORDER BY use_count DESC", 1);
    int _argIndex = 1;
    _statement.A(_argIndex, tagId);
    this.database.d();
    final Cursor _cursor = c_2.b(database, _statement, false, null);
    try {
      final int _cursorIndexOfId = b_2.e(_cursor, "id");
      final int _cursorIndexOfTagId = b_2.e(_cursor, "tag_id");
      final int _cursorIndexOfName = b_2.e(_cursor, "name");
      final int _cursorIndexOfUseCount = b_2.e(_cursor, "use_count");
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
    // Returns the description with the highest id, or null when the table is empty.
    final l_2 _statement = l_2.b("SELECT * FROM Description ORDER BY id DESC LIMIT 1", 0);
    this.database.d();
    Description _result = null;
    final Cursor _cursor = c_2.b(database, _statement, false, null);
    try {
      final int _cursorIndexOfId = b_2.e(_cursor, "id");
      final int _cursorIndexOfTagId = b_2.e(_cursor, "tag_id");
      final int _cursorIndexOfName = b_2.e(_cursor, "name");
      final int _cursorIndexOfUseCount = b_2.e(_cursor, "use_count");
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
      _statement.release();
    }
    return _result;
  }

  // No type converters are used by this DAO.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
