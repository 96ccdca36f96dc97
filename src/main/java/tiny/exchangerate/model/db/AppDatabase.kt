/*
 * Declares an abstract Room database that exposes five DAOs, each through both an abstract
 * property and an abstract function, leaving their implementations to a subclass.
 */
package tiny.exchangerate.model.db

import androidx.room.RoomDatabase
import app.store.AccountDao
import app.store.DescriptionDao
import app.store.RecordDao
import app.store.TagDao
import app.store.TravelDao

/**
 * Room Database
 */
abstract class AppDatabase : RoomDatabase() {
    /**
     * Each DAO type appears twice: once here as a property and once below as a function returning
     * the same type.
     */
    abstract val rateDao: AccountDao
    abstract val currencyDao: DescriptionDao
    abstract val historyDao: RecordDao
    abstract val favoriteDao: TagDao
    abstract val settingsDao: TravelDao

    // The names the repository and the screens call the DAOs by.
    abstract fun accountDao(): AccountDao
    abstract fun descriptionDao(): DescriptionDao
    abstract fun recordDao(): RecordDao
    abstract fun tagDao(): TagDao
    abstract fun travelDao(): TravelDao
}
