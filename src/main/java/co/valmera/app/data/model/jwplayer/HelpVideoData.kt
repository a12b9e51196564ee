package co.valmera.app.data.model.jwplayer

/** A help video of the organisation; type is the ChatConstants.HelpVideoPosition it is shown at. */
data class HelpVideoData(val type: Int?, val buttonText: String?, val videoUrl: String?)
