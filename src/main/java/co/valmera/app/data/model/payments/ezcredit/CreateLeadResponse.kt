/*
 * Response body carrying a created lead's link; data and lead_link may each be null.
 */
package co.valmera.app.data.model.payments.ezcredit

data class CreateLeadResponse(val data: LeadData?) {
    data class LeadData(val lead_link: String?)
}
