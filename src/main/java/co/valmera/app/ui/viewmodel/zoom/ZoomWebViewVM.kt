/*
 * Sends the link in a JSON object to the data manager's save call on the io scheduler, then sets
 * one of the two LiveData fields with the outcome on the ui scheduler.
 */
package co.valmera.app.ui.viewmodel.zoom

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import co.valmera.app.data.DataManager
import co.valmera.app.data.model.base.BaseResponseModel
import co.valmera.app.utils.AppUtils
import co.valmera.app.utils.rx.SchedulerProvider
import com.google.gson.JsonObject
import io.reactivex.disposables.CompositeDisposable

/** Saves the tutor's Zoom live link: the server's answer in linkSaveLD, a failure's message in messageLD. */
class ZoomWebViewVM(
    private val dataManager: DataManager,
    private val compositeDisposable: CompositeDisposable,
    private val schedulerProvider: SchedulerProvider
) : ViewModel() {

    val linkSaveLD = MutableLiveData<BaseResponseModel>()
    val messageLD = MutableLiveData<String>()

    fun executeZoomLinkSaveRequest(link: String) {
        val params = JsonObject()
        // The params object holds a single property, link.
        params.addProperty("link", link)
        compositeDisposable.add(dataManager.saveZoomLink(dataManager.apiToken, params)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({ linkSaveLD.value = it }, { messageLD.value = AppUtils.getApiErrorMessage(it) }))
    }

    override fun onCleared() {
        // Clears the shared container passed in, which disposes any of its other subscriptions too
        // and keeps late results out of the LiveData.
        compositeDisposable.clear()
    }
}
