package app.store;

import java.util.List;

import app.model.Conversion;
import app.model.Record;
import app.model.Summary;

/**
 * The Record table, and the totals of a travel's records; RecordDaoImpl holds the SQL.
 */
public interface RecordDao {
  void insert(Record... records);

  void update(Record... records);

  void delete(Record record);

  Record findById(int id);

  List<Record> getAll();

  List<Record> getRecords(int travelId);

  /** The days (yyyy/MM/dd) that hold records of the travel, newest first. */
  List<String> getRecordDays(int travelId);

  List<Record> getRecordsOfDay(int travelId, String date);

  /** Per account: the account name as currency, the home-currency sum as rate. */
  List<Conversion> getByTravelId(int travelId);

  /** Per tag: the tag name as description, the home-currency sum as amount. */
  List<Summary> getSummaries(int travelId);

  /** The name the repository calls findById by. */
  default Record getById(int id) {
    return findById(id);
  }
}
