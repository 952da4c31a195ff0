/*
 * Hands an image pick to the system and has no layout of its own. onCreate starts a GET_CONTENT
 * request for images, and onActivityResult turns the answer into this activity's result and then
 * finishes.
 */
package com.pelmelio.agecalculator.ui.activities

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

/**
 * Lets the user pick an image from the gallery and returns its Uri as the Parcelable extra "path".
 */
class ImagePickerActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When the activity is recreated, the picker is already open, and starting it again would
        // stack a second one.
        if (savedInstanceState == null) {
            startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_IMAGE)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val uri = data?.data
        // Another request code, a cancelled pick or an answer with no Uri all end as
        // RESULT_CANCELED.
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && uri != null) {
            setResult(RESULT_OK, Intent().putExtra("path", uri))
        } else {
            setResult(RESULT_CANCELED)
        }
        finish()
    }

    companion object {
        private const val PICK_IMAGE = 1
    }
}
