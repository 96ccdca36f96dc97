/*
 * Implements the ledger database on Room: it creates the eight-table ledger schema, checks an
 * opened file against that same schema, and hands out one LedgerDao that it builds on first
 * request. The anonymous RoomOpenDelegate holds the create, drop, open, migrate and validate
 * steps, and Room calls them against a live SQLiteConnection. On each open, onOpen first turns
 * foreign keys on and then starts the invalidation tracker through the static helper. The same
 * eight table names appear in createAllTables, dropAllTables, clearAllTables and
 * createInvalidationTracker, and onValidateSchema restates each layout, so a schema change has to
 * be made in every one of them. Migration setup supplies one LedgerAutoMigration and no spec
 * classes.
 */
package tiny.exchangerate.ledger;

import androidx.room.RoomOpenDelegate;

import androidx.room.InvalidationTracker;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.SQLite;
import androidx.sqlite.SQLiteConnection;

import kotlin.Lazy;
import kotlin.LazyKt;

import data.LedgerAutoMigration;
import data.LedgerDao;

import kotlin.collections.CollectionsKt;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;

/**
 * Each instance owns its DAO and its open delegate, so two instances of this class never share a
 * LedgerDao.
 */
public final class LedgerDatabase_Impl extends LedgerDatabase {

    /**
     * Holds the LedgerDao that ledgerDao() returns. Kotlin's lazy with no mode argument is
     * synchronized, so for one database instance the DAO is built at most once, even when callers
     * race on the first request.
     */
    private final Lazy daoLazy;

    public LedgerDatabase_Impl() {
        final LedgerDatabase_Impl ledgerDatabase_Impl = this;
        // The lambda captures this instance, so each DAO it builds is bound to this database. When
        // the lambda runs is decided by LazyKt.lazy.
        this.daoLazy = LazyKt.lazy(() -> createDao(ledgerDatabase_Impl));
    }

    /**
     * Called only from the lazy lambda in the constructor. It builds a LedgerDaoImpl bound to the
     * given database.
     */
    private static final LedgerDaoImpl createDao(LedgerDatabase_Impl impl) {
        return new LedgerDaoImpl(impl);
    }

    // Lets the open delegate reach the protected invalidation tracker setup.
    public static final void initInvalidationTracker(LedgerDatabase_Impl impl, SQLiteConnection connection) {
        impl.internalInitInvalidationTracker(connection);
    }

    @Override
    public LedgerDao ledgerDao() {
        // The first call runs createDao, and later calls return that same object. The cast is
        // needed because the Lazy field is declared without a type argument.
        return (LedgerDao) this.daoLazy.getValue();
    }

    @Override
    protected RoomOpenDelegate createOpenDelegate() {
        // The first argument is the schema version, 2. The first hash is the same string that
        // createAllTables writes into room_master_table, and Room compares the stored hash with
        // these values on open to tell whether the file matches this schema.
        return new RoomOpenDelegate(2, "31aeef9a2015aace735ddffbafd8e3ec", "e0444bac78486713914d597f5655b02b") {
            @Override
            public void createAllTables(SQLiteConnection connection) {
                // Kotlin's checkNotNullParameter throws a NullPointerException here if Room passes
                // a null connection; every delegate method begins with the same guard.
                Intrinsics.checkNotNullParameter(connection, "connection");
                // Ids are TEXT primary keys, and budget is the only optional value column. The
                // three timestamps are INTEGER, and a null deleted_at marks a row that has not
                // been deleted.
                SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `travel` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `foreign_currency` TEXT NOT NULL, `home_currency` TEXT NOT NULL, `budget` TEXT, `created_at` INTEGER NOT NULL, `updated_at` INTEGER NOT NULL, `deleted_at` INTEGER, PRIMARY KEY(`id`))");
                SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `account` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `created_at` INTEGER NOT NULL, `updated_at` INTEGER NOT NULL, `deleted_at` INTEGER, PRIMARY KEY(`id`))");
                SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `tag` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `use_count` INTEGER NOT NULL, `created_at` INTEGER NOT NULL, `updated_at` INTEGER NOT NULL, `deleted_at` INTEGER, PRIMARY KEY(`id`))");
                SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `description` (`id` TEXT NOT NULL, `tag_id` TEXT NOT NULL, `name` TEXT NOT NULL, `use_count` INTEGER NOT NULL, `created_at` INTEGER NOT NULL, `updated_at` INTEGER NOT NULL, `deleted_at` INTEGER, PRIMARY KEY(`id`), FOREIGN KEY(`tag_id`) REFERENCES `tag`(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION )");
                // Indexes the foreign key column so that lookups of descriptions by tag_id, and
                // foreign key checks on tag deletes, do not scan the whole table.
                SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_description_tag_id` ON `description` (`tag_id`)");
                // A record must point at an existing travel, account and tag. description_id may
                // be null, and SQLite does not check a null foreign key, so a record without a
                // description is allowed. Amounts are kept as TEXT, not as numeric columns.
                SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `record` (`id` TEXT NOT NULL, `travel_id` TEXT NOT NULL, `account_id` TEXT NOT NULL, `tag_id` TEXT NOT NULL, `description_id` TEXT, `foreign_amount` TEXT NOT NULL, `foreign_currency` TEXT NOT NULL, `home_amount` TEXT NOT NULL, `home_currency` TEXT NOT NULL, `note` TEXT, `spent_on` TEXT NOT NULL, `created_at` INTEGER NOT NULL, `updated_at` INTEGER NOT NULL, `deleted_at` INTEGER, PRIMARY KEY(`id`), FOREIGN KEY(`travel_id`) REFERENCES `travel`(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION , FOREIGN KEY(`account_id`) REFERENCES `account`(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION , FOREIGN KEY(`tag_id`) REFERENCES `tag`(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION , FOREIGN KEY(`description_id`) REFERENCES `description`(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION )");
                // Each of the four indexes matches one foreign key column of record and must be
                // declared in the same form in onValidateSchema.
                SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_record_travel_id` ON `record` (`travel_id`)");
                SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_record_account_id` ON `record` (`account_id`)");
                SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_record_tag_id` ON `record` (`tag_id`)");
                SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_record_description_id` ON `record` (`description_id`)");
                // The composite key lets a legacy id map to only one new id within a table. The
                // same legacy id can still appear once under each different table_name, and a
                // plain insert of a repeated pair fails.
                SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `legacy_id_map` (`table_name` TEXT NOT NULL, `legacy_id` INTEGER NOT NULL, `new_id` TEXT NOT NULL, PRIMARY KEY(`table_name`, `legacy_id`))");
                SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `legacy_import` (`id` INTEGER NOT NULL, `schema_version` INTEGER NOT NULL, `travel_count` INTEGER NOT NULL, `record_count` INTEGER NOT NULL, `completed_at` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                // With AUTOINCREMENT, SQLite never reuses a seq value, even after rows are
                // deleted, so seq keeps rising in insertion order.
                SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `sync_pending` (`seq` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `table_name` TEXT NOT NULL, `row_id` TEXT NOT NULL)");
                // Because the index is unique, a (table_name, row_id) pair can be queued only
                // once; a second plain insert of the same pair fails with a constraint error.
                SQLite.execSQL(connection, "CREATE UNIQUE INDEX IF NOT EXISTS `index_sync_pending_table_name_row_id` ON `sync_pending` (`table_name`, `row_id`)");
                // room_master_table stores the identity hash that Room reads on later opens to
                // detect a schema mismatch.
                SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // INSERT OR REPLACE on a fixed id keeps exactly one row, so running this again
                // only overwrites the stored hash.
                SQLite.execSQL(connection, "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '31aeef9a2015aace735ddffbafd8e3ec')");
            }

            @Override
            public void dropAllTables(SQLiteConnection connection) {
                Intrinsics.checkNotNullParameter(connection, "connection");
                // room_master_table is not dropped here. After a rebuild, the INSERT OR REPLACE in
                // createAllTables overwrites its row.
                SQLite.execSQL(connection, "DROP TABLE IF EXISTS `travel`");
                SQLite.execSQL(connection, "DROP TABLE IF EXISTS `account`");
                SQLite.execSQL(connection, "DROP TABLE IF EXISTS `tag`");
                SQLite.execSQL(connection, "DROP TABLE IF EXISTS `description`");
                SQLite.execSQL(connection, "DROP TABLE IF EXISTS `record`");
                SQLite.execSQL(connection, "DROP TABLE IF EXISTS `legacy_id_map`");
                SQLite.execSQL(connection, "DROP TABLE IF EXISTS `legacy_import`");
                SQLite.execSQL(connection, "DROP TABLE IF EXISTS `sync_pending`");
            }

            @Override
            public void onCreate(SQLiteConnection connection) {
                // No extra work runs after the tables are first created.
                Intrinsics.checkNotNullParameter(connection, "connection");
            }

            @Override
            public void onOpen(SQLiteConnection connection) {
                Intrinsics.checkNotNullParameter(connection, "connection");
                // SQLite keeps this setting per connection and starts with it off, so it must run
                // on every open or the REFERENCES clauses above are not enforced.
                SQLite.execSQL(connection, "PRAGMA foreign_keys = ON");
                LedgerDatabase_Impl.initInvalidationTracker(LedgerDatabase_Impl.this, connection);
            }

            @Override
            public void onPostMigrate(SQLiteConnection connection) {
                // No work runs after migrations finish; validation then checks the result.
                Intrinsics.checkNotNullParameter(connection, "connection");
            }

            @Override
            public void onPreMigrate(SQLiteConnection connection) {
                Intrinsics.checkNotNullParameter(connection, "connection");
                // Removes any FTS sync triggers before migrations run. No table in this schema is
                // an FTS table.
                DBUtil.dropFtsSyncTriggers(connection);
            }

            // Compares each expected table layout with the one found in the database.
            @Override
            public RoomOpenDelegate.ValidationResult onValidateSchema(SQLiteConnection connection) {
                Intrinsics.checkNotNullParameter(connection, "connection");
                // Every entry here has to mirror the CREATE statements in createAllTables(). A column, type,
                // nullability, key, foreign key or index changed in one place only makes this
                // check report a mismatch.
                Map columnsTravel = new LinkedHashMap();
                // The Column arguments are name, declared type, not-null flag, position in the
                // primary key (1 for the first key column, 0 for columns outside the key), default
                // value and source. No column here has a default.
                columnsTravel.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, 1));
                columnsTravel.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
                columnsTravel.put("foreign_currency", new TableInfo.Column("foreign_currency", "TEXT", true, 0, null, 1));
                columnsTravel.put("home_currency", new TableInfo.Column("home_currency", "TEXT", true, 0, null, 1));
                // budget is the only nullable travel column, which matches the CREATE statement
                // where it lacks NOT NULL.
                columnsTravel.put("budget", new TableInfo.Column("budget", "TEXT", false, 0, null, 1));
                columnsTravel.put("created_at", new TableInfo.Column("created_at", "INTEGER", true, 0, null, 1));
                columnsTravel.put("updated_at", new TableInfo.Column("updated_at", "INTEGER", true, 0, null, 1));
                columnsTravel.put("deleted_at", new TableInfo.Column("deleted_at", "INTEGER", false, 0, null, 1));
                Set foreignKeysTravel = new LinkedHashSet();
                Set indicesTravel = new LinkedHashSet();
                // The empty sets state that travel is expected to have no foreign keys and no
                // indices.
                TableInfo infoTravel = new TableInfo("travel", columnsTravel, foreignKeysTravel, indicesTravel);
                TableInfo.Companion tableInfoCompanion = TableInfo.Companion;
                TableInfo existingTravel = tableInfoCompanion.read(connection, "travel");
                if (!infoTravel.equals(existingTravel)) {
                    // Checking stops at the first table that differs. The message shows both
                    // layouts, and the tables after it are not checked.
                    return new RoomOpenDelegate.ValidationResult(false, "travel(tiny.exchangerate.ledger.Travel).\n Expected:\n" + infoTravel + "\n Found:\n" + existingTravel);
                }
                Map columnsAccount = new LinkedHashMap();
                columnsAccount.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, 1));
                columnsAccount.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
                columnsAccount.put("created_at", new TableInfo.Column("created_at", "INTEGER", true, 0, null, 1));
                columnsAccount.put("updated_at", new TableInfo.Column("updated_at", "INTEGER", true, 0, null, 1));
                columnsAccount.put("deleted_at", new TableInfo.Column("deleted_at", "INTEGER", false, 0, null, 1));
                Set foreignKeysAccount = new LinkedHashSet();
                Set indicesAccount = new LinkedHashSet();
                // Like travel, account has no foreign keys and no indices.
                TableInfo infoAccount = new TableInfo("account", columnsAccount, foreignKeysAccount, indicesAccount);
                TableInfo existingAccount = tableInfoCompanion.read(connection, "account");
                if (!infoAccount.equals(existingAccount)) {
                    return new RoomOpenDelegate.ValidationResult(false, "account(tiny.exchangerate.ledger.Account).\n Expected:\n" + infoAccount + "\n Found:\n" + existingAccount);
                }
                Map columnsTag = new LinkedHashMap();
                columnsTag.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, 1));
                columnsTag.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
                columnsTag.put("use_count", new TableInfo.Column("use_count", "INTEGER", true, 0, null, 1));
                columnsTag.put("created_at", new TableInfo.Column("created_at", "INTEGER", true, 0, null, 1));
                columnsTag.put("updated_at", new TableInfo.Column("updated_at", "INTEGER", true, 0, null, 1));
                columnsTag.put("deleted_at", new TableInfo.Column("deleted_at", "INTEGER", false, 0, null, 1));
                Set foreignKeysTag = new LinkedHashSet();
                Set indicesTag = new LinkedHashSet();
                // tag has the same shape as account plus use_count, with no foreign keys or
                // indices.
                TableInfo infoTag = new TableInfo("tag", columnsTag, foreignKeysTag, indicesTag);
                TableInfo existingTag = tableInfoCompanion.read(connection, "tag");
                if (!infoTag.equals(existingTag)) {
                    return new RoomOpenDelegate.ValidationResult(false, "tag(tiny.exchangerate.ledger.Tag).\n Expected:\n" + infoTag + "\n Found:\n" + existingTag);
                }
                Map columnsDescription = new LinkedHashMap();
                columnsDescription.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, 1));
                columnsDescription.put("tag_id", new TableInfo.Column("tag_id", "TEXT", true, 0, null, 1));
                columnsDescription.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
                columnsDescription.put("use_count", new TableInfo.Column("use_count", "INTEGER", true, 0, null, 1));
                columnsDescription.put("created_at", new TableInfo.Column("created_at", "INTEGER", true, 0, null, 1));
                columnsDescription.put("updated_at", new TableInfo.Column("updated_at", "INTEGER", true, 0, null, 1));
                columnsDescription.put("deleted_at", new TableInfo.Column("deleted_at", "INTEGER", false, 0, null, 1));
                Set foreignKeysDescription = new LinkedHashSet();
                // The column lists are given with listOf, and their order must match the local and
                // referenced columns in the CREATE statement.
                foreignKeysDescription.add(new TableInfo.ForeignKey("tag", "NO ACTION", "NO ACTION", CollectionsKt.listOf("tag_id"), CollectionsKt.listOf("id")));
                Set descriptionIndexSet = new LinkedHashSet();
                // The Index arguments are name, unique flag, columns and sort orders. Each column
                // list needs one order entry, which is ASC here because the CREATE INDEX gives no
                // direction.
                descriptionIndexSet.add(new TableInfo.Index("index_description_tag_id", false, CollectionsKt.listOf("tag_id"), CollectionsKt.listOf("ASC")));
                Set indicesDescription = descriptionIndexSet;
                // description is the first table whose expected layout includes a foreign key and
                // an index.
                TableInfo infoDescription = new TableInfo("description", columnsDescription, foreignKeysDescription, indicesDescription);
                TableInfo existingDescription = tableInfoCompanion.read(connection, "description");
                if (!infoDescription.equals(existingDescription)) {
                    return new RoomOpenDelegate.ValidationResult(false, "description(tiny.exchangerate.ledger.Description).\n Expected:\n" + infoDescription + "\n Found:\n" + existingDescription);
                }
                Map columnsRecord = new LinkedHashMap();
                columnsRecord.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, 1));
                columnsRecord.put("travel_id", new TableInfo.Column("travel_id", "TEXT", true, 0, null, 1));
                columnsRecord.put("account_id", new TableInfo.Column("account_id", "TEXT", true, 0, null, 1));
                columnsRecord.put("tag_id", new TableInfo.Column("tag_id", "TEXT", true, 0, null, 1));
                columnsRecord.put("description_id", new TableInfo.Column("description_id", "TEXT", false, 0, null, 1));
                columnsRecord.put("foreign_amount", new TableInfo.Column("foreign_amount", "TEXT", true, 0, null, 1));
                columnsRecord.put("foreign_currency", new TableInfo.Column("foreign_currency", "TEXT", true, 0, null, 1));
                columnsRecord.put("home_amount", new TableInfo.Column("home_amount", "TEXT", true, 0, null, 1));
                columnsRecord.put("home_currency", new TableInfo.Column("home_currency", "TEXT", true, 0, null, 1));
                columnsRecord.put("note", new TableInfo.Column("note", "TEXT", false, 0, null, 1));
                columnsRecord.put("spent_on", new TableInfo.Column("spent_on", "TEXT", true, 0, null, 1));
                columnsRecord.put("created_at", new TableInfo.Column("created_at", "INTEGER", true, 0, null, 1));
                columnsRecord.put("updated_at", new TableInfo.Column("updated_at", "INTEGER", true, 0, null, 1));
                columnsRecord.put("deleted_at", new TableInfo.Column("deleted_at", "INTEGER", false, 0, null, 1));
                Set foreignKeysRecord = new LinkedHashSet();
                // The four foreign keys match the four REFERENCES clauses of record. They are
                // compared as a set, so the order in which they are added does not affect the
                // result.
                foreignKeysRecord.add(new TableInfo.ForeignKey("travel", "NO ACTION", "NO ACTION", CollectionsKt.listOf("travel_id"), CollectionsKt.listOf("id")));
                foreignKeysRecord.add(new TableInfo.ForeignKey("account", "NO ACTION", "NO ACTION", CollectionsKt.listOf("account_id"), CollectionsKt.listOf("id")));
                foreignKeysRecord.add(new TableInfo.ForeignKey("tag", "NO ACTION", "NO ACTION", CollectionsKt.listOf("tag_id"), CollectionsKt.listOf("id")));
                foreignKeysRecord.add(new TableInfo.ForeignKey("description", "NO ACTION", "NO ACTION", CollectionsKt.listOf("description_id"), CollectionsKt.listOf("id")));
                Set recordIndexSet = new LinkedHashSet();
                // Each index is non-unique and covers a single column, in the same form as the
                // CREATE INDEX statements for record.
                recordIndexSet.add(new TableInfo.Index("index_record_travel_id", false, CollectionsKt.listOf("travel_id"), CollectionsKt.listOf("ASC")));
                recordIndexSet.add(new TableInfo.Index("index_record_account_id", false, CollectionsKt.listOf("account_id"), CollectionsKt.listOf("ASC")));
                recordIndexSet.add(new TableInfo.Index("index_record_tag_id", false, CollectionsKt.listOf("tag_id"), CollectionsKt.listOf("ASC")));
                recordIndexSet.add(new TableInfo.Index("index_record_description_id", false, CollectionsKt.listOf("description_id"), CollectionsKt.listOf("ASC")));
                Set indicesRecord = recordIndexSet;
                // record has the largest layout, with fourteen columns, four foreign keys and four
                // indices.
                TableInfo infoRecord = new TableInfo("record", columnsRecord, foreignKeysRecord, indicesRecord);
                TableInfo existingRecord = tableInfoCompanion.read(connection, "record");
                if (!infoRecord.equals(existingRecord)) {
                    return new RoomOpenDelegate.ValidationResult(false, "record(tiny.exchangerate.ledger.Record).\n Expected:\n" + infoRecord + "\n Found:\n" + existingRecord);
                }
                Map columnsLegacyIdMap = new LinkedHashMap();
                columnsLegacyIdMap.put("table_name", new TableInfo.Column("table_name", "TEXT", true, 1, null, 1));
                // Key positions follow PRIMARY KEY(table_name, legacy_id): table_name is position
                // 1 and legacy_id is position 2. Swapping them in either place makes validation
                // fail.
                columnsLegacyIdMap.put("legacy_id", new TableInfo.Column("legacy_id", "INTEGER", true, 2, null, 1));
                columnsLegacyIdMap.put("new_id", new TableInfo.Column("new_id", "TEXT", true, 0, null, 1));
                Set foreignKeysLegacyIdMap = new LinkedHashSet();
                Set indicesLegacyIdMap = new LinkedHashSet();
                TableInfo infoLegacyIdMap = new TableInfo("legacy_id_map", columnsLegacyIdMap, foreignKeysLegacyIdMap, indicesLegacyIdMap);
                TableInfo existingLegacyIdMap = tableInfoCompanion.read(connection, "legacy_id_map");
                if (!infoLegacyIdMap.equals(existingLegacyIdMap)) {
                    return new RoomOpenDelegate.ValidationResult(false, "legacy_id_map(tiny.exchangerate.ledger.LegacyIdMap).\n Expected:\n" + infoLegacyIdMap + "\n Found:\n" + existingLegacyIdMap);
                }
                Map columnsLegacyImport = new LinkedHashMap();
                // id is a single-column INTEGER primary key at position 1, like seq in
                // sync_pending.
                columnsLegacyImport.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                columnsLegacyImport.put("schema_version", new TableInfo.Column("schema_version", "INTEGER", true, 0, null, 1));
                columnsLegacyImport.put("travel_count", new TableInfo.Column("travel_count", "INTEGER", true, 0, null, 1));
                columnsLegacyImport.put("record_count", new TableInfo.Column("record_count", "INTEGER", true, 0, null, 1));
                columnsLegacyImport.put("completed_at", new TableInfo.Column("completed_at", "INTEGER", true, 0, null, 1));
                Set foreignKeysLegacyImport = new LinkedHashSet();
                Set indicesLegacyImport = new LinkedHashSet();
                TableInfo infoLegacyImport = new TableInfo("legacy_import", columnsLegacyImport, foreignKeysLegacyImport, indicesLegacyImport);
                TableInfo existingLegacyImport = tableInfoCompanion.read(connection, "legacy_import");
                if (!infoLegacyImport.equals(existingLegacyImport)) {
                    return new RoomOpenDelegate.ValidationResult(false, "legacy_import(tiny.exchangerate.ledger.LegacyImportMark).\n Expected:\n" + infoLegacyImport + "\n Found:\n" + existingLegacyImport);
                }
                Map columnsSyncPending = new LinkedHashMap();
                // AUTOINCREMENT is not part of the Column description, so only the INTEGER type,
                // NOT NULL and key position 1 are compared.
                columnsSyncPending.put("seq", new TableInfo.Column("seq", "INTEGER", true, 1, null, 1));
                columnsSyncPending.put("table_name", new TableInfo.Column("table_name", "TEXT", true, 0, null, 1));
                columnsSyncPending.put("row_id", new TableInfo.Column("row_id", "TEXT", true, 0, null, 1));
                Set foreignKeysSyncPending = new LinkedHashSet();
                Set syncPendingIndexSet = new LinkedHashSet();
                // Unlike the other indices, this one is unique and covers two columns, so two
                // order entries are needed, one for each column.
                syncPendingIndexSet.add(new TableInfo.Index("index_sync_pending_table_name_row_id", true, CollectionsKt.listOf(new String[]{"table_name", "row_id"}), CollectionsKt.listOf(new String[]{"ASC", "ASC"})));
                Set indicesSyncPending = syncPendingIndexSet;
                TableInfo infoSyncPending = new TableInfo("sync_pending", columnsSyncPending, foreignKeysSyncPending, indicesSyncPending);
                TableInfo existingSyncPending = tableInfoCompanion.read(connection, "sync_pending");
                if (!infoSyncPending.equals(existingSyncPending)) {
                    return new RoomOpenDelegate.ValidationResult(false, "sync_pending(tiny.exchangerate.ledger.SyncPending).\n Expected:\n" + infoSyncPending + "\n Found:\n" + existingSyncPending);
                }
                // Reached only when all eight tables matched.
                return new RoomOpenDelegate.ValidationResult(true, null);
            }
        };
    }

    @Override
    public void clearAllTables() {
        // The true flag reports that the schema uses foreign keys, which description and record
        // do, so Room can clear tables that reference each other.
        performClear(true, "travel", "account", "tag", "description", "record", "legacy_id_map", "legacy_import", "sync_pending");
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Both maps stay empty because the schema has no FTS shadow tables and no views.
        LinkedHashMap shadowTablesMap = new LinkedHashMap();
        LinkedHashMap viewTables = new LinkedHashMap();
        // The list holds the same eight tables created in createAllTables(). No view or shadow tables exist, so
        // both maps stay empty.
        return new InvalidationTracker(this, shadowTablesMap, viewTables, "travel", "account", "tag", "description", "record", "legacy_id_map", "legacy_import", "sync_pending");
    }

    @Override
    protected Map getRequiredTypeConverterClasses() {
        Map _typeConvertersMap = new LinkedHashMap();
        // The converters that LedgerDao needs are supplied by LedgerDaoImpl.Companion and keyed by
        // the Kotlin class of the DAO interface.
        _typeConvertersMap.put(Reflection.getOrCreateKotlinClass(LedgerDao.class), LedgerDaoImpl.Companion.getRequiredConverters());
        return _typeConvertersMap;
    }

    @Override
    public Set getRequiredAutoMigrationSpecClasses() {
        // An empty set, which fits createAutoMigrations building LedgerAutoMigration without any
        // spec object.
        return new LinkedHashSet();
    }

    @Override
    public List createAutoMigrations(Map autoMigrationSpecs) {
        // autoMigrationSpecs is handed to Intrinsics.checkNotNullParameter and not read otherwise.
        Intrinsics.checkNotNullParameter(autoMigrationSpecs, "autoMigrationSpecs");
        // Builds a new list on each call, holding a single LedgerAutoMigration. The versions it
        // moves between are set in that class.
        List autoMigrations = new ArrayList();
        autoMigrations.add(new LedgerAutoMigration());
        return autoMigrations;
    }
}
