package com.pelmelio.agecalculator

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.pelmelio.agecalculator.models.Birthday
import com.pelmelio.agecalculator.ui.activities.MainActivity
import com.pelsanex.framework.ui.SplashActivity
import famousbirthdays.FamousBirthdaysServer
import wikipedia.PageImagesServer
import java.io.File
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The app's start here, where Robolectric is its host (README): launches SplashActivity as the
 * launcher does, with the replacements of the famous-birthdays server and of the picture lookup
 * from stubs/ running and the app pointed at them, follows the app to the screen it shows, prints
 * that screen's visible texts and writes a screenshot. Not a test: the test command leaves it out.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
class Start {
    @Test
    fun start() {
        val server = FamousBirthdaysServer.start()
        // Both hosts are set before the splash starts, so the app reaches the local servers.
        Birthday.birthdaysHost = server.url()
        val pictures = PageImagesServer.start()
        Birthday.wikipediaHost = pictures.url()
        try {
            val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
            // Nine seconds of looper time let the splash timer run out.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9))
            val activity = Robolectric.buildActivity(MainActivity::class.java, shadowOf(splash).nextStartedActivity)
                .setup().visible().get()
            // 20 rounds of 100 ms looper time and 50 ms real sleep give 2 s of app time and 1 s of
            // wall time for work on other threads.
            repeat(20) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
                Thread.sleep(50)
            }

            println("Activity shown: ${activity::class.java.name}")
            println("Visible texts:")
            fun texts(view: View) {
                // Only what is on the screen: the pager keeps its other pages laid out beside it.
                if (!view.isShown || !view.getGlobalVisibleRect(Rect())) return
                if (view is TextView && view.text.isNotBlank()) println("  ${view.text}")
                if (view is ViewGroup) for (i in 0 until view.childCount) texts(view.getChildAt(i))
            }
            val decor = activity.window.decorView
            texts(decor)

            // At w360dp-h740dp and xhdpi (2x), the screen is 720 x 1480 px.
            val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
            decor.draw(Canvas(bitmap))
            // Relative to the working directory; the printed path is absolute.
            val png = File("target/start-screen.png").absoluteFile
            png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Screenshot: $png")
        } finally {
            // Both servers stop even when a step above fails.
            server.stop()
            pictures.stop()
        }
    }
}
