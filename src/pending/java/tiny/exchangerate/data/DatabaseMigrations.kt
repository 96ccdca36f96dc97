package tiny.exchangerate.data

import a1.b_2
import c1.g_2

// Migration from 1 to 2: add "note" column
private val MIGRATION_1_2 = object : b_2(1, 2) {
    override fun a(database: g_2) {
        // The column is nullable with no default, so existing rows get a null note.
        database.K("ALTER TABLE `record` ADD COLUMN note TEXT")
    }
}

// Exposes the migration from 1 to 2
val migration1To2: b_2
    get() = MIGRATION_1_2
