// Stand-in for droidninja FilePicker (not served): builds the pick request that FilePickerActivity serves.
package droidninja.filepicker

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.fragment.app.Fragment
import droidninja.filepicker.models.sort.SortingTypes

class FilePickerBuilder {
    private val intent = Intent()

    fun setMaxCount(maxCount: Int) = apply { intent.putExtra(FilePickerActivity.EXTRA_MAX_COUNT, maxCount) }

    fun setSelectedFiles(selected: ArrayList<Uri>) = apply { intent.putParcelableArrayListExtra(FilePickerActivity.EXTRA_SELECTED, selected) }

    /**
     * The flag is stored, but FilePickerActivity here never reads it, unlike the library, where it
     * decides whether the photo picker also offers documents.
     */
    fun enableDocSupport(enabled: Boolean) = apply { intent.putExtra(FilePickerActivity.EXTRA_DOC_SUPPORT, enabled) }

    fun sortDocumentsBy(type: SortingTypes) = apply { intent.putExtra(FilePickerActivity.EXTRA_SORT, type.name) }

    fun setActivityTheme(theme: Int) = apply { intent.putExtra(FilePickerActivity.EXTRA_THEME, theme) }

    fun pickPhoto(activity: Activity) = start(activity, FilePickerActivity.REQUEST_PHOTOS)

    fun pickFile(activity: Activity) = start(activity, FilePickerActivity.REQUEST_DOCS)

    fun pickPhoto(fragment: Fragment) = start(fragment, FilePickerActivity.REQUEST_PHOTOS)

    fun pickFile(fragment: Fragment) = start(fragment, FilePickerActivity.REQUEST_DOCS)

    private fun start(activity: Activity, requestCode: Int) {
        intent.setClass(activity, FilePickerActivity::class.java).putExtra(FilePickerActivity.EXTRA_REQUEST, requestCode)
        activity.startActivityForResult(intent, requestCode)
    }

    private fun start(fragment: Fragment, requestCode: Int) {
        intent.setClass(fragment.requireContext(), FilePickerActivity::class.java).putExtra(FilePickerActivity.EXTRA_REQUEST, requestCode)
        fragment.startActivityForResult(intent, requestCode)
    }

    companion object {
        @JvmStatic
        fun getInstance() = FilePickerBuilder()
    }
}
