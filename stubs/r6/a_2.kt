/* Stand-in for the Firebase Realtime Database's error (not served here): g gives it as an exception. */
package r6

import com.google.firebase.database.DatabaseException

class a_2 internal constructor(val message: String) {
    fun g(): DatabaseException = DatabaseException(message)
}
