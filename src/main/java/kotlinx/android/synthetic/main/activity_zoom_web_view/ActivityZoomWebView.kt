// The views of layout activity_zoom_web_view, as the Kotlin synthetics plugin (no longer served) gave them.
package kotlinx.android.synthetic.main.activity_zoom_web_view

import android.app.Activity
import android.webkit.WebView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import co.valmera.imperial.R

val Activity.web_zoom: WebView get() = findViewById(R.id.web_zoom)
val Activity.fab_paste_zoom_url: FloatingActionButton get() = findViewById(R.id.fab_paste_zoom_url)
