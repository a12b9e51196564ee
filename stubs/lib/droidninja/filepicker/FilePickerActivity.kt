// Stand-in for droidninja FilePicker (not served): lists the device's pictures (photos) or documents
// and downloads (files) with check boxes and returns the ticked ones as SELECTED_PHOTOS / SELECTED_DOCS.
package droidninja.filepicker

import android.app.Activity
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.ScrollView

class FilePickerActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        intent.getIntExtra(EXTRA_THEME, 0).takeIf { it != 0 }?.let { setTheme(it) }
        super.onCreate(savedInstanceState)
        val photos = intent.getIntExtra(EXTRA_REQUEST, REQUEST_PHOTOS) == REQUEST_PHOTOS
        val dirs = if (photos) listOf(Environment.DIRECTORY_PICTURES, Environment.DIRECTORY_DCIM)
        else listOf(Environment.DIRECTORY_DOCUMENTS, Environment.DIRECTORY_DOWNLOADS)
        // Only the top level of these folders is read, so camera shots kept in DCIM subfolders are
        // missed; the library searches the device's media store instead.
        var files = dirs.flatMap { Environment.getExternalStoragePublicDirectory(it).listFiles()?.toList() ?: emptyList() }
            .filter { it.isFile && (!photos || it.extension.lowercase() in IMAGE_TYPES) }
        if (intent.getStringExtra(EXTRA_SORT) == "NAME") files = files.sortedBy { it.name.lowercase() }
        val selected = intent.getParcelableArrayListExtra<Uri>(EXTRA_SELECTED) ?: arrayListOf()
        val max = intent.getIntExtra(EXTRA_MAX_COUNT, Int.MAX_VALUE)

        val list = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        val boxes = files.map { file ->
            CheckBox(this).apply {
                text = file.name
                tag = Uri.fromFile(file)
                isChecked = Uri.fromFile(file) in selected
                list.addView(this)
            }
        }
        list.addView(Button(this).apply {
            text = "Done"
            setOnClickListener {
                // Ticks past the max count are dropped here in list order, while the library
                // blocks the extra tick.
                val picked = ArrayList(boxes.filter { it.isChecked }.map { it.tag as Uri }.take(max))
                setResult(RESULT_OK, intent.putParcelableArrayListExtra(if (photos) "SELECTED_PHOTOS" else "SELECTED_DOCS", picked))
                finish()
            }
        })
        setContentView(ScrollView(this).apply { addView(list) })
    }

    companion object {
        const val REQUEST_PHOTOS = 233
        const val REQUEST_DOCS = 234
        const val EXTRA_REQUEST = "picker_request"
        const val EXTRA_MAX_COUNT = "picker_max_count"
        const val EXTRA_SELECTED = "picker_selected"
        const val EXTRA_DOC_SUPPORT = "picker_doc_support"
        const val EXTRA_SORT = "picker_sort"
        const val EXTRA_THEME = "picker_theme"
        private val IMAGE_TYPES = setOf("jpg", "jpeg", "png", "gif", "webp")
    }
}
