package com.pelmelio.agecalculator

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.pelmelio.agecalculator.models.Event

@Dao
interface EventDao {
    /**
     * Room reruns this query and posts a new list to observers whenever the event table changes.
     */
    @Query("SELECT * FROM event")
    fun getAllEventsAsync(): LiveData<List<Event>>

    // IGNORE makes an existing id give -1, which EventRepository.upsert turns into an update.
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insert(event: Event): Long

    @Update
    fun update(event: Event)

    @Delete
    fun delete(event: Event)

    @Query("DELETE FROM event")
    fun deleteAllEvents()

    // The samples of Event.populateData() carry "test" in their firebaseId.
    @Query("DELETE FROM event WHERE firebaseId LIKE '%test%'")
    fun deleteTestEvents()

    /**
     * Unlike getAllEventsAsync this runs on the calling thread, and Room rejects such calls on the
     * main thread by default.
     */
    @Query("SELECT * FROM event")
    fun allEvents(): MutableList<Event>

    @Query("SELECT COUNT(*) FROM event")
    fun getCount(): Int

    // Merged rows are written back over the rows with the same id.
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(events: List<Event>)
}
