/*
 * Holds the single stream of UI actions that a view model posts, and the closed set of action
 * types its screen reacts to.
 */
package co.valmera.app.ui.base

import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import co.valmera.app.data.model.chatV2.events.GlobalSocketEvent
import co.valmera.app.data.model.payments.ezcredit.CreateLeadResponse
import co.valmera.app.data.model.payments.settings.FeeSettingsModel

/** The base view model: the actions it posts are carried out by its BaseActivity. */
abstract class ActivityComponent : ViewModel() {

    @JvmField
    protected val actions = MutableLiveData<Events.Event>()

    /**
     * Observers receive only LiveData, so only the view model can post. A newly attached observer
     * gets the last posted event again.
     */
    fun getActions(): LiveData<Events.Event> = actions

    class Events {
        /**
         * Because Event is sealed, a Kotlin when over it can cover every case without an else
         * branch. The objects carry no data and the classes carry their own.
         */
        sealed class Event {
            class ShowError(val message: String?) : Event()
            class Navigate(val bundle: Bundle?, val screen: String?) : Event()
            class ShowToast(val message: String?) : Event()
            object NavigateToLogin : Event()
            object CancelNotifications : Event()
            object LogOut : Event()
            class Progress(val isVisible: Boolean) : Event()
            class FeeSettings(val feeSettings: FeeSettingsModel?) : Event()
            object NoAction : Event()
            class OpenLead(val response: CreateLeadResponse?) : Event()
            object Retry : Event()
            class SavePackages(val packages: ArrayList<String>) : Event()
            class ShowSnackbar(val message: String?) : Event()
            class SocketEvent(val event: GlobalSocketEvent?) : Event()
        }
    }
}
