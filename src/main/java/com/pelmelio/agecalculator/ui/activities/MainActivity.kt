/*
 * Hosts a four-page swipe screen kept in step with a bottom navigation bar, and manages Google
 * sign-in to Firebase, which it ties to the premium subscription status. The shared `fragments`
 * list is built once in setupUI and fixes each page's index, which the navigation handler,
 * deep-link parsing, page titles and the share action all rely on. Sign-in starts from the login
 * menu or a premium status change, launches the Google intent with request code 1, then goes
 * through onActivityResult and firebaseAuthWithGoogle. Every user change goes through setUser,
 * which calls refreshUser to update toolbar items and the overflow avatar. onCreateOptionsMenu
 * calls refreshUser again, because earlier calls run before the menu items exist.
 */
package com.pelmelio.agecalculator.ui.activities

import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import com.PinkiePie
import com.pelmelio.agecalculator.EventRepository
import com.pelmelio.agecalculator.R
import com.pelmelio.agecalculator.ui.fragment.CalculatorFragment
import com.pelmelio.agecalculator.ui.fragment.CelebritiesFragment
import com.pelmelio.agecalculator.ui.fragment.FactsFragment
import com.pelmelio.agecalculator.ui.fragment.MyDatesFragment
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.pelsanex.framework.ads.IconAd
import com.pelsanex.framework.subscription.SubscriptionHelper
import com.pelsanex.framework.ui.PelsaNexActivity
import com.pelsanex.framework.ui.PelsaNexFragment
import com.pelsanex.framework.ui.activities.WebViewActivity
import com.pelsanex.framework.ui.activities.subscription.SubscriptionActivity
import com.pelsanex.framework.utils.Utils
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.auth.GoogleAuthProvider
import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : PelsaNexActivity(true, true), BottomNavigationView.OnNavigationItemSelectedListener {

    // Cleared by the first onResume, which then returns early, so logSelect runs only when the
    // activity resumes again later.
    private var starting = true

    // Index order is the page order: 0 calculator, 1 my dates, 2 celebrities, 3 facts. It must be
    // assigned in setupUI before the adapter reads it.
    lateinit var fragments: MutableList<PelsaNexFragment>

    private lateinit var firebaseAuth: FirebaseAuth

    private lateinit var mGoogleSignInClient: GoogleSignInClient

    // Null means signed out. refreshUser reads it to choose which menu items to show and whether
    // to load an avatar.
    private var user: FirebaseUser? = null

    private fun firebaseAuthWithGoogle(account: GoogleSignInAccount) {
        // Uses only the ID token, with no access token. The token is present because onCreate
        // builds the sign-in options with requestIdToken.
        val credential = GoogleAuthProvider.getCredential(account.idToken, null)
        firebaseAuth.signInWithCredential(credential)
            .addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    // Sign in success, update UI with the signed-in user's information
                    setUser(task.result!!.user)
                    // Events are synchronized only after a successful Firebase sign-in.
                    EventRepository(application).synchronize()
                } else {
                    // On failure the current user is left as it was and only a toast is shown.
                    task.exception!!.printStackTrace()
                    Toast.makeText(this, "Google sign in failed", Toast.LENGTH_LONG).show()
                }
            }
    }

    private fun parseIntent(intent: Intent?) {
        // Returns quietly when there is no intent or data string. Only the URI suffix decides the
        // page, so "…/mydates" selects page 1 and any other URI leaves the current page.
        val uri = intent?.dataString ?: return
        if (uri.endsWith("mydates")) {
            viewpager.currentItem = 1
        } else if (uri.endsWith("famousdatessearch")) {
            viewpager.currentItem = 2
        }
    }

    private fun refreshUser() {
        // The items are null until onCreateOptionsMenu inflates the menu, hence the safe calls.
        // Login and sync are shown only while signed out.
        toolbar.menu.findItem(R.id.action_login)?.isVisible = user == null
        toolbar.menu.findItem(R.id.action_logout)?.isVisible = user != null
        toolbar.menu.findItem(R.id.action_sync)?.isVisible = user == null
        // The item is visible only when the status is exactly false, so it stays hidden while the
        // status is still null.
        toolbar.menu.findItem(R.id.action_premium)?.isVisible = SubscriptionHelper.premiumStatus.value == false

        if (user != null) {
            // Delete test Events
            EventRepository(application).deleteTestEvents()

            // A signed-in user without premium is signed out. setUser(null) re-enters this method
            // through the else branch to reset the icon, and the return skips loading the avatar.
            if (SubscriptionHelper.premiumStatus.value == false) {
                mGoogleSignInClient.signOut()
                FirebaseAuth.getInstance().signOut()
                setUser(null)
                return
            }

            // The account photo is loaded as a 70x70 circular drawable to serve as the toolbar
            // overflow icon.
            val builder = Glide.with(this)
                .asDrawable()
                .circleCrop()
                .apply(RequestOptions().override(70,70))
            builder.load(user?.photoUrl).into(object : CustomTarget<Drawable>() {
                override fun onLoadCleared(placeholder: Drawable?) {

                }

                override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                    toolbar?.overflowIcon = resource
                }
            })
        } else {
            // Restores the default menu icon when no user is signed in.
            toolbar?.overflowIcon = getDrawable(R.drawable.ic_menu)
        }
    }

    // Single path for changing the user, so the menu and icon always follow the stored value.
    private fun setUser(user: FirebaseUser?) {
        this.user = user
        refreshUser()
    }

    private fun setupUI() {
        fragments = mutableListOf(

            CalculatorFragment(),

            MyDatesFragment(

            ),

            CelebritiesFragment(

            ), FactsFragment(

            )

        )

        viewpager.adapter = ViewPagerAdapter(supportFragmentManager)
        // The limit is higher than the four pages, so every page is kept alive once it has been
        // created.
        viewpager.offscreenPageLimit = 10

        viewpager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(i: Int) {
                // Checks the bottom bar item at the same index, so swiping and tapping stay in
                // sync.
                navigation.menu.getItem(i).isChecked = true
                // Only pages other than the calculator force the primary colour. Page 0's
                // background is left as it is.
                if (i != 0) {
                    toolbar.setBackgroundResource(R.color.colorPrimary)
                }

                try {
                    // The share actions are offered only on the calculator page.
                    toolbar.menu.findItem(R.id.action_share)?.isVisible = i == 0
                    toolbar.menu.findItem(R.id.action_share_calculation)?.isVisible = i == 0
                } catch (e: NullPointerException) {
                }
                // Titles follow the list order, and any index from 3 upward gets the last title.
                title = when (i) {
                    0 -> "Age Calculator"
                    1 -> "My Dates"
                    2 -> "Famous Birthdays"
                    else -> "Facts About Our Lives"
                }
                PinkiePie.DianePieNull()
                fragments[i].logSelect()
            }
        })
        navigation.setOnNavigationItemSelectedListener(this)
        parseIntent(intent)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Request code 1 is shared by both places that launch the Google sign-in intent.
        if (requestCode == 1) {
            // Result returned from launching the Intent from GoogleSignInApi.getSignInIntent(...);
            val task = GoogleSignIn.getSignedInAccountFromIntent(data)
            try {
                val account = task.getResult(ApiException::class.java)
                // A null account leads to no Firebase sign-in and no message.
                account?.let {
                    firebaseAuthWithGoogle(it)
                }
            } catch (e: ApiException) {
                // Google Sign In failed, update UI appropriately
                e.printStackTrace()
                Toast.makeText(this, "Google sign in failed", Toast.LENGTH_LONG).show()
            }
        }
    }

    override fun onBackPressed() {
        // From any other page, Back returns to the calculator instead of leaving the activity.
        if (viewpager.currentItem == 0) {
            super.onBackPressed()
        } else {
            viewpager.currentItem = 0
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        setSupportActionBar(toolbar)

        firebaseAuth = FirebaseAuth.getInstance()
        // The ID token requested here is what firebaseAuthWithGoogle turns into a Firebase
        // credential.
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken(getString(R.string.default_web_client_id))
            .requestEmail()
            .build()
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso)

        setupUI()

        // When the status becomes false, a signed-in user is signed out. When it becomes true and
        // nobody is signed in, the sign-in flow starts automatically.
        SubscriptionHelper.premiumStatus.observe(this){ isPremiumUser ->
            toolbar.menu.findItem(R.id.action_premium)?.let {
                it.isVisible = !isPremiumUser
            }
            if(isPremiumUser == false && user != null){
                mGoogleSignInClient.signOut()
                FirebaseAuth.getInstance().signOut()
                setUser(null)
            }else if(isPremiumUser == true && user == null){
                startActivityForResult(mGoogleSignInClient.signInIntent, 1)
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu, menu)

        // Hooks the ad menu item up to the icon ad helper.
        IconAd.setupWithMenuItem(this, menu.findItem(R.id.action_ad))

        // The menu items exist only from this point, so their visibility is brought up to date
        // here.
        refreshUser()

        return true
    }

    override fun onNavigationItemSelected(menuItem: MenuItem): Boolean {
        // Maps bottom bar items to page indices, and any other id falls to page 3. Changing the
        // page fires onPageSelected, which updates the title and the toolbar.
        viewpager.currentItem = when {
            menuItem.itemId == R.id.navigation_calculator -> {
                0
            }
            menuItem.itemId == R.id.navigation_my_dates -> {
                1
            }
            menuItem.itemId == R.id.navigation_birthdays -> {
                2
            }
            else -> {
                3
            }
        }
        return true
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Handles deep links that arrive while the activity is already running.
        parseIntent(intent)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when (item.itemId) {

            // Both share ids go to page 0, and the cast depends on page 0 being a
            // CalculatorFragment.
            R.id.action_share, R.id.action_share_calculation -> {
                (fragments[0] as CalculatorFragment).shareCalculation()
            }

            R.id.action_premium -> {
                startActivity(Intent(this, SubscriptionActivity::class.java))
            }

            R.id.action_login, R.id.action_sync -> {
                // Signing in or syncing needs premium. Without it, the subscription screen opens
                // instead.
                if (SubscriptionHelper.premiumStatus.value == true) {
                    startActivityForResult(mGoogleSignInClient.signInIntent, 1)
                } else {
                    startActivity(Intent(this, SubscriptionActivity::class.java))
                }
            }

            R.id.action_logout -> {
                mGoogleSignInClient.signOut()
                FirebaseAuth.getInstance().signOut()
                setUser(null)
                // Signing out also deletes the locally stored events.
                EventRepository(application).deleteAllEvents()
            }

            R.id.action_terms -> {
                WebViewActivity.openTermsOfUse(this)
            }

            R.id.action_privacy -> {
                WebViewActivity.openPrivacyPolicy(this)
            }

            R.id.action_more_apps -> {
                Utils.openPlayAccount(this)
            }

            R.id.action_settings -> {
                startActivity(Intent(this, SettingsActivity::class.java))
            }
        }
        // The result of super is returned even for items handled above.
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        if (starting) {
            starting = false
            return
        }
        // currentItem indexes into the shared list, which holds the page actually shown thanks to
        // the adapter's write-back.
        fragments[viewpager.currentItem].logSelect()
    }

    override fun onStart() {
        super.onStart()
        // Reads Firebase's current user on every start, so refreshUser may sign out a user whose
        // premium status is now false.
        val currentUser = FirebaseAuth.getInstance().currentUser
        setUser(currentUser)
    }

    // Pages are served from the shared fragments list, so the adapter reuses those instances
    // instead of creating new ones; pages restored after a recreation take their place in it.
    inner class ViewPagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        override fun getCount(): Int {
            // The page count follows the list size, which is four here.
            return fragments.count()
        }

        override fun getItem(i: Int): Fragment {
            return fragments[i]
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            // The cast requires every page to be a PelsaNexFragment.
            return super.instantiateItem(container, position).also { fragments[position] = it as PelsaNexFragment }
        }
    }
}
