/*
 * Writes chat analytics to the log at info level. The name functions return fixed labels that
 * callers pass as the event of trackChatEvent. Each record holds the event, the source, the
 * conversation id and the calling context's class name.
 */
package co.valmera.app.analytics.events

import android.content.Context
import timber.log.Timber

/** Chat analytics: named events, logged with the conversation they happened in. */
object AnalyticsTracker {
    fun trackChatEvent(context: Context, event: String?, conversationSource: Int, conversationId: Int) {
        Timber.i("chat event: %s (source %d, conversation %d, %s)", event, conversationSource, conversationId, context.javaClass.simpleName)
    }

    fun groupLeftEvent(): String = "Group Left"

    fun voiceNoteSentEvent(): String = "Voice Note Sent"

    fun messagesDeletedEvent(): String = "Messages Deleted"

    fun leaveGroupEvent(): String = "Leave Group"

    fun deleteGroupEvent(): String = "Delete Group"
}
