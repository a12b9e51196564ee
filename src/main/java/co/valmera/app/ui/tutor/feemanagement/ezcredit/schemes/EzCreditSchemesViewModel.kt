/*
 * Fetches EMI schemes through the data manager on the io scheduler and publishes them on the ui
 * scheduler to a LiveData, which getSchemes exposes read-only.
 */
package co.valmera.app.ui.tutor.feemanagement.ezcredit.schemes

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import co.valmera.app.data.DataManager
import co.valmera.app.data.model.payments.ezcredit.EmiScheme
import co.valmera.app.utils.rx.SchedulerProvider
import io.reactivex.disposables.CompositeDisposable

/** The EMI schemes from the server; a failed fetch gives an empty list. */
class EzCreditSchemesViewModel(
    private val dataManager: DataManager,
    private val compositeDisposable: CompositeDisposable,
    private val schedulerProvider: SchedulerProvider
) : ViewModel() {

    private val schemes = MutableLiveData<List<EmiScheme>>()

    fun getSchemes(): LiveData<List<EmiScheme>> = schemes

    fun fetchSchemes() {
        // Each call adds a new subscription. Results arrive on the ui scheduler, where
        // LiveData.setValue is allowed, and a null data field also becomes an empty list.
        compositeDisposable.add(dataManager.getEmiSchemes(dataManager.apiToken)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({ schemes.value = it.data ?: emptyList() }, { schemes.value = emptyList() }))
    }
}
