/*
 * Edits one Event in a bottom sheet and stores it. onViewCreated fills the date, name, picture and
 * category from event and wires the buttons. Tapping the picture starts a picker whose result
 * comes back in onActivityResult as a thumbnail kept in image. Save checks the name and date,
 * encodes the new picture if there is one, copies the form onto event and upserts it through
 * EventRepository, then dismisses and calls onSave. Only the event, not the picked picture, is
 * carried through saved instance state.
 */
package com.pelmelio.agecalculator.ui.dialogs

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.media.ThumbnailUtils
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout

import com.pelmelio.agecalculator.EventRepository
import com.pelmelio.agecalculator.R
import com.pelmelio.agecalculator.models.Event
import com.pelmelio.agecalculator.ui.activities.ImagePickerActivity
import com.pelmelio.agecalculator.ui.view.DateInputView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.mikhaellopez.circularimageview.CircularImageView

import java.io.ByteArrayOutputStream
import java.io.IOException

import androidx.appcompat.widget.AppCompatSpinner

/**
 * Bottom sheet that edits the given event, or a new one by default; onSave runs after a successful
 * save and dismissal. The event outlives a recreation of the sheet; its onSave is handed on again by
 * the screen that set it.
 */
class EventDialog(private var event: Event = Event(), var onSave: (() -> Unit)? = null) :
    BottomSheetDialogFragment() {
    /**
     * Set only by a successful pick; null means the save keeps event.imageBase64 as it is.
     */
    private var image: Bitmap? = null
    /**
     * Asks ImagePickerActivity for an image with a locked 1:1 aspect ratio; the reply arrives in
     * onActivityResult under the same request code.
     */
    private fun launchGalleryIntent() {
        val intent = Intent(context, ImagePickerActivity::class.java)
        intent.putExtra("image_picker_option", 1)
        intent.putExtra("lock_aspect_ratio", true)
        intent.putExtra("aspect_ratio_x", 1)
        intent.putExtra("aspect_ratio_Y", 1)
        // Request code 4: gallery image pick
        startActivityForResult(intent, 4)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        // Any other request code or a cancelled pick is ignored, and a result without a path extra
        // changes nothing.
        if (requestCode == 4 && resultCode == Activity.RESULT_OK) {
            val uri: Uri?
            if (data!!.hasExtra("path")) {
                uri = data.getParcelableExtra("path")
                try {
                    // The picked image is scaled and center-cropped to 256 by 256 and shown at
                    // once, but event itself is changed only on save.
                    image = ThumbnailUtils.extractThumbnail(
                        MediaStore.Images.Media.getBitmap(
                            requireContext().contentResolver, uri
                        ), 256, 256
                    )
                    val imageView = requireView().findViewById<CircularImageView>(R.id.input_image)
                    imageView.setImageBitmap(image)
                } catch (e: IOException) {
                    // On a read failure, image keeps its earlier value and the preview is left as
                    // it was.
                    e.printStackTrace()
                    Toast.makeText(context, "Could not load the picture!", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A saved event replaces the one passed to the constructor, so a recreated sheet shows the
        // edits in progress rather than the default Event.
        setStyle(STYLE_NORMAL, R.style.DialogStyle)
        savedInstanceState?.getSerializable("event")?.let { event = it as Event }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // putSerializable requires Event to be Serializable; onCreate reads it back under the same
        // key.
        outState.putSerializable("event", event)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.dialog_event, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Waits for the first layout pass and removes itself so it runs once, then opens the sheet
        // fully so the whole form shows without dragging.
        view.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                view.viewTreeObserver.removeOnGlobalLayoutListener(this)
                val behavior = BottomSheetBehavior.from(
                    requireView().findViewById<ConstraintLayout>(R.id.layout_input_data)
                )
                behavior.state = BottomSheetBehavior.STATE_EXPANDED
            }
        })

        // Load Date into View
        requireView().findViewById<DateInputView>(R.id.date_view).setDate(event)

        // Load Name into View
        val nameView = requireView().findViewById<TextInputEditText>(R.id.input_name)
        nameView.setText(event.name)

        // Load Picture into View
        event.loadImageInto(requireView().findViewById<CircularImageView>(R.id.input_image))

        // Setup Spinner
        val adapter = ArrayAdapter.createFromResource(
            requireContext(), R.array.category, android.R.layout.simple_spinner_item
        )
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        val spinner = requireView().findViewById<AppCompatSpinner>(R.id.spinner_category)
        spinner.adapter = adapter
        val categoryView = requireView().findViewById<AdapterView<*>>(R.id.spinner_category)
        // Spinner position 0 stands for a birthday and 1 for anything else; save maps it back the
        // same way.
        categoryView.setSelection(if (!event.isBirthday) 1 else 0)

        // Setup Listeners
        requireView().findViewById<CircularImageView>(R.id.input_image)
            .setOnClickListener { launchGalleryIntent() }
        requireView().findViewById<MaterialButton>(R.id.cancel_button)
            .setOnClickListener { dismiss() }
        requireView().findViewById<MaterialButton>(R.id.save_button).setOnClickListener {
            val nameField = requireView().findViewById<TextInputEditText>(R.id.input_name)
            // An empty name stops the save with a general message and leaves event untouched.
            if (nameField.text.toString().length > 0) {
                try {
                    val date = requireView().findViewById<DateInputView>(R.id.date_view).evaluate()
                    // A null date ends the save with no message here and nothing written.
                    if (date == null) {
                        return@setOnClickListener
                    }

                    val imageBase64: String?
                    when{
                        image != null -> {
                            val outputStream = ByteArrayOutputStream()
                            image!!.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)
                            imageBase64 = Base64.encodeToString(outputStream.toByteArray(), Base64.DEFAULT)
                        }
                        else -> {
                           imageBase64 = event.imageBase64
                        }
                    }

                    val inputName = requireView().findViewById<TextInputEditText>(R.id.input_name)
                    if (inputName.text.toString().length < 1) {
                        requireView().findViewById<TextInputLayout>(R.id.input_layout_name).error =
                            "Please enter a name"
                        return@setOnClickListener
                    }

                    // Fields are copied onto event only after the name and date checks have
                    // passed.
                    event.name = requireView().findViewById<TextInputEditText>(R.id.input_name).text.toString()
                    event.isBirthday = requireView().findViewById<AppCompatSpinner>(R.id.spinner_category).selectedItemPosition == 0
                    event.day = date.day
                    event.month = date.month
                    event.year = date.year
                    event.imageBase64 = imageBase64
                    // A new EventRepository is built on each save from the application rather than
                    // the activity.
                    EventRepository(requireActivity().application).upsert(event)

                    Toast.makeText(activity, "Saved to My Dates", Toast.LENGTH_SHORT).show()
                    // dismiss comes before onSave, so the callback runs with the sheet already
                    // closing.
                    dismiss()
                    onSave?.let { it() }
                } catch (e: NumberFormatException) {
                    Toast.makeText(context, "Please enter details!", Toast.LENGTH_SHORT).show()
                }
            } else {
                Toast.makeText(context, "Please enter details!", Toast.LENGTH_SHORT).show()
            }
        }
    }
}
