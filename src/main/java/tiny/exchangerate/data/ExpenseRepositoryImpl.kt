/*
 * Implements the repository over a Room AppDatabase by calling its travel, record, tag,
 * description and account DAOs. Reads and the first-run setup are wrapped in Observables that run
 * a blocking DAO call, emit one value and complete. Tag, description and account creation and
 * record writes run directly on the caller's thread instead. Tag and description usage counters
 * are bumped by changing the passed object and saving it back.
 */
package tiny.exchangerate.data

import android.content.Context
import app.model.Account
import app.model.Conversion
import app.model.Description
import app.model.Record
import app.model.Summary
import app.model.Tag
import app.model.Travel
import app.model.TravelRecordHistory
import tiny.exchangerate.R
import tiny.exchangerate.model.db.AppDatabase
import rx.Emitter
import rx.Observable
import java.util.Date

/**
 * Each Observable here wraps one blocking DAO call in Observable.create, so nothing runs until
 * subscription, and every new subscription runs the query again on the subscribing thread.
 */
class ExpenseRepositoryImpl(appDatabase: AppDatabase) : ExpenseRepository {

    private val database: AppDatabase =  appDatabase

    override fun getDatabase() = database

    override fun observeTravelSummaries(travel: Travel): Observable<List<TravelRecordHistory>> {
        return Observable.create({ emitter ->
            try {
                // Emits one list and then completes; an Exception thrown by the DAO goes to
                // onError instead.
                emitter.onNext(database.travelDao().getHistory(travel.id))
                emitter.onCompleted()
            } catch (t: Exception) {
                emitter.onError(t)
            }
        }, Emitter.BackpressureMode.BUFFER)
    }

    override fun createDefaultData(context: Context): Observable<Void?> {
        return Observable.create({ emitter ->
            try {

                val accounts = mutableListOf<Account>()
                accounts.add(Account(name = context.getString(R.string.cash)))
                accounts.add(Account(name = context.getString(R.string.credit_card)))
                // Two default accounts are named from string resources, so they follow the device
                // language.
                database.accountDao().insert(*(accounts as ArrayList<Account>).toTypedArray())


                val tags = mutableListOf<Tag>()
                tags.add(Tag(name = context.getString(R.string.food)))
                tags.add(Tag(name = context.getString(R.string.shopping)))
                tags.add(Tag(name = context.getString(R.string.transportation)))
                tags.add(Tag(name = context.getString(R.string.housing)))
                tags.add(Tag(name = context.getString(R.string.entertainment)))
                // Five default tags are inserted in one call after the accounts; if the account
                // insert throws, no tags are written and the error reaches onError.
                database.tagDao().insert(*(tags as ArrayList<Tag>).toTypedArray())

                // The null only signals that the writes finished; subscribers should not read the
                // value.
                emitter.onNext(null)
                emitter.onCompleted()

            } catch (t: Exception) {
                emitter.onError(t)
            }
        }, Emitter.BackpressureMode.BUFFER)
    }

    override fun createTravel(name: String, travelCurrencyIdentity: String, sourceCurrencyIdentity: String, budgetAmount: String?): Observable<Void?> {
        return Observable.create({ emitter ->
            try {
                // The source currency is stored as the root currency, and the budget stays a
                // nullable string rather than a number.
                val travel = Travel(name = name, travelCurrencyIdentity = travelCurrencyIdentity, rootCurrencyIdentity = sourceCurrencyIdentity, budget = budgetAmount)
                database.travelDao().insert(travel)
                emitter.onNext(null)
                emitter.onCompleted()

            } catch (t: Exception) {
                emitter.onError(t)
            }
        }, Emitter.BackpressureMode.BUFFER)
    }

    override fun hasTravels(): Observable<Boolean> {
        return Observable.create({ emitter ->
            try {
                val travels = database.travelDao().getAll()
                // True when at least one travel exists; an empty table gives false.
                emitter.onNext(travels.isNotEmpty())
                emitter.onCompleted()
            } catch (t: Exception) {
                emitter.onError(t)
            }
        }, Emitter.BackpressureMode.BUFFER)
    }

    override fun hasSingleRecord(): Observable<Boolean> {
        return Observable.create({ emitter ->
            try {
                val records = database.recordDao().getAll()
                // Counts records across all travels: 0 or 2 records both give false, and only
                // exactly 1 gives true.
                emitter.onNext(records.size == 1)
                emitter.onCompleted()
            } catch (t: Exception) {
                emitter.onError(t)
            }
        }, Emitter.BackpressureMode.BUFFER)
    }

    override fun observeRecords(travelId: Int): Observable<List<Conversion>> {
        return Observable.create({ emitter ->
            try {
                emitter.onNext(database.recordDao().getByTravelId(travelId))
                emitter.onCompleted()
            } catch (t: Exception) {
                emitter.onError(t)
            }
        }, Emitter.BackpressureMode.BUFFER)
    }

    override fun observeAccounts(travelId: Int): Observable<List<Summary>> {
        return Observable.create({ emitter ->
            try {
                emitter.onNext(database.recordDao().getSummaries(travelId))
                emitter.onCompleted()
            } catch (t: Exception) {
                emitter.onError(t)
            }
        }, Emitter.BackpressureMode.BUFFER)
    }

    /**
     * The returned Tag is whatever getLast reads right after the insert, so the read must follow
     * the insert for the result to carry the new row's id.
     */
    override fun createTag(name: String): Tag {
        database.tagDao().insert(Tag(name = name))
        return database.tagDao().getLast()
    }

    /**
     * Changes the caller's object before saving, so a userCount of 3 becomes 4 both in memory and
     * in the row.
     */
    override fun incrementTagUsage(tag: Tag) {
        tag.userCount +=1
        database.tagDao().update(tag)
    }

    override fun incrementDescriptionUsage(description: Description) {
        description.userCount +=1
        database.descriptionDao().update(description)
    }

    /**
     * Uses the same insert-then-getLast order as createTag to hand back the stored Account.
     */
    override fun createAccount(name: String): Account {
        database.accountDao().insert(Account(name = name))
        return database.accountDao().getLast()
    }

    /**
     * Uses the same insert-then-getLast order, and the description is tied to its tag only through
     * tagId.
     */
    override fun createDescription(tagId: Int, name: String): Description {
        database.descriptionDao().insert(Description(tagId = tagId, name = name))
        return database.descriptionDao().getLast()
    }

    override fun addRecord(travel: Travel, travelCountryAmount: Float, rootCountryAmount: Float, date:String, account: Account, tag: Tag, description: Description?, note: String?) {

        // Builds a new Record from the ids of the passed objects; a null description stores a null
        // descId, and updateAt is not set here.
        val record = Record(
            travelAmount = travelCountryAmount,
            rootAmount = rootCountryAmount,
            travelId = travel.id,
            accountId = account.id,
            tagId = tag.id,
            descId = description?.id,
            note = note,
            date = date
        )

        database.recordDao().insert(record)
    }

    override fun updateRecord(recordId: Int, travel: Travel, travelCountryAmount: Float, rootCountryAmount: Float, date:String, account: Account, tag: Tag, description: Description?, note: String?) {

        // Loads the existing row so that fields not overwritten below keep their values, then
        // replaces every editable field.
        val record = database.recordDao().getById(recordId)
        record.travelId = travel.id
        record.travelAmount = travelCountryAmount
        record.rootAmount = rootCountryAmount
        record.date = date
        record.accountId = account.id
        record.tagId = tag.id
        record.descId = description?.id
        record.note = note
        // Stamps the edit time in epoch milliseconds from the current clock.
        record.updateAt = Date().time

        database.recordDao().update(record)
    }
}
