/*
 * Stand-in for the account sign-in service that ledger sync signs in with (not available here; a
 * sign-in service is not rebuilt). Nobody is signed in, and a sign-in never succeeds.
 */
package signin

/** The signed-in account, as the sign-in service names it. */
data class SignedInAccount(val email: String)

object SignIn {
    /** The account signed in earlier: none. */
    fun lastSignedInAccount(): SignedInAccount? = null

    /** Asks the user to sign in; the stand-in always answers that nobody signed in. */
    fun signIn(): SignedInAccount? = null
}
