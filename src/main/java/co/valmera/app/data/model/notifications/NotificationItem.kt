package co.valmera.app.data.model.notifications

/** A notification as the panel lists it. */
data class NotificationItem(val title: String?, val message: String?, val date: String?)
