package com.pelmelio.agecalculator.ui

import android.os.Bundle
import com.pelsanex.framework.ui.PelsaNexFragment
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

/**
 * A fragment that is its own coroutine scope: what it launches runs on the main thread unless told
 * otherwise and is cancelled when the fragment is destroyed.
 */
abstract class ScopedFragment : PelsaNexFragment(), CoroutineScope {
    private lateinit var job: Job

    override val coroutineContext: CoroutineContext
        get() = job + Dispatchers.Main

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Created in onCreate, so reading coroutineContext before onCreate throws.
        job = Job()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels every coroutine launched in this scope; the job stays cancelled, so later
        // launches never run.
        job.cancel()
    }
}
