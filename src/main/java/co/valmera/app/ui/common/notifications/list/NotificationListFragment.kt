/*
 * Lists one type of notification, chosen by the argument withType sets, in a RecyclerView. The
 * injected DataManager fetches them with the API token off the main thread. On the main thread the
 * result replaces the adapter and shows the empty view when there are no items. For the SCHEDULED
 * type the count also goes to the host activity when it implements Listener; errors go to the
 * host's onError. The subscription is dropped together with the view.
 */
package co.valmera.app.ui.common.notifications.list

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.DataManager
import co.valmera.app.data.model.notifications.NotificationItem
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.utils.AppUtils
import co.valmera.app.utils.rx.SchedulerProvider
import co.valmera.imperial.R
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

/** The signed-in user's notifications of one type: RECEIVED, SENT or SCHEDULED. */
class NotificationListFragment : Fragment() {

    /**
     * Implemented by the host activity to receive how many scheduled notifications were loaded.
     */
    interface Listener {
        fun setScheduledCount(count: Int?)
    }

    @Inject
    lateinit var dataManager: DataManager

    @Inject
    lateinit var schedulerProvider: SchedulerProvider

    private val disposables = CompositeDisposable()

    /**
     * Must run before the fragment is added: onViewCreated requires the type argument and fails
     * without it.
     */
    fun withType(type: String): NotificationListFragment {
        arguments = Bundle().apply { putString(ARG_TYPE, type) }
        return this
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_notification_list, container, false)

    /**
     * Injection has to come first, as dataManager and schedulerProvider are used below; the host
     * must be a BaseActivity.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        (requireActivity() as BaseActivity).activityComponent.inject(this)
        val list = view.findViewById<RecyclerView>(R.id.rv_notifications)
        list.layoutManager = LinearLayoutManager(requireContext())
        val type = requireArguments().getString(ARG_TYPE)!!
        disposables.add(dataManager.getNotifications(dataManager.apiToken, type)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({
                // A null data field counts as an empty list, so the empty view shows rather than
                // the bind failing.
                val items = it.data ?: emptyList()
                list.adapter = NotificationsAdapter(items)
                view.findViewById<View>(R.id.tv_empty).visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
                // Only the SCHEDULED type reports; the count is the size of this one response.
                if (type == "SCHEDULED") (activity as? Listener)?.setScheduledCount(items.size)
            }, { (activity as? BaseActivity)?.onError(AppUtils.getApiErrorMessage(it)) }))
    }

    /**
     * Clearing here stops a late response from touching the destroyed view.
     */
    override fun onDestroyView() {
        disposables.clear()
        super.onDestroyView()
    }

    private class NotificationsAdapter(private val items: List<NotificationItem>) : RecyclerView.Adapter<NotificationsAdapter.Holder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_notification, parent, false))

        override fun getItemCount() = items.size

        override fun onBindViewHolder(holder: Holder, position: Int) {
            holder.title.text = items[position].title
            holder.message.text = items[position].message
            holder.date.text = items[position].date
        }

        class Holder(view: View) : RecyclerView.ViewHolder(view) {
            val title: TextView = view.findViewById(R.id.tv_title)
            val message: TextView = view.findViewById(R.id.tv_message)
            val date: TextView = view.findViewById(R.id.tv_date)
        }
    }

    companion object {
        private const val ARG_TYPE = "type"
    }
}
