/*
 * Stand-in for the Firebase Realtime Database's error (not served here): toException gives it as an
 * exception.
 */
package com.google.firebase.database

class DatabaseError internal constructor(val message: String) {
    fun toException(): DatabaseException = DatabaseException(message)
}
