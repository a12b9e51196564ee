package co.valmera.app.data.model.chatV2.events;

/** A download was added or removed, so lists of downloads are out of date. */
public class DownloadUpdateSocketEvent extends BaseSocketEvent {
}
