/*
 * Models a famous person's birthday, loaded from a remote JSON service, and turns it into a saved
 * Event. The companion's lookups block on network I/O, so they must run off the main thread. They
 * parse each birth entry into a Birthday and drop entries that fail to parse. getBirthdays keeps
 * results for each day and month in memory. saveToMyDates does its work on the IO dispatcher: it
 * checks the stored count, builds the Event with an image found through Wikipedia's pageimages
 * query, and posts UI feedback back on Main.
 */
package com.pelmelio.agecalculator.models

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.util.Base64
import android.widget.Toast

import com.pelmelio.agecalculator.EventRepository
import com.pelmelio.agecalculator.app.AppController
import com.pelsanex.framework.subscription.SubscriptionHelper
import com.pelsanex.framework.ui.activities.subscription.SubscriptionActivity

import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.Serializable
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class Birthday(
    val day: Int,
    val month: Int,
    val year: Int,
    val title: String,
    val link: String,
    val text: String
) : Serializable {

    fun saveToMyDates(context: Context) {
        GlobalScope.launch(Dispatchers.IO) {
            val repository = EventRepository(AppController.getInstance()!!)
            val nbDates = repository.getCount()
            // Without premium, at most ten dates can be stored: a count of 9 saves the entry and
            // reaches 10, while a count of 10 opens the subscription screen instead.
            if (nbDates < 10 || SubscriptionHelper.hasPremium()) {
                repository.upsert(toEventWithImage())
                // Toasts and activity starts must run on the main thread, so the coroutine already
                // on IO launches a second one on Main.
                GlobalScope.launch(Dispatchers.Main) {
                    Toast.makeText(context, "Saved to My Dates", Toast.LENGTH_LONG).show()
                }
            } else {
                GlobalScope.launch(Dispatchers.Main) {
                    context.startActivity(Intent(context, SubscriptionActivity::class.java))
                    Toast.makeText(context, "Limit reached", Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    fun toEvent(): Event {
        return Event(0, null, true, day, month, year, null, null, null)
    }

    fun toEventWithImage(): Event {
        val event = toEvent()
        // For a text such as "X, painter (d. …)", the name becomes "X, painter" and the keyword
        // below becomes "X".
        event.name = text.substringBefore("(d.").trim()
        // Only the part before the first comma is used as the page title; the keyword is encoded
        // into the query.
        val keyword = event.name!!.substringBefore(',').trim()

        // Any failure in the lookup, the download or the scaling is caught here, so the event is
        // still returned, just with no image attached.
        try {
            // Call the Wikipedia API to get the image URL
            val apiUrl = "$wikipediaHost/w/api.php?action=query&prop=pageimages&format=json&piprop=original&titles=${URLEncoder.encode(keyword, "UTF-8")}"
            val url = URL(apiUrl)
            val connection = url.openConnection() as HttpURLConnection
            // The disconnect sits in finally so the connection is released even when connecting or
            // reading throws.
            val data = try {
                connection.connect()
                connection.inputStream.use { it.reader().use { reader -> reader.readText() } }
            } finally {
                connection.disconnect()
            }
            val jsonObject = JSONObject(data).getJSONObject("query").getJSONObject("pages")
            // The pages object is keyed by page id and only its first key is read. A page without
            // an image has no "original" field, which throws and ends in the catch below.
            val key = jsonObject.keys().next()
            val imageObject = jsonObject.getJSONObject(key).getJSONObject("original")
            val imageUrl = imageObject.getString("source")

            // Download image
            val imageStream = URL(imageUrl).openConnection().getInputStream()
            val originalBitmap = BitmapFactory.decodeStream(imageStream)
            imageStream.close()

            // Scale to a width of 120 pixels, keeping the aspect ratio
            val width = originalBitmap.width
            val height = originalBitmap.height

            // Example: a 600×900 image gets a scale of 0.2, so it becomes 120×180.
            val scale = 120f / width

            // Create a Matrix object for scaling
            val matrix = Matrix()
            matrix.postScale(scale, scale)

            // Scale the bitmap
            val byteArrayOutputStream = ByteArrayOutputStream()
            Bitmap.createBitmap(originalBitmap, 0, 0, width, height, matrix, false)
                .compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream)
            // convert the Byte Array to Base64
            val imageBase64 = Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.DEFAULT)

            // Attach the image to the event
            event.imageBase64 = imageBase64
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return event
    }

    companion object {
        /**
         * The cache is keyed by (day, month) and lasts for the process lifetime. Only non-empty
         * lists are put in it, so a failed fetch is tried again on the next call.
         */
        private val cache = HashMap<Pair<Int, Int>, List<Birthday>>()

        /**
         * The famous-birthdays server; a run or a test points it at the replacement in stubs/.
         */
        var birthdaysHost = "https://birthdays-host.example"

        /**
         * The host of the picture lookup's API; a run or a test points it at the replacement in
         * stubs/.
         */
        var wikipediaHost = "https://en.wikipedia.org"

        @Throws(Exception::class)
        fun getBirthdays(day: Int, month: Int): List<Birthday> {
            // On a cache hit the method returns with no network access.
            if (cache.containsKey(Pair(day, month))) {
                return cache[Pair(day, month)]!!
            }
            val url  = "$birthdaysHost/documents/agecalculator/birthdays/$month/$day.html"
            val connection = URL(url).openConnection() as HttpURLConnection
            val data = try {
                connection.connect()
                connection.inputStream.use { it.reader().use { reader -> reader.readText() } }
            } finally {
                connection.disconnect()
            }
            // The body must look like {"data":{"Births":[...]}}. A missing key throws a
            // JSONException to the caller instead of being skipped.
            val births = JSONObject(data).getJSONObject("data").getJSONArray("Births")

            val birthdays = ArrayList<Birthday>()
            for (i in 0 until births.length()) {
                // An entry with a missing field, no links or a non-numeric year is skipped without
                // a trace. Only the first link of each entry is kept.
                try {
                    val birth = births.getJSONObject(i)
                    val year = birth.getString("year").toInt()
                    val title = birth.getString("html").trim()
                    val link = birth.getJSONArray("links").getJSONObject(0).getString("link")
                    val text = birth.getString("text")
                    birthdays.add(Birthday(day, month, year, title, link, text))
                } catch (ignored: Exception) {
                }
            }

            // Throwing here keeps an empty result out of the cache and reports the failure to the
            // caller.
            if (birthdays.isEmpty()) {
                throw Exception("No birthdays")
            }

            cache[Pair(day, month)] = birthdays
            return birthdays
        }

        /**
         * Search results are not cached. The response is a top-level array, each entry carries its
         * own day and month, and the link is a plain string instead of an array.
         */
        @Throws(IOException::class, JSONException::class)
        fun searchBirthdays(query: String): List<Birthday> {
            val url  = "$birthdaysHost/documents/agecalculator/birthdays/search.php?query=" +
                URLEncoder.encode(query, "UTF-8")
            val connection = URL(url).openConnection() as HttpURLConnection
            val data = try {
                connection.connect()
                connection.inputStream.use { it.reader().use { reader -> reader.readText() } }
            } finally {
                connection.disconnect()
            }
            val births = JSONArray(data)

            val birthdays = ArrayList<Birthday>()
            for (i in 0 until births.length()) {
                try {
                    val birth = births.getJSONObject(i)
                    val day = birth.getInt("day")
                    val month = birth.getInt("month")
                    val year = birth.getString("year").toInt()
                    val title = birth.getString("html").trim()
                    val link = birth.getString("link")
                    val text = birth.getString("text")
                    birthdays.add(Birthday(day, month, year, title, link, text))
                } catch (e: Exception) {
                    // Bad entries are logged and skipped, so when nothing parses the method
                    // returns an empty list instead of throwing.
                    e.printStackTrace()
                }
            }

            return birthdays
        }
    }
}
