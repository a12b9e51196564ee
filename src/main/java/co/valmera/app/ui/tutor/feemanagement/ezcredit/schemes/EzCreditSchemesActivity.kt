/*
 * Shows a list of EMI schemes. On creation it injects its data manager, disposable container and
 * scheduler provider. It builds the view model through a factory that takes all three, then passes
 * every list emitted by the view model's LiveData to the recycler view's adapter. A hint row can
 * be dismissed, and the toolbar's up arrow goes back. The injected disposable container is also
 * given to the view model's factory, and it is disposed when the activity is destroyed.
 */
package co.valmera.app.ui.tutor.feemanagement.ezcredit.schemes

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.DataManager
import co.valmera.app.ui.base.ActivityComponent
import co.valmera.app.ui.base.BaseActivity
import co.valmera.app.ui.tutor.feemanagement.ezcredit.schemes.adapter.SchemesAdapter
import co.valmera.app.utils.rx.SchedulerProvider
import co.valmera.imperial.R
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

class EzCreditSchemesActivity : BaseActivity() {
    private var viewModel: EzCreditSchemesViewModel? = null
    private var adapter: SchemesAdapter? = null

    @Inject
    lateinit var dataManager: DataManager

    @Inject
    lateinit var compositeDisposable: CompositeDisposable

    @Inject
    lateinit var schedulerProvider: SchedulerProvider

    override fun getViewModel(): ActivityComponent? {
        return null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ezcredit_schemes)

        // This must run before the view model is created, because the factory reads the lateinit
        // fields, which throw if they are read before injection.
        injectDependencies()
        setupToolbar()
        setupListeners()
        // The adapter is created before observing, so the observer's adapter?.setData call has a
        // non-null target.
        setupRecyclerView()
        viewModel = ViewModelProvider(this, EzCreditSchemesViewModelFactory(dataManager, compositeDisposable, schedulerProvider)).get(EzCreditSchemesViewModel::class.java)
        viewModel?.getSchemes()?.observe(this) {
            adapter?.setData(it)
        }
        // Results of this fetch reach the list only through the observer registered above.
        viewModel?.fetchSchemes()
    }

    override fun onDestroy() {
        super.onDestroy()
        // This container was handed to the view model's factory, and the view model outlives a
        // rotation, so it is cleared and not disposed: a disposed CompositeDisposable would also
        // dispose every fetch that the recreated screen adds to it.
        if(!compositeDisposable.isDisposed)
            compositeDisposable.clear()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The up arrow enabled in setupToolbar sends this id.
            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    private fun setupToolbar(){
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.title = "EMI Schemes"
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    private fun injectDependencies(){
        activityComponent.inject(this)
    }

    private fun setupListeners(){
        findViewById<ImageView>(R.id.iv_close_hint).setOnClickListener {
            hideHint(it)
        }
    }

    private fun hideHint(view: View){
        // GONE also frees the hint's layout space instead of leaving a blank gap.
        findViewById<LinearLayout>(R.id.ll_hint).visibility = View.GONE
    }

    private fun setupRecyclerView(){
        adapter = SchemesAdapter()
        findViewById<RecyclerView>(R.id.rvSchemes).adapter = adapter
        findViewById<RecyclerView>(R.id.rvSchemes).layoutManager = LinearLayoutManager(this)
    }
}
