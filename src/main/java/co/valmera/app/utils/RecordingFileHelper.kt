package co.valmera.app.utils

import android.content.Context
import java.io.File

/** Where voice notes are recorded: a new file in the app's cache, or null when none can be made. */
object RecordingFileHelper {
    fun createRecordingFile(context: Context): File? {
        val folder = File(context.cacheDir, "recordings")
        if (!folder.isDirectory && !folder.mkdirs()) return null
        return File(folder, "voice_note_${System.currentTimeMillis()}.m4a")
    }
}
