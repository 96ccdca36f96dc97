/*
 * Tests ExpenseRepositoryImpl against a real Room database file named exchange_rate_database,
 * opened with the version 1 to 2 migration. Tests fill the default accounts and tags, create
 * travels, add, update and delete records, and read them back through DAOs and through the
 * repository's observables. Every database call runs on the io scheduler, either through io or
 * through await, and the test blocks for its single result. The database opened by open() is
 * closed after each test.
 */
package tiny.exchangerate.data

import android.database.sqlite.SQLiteDatabase
import androidx.room.Room
import app.model.Description
import app.model.Record
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import rx.Observable
import rx.schedulers.Schedulers
import tiny.exchangerate.model.db.AppDatabase

@RunWith(RobolectricTestRunner::class)
class ExpenseRepositoryTest {
    private val app = RuntimeEnvironment.getApplication()
    private var database: AppDatabase? = null

    private fun open(): ExpenseRepository {
        // Uses the same file name that the migration test prepares by hand, so opening the
        // database there upgrades that file.
        database = Room.databaseBuilder(app, AppDatabase::class.java, "exchange_rate_database")
            .addMigrations(DatabaseMigrations.migration1To2).build()
        return ExpenseRepositoryImpl(database!!)
    }

    /** The app reads and writes the database on the io scheduler, never on the main thread. */
    private fun <T> io(block: () -> T): T = Observable.fromCallable(block).subscribeOn(Schedulers.io()).toBlocking().single()

    /**
     * Blocks for exactly one emission; toBlocking().single() throws if the observable emits none
     * or more than one.
     */
    private fun <T> Observable<T>.await(): T = subscribeOn(Schedulers.io()).toBlocking().single()

    @After
    fun close() {
        database?.close()
    }

    @Test
    fun defaultDataTravelAndRecordsReadBackAsTheScreensNeedThem() {
        val repository = open()
        // createDefaultData emits null as its single value.
        assertNull(repository.createDefaultData(app).await())
        // A fresh database has no travel yet.
        assertFalse(repository.hasTravels().await())
        repository.createTravel("Tokyo", "japan", "taiwan", "50000").await()
        val db = repository.database
        val travel = io { db.travelDao().getLast() }
        // Destructuring needs at least two default accounts; the first is Cash and the second
        // Credit card.
        val (cash, card) = io { db.accountDao().getAll() }
        val food = io { db.tagDao().getAll() }.first { it.name == "Food" }
        val housing = io { db.tagDao().getAll() }.first { it.name == "Housing" }
        val ramen = io { repository.createDescription(food.id, "Ramen") }
        io {
            // Cash/Food root amounts are 220.5 + 110 = 330.5, and Credit card/Housing is 660; the
            // sums below are checked against these numbers.
            repository.addRecord(travel, 1000.5f, 220.5f, "2026/12/01", cash, food, ramen, null)
            repository.addRecord(travel, 3000f, 660f, "2026/12/01", card, housing, null, "hotel")
            repository.addRecord(travel, 500f, 110f, "2026/12/02", cash, food, null, null)
        }

        assertTrue(repository.hasTravels().await())
        assertEquals(listOf("Cash", "Credit card"), listOf(cash.name, card.name))
        // The default data holds five tags.
        assertEquals(5, io { db.tagDao().getAll() }.size)
        // Record days come back distinct and newest first.
        assertEquals(listOf("2026/12/02", "2026/12/01"), io { db.recordDao().getRecordDays(travel.id) })
        assertEquals(2, io { db.recordDao().getRecordsOfDay(travel.id, "2026/12/01") }.size)
        // Per account, the currency field holds the account name and rate holds the summed root
        // amount; 660 comes before 330.5.
        assertEquals(listOf("Credit card" to 660f, "Cash" to 330.5f),
            repository.observeRecords(travel.id).await().map { it.currency to it.rate })
        // Per tag, the description field holds the tag name and amount holds the summed root
        // amount.
        assertEquals(listOf("Housing" to 660f, "Food" to 330.5f),
            repository.observeAccounts(travel.id).await().map { it.description to it.amount })
        // Summaries come in insertion order, and amounts are strings: 1000.5 is read back as
        // "1000.5".
        val history = repository.observeTravelSummaries(travel).await()
        assertEquals(listOf("2026/12/01", "1000.5", "220.5", "Cash", "Food", "Ramen", null), history[0].run {
            listOf(date, travelAmount, rootAmount, account, tag, description, note)
        })
        assertEquals("hotel", history[1].note)
        assertNull(history[1].description)
    }

    @Test
    fun updatedRecordKeepsItsIdAndCreationTime() {
        val repository = open()
        repository.createDefaultData(app).await()
        repository.createTravel("Seoul", "korea_south", "taiwan", null).await()
        val db = repository.database
        val travel = io { db.travelDao().getLast() }
        val account = io { db.accountDao().getFirst() }
        // The new tag starts with a usage count of 0, which is why one increment gives 1 below.
        val tag = io { repository.createTag("Gifts") }
        io { repository.addRecord(travel, 10f, 2f, "2026/12/03", account, tag, null, null) }
        assertTrue(repository.hasSingleRecord().await())
        // single() fails unless the table holds exactly one record.
        val stored = io { db.recordDao().getAll() }.single()

        io { repository.updateRecord(stored.id, travel, 20f, 4f, "2026/12/04", account, tag, null, "late") }
        val updated = io { db.recordDao().findById(stored.id) }
        // The update changes amounts, date and note but keeps the original creation time.
        assertEquals(listOf(20f, 4f, "2026/12/04", "late", stored.createAt),
            listOf(updated.travelAmount, updated.rootAmount, updated.date, updated.note, updated.createAt))
        // Uses >= because both writes may fall in the same millisecond.
        assertTrue(updated.updateAt >= stored.updateAt)
        io { repository.incrementTagUsage(tag) }
        assertEquals(1, io { db.tagDao().findById(tag.id) }.userCount)
        // A missing id returns null instead of throwing.
        assertNull(io { db.travelDao().findById(999) })
    }

    @Test
    fun deletingAParentDeletesWhatHangsOnIt() {
        val repository = open()
        repository.createDefaultData(app).await()
        repository.createTravel("Paris", "france", "taiwan", null).await()
        repository.createTravel("Rome", "italy", "taiwan", null).await()
        val db = repository.database
        // getAll returns the travels in insertion order, so Paris comes first.
        val (paris, rome) = io { db.travelDao().getAll() }
        val account = io { db.accountDao().getFirst() }
        val tag = io { db.tagDao().getAll() }.first()
        val desc = io { repository.createDescription(tag.id, "Metro") }
        io {
            repository.addRecord(paris, 1f, 1f, "2026/12/05", account, tag, desc, null)
            // The Rome record uses the last tag, so deleting the first tag below affects only the
            // Paris record.
            repository.addRecord(rome, 1f, 1f, "2026/12/05", account, io { db.tagDao().getAll() }.last(), null, null)
        }

        // Deleting a travel removes its records: 2 become 1.
        io { db.travelDao().delete(rome) }
        assertEquals(1, io { db.recordDao().getAll() }.size)
        // Deleting the tag removes the Paris record and the description hanging on that tag.
        io { db.tagDao().delete(tag) }
        assertEquals(0, io { db.recordDao().getAll() }.size)
        assertEquals(emptyList<Description>(), io { db.descriptionDao().getByTagId(tag.id) })
    }

    @Test
    fun migrationFromVersionOneKeepsRecordsAndAddsNote() {
        // openOrCreateDatabase needs the parent directory to exist.
        val file = app.getDatabasePath("exchange_rate_database").apply { parentFile!!.mkdirs() }
        // Builds the version-1 schema by hand; Record has no note column here.
        SQLiteDatabase.openOrCreateDatabase(file, null).use { db ->
            db.execSQL("CREATE TABLE `Account` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL)")
            db.execSQL("CREATE TABLE `Description` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `tag_id` INTEGER NOT NULL, `name` TEXT NOT NULL, `use_count` INTEGER NOT NULL, FOREIGN KEY(`tag_id`) REFERENCES `Tag`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
            db.execSQL("CREATE TABLE `Record` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `travel_amount` REAL NOT NULL, `root_amount` REAL NOT NULL, `travel_id` INTEGER NOT NULL, `account_id` INTEGER NOT NULL, `tag_id` INTEGER NOT NULL, `desc_id` INTEGER, `date` TEXT NOT NULL, `update_at` INTEGER NOT NULL, `create_at` INTEGER NOT NULL, FOREIGN KEY(`travel_id`) REFERENCES `Travel`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`account_id`) REFERENCES `Account`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`tag_id`) REFERENCES `Tag`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`desc_id`) REFERENCES `Description`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
            db.execSQL("CREATE TABLE `Tag` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `use_count` INTEGER NOT NULL)")
            db.execSQL("CREATE TABLE `Travel` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `travel_currency_identity` TEXT NOT NULL, `root_currency_identity` TEXT NOT NULL, `budget` TEXT)")
            db.execSQL("INSERT INTO Account (name) VALUES ('Cash')")
            db.execSQL("INSERT INTO Tag (name, use_count) VALUES ('Food', 0)")
            db.execSQL("INSERT INTO Travel (name, travel_currency_identity, root_currency_identity) VALUES ('Old', 'japan', 'taiwan')")
            db.execSQL("INSERT INTO Record (travel_amount, root_amount, travel_id, account_id, tag_id, date, update_at, create_at) VALUES (5, 1, 1, 1, 1, '2020/01/01', 0, 0)")
            // Marking the file as version 1 makes Room run migration1To2 when open() builds the
            // database.
            db.version = 1
        }
        val repository = open()
        val record: Record = io { repository.database.recordDao().getAll() }.single()
        // The migrated record keeps its values and reads a null note.
        assertEquals(listOf(5f, "2020/01/01", null), listOf(record.travelAmount, record.date, record.note))
        // Writing a note afterwards shows that the new column is usable.
        io { repository.database.recordDao().update(record.copy(note = "kept")) }
        assertEquals("kept", io { repository.database.recordDao().findById(record.id) }.note)
    }
}
