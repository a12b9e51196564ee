package co.valmera.app.data.model.payments.settings

/** The organisation's fee settings. */
class FeeSettingsModel
