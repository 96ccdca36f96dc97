package tiny.exchangerate.ledger;

import a6.x_2;

import androidx.room.InvalidationTracker;

import cd.m_2;
import cd.n_2;

import data.LedgerAutoMigration;
import data.LedgerDao;

import dd.v_2;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import sd.q0_2;
import sd.t_2;

public final class LedgerDatabase_Impl extends LedgerDatabase {

    private final m_2 daoLazy;

    public LedgerDatabase_Impl() {
        final LedgerDatabase_Impl ledgerDatabase_Impl = this;
        // The lambda captures this instance, so each DAO it builds is bound to this database. When
        // the lambda runs is decided by n_2.b.
        this.daoLazy = n_2.b(() -> createDao(ledgerDatabase_Impl));
    }

    private static final LedgerDaoImpl createDao(LedgerDatabase_Impl impl) {
        // Each call creates a new LedgerDaoImpl, so only one DAO is shared if daoLazy invokes this
        // at most once.
        return new LedgerDaoImpl(impl);
    }

    // Lets the open delegate reach the protected invalidation tracker setup.
    public static final void initInvalidationTracker(LedgerDatabase_Impl impl, k6.b_2 connection) {
        impl.B(connection);
    }

    @Override
    public LedgerDao ledgerDao() {
        return (LedgerDao) this.daoLazy.getValue();
    }

    @Override
    protected x_2 h() {
        return new x_2(2, "31aeef9a2015aace735ddffbafd8e3ec", "e00932be035aff1da18f0100fe5c155c") {
            @Override
            public void a(k6.b_2 connection) {
                t_2.h(connection, "connection");
                // Ids are TEXT keys and money values such as budget are stored as TEXT. Among the
                // timestamps only deleted_at may be NULL.
                k6.a_2.a(connection, "CREATE TABLE IF NOT EXISTS `travel` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `foreign_currency` TEXT NOT NULL, `home_currency` TEXT NOT NULL, `budget` TEXT, `created_at` INTEGER NOT NULL, `updated_at` INTEGER NOT NULL, `deleted_at` INTEGER, PRIMARY KEY(`id`))");
                k6.a_2.a(connection, "CREATE TABLE IF NOT EXISTS `account` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `created_at` INTEGER NOT NULL, `updated_at` INTEGER NOT NULL, `deleted_at` INTEGER, PRIMARY KEY(`id`))");
                k6.a_2.a(connection, "CREATE TABLE IF NOT EXISTS `tag` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `use_count` INTEGER NOT NULL, `created_at` INTEGER NOT NULL, `updated_at` INTEGER NOT NULL, `deleted_at` INTEGER, PRIMARY KEY(`id`))");
                // With foreign_keys on, NO ACTION makes deleting or re-keying a tag that a
                // description still references fail instead of cascading.
                k6.a_2.a(connection, "CREATE TABLE IF NOT EXISTS `description` (`id` TEXT NOT NULL, `tag_id` TEXT NOT NULL, `name` TEXT NOT NULL, `use_count` INTEGER NOT NULL, `created_at` INTEGER NOT NULL, `updated_at` INTEGER NOT NULL, `deleted_at` INTEGER, PRIMARY KEY(`id`), FOREIGN KEY(`tag_id`) REFERENCES `tag`(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION )");
                // Indexing the child column keeps foreign key checks on tag changes from scanning
                // every description row.
                k6.a_2.a(connection, "CREATE INDEX IF NOT EXISTS `index_description_tag_id` ON `description` (`tag_id`)");
                // description_id is the only nullable reference, and SQLite skips the foreign key
                // check for a record whose description_id is NULL.
                k6.a_2.a(connection, "CREATE TABLE IF NOT EXISTS `record` (`id` TEXT NOT NULL, `travel_id` TEXT NOT NULL, `account_id` TEXT NOT NULL, `tag_id` TEXT NOT NULL, `description_id` TEXT, `foreign_amount` TEXT NOT NULL, `foreign_currency` TEXT NOT NULL, `home_amount` TEXT NOT NULL, `home_currency` TEXT NOT NULL, `note` TEXT, `spent_on` TEXT NOT NULL, `created_at` INTEGER NOT NULL, `updated_at` INTEGER NOT NULL, `deleted_at` INTEGER, PRIMARY KEY(`id`), FOREIGN KEY(`travel_id`) REFERENCES `travel`(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION , FOREIGN KEY(`account_id`) REFERENCES `account`(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION , FOREIGN KEY(`tag_id`) REFERENCES `tag`(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION , FOREIGN KEY(`description_id`) REFERENCES `description`(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION )");
                k6.a_2.a(connection, "CREATE INDEX IF NOT EXISTS `index_record_travel_id` ON `record` (`travel_id`)");
                k6.a_2.a(connection, "CREATE INDEX IF NOT EXISTS `index_record_account_id` ON `record` (`account_id`)");
                k6.a_2.a(connection, "CREATE INDEX IF NOT EXISTS `index_record_tag_id` ON `record` (`tag_id`)");
                k6.a_2.a(connection, "CREATE INDEX IF NOT EXISTS `index_record_description_id` ON `record` (`description_id`)");
                // The composite key allows one new_id per legacy_id in each table, so a duplicate
                // pair violates the primary key.
                k6.a_2.a(connection, "CREATE TABLE IF NOT EXISTS `legacy_id_map` (`table_name` TEXT NOT NULL, `legacy_id` INTEGER NOT NULL, `new_id` TEXT NOT NULL, PRIMARY KEY(`table_name`, `legacy_id`))");
                k6.a_2.a(connection, "CREATE TABLE IF NOT EXISTS `legacy_import` (`id` INTEGER NOT NULL, `schema_version` INTEGER NOT NULL, `travel_count` INTEGER NOT NULL, `record_count` INTEGER NOT NULL, `completed_at` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                // AUTOINCREMENT keeps seq strictly increasing and never hands out a deleted seq
                // again.
                k6.a_2.a(connection, "CREATE TABLE IF NOT EXISTS `sync_pending` (`seq` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `table_name` TEXT NOT NULL, `row_id` TEXT NOT NULL)");
                // A table_name and row_id pair can be queued only once, and a second insert of the
                // same pair hits this unique index.
                k6.a_2.a(connection, "CREATE UNIQUE INDEX IF NOT EXISTS `index_sync_pending_table_name_row_id` ON `sync_pending` (`table_name`, `row_id`)");
                k6.a_2.a(connection, "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // OR REPLACE overwrites the single stored hash row, so running this again leaves
                // exactly one row.
                k6.a_2.a(connection, "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '31aeef9a2015aace735ddffbafd8e3ec')");
            }

            @Override
            public void b(k6.b_2 connection) {
                t_2.h(connection, "connection");
                // room_master_table is left in place, and each table's indexes go with it.
                k6.a_2.a(connection, "DROP TABLE IF EXISTS `travel`");
                k6.a_2.a(connection, "DROP TABLE IF EXISTS `account`");
                k6.a_2.a(connection, "DROP TABLE IF EXISTS `tag`");
                k6.a_2.a(connection, "DROP TABLE IF EXISTS `description`");
                k6.a_2.a(connection, "DROP TABLE IF EXISTS `record`");
                k6.a_2.a(connection, "DROP TABLE IF EXISTS `legacy_id_map`");
                k6.a_2.a(connection, "DROP TABLE IF EXISTS `legacy_import`");
                k6.a_2.a(connection, "DROP TABLE IF EXISTS `sync_pending`");
            }

            @Override
            public void f(k6.b_2 connection) {
                t_2.h(connection, "connection");
            }

            @Override
            public void g(k6.b_2 connection) {
                t_2.h(connection, "connection");
                // foreign_keys is a per-connection setting that SQLite leaves off by default, so
                // it is set on every open. Without it none of the REFERENCES clauses are enforced.
                k6.a_2.a(connection, "PRAGMA foreign_keys = ON");
                LedgerDatabase_Impl.initInvalidationTracker(LedgerDatabase_Impl.this, connection);
            }

            @Override
            public void h(k6.b_2 connection) {
                t_2.h(connection, "connection");
            }

            @Override
            public void i(k6.b_2 connection) {
                t_2.h(connection, "connection");
                g6.a_2.a(connection);
            }

            // Compares each expected table layout with the one found in the database.
            @Override
            public x_2.a_2 j(k6.b_2 connection) {
                t_2.h(connection, "connection");
                // Every entry here has to mirror the CREATE statements in a(). A column, type,
                // nullability, key, foreign key or index changed in one place only makes this
                // check report a mismatch.
                Map columnsTravel = new LinkedHashMap();
                // The integer is 1 only for primary key columns and 0 for the rest, matching the
                // key order in each CREATE statement.
                columnsTravel.put("id", new g6.m_2.a_2("id", "TEXT", true, 1, null, 1));
                columnsTravel.put("name", new g6.m_2.a_2("name", "TEXT", true, 0, null, 1));
                columnsTravel.put("foreign_currency", new g6.m_2.a_2("foreign_currency", "TEXT", true, 0, null, 1));
                columnsTravel.put("home_currency", new g6.m_2.a_2("home_currency", "TEXT", true, 0, null, 1));
                columnsTravel.put("budget", new g6.m_2.a_2("budget", "TEXT", false, 0, null, 1));
                columnsTravel.put("created_at", new g6.m_2.a_2("created_at", "INTEGER", true, 0, null, 1));
                columnsTravel.put("updated_at", new g6.m_2.a_2("updated_at", "INTEGER", true, 0, null, 1));
                columnsTravel.put("deleted_at", new g6.m_2.a_2("deleted_at", "INTEGER", false, 0, null, 1));
                Set foreignKeysTravel = new LinkedHashSet();
                Set indicesTravel = new LinkedHashSet();
                g6.m_2 infoTravel = new g6.m_2("travel", columnsTravel, foreignKeysTravel, indicesTravel);
                g6.m_2.b_2 tableInfoCompanion = g6.m_2.e;
                g6.m_2 existingTravel = tableInfoCompanion.a(connection, "travel");
                // The check stops at the first table that differs, so a failure names only that
                // table even if later ones differ too.
                if (!infoTravel.equals(existingTravel)) {
                    // The message names the table, its entity class and both layouts, which is
                    // what gets surfaced when validation fails.
                    return new x_2.a_2(false, "travel(tiny.exchangerate.ledger.Travel).\n Expected:\n" + infoTravel + "\n Found:\n" + existingTravel);
                }
                Map columnsAccount = new LinkedHashMap();
                columnsAccount.put("id", new g6.m_2.a_2("id", "TEXT", true, 1, null, 1));
                columnsAccount.put("name", new g6.m_2.a_2("name", "TEXT", true, 0, null, 1));
                columnsAccount.put("created_at", new g6.m_2.a_2("created_at", "INTEGER", true, 0, null, 1));
                columnsAccount.put("updated_at", new g6.m_2.a_2("updated_at", "INTEGER", true, 0, null, 1));
                columnsAccount.put("deleted_at", new g6.m_2.a_2("deleted_at", "INTEGER", false, 0, null, 1));
                Set foreignKeysAccount = new LinkedHashSet();
                Set indicesAccount = new LinkedHashSet();
                g6.m_2 infoAccount = new g6.m_2("account", columnsAccount, foreignKeysAccount, indicesAccount);
                g6.m_2 existingAccount = tableInfoCompanion.a(connection, "account");
                if (!infoAccount.equals(existingAccount)) {
                    return new x_2.a_2(false, "account(tiny.exchangerate.ledger.Account).\n Expected:\n" + infoAccount + "\n Found:\n" + existingAccount);
                }
                Map columnsTag = new LinkedHashMap();
                columnsTag.put("id", new g6.m_2.a_2("id", "TEXT", true, 1, null, 1));
                columnsTag.put("name", new g6.m_2.a_2("name", "TEXT", true, 0, null, 1));
                columnsTag.put("use_count", new g6.m_2.a_2("use_count", "INTEGER", true, 0, null, 1));
                columnsTag.put("created_at", new g6.m_2.a_2("created_at", "INTEGER", true, 0, null, 1));
                columnsTag.put("updated_at", new g6.m_2.a_2("updated_at", "INTEGER", true, 0, null, 1));
                columnsTag.put("deleted_at", new g6.m_2.a_2("deleted_at", "INTEGER", false, 0, null, 1));
                Set foreignKeysTag = new LinkedHashSet();
                Set indicesTag = new LinkedHashSet();
                g6.m_2 infoTag = new g6.m_2("tag", columnsTag, foreignKeysTag, indicesTag);
                g6.m_2 existingTag = tableInfoCompanion.a(connection, "tag");
                if (!infoTag.equals(existingTag)) {
                    return new x_2.a_2(false, "tag(tiny.exchangerate.ledger.Tag).\n Expected:\n" + infoTag + "\n Found:\n" + existingTag);
                }
                Map columnsDescription = new LinkedHashMap();
                columnsDescription.put("id", new g6.m_2.a_2("id", "TEXT", true, 1, null, 1));
                columnsDescription.put("tag_id", new g6.m_2.a_2("tag_id", "TEXT", true, 0, null, 1));
                columnsDescription.put("name", new g6.m_2.a_2("name", "TEXT", true, 0, null, 1));
                columnsDescription.put("use_count", new g6.m_2.a_2("use_count", "INTEGER", true, 0, null, 1));
                columnsDescription.put("created_at", new g6.m_2.a_2("created_at", "INTEGER", true, 0, null, 1));
                columnsDescription.put("updated_at", new g6.m_2.a_2("updated_at", "INTEGER", true, 0, null, 1));
                columnsDescription.put("deleted_at", new g6.m_2.a_2("deleted_at", "INTEGER", false, 0, null, 1));
                Set foreignKeysDescription = new LinkedHashSet();
                // The column lists are given with v_2.e, and their order must match the local and
                // referenced columns in the CREATE statement.
                foreignKeysDescription.add(new g6.m_2.c_2("tag", "NO ACTION", "NO ACTION", v_2.e("tag_id"), v_2.e("id")));
                Set descriptionIndexSet = new LinkedHashSet();
                descriptionIndexSet.add(new g6.m_2.d_2("index_description_tag_id", false, v_2.e("tag_id"), v_2.e("ASC")));
                Set indicesDescription = descriptionIndexSet;
                g6.m_2 infoDescription = new g6.m_2("description", columnsDescription, foreignKeysDescription, indicesDescription);
                g6.m_2 existingDescription = tableInfoCompanion.a(connection, "description");
                if (!infoDescription.equals(existingDescription)) {
                    return new x_2.a_2(false, "description(tiny.exchangerate.ledger.Description).\n Expected:\n" + infoDescription + "\n Found:\n" + existingDescription);
                }
                Map columnsRecord = new LinkedHashMap();
                columnsRecord.put("id", new g6.m_2.a_2("id", "TEXT", true, 1, null, 1));
                columnsRecord.put("travel_id", new g6.m_2.a_2("travel_id", "TEXT", true, 0, null, 1));
                columnsRecord.put("account_id", new g6.m_2.a_2("account_id", "TEXT", true, 0, null, 1));
                columnsRecord.put("tag_id", new g6.m_2.a_2("tag_id", "TEXT", true, 0, null, 1));
                columnsRecord.put("description_id", new g6.m_2.a_2("description_id", "TEXT", false, 0, null, 1));
                columnsRecord.put("foreign_amount", new g6.m_2.a_2("foreign_amount", "TEXT", true, 0, null, 1));
                columnsRecord.put("foreign_currency", new g6.m_2.a_2("foreign_currency", "TEXT", true, 0, null, 1));
                columnsRecord.put("home_amount", new g6.m_2.a_2("home_amount", "TEXT", true, 0, null, 1));
                columnsRecord.put("home_currency", new g6.m_2.a_2("home_currency", "TEXT", true, 0, null, 1));
                columnsRecord.put("note", new g6.m_2.a_2("note", "TEXT", false, 0, null, 1));
                columnsRecord.put("spent_on", new g6.m_2.a_2("spent_on", "TEXT", true, 0, null, 1));
                columnsRecord.put("created_at", new g6.m_2.a_2("created_at", "INTEGER", true, 0, null, 1));
                columnsRecord.put("updated_at", new g6.m_2.a_2("updated_at", "INTEGER", true, 0, null, 1));
                columnsRecord.put("deleted_at", new g6.m_2.a_2("deleted_at", "INTEGER", false, 0, null, 1));
                Set foreignKeysRecord = new LinkedHashSet();
                // One entry for each REFERENCES clause in the record CREATE statement, so all four
                // must be present for the sets to be equal.
                foreignKeysRecord.add(new g6.m_2.c_2("travel", "NO ACTION", "NO ACTION", v_2.e("travel_id"), v_2.e("id")));
                foreignKeysRecord.add(new g6.m_2.c_2("account", "NO ACTION", "NO ACTION", v_2.e("account_id"), v_2.e("id")));
                foreignKeysRecord.add(new g6.m_2.c_2("tag", "NO ACTION", "NO ACTION", v_2.e("tag_id"), v_2.e("id")));
                foreignKeysRecord.add(new g6.m_2.c_2("description", "NO ACTION", "NO ACTION", v_2.e("description_id"), v_2.e("id")));
                Set recordIndexSet = new LinkedHashSet();
                recordIndexSet.add(new g6.m_2.d_2("index_record_travel_id", false, v_2.e("travel_id"), v_2.e("ASC")));
                recordIndexSet.add(new g6.m_2.d_2("index_record_account_id", false, v_2.e("account_id"), v_2.e("ASC")));
                recordIndexSet.add(new g6.m_2.d_2("index_record_tag_id", false, v_2.e("tag_id"), v_2.e("ASC")));
                recordIndexSet.add(new g6.m_2.d_2("index_record_description_id", false, v_2.e("description_id"), v_2.e("ASC")));
                Set indicesRecord = recordIndexSet;
                g6.m_2 infoRecord = new g6.m_2("record", columnsRecord, foreignKeysRecord, indicesRecord);
                g6.m_2 existingRecord = tableInfoCompanion.a(connection, "record");
                if (!infoRecord.equals(existingRecord)) {
                    return new x_2.a_2(false, "record(tiny.exchangerate.ledger.Record).\n Expected:\n" + infoRecord + "\n Found:\n" + existingRecord);
                }
                Map columnsLegacyIdMap = new LinkedHashMap();
                columnsLegacyIdMap.put("table_name", new g6.m_2.a_2("table_name", "TEXT", true, 1, null, 1));
                // The 2 reflects legacy_id's second place in PRIMARY KEY(`table_name`,
                // `legacy_id`).
                columnsLegacyIdMap.put("legacy_id", new g6.m_2.a_2("legacy_id", "INTEGER", true, 2, null, 1));
                columnsLegacyIdMap.put("new_id", new g6.m_2.a_2("new_id", "TEXT", true, 0, null, 1));
                Set foreignKeysLegacyIdMap = new LinkedHashSet();
                Set indicesLegacyIdMap = new LinkedHashSet();
                g6.m_2 infoLegacyIdMap = new g6.m_2("legacy_id_map", columnsLegacyIdMap, foreignKeysLegacyIdMap, indicesLegacyIdMap);
                g6.m_2 existingLegacyIdMap = tableInfoCompanion.a(connection, "legacy_id_map");
                if (!infoLegacyIdMap.equals(existingLegacyIdMap)) {
                    return new x_2.a_2(false, "legacy_id_map(tiny.exchangerate.ledger.LegacyIdMap).\n Expected:\n" + infoLegacyIdMap + "\n Found:\n" + existingLegacyIdMap);
                }
                Map columnsLegacyImport = new LinkedHashMap();
                columnsLegacyImport.put("id", new g6.m_2.a_2("id", "INTEGER", true, 1, null, 1));
                columnsLegacyImport.put("schema_version", new g6.m_2.a_2("schema_version", "INTEGER", true, 0, null, 1));
                columnsLegacyImport.put("travel_count", new g6.m_2.a_2("travel_count", "INTEGER", true, 0, null, 1));
                columnsLegacyImport.put("record_count", new g6.m_2.a_2("record_count", "INTEGER", true, 0, null, 1));
                columnsLegacyImport.put("completed_at", new g6.m_2.a_2("completed_at", "INTEGER", true, 0, null, 1));
                Set foreignKeysLegacyImport = new LinkedHashSet();
                Set indicesLegacyImport = new LinkedHashSet();
                g6.m_2 infoLegacyImport = new g6.m_2("legacy_import", columnsLegacyImport, foreignKeysLegacyImport, indicesLegacyImport);
                g6.m_2 existingLegacyImport = tableInfoCompanion.a(connection, "legacy_import");
                if (!infoLegacyImport.equals(existingLegacyImport)) {
                    return new x_2.a_2(false, "legacy_import(tiny.exchangerate.ledger.LegacyImportMark).\n Expected:\n" + infoLegacyImport + "\n Found:\n" + existingLegacyImport);
                }
                Map columnsSyncPending = new LinkedHashMap();
                columnsSyncPending.put("seq", new g6.m_2.a_2("seq", "INTEGER", true, 1, null, 1));
                columnsSyncPending.put("table_name", new g6.m_2.a_2("table_name", "TEXT", true, 0, null, 1));
                columnsSyncPending.put("row_id", new g6.m_2.a_2("row_id", "TEXT", true, 0, null, 1));
                Set foreignKeysSyncPending = new LinkedHashSet();
                Set syncPendingIndexSet = new LinkedHashSet();
                syncPendingIndexSet.add(new g6.m_2.d_2("index_sync_pending_table_name_row_id", true, v_2.p(new String[]{"table_name", "row_id"}), v_2.p(new String[]{"ASC", "ASC"})));
                Set indicesSyncPending = syncPendingIndexSet;
                g6.m_2 infoSyncPending = new g6.m_2("sync_pending", columnsSyncPending, foreignKeysSyncPending, indicesSyncPending);
                g6.m_2 existingSyncPending = tableInfoCompanion.a(connection, "sync_pending");
                if (!infoSyncPending.equals(existingSyncPending)) {
                    return new x_2.a_2(false, "sync_pending(tiny.exchangerate.ledger.SyncPending).\n Expected:\n" + infoSyncPending + "\n Found:\n" + existingSyncPending);
                }
                // Success is reported only after all eight tables have matched.
                return new x_2.a_2(true, null);
            }
        };
    }

    @Override
    protected InvalidationTracker g() {
        LinkedHashMap shadowTablesMap = new LinkedHashMap();
        LinkedHashMap viewTables = new LinkedHashMap();
        // The list holds the same eight tables created in a(). No view or shadow tables exist, so
        // both maps stay empty.
        return new InvalidationTracker(this, shadowTablesMap, viewTables, "travel", "account", "tag", "description", "record", "legacy_id_map", "legacy_import", "sync_pending");
    }

    @Override
    protected Map r() {
        Map _typeConvertersMap = new LinkedHashMap();
        // The converters are keyed by the LedgerDao class and supplied by LedgerDaoImpl itself.
        _typeConvertersMap.put(q0_2.b(LedgerDao.class), LedgerDaoImpl.Companion.getRequiredConverters());
        return _typeConvertersMap;
    }

    @Override
    public Set p() {
        // A new empty set is returned on every call.
        return new LinkedHashSet();
    }

    @Override
    public List d(Map autoMigrationSpecs) {
        // autoMigrationSpecs is handed to t_2.h and not read otherwise.
        t_2.h(autoMigrationSpecs, "autoMigrationSpecs");
        List autoMigrations = new ArrayList();
        // LedgerAutoMigration is the only entry, so every auto migration runs through it.
        autoMigrations.add(new LedgerAutoMigration());
        return autoMigrations;
    }
}
