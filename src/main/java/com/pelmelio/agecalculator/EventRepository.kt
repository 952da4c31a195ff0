/*
 * Sits between callers and two stores: the local Room table reached through EventDao, and the
 * Firebase Realtime Database node data/<uid>/events for the signed-in user. Local writes run on IO
 * coroutines. upsert timestamps the event, saves it, and then calls synchronize. synchronize reads
 * the remote node once and matches events by firebaseId. The newer copy by lastEdited wins:
 * winning remote copies are written into Room, and winning or unmatched local copies are pushed to
 * Firebase. Events whose imageBase64 contains "image" are left out of the sync in both directions.
 * A single repository instance is shared through invoke.
 */
package com.pelmelio.agecalculator

import android.app.Application
import com.pelmelio.agecalculator.models.Event
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class EventRepository private constructor(application: Application) {

    private val eventDao: EventDao = AppDatabase(application).eventDao()
    val allEventsAsync = eventDao.getAllEventsAsync()

    fun upsert(event: Event) {
        // Stamping before the save makes this edit the newer side when synchronize compares it
        // with the remote copy.
        event.lastEdited = Date()
        GlobalScope.launch(Dispatchers.IO) {
            val id = eventDao.insert(event)
            // The code treats -1 as "no row inserted", as for an existing key, and updates the row
            // instead.
            if (id == -1L) {
                eventDao.update(event)
            }
            // This runs in the same coroutine after the local write, so the sync reads the saved
            // row.
            synchronize()
        }
    }

    fun delete(event: Event) {
        GlobalScope.launch(Dispatchers.IO) {
            eventDao.delete(event)
        }
        // Remote removal happens only when a user is signed in and the event has a firebaseId; it
        // does not wait for the local delete.
        FirebaseAuth.getInstance().currentUser?.uid
            ?.let { uid ->
                event.firebaseId?.let { firebaseId ->
                    FirebaseDatabase.getInstance().getReference("data").child(uid)
                        .child("events").child(firebaseId).removeValue()
                }
            }
    }

    /**
     * This clears only the local table; remote events are untouched and can come back on the next
     * synchronize.
     */
    fun deleteAllEvents() {
        GlobalScope.launch(Dispatchers.IO) {
            eventDao.deleteAllEvents()
        }
    }

    fun deleteTestEvents() {
        GlobalScope.launch(Dispatchers.IO) {
            eventDao.deleteTestEvents()
        }
    }

    /**
     * This is a blocking DAO call; synchronize uses it from an IO coroutine.
     */
    fun getAllEvents() : MutableList<Event> {
        return eventDao.allEvents()
    }

    fun getCount() : Int {
        return eventDao.getCount()
    }

    fun insertAll(events: List<Event>) {
        eventDao.insertAll(events)
    }

    fun synchronize() {
        // With no signed-in user, the method returns without doing anything.
        val uid = FirebaseAuth.getInstance().currentUser?.uid ?: return

        val ref = FirebaseDatabase.getInstance().getReference("data").child(uid)
        ref.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {

                GlobalScope.launch(Dispatchers.IO) {
                    // Reading
                    val remoteEvents = mutableListOf<Event>()
                    for (child in dataSnapshot.child("events").children) {
                        // Children that cannot be mapped to an Event are skipped, and each event's
                        // firebaseId is taken from its node key.
                        val remoteEvent = child.getValue(Event::class.java) ?: continue
                        remoteEvent.firebaseId = child.key
                        remoteEvents.add(remoteEvent)
                    }
                    // This keeps remote events whose imageBase64 is null or does not contain
                    // "image".
                    remoteEvents.retainAll { event ->
                        val image = event.imageBase64
                        image?.contains("image") != true
                    }

                    val localEvents = getAllEvents()

                    for (event in localEvents) {
                        // A missing timestamp is filled with the current time so the comparisons
                        // below never see null; Room stores it only if the event is later
                        // uploaded.
                        if (event.lastEdited == null) {
                            event.lastEdited = Date()
                        }
                    }
                    // For example, local ids 1, 4 and 7 give a start id of 8, so three new remote
                    // events become ids 8, 9 and 10. With no local rows, the start id is 1.
                    val newStartId = (localEvents.maxByOrNull { it.id }?.id ?: 0) + 1
                    val syncedLocalEvents = localEvents.filter { event ->
                        val image = event.imageBase64
                        image?.contains("image") != true
                    }

                    // Comparing
                    val newLocalEvents = remoteEvents.filter {
                        each -> syncedLocalEvents.none { it.firebaseId == each.firebaseId }
                    }.onEachIndexed { index, event ->
                        event.id = index + newStartId
                    }.toMutableList()

                    // This includes local events with a null firebaseId, which have never been
                    // uploaded.
                    val eventsToUpload = syncedLocalEvents.filter {
                        each -> remoteEvents.none { it.firebaseId == each.firebaseId }
                    }.toMutableList()

                    // When timestamps are equal, neither side changes.
                    for (remoteEvent in remoteEvents) {
                        syncedLocalEvents.find {
                            it.firebaseId == remoteEvent.firebaseId
                        }?.also { localEvent ->
                            if (localEvent.lastEdited!! > remoteEvent.lastEdited) {
                                eventsToUpload.add(localEvent)
                            } else if (localEvent.lastEdited!! < remoteEvent.lastEdited) {
                                // The database's newer values go to the local row, which keeps
                                // its local id.
                                remoteEvent.id = localEvent.id
                                newLocalEvents.add(remoteEvent)
                            }
                        }
                    }


                    // Updating
                    insertAll(newLocalEvents)
                    // The remote winners passed to insertAll above carry the matching local id, so
                    // they target the existing local row.
                    for (sqlEvent in eventsToUpload) {
                        // An event that already has a key is written to the same child. Otherwise
                        // push() makes a new key, which is stored on the event.
                        var ref = sqlEvent.firebaseId?.let { dataSnapshot.child("events").ref.child(it) }
                        if (ref == null) {
                            ref = dataSnapshot.child("events").ref.push()
                            sqlEvent.firebaseId = ref.key
                        }
                        ref.setValue(sqlEvent)
                    }

                    // This writes uploaded events back to Room so that newly assigned firebaseIds
                    // and filled-in timestamps are kept.
                    insertAll(eventsToUpload)

                }
            }

            // A cancelled read leaves both stores unchanged.
            override fun onCancelled(databaseError: DatabaseError) {  }
        })
    }

    companion object {
        private var instance : EventRepository? = null
        private val LOCK = Any()

        /**
         * Once an instance exists, the application argument is ignored.
         */
        operator fun invoke(application: Application) =
            instance ?: synchronized(LOCK) {
                instance ?: EventRepository(application).also {
                    instance = it
                }
            }
    }

}
