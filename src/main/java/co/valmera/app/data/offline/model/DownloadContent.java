package co.valmera.app.data.offline.model;

import com.google.android.exoplayer2.offline.Download;

/** A video of the signed-in user that can be kept offline, with the state of its download. */
public class DownloadContent {
    private String id;
    private String name;
    private String url;
    /** The download's state (Download.STATE_*), -1 while it has none. */
    private int status = -1;
    private transient Download download;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public Download getDownload() {
        return download;
    }

    public void setDownload(Download download) {
        this.download = download;
        this.status = download.state;
    }
}
