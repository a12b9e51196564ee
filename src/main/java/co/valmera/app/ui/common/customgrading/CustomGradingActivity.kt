/*
 * Edits a six-band grading scale as pairs of min and max fields, with index 0 for A through 5 for
 * F, and sends it to the presenter as JSON. onCreate injects and attaches the presenter, builds
 * the field arrays and asks the presenter to load grades; setGrades fills the fields bottom-up and
 * only then attaches the text watchers and the Done handler. Each max below A is disabled and
 * mirrors the min of the grade above it, so typing a min in row i rewrites row i+1's max. A min of
 * 0 marks the lowest active grade: rows beneath it are cleared, disabled and skipped when
 * submitting. submitGrades walks F to A and checks each range and its continuity, and
 * saveGradeRange posts the payload once A is reached.
 */
package co.valmera.app.ui.common.customgrading

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import co.valmera.app.data.model.gradingSetting.GradingSetting
import co.valmera.app.ui.base.BaseActivity
import co.valmera.imperial.R
import co.valmera.app.ui.base.ActivityComponent
import co.valmera.app.ui.base.grading.GradingPresenter
import co.valmera.app.ui.base.grading.GradingView
import co.valmera.app.utils.AppUtils
import com.google.gson.JsonObject
import javax.inject.Inject

class CustomGradingActivity : BaseActivity(), GradingView {

    /**
     * Rebuilt empty on each Done press and filled in F-to-A order by saveGradeRange; it becomes
     * the inner object placed under "grades".
     */
    private var gradesPayload: JsonObject? = null
    /**
     * Min fields indexed 0 for A through 5 for F, matching maxInputs; null until initGradeViews
     * runs, which is why every helper reaches them through safe calls.
     */
    var minInputs: Array<EditText>? = null
    var maxInputs: Array<EditText>? = null
    /**
     * Injected in initPresenter, which onCreate runs before initGradeViews because that method
     * already calls loadGrades.
     */
    @Inject
    lateinit var presenter: GradingPresenter<GradingView>

    override fun getViewModel(): ActivityComponent? = null
    override fun goBack() = onBackPressed()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_custom_grading)
        initPresenter()
        initGradeViews()
        setupToolbar()
    }

    private fun initGradeViews() {
        // Set grade label
        findViewById<View>(R.id.layout_grade_a).findViewById<TextView>(R.id.tv_grade).text = getString(R.string.label_custom_gradingA)
        findViewById<View>(R.id.layout_grade_b).findViewById<TextView>(R.id.tv_grade).text = getString(R.string.label_custom_gradingB)
        findViewById<View>(R.id.layout_grade_c).findViewById<TextView>(R.id.tv_grade).text = getString(R.string.label_custom_gradingC)
        findViewById<View>(R.id.layout_grade_d).findViewById<TextView>(R.id.tv_grade).text = getString(R.string.label_custom_gradingD)
        findViewById<View>(R.id.layout_grade_e).findViewById<TextView>(R.id.tv_grade).text = getString(R.string.label_custom_gradingE)
        findViewById<View>(R.id.layout_grade_f).findViewById<TextView>(R.id.tv_grade).text = getString(R.string.label_custom_gradingF)

        // A has no upper label, and F's min shows "<=" since F's lower bound is pinned to 0.
        findViewById<View>(R.id.layout_grade_a).findViewById<TextView>(R.id.tv_max_left).text = ""
        findViewById<View>(R.id.layout_grade_f).findViewById<TextView>(R.id.tv_min_left).text = "<="
        // A's max is the fixed top of the scale: at most three characters, set to 100 and
        // disabled, and submitGrades sends this text as A's max.
        findViewById<View>(R.id.layout_grade_a).findViewById<EditText>(R.id.et_max).filters = arrayOf<InputFilter>(
            InputFilter.LengthFilter(3)
        )
        findViewById<View>(R.id.layout_grade_a).findViewById<EditText>(R.id.et_max).setText("100")
        findViewById<View>(R.id.layout_grade_a).findViewById<EditText>(R.id.et_max).isEnabled = false

        // init min and max inputs
        minInputs = arrayOf(
            findViewById<View>(R.id.layout_grade_a).findViewById<EditText>(R.id.et_min),
            findViewById<View>(R.id.layout_grade_b).findViewById<EditText>(R.id.et_min),
            findViewById<View>(R.id.layout_grade_c).findViewById<EditText>(R.id.et_min),
            findViewById<View>(R.id.layout_grade_d).findViewById<EditText>(R.id.et_min),
            findViewById<View>(R.id.layout_grade_e).findViewById<EditText>(R.id.et_min),
            findViewById<View>(R.id.layout_grade_f).findViewById<EditText>(R.id.et_min)
        )

        maxInputs = arrayOf(
            findViewById<View>(R.id.layout_grade_a).findViewById<EditText>(R.id.et_max),
            findViewById<View>(R.id.layout_grade_b).findViewById<EditText>(R.id.et_max),
            findViewById<View>(R.id.layout_grade_c).findViewById<EditText>(R.id.et_max),
            findViewById<View>(R.id.layout_grade_d).findViewById<EditText>(R.id.et_max),
            findViewById<View>(R.id.layout_grade_e).findViewById<EditText>(R.id.et_max),
            findViewById<View>(R.id.layout_grade_f).findViewById<EditText>(R.id.et_max)
        )
        // Clears and disables the max of B to F (index 0 is excluded), so those fields only ever
        // show the value copied from the min above them.
        resetMaxInputs(0, 5)
        // No watcher or Done handler exists yet; setGrades attaches them, so nothing is validated
        // or sendable before it runs.
        presenter.loadGrades()
    }

    private fun initPresenter() {
        activityComponent.inject(this)
        presenter.onAttach(this)
    }

    private fun setupToolbar() {
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setTitle(R.string.custom_grading_text)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    @SuppressLint("SetTextI18n")
    private fun setupListeners() {
        // Each of A to E gets a watcher bound to its row index; F is handled separately because
        // its min is not a boundary for any lower row.
        findViewById<View>(R.id.layout_grade_a).findViewById<EditText>(R.id.et_min).addTextChangedListener(
            createGradeWatcher(0)
        )
        findViewById<View>(R.id.layout_grade_b).findViewById<EditText>(R.id.et_min).addTextChangedListener(
            createGradeWatcher(1)
        )
        findViewById<View>(R.id.layout_grade_c).findViewById<EditText>(R.id.et_min).addTextChangedListener(
            createGradeWatcher(2)
        )
        findViewById<View>(R.id.layout_grade_d).findViewById<EditText>(R.id.et_min).addTextChangedListener(
            createGradeWatcher(3)
        )
        findViewById<View>(R.id.layout_grade_e).findViewById<EditText>(R.id.et_min).addTextChangedListener(
            createGradeWatcher(4)
        )

        // The lowest grade always starts at 0
        findViewById<View>(R.id.layout_grade_f).findViewById<EditText>(R.id.et_min).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // Typing 5 in F's min resets it to "0"; that setText re-enters this method with "0",
            // which is not above 0, so it stops there.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if(s.isEmpty()){
                    showToast("Value cant be empty")
                } else if (s.toString().toInt() > 0) {
                    findViewById<View>(R.id.layout_grade_f).findViewById<EditText>(R.id.et_min).setText("0")
                    showToast("Value must be 0")
                }
            }
        })


        // Done validates and collects every enabled row through submitGrades.
        findViewById<Button>(R.id.btn_done).setOnClickListener {
            submitGrades()
        }
    }

    /**
     * The start index is excluded and the end included: resetMaxInputs(2, 5) blanks and disables
     * the maxes of D, E and F.
     */
    private fun resetMaxInputs(startAt: Int, endAt: Int){
        maxInputs?.forEachIndexed { index, _ ->
            if(startAt+1 <= index && index <= endAt){
                maxInputs?.get(index)?.setText("")
                maxInputs?.get(index)?.isEnabled = false
            }
        }
    }

    /**
     * Same exclusive start as resetMaxInputs. Clearing a row that already has a watcher fires it
     * with an empty string, so the empty-value toast can appear.
     */
    private fun clearMinInputs(startAt: Int, endAt: Int){
        val firstIndex = startAt+1
        minInputs?.forEachIndexed { index, _ ->
            if(firstIndex <= index && index <= endAt){
                minInputs?.get(index)?.text?.clear()
                minInputs?.get(index)?.isEnabled = false
            }
        }
    }

    /**
     * Enables the mins below startAt until it meets one holding 0, which marks the lowest grade;
     * that row keeps its enabled state, the rows under it are cleared, and the walk stops.
     * Example: editing B while C=60, D=45 and E=0 enables C and D, then clears and disables F.
     */
    private fun enableMinInputs(startAt: Int, endAt: Int){
        minInputs?.forEachIndexed { index, _ ->
            if(startAt+1 <= index && index <= endAt){
                if(minInputs?.get(index)?.text.toString().isNotEmpty()
                    && minInputs?.get(index)?.text.toString().toInt() == 0){
                    clearMinInputs(index, 5)
                    return
                }
                minInputs?.get(index)?.isEnabled = true
            }
        }
    }

    /**
     * Callers pass index 0 to 4, so index+1 always names an existing lower row.
     */
    private fun applyGradeValue(value: String, index: Int){
        // The next grade's max follows this grade's min
        maxInputs?.get(index+1)?.setText(value)

        if (minInputs?.get(index+1)?.text.toString().isNotEmpty()) {
            // Example: B's min set to 80 makes C's max 80; if C's min is 85, B's min is flagged.
            // Both mins are kept, since "8" is typed on the way to "90", and Done refuses a range
            // that is still wrong.
            if(minInputs?.get(index+1)?.text.toString().toInt() > maxInputs?.get(index+1)?.text.toString().toInt()){
                minInputs?.get(index)?.setError("Value cant be greater than max value", AppUtils.getDrawable(R.drawable.ic_error_red, this))
                showToast("Value cant be greater than max")
            }
        }
    }

    /**
     * Only onTextChanged acts, on each keystroke and on any setText or clear made after the
     * watcher is attached.
     */
    private fun createGradeWatcher(index: Int) : TextWatcher{
        return object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                onGradeValueChanged(s.toString(), index)
            }
        }
    }

    private fun onGradeValueChanged(value: String, index: Int){
        // An empty value only warns; the rows below keep their values.
        if(value.isEmpty()){
            showToast("Value cant be empty")
            return
        }

        // A 0 makes this row the lowest grade: every min and max below it is blanked and disabled,
        // and the next row's max is set to "". That row's min was just cleared, so applyGradeValue
        // skips its comparison.
        if(value.toInt() == 0){
            clearMinInputs(index, 5)
            resetMaxInputs(index, 5)
            applyGradeValue("", index)
            return
        }

        // Strict check on Min input
        if(maxInputs?.get(index)?.text.toString().isNotEmpty()
            && minInputs?.get(index)?.text.toString().isNotEmpty()){
            if(minInputs?.get(index)?.text.toString().toInt() < maxInputs?.get(index)?.text.toString().toInt()){
                enableMinInputs(index, 5)
                applyGradeValue(value, index)
            }else{
                minInputs?.get(index)?.let {
                    it.text.clear()
                    it.setError("Value cant be greater than max value", AppUtils.getDrawable(R.drawable.ic_error_red, this))
                }
            }
        }else{
            // With no max to compare against, as after a reset, the value is accepted without the
            // upper check.
            enableMinInputs(index, 5)
            applyGradeValue(value, index)
        }
    }

    /**
     * A loaded min of 0 marks that grade as lowest, so the rows beneath it are emptied and
     * disabled.
     */
    private fun clearMinIfZero(min: Int?, index: Int){
        if(min != null && min == 0) clearMinInputs(index, 5)
    }

    /**
     * Fills rows from F up to A, so a zero min higher up clears the lower rows already written.
     * F's min is forced to 0 and A's max is left at its fixed 100. Watchers are attached only
     * after all setText calls, so loading fires no validation.
     */
    override fun setGrades(grades: GradingSetting) {
        grades.gradeF?.let {
            minInputs?.get(5)?.setText("0")
            maxInputs?.get(5)?.setText(it.max.toString())
        }

        grades.gradeE?.let {
            minInputs?.get(4)?.setText(it.min.toString())
            maxInputs?.get(4)?.setText(it.max.toString())
            clearMinIfZero(it.min, 4)
        }


        grades.gradeD?.let {
            minInputs?.get(3)?.setText(it.min.toString())
            maxInputs?.get(3)?.setText(it.max.toString())
            clearMinIfZero(it.min, 3)
        }


        grades.gradeC?.let {
            minInputs?.get(2)?.setText(it.min.toString())
            maxInputs?.get(2)?.setText(it.max.toString())
            clearMinIfZero(it.min, 2)
        }


        grades.gradeB?.let {
            minInputs?.get(1)?.setText(it.min.toString())
            maxInputs?.get(1)?.setText(it.max.toString())
            clearMinIfZero(it.min, 1)
        }


        grades.gradeA?.let {
            minInputs?.get(0)?.setText(it.min.toString())
            clearMinIfZero(it.min, 0)
        }

        setupListeners()
    }


    /**
     * Walks F to A so that saveGradeRange reaches A last. Rows whose min is disabled, those below
     * a zero min, are left out of the payload. Each kept row needs min below max, and its max must
     * equal the min of the grade above: F's max 40 requires E's min 40. A failed range or
     * continuity check shows a toast and returns before anything is sent.
     */
    private fun submitGrades() {
        gradesPayload = JsonObject()
        for(i in 5 downTo 0){
            if(minInputs?.get(i)?.isEnabled!!){
                if(minInputs?.get(i)?.text.toString().length > 0){
                    if(maxInputs?.get(i)?.text.toString().length > 0){
                        System.out.println(i)
                        val min = minInputs?.get(i)?.text.toString().toInt()
                        val max = maxInputs?.get(i)?.text.toString().toInt()
                        if(min >= max){
                            showToast("Min value can't be greater than Max")
                            return
                        }
                        if(i != 0){
                            if(minInputs?.get(i-1)?.text.toString().isNotEmpty()){
                                if(max != minInputs?.get(i-1)?.text.toString().toInt()){
                                    showToast("Values should be Continous")
                                    return
                                }else{
                                    saveGradeRange(i, min, max)
                                }
                            }else{
                                showToast("Min value cant be empty")
                            }
                        }else{
                            saveGradeRange(i, min, max)
                        }
                    }else{
                        showToast("Value cant be empty")
                        return
                    }
                }else{
                    showToast("Value cant be empty")
                    return
                }
            }
        }
    }


    /**
     * Stores one {"min","max"} object under the grade letter for index 0 to 5; any other index
     * adds nothing.
     */
    private fun saveGradeRange(index: Int, min: Int, max: Int){
        val range = JsonObject()
        range.addProperty("min", min)
        range.addProperty("max", max)

        when(index){
            0 -> {
                // Grade A is handled last, so the payload is complete here
                gradesPayload?.add("A", range)
                // Sent shape: {"grades": {"F": {"min":0,"max":...}, ..., "A":
                // {"min":...,"max":100}}}, holding only the rows that were saved.
                val payload = JsonObject()
                payload.add("grades", gradesPayload)
                presenter.saveGradingSetting(payload)
            }
            1 -> {
                gradesPayload?.add("B", range)
            }
            2 -> {
                gradesPayload?.add("C", range)
            }
            3 -> {
                gradesPayload?.add("D", range)
            }
            4 -> {
                gradesPayload?.add("E", range)
            }
            5 -> {
                gradesPayload?.add("F", range)
            }
            else -> {

            }
        }
    }
}
