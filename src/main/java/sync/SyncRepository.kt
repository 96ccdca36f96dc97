package sync

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import signin.SignIn
import signin.SignedInAccount

/** Ledger sync's account: sync is on while an account is signed in. */
class SyncRepository {
    private val account = MutableStateFlow(SignIn.lastSignedInAccount())
    val accountFlow: StateFlow<SignedInAccount?> = account

    /** Signs in through the sign-in service; false when nobody signed in. */
    fun signIn(): Boolean {
        account.value = SignIn.signIn()
        return account.value != null
    }
}
