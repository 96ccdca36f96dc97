/*
 * Reads a JSON asset that maps each key to an array of keywords into a map of sets, builds random
 * strings of letters and digits, and tests whether text parses as a float. The object forwards to
 * the loader and the float test.
 */
package app.calculator

import android.content.Context

import java.io.IOException
import java.util.HashMap
import java.util.Random

import org.json.JSONException
import org.json.JSONObject

fun loadCountryKeywords(context: Context): Map<String, Set<String>> {
    val countryKeywords = HashMap<String, Set<String>>()

    // On a read or parse error the stack trace is printed and whatever keys were loaded so far
    // come back, which may be an empty map.
    try {
        val inputStream = context.assets.open("country_keywords.json")
        val size = inputStream.available()
        val buffer = ByteArray(size)
        inputStream.read(buffer)
        inputStream.close()

        val jsonString = String(buffer, Charsets.UTF_8)
        val jsonObject = JSONObject(jsonString)

        for (key in jsonObject.keys()) {
            val keywordsArray = jsonObject.getJSONArray(key)
            // Duplicate keywords within one array collapse into a single set entry.
            val keywordsSet = (0 until keywordsArray.length()).map { keywordsArray.getString(it) }.toSet()
            countryKeywords[key] = keywordsSet
        }

    } catch (e: IOException) {
        e.printStackTrace()
    } catch (e: JSONException) {
        e.printStackTrace()
    }

    return countryKeywords
}


/**
 * Returns 0..61, one index for each of the 62 characters.
 */
private fun randomIndex() = Random().nextInt(62)

/**
 * Each character is drawn on its own from the 62-character alphabet; a length of zero or less
 * gives an empty string.
 */
fun randomString(length: Int): String =
    StringBuffer().let { str ->
        ("abcdefghijklmnopqrstuvwxyz" +
                "ABCDEFGHIJKLMNOPQRSTUVWXYZ" +
                "1234567890").toList().let { characters ->
            repeat(length) { str.append(characters[randomIndex()]) }
            str
        }
    }.toString()

/**
 * Any exception from toFloat, not only a format error, gives false.
 */
fun String.isFloat(): Boolean {
    try {
        this.toFloat()
    } catch (e: Exception) {
        return false
    }
    return true
}

/** The calls the flag screens and the record screen make. */
object FlagCatalog {
    fun loadFlags(context: Context) = loadCountryKeywords(context)

    fun loadCatalog(context: Context) = loadCountryKeywords(context)

    fun isFloat(text: String) = text.isFloat()
}
