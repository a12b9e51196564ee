/*
 * Lists the user's offline video downloads and lets them play, start or remove one, with a bottom
 * sheet showing storage usage. onCreate sets the result, attaches the injected presenter and takes
 * the download helper and tracker from the application. It then builds the adapter, whose
 * callbacks route each row action by status, and subscribes to the app event bus. showDownloads
 * takes a content list, keeps only entries that have a matching download in the helper and hands
 * them to the adapter keyed by id. Socket update events, a swipe, a player returning RESULT_OK and
 * a confirmed removal all lead to refreshDownloads, which asks the presenter to fetch again.
 */
package co.valmera.app.ui.common.offline.download

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import co.valmera.app.ValmeraApplication
import co.valmera.app.data.model.chatV2.events.BaseSocketEvent
import co.valmera.app.data.model.chatV2.events.DownloadSocketEvent
import co.valmera.app.data.model.chatV2.events.DownloadUpdateSocketEvent
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.common.offline.player.ExoPlayerActivity
import co.valmera.imperial.R

import co.valmera.app.data.offline.model.DownloadContent
import co.valmera.app.ui.base.ActivityComponent
import co.valmera.app.ui.common.offline.downloads.OfflineDownloadAdapter
import co.valmera.app.ui.common.offline.downloads.OfflineDownloadPresenter
import co.valmera.app.ui.common.offline.downloads.OfflineDownloadView
import co.valmera.app.ui.common.offline.helper.DownloadHelper
import co.valmera.app.ui.common.helpers.listeners.ConfirmDeleteListener
import co.valmera.app.ui.common.widgets.dialog.ConfirmDeleteDialog
import co.valmera.app.utils.AppUtils

import com.google.android.exoplayer2.offline.DownloadManager
import com.google.android.material.bottomsheet.BottomSheetDialog
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject

import javax.inject.Inject

class OfflineDownloadActivity : BaseActivity(), OfflineDownloadView,
    DownloadHelper.Callback {

    @Inject
    lateinit var presenter: OfflineDownloadPresenter<OfflineDownloadView>

    private var adapter: OfflineDownloadAdapter? = null

    /**
     * Taken from the application in onCreate and null before then; used for matching and starting
     * downloads.
     */
    private var downloadHelper: DownloadHelper? = null

    /**
     * Also taken from the application in onCreate; used only when a removal is confirmed.
     */
    private var downloadTracker: DownloadManager? = null

    private var disposables: CompositeDisposable? = null

    /**
     * Rebuilt on every showDownloads call, mapping content id to item for rows that have a
     * matching download; a repeated id keeps the last item.
     */
    val contentMap = HashMap<String, DownloadContent>()
    lateinit var querySubject: PublishSubject<String>

    override fun getViewModel(): ActivityComponent? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_offline_download)
        // Set up front, so whatever way the screen closes, the caller gets RESULT_OK and refreshes.
        setResult(Activity.RESULT_OK)
        setupToolbar()
        attachPresenter()

        downloadHelper = (application as ValmeraApplication).getDownloadHelper()
        downloadTracker = (application as ValmeraApplication).getDownloadTracker()
        querySubject = PublishSubject.create()
        disposables = CompositeDisposable()

        adapter = OfflineDownloadAdapter(ArrayList(), object : OfflineDownloadAdapter.Listener {
            override fun onContentAction(content: DownloadContent) {
                // The row action is chosen by status: 0, -1 and 2 do nothing, 3 and 4 ask for
                // removal, and any other value starts a download of the content URL.
                when (content.status) {
                    0, -1 -> {
                    }
                    2 -> {
                        // DO NOTHING
                    }
                    4, 3 -> {
                        showRemoveDialog(content)
                    }
                    else -> {
                        val rendererFactory = (application as ValmeraApplication).buildRenderersFactory(true)
                        // Passes the parsed content URL with an .m3u8 extension and a renderers
                        // factory built by the application.
                        downloadHelper?.startDownload(
                            supportFragmentManager, content.name,
                            Uri.parse(content.url), ".m3u8", rendererFactory, false
                        )
                    }
                }
            }

            override fun onContentPlay(content: DownloadContent) {
                presenter.onContentOpened(content)
                // Request code 112; onActivityResult reloads on any RESULT_OK without checking
                // this code.
                startActivityForResult(ExoPlayerActivity.createIntent(this@OfflineDownloadActivity, content), 112)
            }

        })
        val linearLayoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.offline_download_recyclerview).apply {
            layoutManager = linearLayoutManager
            adapter = this@OfflineDownloadActivity.adapter
        }

        // Events are received on an io thread and delivered on the main thread, so onSocketEvent
        // can touch the adapter and views directly; adding the subscription to disposables lets
        // onDestroy end it.
        disposables?.add(
            (applicationContext as ValmeraApplication).getEventBus()
                .toObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ onSocketEvent(it) }, { onSocketError(it)})
        )

        presenter.fetchDownloads()
        findViewById<TextView>(R.id.tv_storage_usage).setOnClickListener { onStorageClick(it) }
        findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).setOnRefreshListener { onRefresh() }
    }

    private fun onStorageClick(view: View) {
        showStorageDialog()
    }

    private fun onRefresh() {
        refreshDownloads()
        // The swipe spinner is cleared right away; showProgress and hideProgress can set it again
        // while the presenter loads.
        findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).isRefreshing = false
    }

    private fun onSocketError(e: Throwable?) {
        Log.d("OfflineDownload", e?.message.toString())
    }

    private fun onSocketEvent(event: BaseSocketEvent?) {
        // A status event updates one row by id and is skipped when the id is null. An update event
        // reloads the whole list, and other event types are ignored.
        when (event) {
            is DownloadSocketEvent -> {
                event.id?.let { adapter?.updateStatus(it, event.status) }
            }

            is DownloadUpdateSocketEvent -> {
                refreshDownloads()
            }
        }
    }

    private fun attachPresenter() {
        activityComponent.injectOfflineDownloadActivity(this)
        presenter.onAttach(this)
    }

    private fun setupToolbar() {
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setTitle("Offline Downloads")
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun showProgress() {
        findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)?.run { isRefreshing = true }
    }

    override fun hideProgress() {
        findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)?.run { isRefreshing = false }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // RESULT_OK from any started activity triggers a reload.
        if (resultCode == Activity.RESULT_OK)
            refreshDownloads()
    }

    override fun onDestroy() {
        super.onDestroy()
        disposables?.dispose()
    }

    override fun showDownloads(list: ArrayList<DownloadContent>) {
        // The content is hidden and the empty state shown first; both are then reset from the map
        // size below.
        findViewById<RelativeLayout>(R.id.rv_content).visibility = View.GONE
        findViewById<LinearLayout>(R.id.ll_empty_state).visibility = View.VISIBLE
        contentMap.clear()
        // Each item is compared by parsed URL against every entry of the helper's downloads, so
        // the cost is items times downloads. Items with no match are dropped, and a null helper
        // leaves the map empty with the empty state visible. For example, three items with two
        // matches give OFFLINE DOWNLOADS(2).
        list.forEach { contentItem ->
            downloadHelper?.getDownloads()
                ?.forEach continuing@{ (uri, download) ->
                    if (uri != Uri.parse(contentItem.url)) return@continuing
                    else {
                        contentItem.setDownload(download)
                        contentMap[contentItem.id] = contentItem
                    }
                }
        }
        findViewById<RelativeLayout>(R.id.rv_content).visibility = if(contentMap.size > 0) View.VISIBLE else View.GONE
        findViewById<LinearLayout>(R.id.ll_empty_state).visibility = if(contentMap.size > 0) View.GONE else View.VISIBLE
        findViewById<TextView>(R.id.tv_count).setText("OFFLINE DOWNLOADS(${contentMap.size})")
        adapter?.setItems(contentMap)
    }

    override fun refreshDownloads() {
        presenter.fetchDownloads()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun showRemoveDialog(content: DownloadContent) {
        val confirmDeleteDialog =
            ConfirmDeleteDialog.newInstance(
                "CANCEL", "YES, REMOVE",
                "Are you sure you want to remove this content from offline downloads ?",
                null
            )
        confirmDeleteDialog.setListener(
            RemoveContentListener(
                confirmDeleteDialog,
                this,
                content
            )
        )
        confirmDeleteDialog.show(supportFragmentManager, "DD")
    }

    private fun showStorageDialog() {
        val bottomSheetDialog =
            BottomSheetDialog(this)
        val view = layoutInflater.inflate(R.layout.layout_storage_usage, null)
        val btnDone = view.findViewById<TextView>(R.id.btn_done)
        val imageClose = view.findViewById<ImageView>(R.id.iv_close)
        val usedStorage = view.findViewById<TextView>(R.id.tv_video_storage)
        val progressBarStorage = view.findViewById<ProgressBar>(R.id.pb_storage)
        val unusedStorage = view.findViewById<TextView>(R.id.tv_unused_storage)
        val content = view.findViewById<TextView>(R.id.tv_content)
        usedStorage.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_video_storage, 0, 0, 0)
        unusedStorage.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_storage_unused, 0, 0, 0)

        try {
            // Percent of available storage that is used: 500 MB used of 2000 MB available gives
            // 25.
            progressBarStorage.progress = ((application as ValmeraApplication).getUsedStorage() * 100 / (AppUtils.getAvailableStorage())).toInt()
        } catch (e: NumberFormatException) {
            e.printStackTrace()
            bottomSheetDialog.dismiss()
        }

        // Used and available sizes are formatted with AppUtils.formatSize; the available figure is
        // read again for each text.
        usedStorage.text = "  Storage Used : ${AppUtils.formatSize((application as ValmeraApplication).getUsedStorage())}"
        unusedStorage.text = "  Available Storage : ${AppUtils.formatSize(AppUtils.getAvailableStorage())}"
        content.text = "You can download content upto ${AppUtils.formatSize(AppUtils.getAvailableStorage())} at a time and access them from anywhere."

        btnDone.setOnClickListener { onStorageDoneClick(bottomSheetDialog, it) }
        imageClose.setOnClickListener { onStorageCloseClick(bottomSheetDialog, it) }
        bottomSheetDialog.setContentView(view)
        bottomSheetDialog.show()
    }

    private fun onStorageCloseClick(storageSheet: BottomSheetDialog, view: View) {
        storageSheet.dismiss()
    }

    private fun onStorageDoneClick(storageSheet: BottomSheetDialog, view: View) {
        storageSheet.dismiss()
    }

    /**
     * An inner class, so onConfirm can reach the activity's downloadTracker and refreshDownloads.
     */
    inner class RemoveContentListener(
        private val confirmDeleteDialog: ConfirmDeleteDialog?,
        private val context: Context?,
        private val downloadContent: DownloadContent?
    ) :
        ConfirmDeleteListener {


        override fun onConfirm() {
            // Removal goes through the tracker using the content's parsed URL; a null content
            // skips removal but still dismisses and reloads.
            if (downloadContent != null) {
                AppUtils.removeDownload(
                    context,
                    downloadTracker, Uri.parse(downloadContent.url)
                )
            }
            // Dismisses only while the dialog fragment is still added, so a dialog that is already
            // gone is not dismissed again.
            if (confirmDeleteDialog?.isAdded == true)
                confirmDeleteDialog.dismiss()
            // Reloads after removal so the list and count drop the removed row.
            refreshDownloads()
        }

        override fun onCancel() {
            if (confirmDeleteDialog?.isAdded == true)
                confirmDeleteDialog.dismiss()
        }
    }
}
