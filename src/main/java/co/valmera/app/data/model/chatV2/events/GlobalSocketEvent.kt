package co.valmera.app.data.model.chatV2.events

/** An app-wide event from the chat socket. */
open class GlobalSocketEvent
