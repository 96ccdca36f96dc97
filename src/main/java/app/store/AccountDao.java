package app.store;

import java.util.List;

import app.model.Account;

/**
 * The Account table; AccountDaoImpl holds the SQL.
 */
public interface AccountDao {
  Account findById(int id);

  List<Account> getAll();

  void insertAll(Account... accounts);

  void delete(Account account);

  void update(Account... accounts);

  Account getFirst();

  Account getLast();

  // The names the repository and the ledger detail call these by.
  default void insert(Account... accounts) {
    insertAll(accounts);
  }

  default Account getAccount(int id) {
    return findById(id);
  }
}
