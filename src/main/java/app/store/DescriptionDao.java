package app.store;

import java.util.List;

import app.model.Description;

/**
 * The Description table; DescriptionDaoImpl holds the SQL.
 */
public interface DescriptionDao {
  Description findById(int id);

  void delete(Description description);

  List<Description> getByTagId(int tagId);

  void insertAll(Description... descriptions);

  void update(Description... descriptions);

  List<Description> getByTagIdOrderedByUseCount(int tagId);

  Description getLast();

  // The names the repository, the ledger detail and the screens call these by.
  default void insert(Description... descriptions) {
    insertAll(descriptions);
  }

  default Description getDescription(int id) {
    return findById(id);
  }

  default List<Description> findByTagId(int tagId) {
    return getByTagIdOrderedByUseCount(tagId);
  }

  default List<Description> getDescriptionsByTagId(int tagId) {
    return getByTagId(tagId);
  }
}
