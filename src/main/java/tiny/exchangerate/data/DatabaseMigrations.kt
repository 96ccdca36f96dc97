package tiny.exchangerate.data

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

// Migration from 1 to 2: add "note" column
private val MIGRATION_1_2 = object : Migration(1, 2) {
    override fun migrate(database: SupportSQLiteDatabase) {
        // The column is nullable with no default, so existing rows get a null note.
        database.execSQL("ALTER TABLE `record` ADD COLUMN note TEXT")
    }
}

object DatabaseMigrations {
// Exposes the migration from 1 to 2
val migration1To2: Migration
    get() = MIGRATION_1_2
}
