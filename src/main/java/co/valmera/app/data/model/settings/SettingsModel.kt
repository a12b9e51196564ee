package co.valmera.app.data.model.settings

/** The user's settings kept by the server. The int fields hold ChatConstants.YesNoFlag values. */
data class SettingsModel(
    val smsNotification: Boolean = false,
    val emailNotification: Boolean = false,
    val storeStatus: Int = 0,
    val storeAvailability: Int = 0,
    val groupStudyStatus: Int = -1
)
