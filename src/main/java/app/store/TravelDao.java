package app.store;

import java.util.List;

import app.model.Travel;
import app.model.TravelRecordHistory;

/**
 * The Travel table, and the history of a travel's records for the CSV export; TravelDaoImpl holds
 * the SQL.
 */
public interface TravelDao {
  void insert(Travel... travels);

  void update(Travel... travels);

  void delete(Travel travel);

  Travel findById(int id);

  List<Travel> getAll();

  Travel getFirst();

  Travel getLast();

  List<TravelRecordHistory> getHistory(int travelId);

  // The names the screens and the ledger detail call these by.
  default Travel getById(int id) {
    return findById(id);
  }

  default List<Travel> getAllTravels() {
    return getAll();
  }
}
