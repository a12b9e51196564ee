package co.valmera.app.data.model.payments.ezcredit

/** One EzCredit EMI scheme offered for fee payments. */
data class EmiScheme(val name: String?, val tenureMonths: Int?, val interestRate: Double?)
