/* Stand-in for the Firebase Realtime Database's value listener (not served here): b takes the data, a the error. */
package r6

import com.google.firebase.database.DataSnapshot

interface d_2 {
    fun b(dataSnapshot: DataSnapshot)

    fun a(databaseError: a_2)
}
