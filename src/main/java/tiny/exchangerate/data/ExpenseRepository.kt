/*
 * Declares the data interface the screens use for travels, records, tags, descriptions and
 * accounts, plus extension functions that forward to it under other names. Methods returning
 * Observable deliver their result through a subscription, while the create, increment, add and
 * update calls return directly. Each extension only calls the one interface method it names, so
 * any implementation of the interface serves both sets of names.
 */
package tiny.exchangerate.data

import android.content.Context
import app.model.Account
import app.model.Conversion
import app.model.Description
import app.model.Summary
import app.model.Tag
import app.model.Travel
import app.model.TravelRecordHistory
import tiny.exchangerate.model.db.AppDatabase
import rx.Observable

/** The screens that read the database through the repository write it as a property or a call. */
val ExpenseRepository.database get() = getDatabase()

/**
 * Function form of the property above; both return the same getDatabase() result.
 */
fun ExpenseRepository.database() = getDatabase()

// The names the record, account and chart screens call these by.
fun ExpenseRepository.addTag(name: String) = createTag(name)

fun ExpenseRepository.addDescription(tagId: Int, name: String) = createDescription(tagId, name)

fun ExpenseRepository.addAccount(name: String) = createAccount(name)

/**
 * Takes the same arguments in the same order as addRecord; description and note may be null.
 */
fun ExpenseRepository.createRecord(
    travel: Travel, travelCountryAmount: Float, rootCountryAmount: Float, date: String,
    account: Account, tag: Tag, description: Description?, note: String?,
) = addRecord(travel, travelCountryAmount, rootCountryAmount, date, account, tag, description, note)

fun ExpenseRepository.markTagUsed(tag: Tag) = incrementTagUsage(tag)

fun ExpenseRepository.markDescriptionUsed(description: Description) = incrementDescriptionUsage(description)

/**
 * Yields observeRecords(travelId), an Observable of Conversion lists for that travel id.
 */
fun ExpenseRepository.getAccountTotals(travelId: Int) = observeRecords(travelId)

/**
 * Yields observeAccounts(travelId), an Observable of Summary lists for that travel id.
 */
fun ExpenseRepository.getReportItems(travelId: Int) = observeAccounts(travelId)

/**
 * The create, increment, add and update methods that return plain values or Unit do their work on
 * the calling thread.
 */
interface ExpenseRepository {

    fun getDatabase(): AppDatabase

    // Emits once after the default rows are written, and the value it carries is null.
    fun createDefaultData(context: Context): Observable<Void?>

    fun hasTravels(): Observable<Boolean>

    fun hasSingleRecord(): Observable<Boolean>

    /** CREATE core entries */

    fun createTravel(name: String, travelCurrencyIdentity: String, sourceCurrencyIdentity: String, budgetAmount: String?): Observable<Void?>

    fun createTag(name: String): Tag

    fun createDescription(tagId: Int, name: String): Description

    fun createAccount(name: String): Account

    /** READ screen data */

    fun observeTravelSummaries(travel: Travel): Observable<List<TravelRecordHistory>>

    fun observeRecords(travelId: Int): Observable<List<Conversion>>

    fun observeAccounts(travelId: Int): Observable<List<Summary>>

    /** UPDATE entries */

    fun incrementTagUsage(tag: Tag)

    fun incrementDescriptionUsage(description: Description)

    /** Create a record*/

    fun addRecord(
        travel: Travel,
        travelCountryAmount: Float,
        rootCountryAmount: Float,
        date: String,
        account: Account,
        tag: Tag,
        description: Description?,
        note: String?
    )

    /** Update a record*/

    fun updateRecord(
        recordId: Int,
        travel: Travel,
        travelCountryAmount: Float,
        rootCountryAmount: Float,
        date: String,
        account: Account,
        tag: Tag,
        description: Description?,
        note: String?
    )
}
