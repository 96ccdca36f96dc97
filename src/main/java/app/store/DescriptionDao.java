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
}
