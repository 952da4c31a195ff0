/*
 * Base fragment that sends analytics for selection events. firebaseAnalytics is set in
 * onViewCreated, so logEvent and logSelect log nothing before the view exists.
 */
package com.pelsanex.framework.ui

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.google.firebase.analytics.FirebaseAnalytics

open class PelsaNexFragment : Fragment() {
    private var firebaseAnalytics: FirebaseAnalytics? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        firebaseAnalytics = FirebaseAnalytics.getInstance(requireContext())
    }

    fun logEvent(eventName: String, bundle: Bundle? = Bundle()) =
        firebaseAnalytics?.logEvent(eventName, bundle)

    open fun onFragmentSelected() = Unit

    /**
     * Runs the onFragmentSelected hook first, then logs "<ClassName>Opened" and sets the current
     * screen. requireActivity throws if the fragment is not attached.
     */
    fun logSelect() {
        onFragmentSelected()
        logEvent("${this::class.java.simpleName}Opened")
        firebaseAnalytics?.setCurrentScreen(requireActivity(), this::class.java.name, null)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
