package app.store;

import java.util.List;

import app.model.Tag;

/**
 * The Tag table; TagDaoImpl holds the SQL.
 */
public interface TagDao {
  void insert(Tag... tags);

  void update(Tag... tags);

  void delete(Tag tag);

  Tag findById(int id);

  List<Tag> getAll();

  Tag getLast();

  /** The name the ledger detail calls findById by. */
  default Tag getTag(int id) {
    return findById(id);
  }
}
