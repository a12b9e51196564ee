package co.valmera.app.data.model.gradingSetting

import com.google.gson.annotations.SerializedName

/** The organisation's grade bands, A (top) to F; a band that is not in use is null. */
data class GradingSetting(
    @SerializedName("A") val gradeA: GradeRange? = null,
    @SerializedName("B") val gradeB: GradeRange? = null,
    @SerializedName("C") val gradeC: GradeRange? = null,
    @SerializedName("D") val gradeD: GradeRange? = null,
    @SerializedName("E") val gradeE: GradeRange? = null,
    @SerializedName("F") val gradeF: GradeRange? = null
) {
    data class GradeRange(val min: Int?, val max: Int?)
}
