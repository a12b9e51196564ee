/*
 * Hosts a WebView that opens the URL passed in the "PARAM_ZOOM_URL" extra and exposes a JavaScript
 * bridge named "mobile". Through the bridge the page can ask to go back, show or hide a paste-link
 * button, or hand over a meeting link. JavaScript calls these bridge methods on a background
 * thread, so each callback posts its work with runOnUiThread. There it first checks through
 * isOpenedSite that the WebView still shows the scheme, host and port of the opening URL. Text
 * pasted into the dialog is trimmed and sent to the view model, and the save result arriving
 * through LiveData decides whether the screen closes.
 */
package co.valmera.app.ui.common.zoom

import android.annotation.SuppressLint
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.webkit.CookieManager
import android.webkit.JavascriptInterface
import android.webkit.URLUtil
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.EditText
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import co.valmera.app.data.DataManager
import co.valmera.app.data.model.base.BaseResponseModel
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.base.ActivityComponent
import co.valmera.app.ui.viewmodel.zoom.ZoomWebViewVM
import co.valmera.app.ui.viewmodel.zoom.ZoomWebViewVMFactory
import co.valmera.app.utils.AppUtils
import co.valmera.app.utils.NetworkUtils
import co.valmera.app.utils.rx.SchedulerProvider
import co.valmera.imperial.R

import io.reactivex.disposables.CompositeDisposable

import kotlinx.android.synthetic.main.activity_zoom_web_view.*

import javax.inject.Inject

class ZoomWebViewActivity : BaseActivity() {

    /**
     * The three injected fields are lateinit and are filled only by injectDependencies, so reading
     * them before that call throws.
     */
    @Inject
    lateinit var dataManager: DataManager

    @Inject
    lateinit var compositeDisposable: CompositeDisposable

    @Inject
    lateinit var schedulerProvider: SchedulerProvider

    /**
     * Assigned once in onCreate; callers use safe calls on it.
     */
    private var viewModel: ZoomWebViewVM? = null

    companion object {
        /**
         * Package name checked with AppUtils.isPackageInstalled before a meeting link from the
         * page is acted on.
         */
        private const val ZOOM_APP_PACKAGE = "us.zoom.videomeetings"
    }


    override fun applyOverrideConfiguration(overrideConfiguration: Configuration?) {
        // On API 21 and 22 the override configuration is dropped and the superclass is never
        // called; on every other level it is passed through.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.LOLLIPOP
                && Build.VERSION.SDK_INT != Build.VERSION_CODES.LOLLIPOP_MR1) {
            super.applyOverrideConfiguration(overrideConfiguration)
        }
    }

    /**
     * Callbacks that ZoomJsInterface forwards to; onCreate implements them as an anonymous object.
     */
    interface WebViewListener {
        fun onBackRequested()
        fun onFabVisibilityChanged(isShow: Boolean)
        fun onZoomLinkOpened(url: String)
    }

    class ZoomJsInterface(private val listener: WebViewListener) {
        // For JS calling Native method
        @JavascriptInterface
        fun clickBackPressed() {
            listener.onBackRequested()
        }

        @JavascriptInterface
        fun openZoomLink(urlToLoad: String) {
            listener.onZoomLinkOpened(urlToLoad)
        }

        @JavascriptInterface
        fun showFabButton(isEnable: String) {
            // Only the string "0", after trimming, hides the button. Any other value, including
            // "false" or "1", shows it, so " 0 " hides and "no" shows.
            if (isEnable.trim().equals("0", ignoreCase = true)) {
                listener.onFabVisibilityChanged(false)
            } else {
                listener.onFabVisibilityChanged(true)
            }
        }
    }

    override fun onBackPressed() {
        // Default back handling runs first, then the WebView is torn down.
        super.onBackPressed()
        destroyWebView()
    }

    @SuppressLint("SetJavaScriptEnabled")
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // FLAG_SECURE blocks screenshots and blanks the window in the recent-apps preview.
        window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)
        setContentView(R.layout.activity_zoom_web_view)
        setupToolbar()

        // Must run before the factory on the next line is built, since the factory reads the
        // lateinit fields.
        injectDependencies()

        viewModel = ViewModelProviders.of(this, ZoomWebViewVMFactory(dataManager, compositeDisposable, schedulerProvider)).get(ZoomWebViewVM::class.java)

        // Every save response is toasted. The screen closes only when status equals "success",
        // ignoring case.
        viewModel?.linkSaveLD?.observe(this, Observer<BaseResponseModel> {
            showToast(it.message)
            if (it.status.equals("success", ignoreCase = true)) {
                finish()
            }
        })
        viewModel?.messageLD?.observe(this, Observer<String> {
            showToast(it)
        })

        //Configure JS interface
        web_zoom.addJavascriptInterface(ZoomJsInterface(object : WebViewListener{
            override fun onBackRequested() {
                // A back request is honoured only while the opened site is still showing.
                runOnUiThread { if (isOpenedSite()) onBackPressed() }
            }

            override fun onFabVisibilityChanged(isShow: Boolean) {
                if (isShow) {
                    runOnUiThread {
                        // The site is checked again on the UI thread. Each show call sets a fresh
                        // click listener, replacing the previous one.
                        if (!isOpenedSite()) return@runOnUiThread
                        fab_paste_zoom_url.visibility = View.VISIBLE
                        fab_paste_zoom_url.setOnClickListener {
                            showPasteLinkDialog()
                        }
                    }
                } else {
                    runOnUiThread { if (isOpenedSite()) fab_paste_zoom_url.visibility = View.GONE }
                }
            }

            override fun onZoomLinkOpened(url: String) {
                runOnUiThread {
                    if (!isOpenedSite()) return@runOnUiThread
                    // With the app installed, http and https links load in this WebView. Other
                    // schemes go out as an ACTION_VIEW intent and are silently dropped when no
                    // activity resolves it. Without the app, the user is told and the screen is
                    // left.
                    val isZoomAppInstalled = AppUtils.isPackageInstalled(ZOOM_APP_PACKAGE, packageManager)
                    if (isZoomAppInstalled) {
                        if (URLUtil.isNetworkUrl(url)) {
                            web_zoom.loadUrl(url)
                        } else {
                            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                            if (intent.resolveActivity(packageManager) != null) {
                                startActivity(intent)
                            }
                        }
                    } else {
                        showToast("Please install Zoom App to Go Live")
                        onBackPressed()
                    }
                }
            }

        }), "mobile")

        web_zoom.webViewClient = object : WebViewClient() {

            override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                super.onReceivedError(view, request, error)
                // When offline, the WebView is hidden and a no-connection toast shown; otherwise
                // the error's own description is toasted on API 23 and above.
                if (!NetworkUtils.isNetworkConnected(view.context)) {
                    view.visibility = View.INVISIBLE
                    Toast.makeText(view.context, "No internet connection", Toast.LENGTH_SHORT).show()
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        Toast.makeText(view.context, error.description.toString(), Toast.LENGTH_SHORT).show()
                    } else {
                        Toast.makeText(view.context, "Error Loading!", Toast.LENGTH_SHORT).show()
                    }
                }
            }

            // Returning true keeps the WebView from loading the link itself. Network URLs are
            // reloaded here in the same view, and anything else is offered to other apps.
            override fun shouldOverrideUrlLoading(view: WebView, href: String?): Boolean {
                if (href != null && URLUtil.isNetworkUrl(href)) {
                    view.loadUrl(href)
                } else {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(href))
                    if (intent.resolveActivity(packageManager) != null) {
                        startActivity(intent)
                    }
                }
                return true
            }
        }

        val webSettings = web_zoom.settings
        // With app cache off and LOAD_NO_CACHE, every load goes to the network.
        webSettings.setAppCacheEnabled(false)
        webSettings.cacheMode = WebSettings.LOAD_NO_CACHE
        webSettings.javaScriptEnabled = true
        webSettings.setSupportZoom(true)
        webSettings.javaScriptCanOpenWindowsAutomatically = true
        // Cookies are accepted, including third-party cookies for this view on API 21 and above.
        CookieManager.getInstance().setAcceptCookie(true)
        CookieManager.allowFileSchemeCookies()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(web_zoom, true)
        }

        // Hardware layer on API 19 and above, software layer on API 11 to 18; older levels keep
        // the default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            web_zoom.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        } else if (Build.VERSION_CODES.HONEYCOMB <= Build.VERSION.SDK_INT && Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            web_zoom.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        }

        // URL to load
        web_zoom.loadUrl(intent.getStringExtra("PARAM_ZOOM_URL") ?: "")
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The toolbar up arrow goes through onBackPressed, so it also destroys the WebView.
            android.R.id.home -> onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    private fun setupToolbar() {
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = "Zoom Live"
        supportActionBar?.setDisplayShowTitleEnabled(true)
    }

    /** The bridge answers only the site that this screen opened, not a page that a link led to. */
    private fun isOpenedSite(): Boolean {
        // Path and query are ignored, so another page on the same host passes while the same host
        // over a different scheme or port fails. An opening URL with no host makes every check
        // false, which disables the whole bridge.
        val opened = Uri.parse(intent.getStringExtra("PARAM_ZOOM_URL") ?: "")
        val shown = Uri.parse(web_zoom.url ?: "")
        return opened.host != null && opened.scheme == shown.scheme && opened.host == shown.host && opened.port == shown.port
    }

    private fun showPasteLinkDialog() {
        // setup the alert builder
        val builder = AlertDialog.Builder(this)
        val input = EditText(this)
        input.gravity = Gravity.CENTER
        input.hint = "Paste url here"
        input.setTextColor(ContextCompat.getColor(this, R.color.black))
        builder.setTitle("Zoom Live Link")
        builder.setView(input)
        // Not cancelable, so only the two buttons close the dialog.
        builder.setCancelable(false)

        builder.setPositiveButton("Save") { dialog, which ->
            val enteredLink = input.text.toString()
            // Blank or whitespace-only input shows a toast and sends nothing. The dialog still
            // closes, since AlertDialog buttons dismiss it by default.
            if (!TextUtils.isEmpty(enteredLink.trim())) {
                viewModel?.executeZoomLinkSaveRequest(enteredLink.trim())
            } else {
                showToast("Please enter valid link")
            }
        }
        builder.setNegativeButton("Cancel") { dialog, which ->
            dialog.dismiss()
        }
        builder.show()
    }

    override fun getViewModel(): ActivityComponent? {
        // Returns null; the view model is obtained through ViewModelProviders in onCreate instead.
        return null
    }

    private fun injectDependencies() {
        getActivityComponent().inject(this)
    }

    private fun destroyWebView() {
        // Clears history and in-memory cache (false keeps disk files) and loads a blank page. It
        // then pauses, empties and destroys the view. The finish call resolves to the activity's,
        // since WebView has no finish.
        web_zoom.apply {
            clearHistory()
            clearCache(false)
            loadUrl("about:blank")
            onPause()
            removeAllViews()
            destroyDrawingCache()
            destroy()
            finish()
        }
    }


}
