/*
 * Shows the notification panel: a toolbar, a tabbed pager of notification lists, a create button
 * and an optional help-video bar. onCreate inflates the layout, injects and attaches the
 * presenter, then builds the views, so every setup step can ask the presenter for the user's role
 * and send permission. The SENT and SCHEDULED tabs, the tab strip and the create button appear
 * only when isTutor and canSendNotifications both hold; everyone else sees a single RECEIVED list.
 * The help video found during setup is kept in a field that the page-change listener and the
 * help-bar click both read. The list fragments report the scheduled count back through
 * setScheduledCount.
 */
package co.valmera.app.ui.common.notifications.recieve

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.viewpager.widget.ViewPager

import co.valmera.app.data.model.common.deeplink.DeeplinkModel
import co.valmera.app.data.model.jwplayer.HelpVideoData
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.common.notifications.create.CreateNotificationsActivity
import co.valmera.imperial.R

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.tabs.TabLayout

import co.valmera.app.data.analytics.Analytics
import co.valmera.app.data.analytics.uxcam.UxCam
import co.valmera.app.ui.base.ActivityComponent
import co.valmera.app.ui.base.BasePresenter
import co.valmera.app.ui.base.BaseView
import co.valmera.app.ui.common.notifications.list.NotificationListFragment
import co.valmera.app.ui.common.widgets.adapter.TabsPagerAdapter
import co.valmera.app.ui.common.widgets.dialog.DeeplinkDialog
import co.valmera.app.utils.ChatConstants
import co.valmera.app.utils.DeepLinkHelper

import java.util.Locale

import javax.inject.Inject

class NotificationPanelActivity : BaseActivity(), NotificationListFragment.Listener {

    /**
     * Filled in by injectDependencies and read by every setup step for role and permission flags,
     * so it must be set before initViews runs.
     */
    @Inject
    lateinit var presenter : BasePresenter<BaseView>

    @Inject
    lateinit var uxCamSingleton: UxCam

    /**
     * First help video whose type is the notification-bottom position, or null when there is none;
     * set once in setupHelpVideo and read on page changes and help-bar taps.
     */
    private var bottomHelpVideo: HelpVideoData? = null

    override fun getViewModel(): ActivityComponent? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notification_panel)
        // Injection comes after the layout is set and before initViews, because the lateinit
        // presenter is read while building the pager and tabs; reading it earlier throws.
        injectDependencies()
        initViews()
    }

    private fun initViews() {
        setupToolbar()
        val viewPagerNotifications = findViewById<ViewPager>(R.id.view_pager_notifications)
        setupViewPager(viewPagerNotifications)
        setupTabsAndFab()
        setupHelpVideo()
    }

    private fun setupToolbar() {
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        // The toolbar was just installed as the action bar, so the !! relies on
        // setSupportActionBar having set it.
        supportActionBar!!.let {
            it.setTitle(R.string.notification_text)
            it.setDisplayHomeAsUpEnabled(true)
        }
    }

    private fun setupViewPager(pager: ViewPager) {
        val adapter = TabsPagerAdapter(supportFragmentManager)
        // Page titles double as the keys that onPageSelected compares against, so these strings
        // must match the literal checked there.
        adapter.addFragment(NotificationListFragment().withType("RECEIVED"), "RECEIVED")
        // With both checks passing, the tab order is RECEIVED, SENT, SCHEDULED; setScheduledCount
        // depends on SCHEDULED being at index 2.
        if (presenter.isTutor() && presenter.canSendNotifications()) {
            adapter.addFragment(NotificationListFragment().withType("SENT"), "SENT")
            adapter.addFragment(NotificationListFragment().withType("SCHEDULED"), "SCHEDULED")
        }

        pager.adapter = adapter
        findViewById<TabLayout>(R.id.tab_layout_notification).setupWithViewPager(pager)
        pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageSelected(position: Int) {
                val fabNotification = findViewById<FloatingActionButton>(R.id.fab_notification)
                val fabLayoutParams = fabNotification.layoutParams as CoordinatorLayout.LayoutParams

                // The choice goes by page title, not position. The RECEIVED tab restores the
                // default FAB behavior and shows the button; any other tab removes the behavior
                // and hides it.
                if (adapter.getPageTitle(position) == "RECEIVED") {
                    fabLayoutParams.behavior = FloatingActionButton.Behavior()
                    fabNotification.show()
                } else {
                    fabLayoutParams.behavior = null
                    fabNotification.hide()
                    // Margins are applied only on non-RECEIVED pages and only when a help video
                    // exists; at a density of 2.0 the right margin is 32 px and the bottom margin
                    // 96 px.
                    if (bottomHelpVideo != null) {
                        // Keep the button clear of the help video bar
                        fabLayoutParams.setMargins(
                            0,
                            0,
                            (16 * resources.displayMetrics.density).toInt(),
                            (48 * resources.displayMetrics.density).toInt()
                        )
                        fabNotification.layoutParams = fabLayoutParams
                    }
                }
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })
    }

    private fun setupTabsAndFab() {
        // Same condition as in setupViewPager, so the tab strip and create button appear exactly
        // when the extra tabs exist.
        if (presenter.isTutor() && presenter.canSendNotifications()) {
            findViewById<TabLayout>(R.id.tab_layout_notification).visibility = View.VISIBLE
            findViewById<FloatingActionButton>(R.id.fab_notification).show()
            findViewById<FloatingActionButton>(R.id.fab_notification)
                .setOnClickListener { onCreateClick(it) }
        } else {
            findViewById<TabLayout>(R.id.tab_layout_notification).visibility = View.GONE
            findViewById<FloatingActionButton>(R.id.fab_notification).hide()
        }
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

    private fun injectDependencies() {
        activityComponent.injectNotificationPanelActivity(this)
        presenter.onAttach(this)
    }

    private fun isPanelActive(): Boolean {
        // Compares the stored flag with the YES value; any other value counts as inactive.
        return presenter.getPanelActiveFlag() == ChatConstants.YesNoFlag.YES.value
    }

    /**
     * Finishes directly instead of using the default back handling; the toolbar Up button is
     * routed here too.
     */
    override fun onBackPressed() {
        finish()
    }

    private fun onCreateClick(view: View) {
        uxCamSingleton.logEvent("Create Notification Click", null)
        val panelActive = isPanelActive()
        val params = HashMap<String, Any>()
        // When the panel is inactive, a help-chat deeplink dialog is shown instead of the create
        // screen, and the analytics event carries panelActive=false. The active path sends the
        // same event with an empty map.
        if (!panelActive) {
            //Show dialog
            val deepLinkModel = DeeplinkModel()
            deepLinkModel.setScreen("SCREEN_HELP_CHAT")
            deepLinkModel.setParamOne("https://cdn.example/help_chat_banner.jpg")
            deepLinkModel.setParamTwo("")
            DeeplinkDialog(this, deepLinkModel).show()
            params["panelActive"] = false
            Analytics.AnalyticsEvents.sendCreateNotificationEvent(this, params)
            return
        }
        Analytics.AnalyticsEvents.sendCreateNotificationEvent(this, params)
        ChatConstants.logMessage("Create Notification click")
        startActivity(Intent(this, CreateNotificationsActivity::class.java))
    }

    private fun setupHelpVideo() {
        val helpVideos = presenter.getHelpVideos()
        // If the presenter returns null, the help bar keeps its layout visibility and gets no
        // click listener.
        if (helpVideos != null) {
            for (helpVideoData in helpVideos) {
                // The safe call skips null entries, and the loop stops at the first match.
                if (helpVideoData?.type == ChatConstants.HelpVideoPosition.NOTIFICATION_BOTTOM.value) {
                    bottomHelpVideo = helpVideoData
                    break
                }
            }
            // The bar is shown only to tutors, even though bottomHelpVideo is stored for any user
            // with a matching video.
            if (bottomHelpVideo != null && presenter.isTutor()) {
                findViewById<View>(R.id.ll_help_videos).visibility = View.VISIBLE
                findViewById<View>(R.id.ll_help_videos)?.findViewById<TextView>(R.id.tv_help_text)?.text =
                    bottomHelpVideo?.buttonText
            } else {
                findViewById<View>(R.id.ll_help_videos).visibility = View.GONE
            }
            // The listener is attached even when the bar is hidden; onHelpVideoClick does nothing
            // when no video was found.
            findViewById<View>(R.id.ll_help_videos).setOnClickListener { onHelpVideoClick(it) }
        }
    }

    private fun onHelpVideoClick(view: View) {
        bottomHelpVideo?.let {
            DeepLinkHelper.openHelpVideo(this, it)
        }

    }

    override fun setScheduledCount(count: Int?) {
        if (presenter.isTutor() && presenter.canSendNotifications()) {
            // Index 2 is the third tab, which is SCHEDULED under the same tutor-and-send check; if
            // getTabAt returns null, setText is skipped.
            val tab = findViewById<TabLayout>(R.id.tab_layout_notification).getTabAt(2)
            // Elvis binds tighter than >, so a null count is treated as 0: null or 0 gives
            // SCHEDULED, and 5 gives SCHEDULED(5).
            val title = if (count ?: 0 > 0) String.format(
                Locale.getDefault(),
                "SCHEDULED(%d)",
                count
            ) else "SCHEDULED"
            tab?.setText(title)
        }
    }
}
