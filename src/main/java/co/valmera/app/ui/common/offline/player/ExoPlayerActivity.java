/*
 * Plays one video by its url inside a StyledPlayerView. The url is looked up in the application's
 * DownloadHelper, whose map is keyed by each download request's uri. A known download plays from
 * its own request, and any other url plays as an HLS item. The player is built in onCreate and
 * released in onDestroy.
 */
package co.valmera.app.ui.common.offline.player;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.offline.Download;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.exoplayer2.util.MimeTypes;

import co.valmera.app.ValmeraApplication;
import co.valmera.app.data.offline.model.DownloadContent;
import co.valmera.imperial.R;

/** Plays an offline video from the downloads; closing it asks the caller to refresh. */
public class ExoPlayerActivity extends AppCompatActivity {
    private static final String EXTRA_URL = "url";
    private ExoPlayer player;

    /**
     * Start the activity through this method, because onCreate parses the url extra and needs it
     * set.
     */
    public static Intent createIntent(Context context, DownloadContent content) {
        return new Intent(context, ExoPlayerActivity.class).putExtra(EXTRA_URL, content.getUrl());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exo_player);
        ValmeraApplication app = (ValmeraApplication) getApplication();
        Uri uri = Uri.parse(getIntent().getStringExtra(EXTRA_URL));
        Download download = app.getDownloadHelper().getDownloads().get(uri);
        player = new ExoPlayer.Builder(this, app.buildRenderersFactory(false))
                .setMediaSourceFactory(new DefaultMediaSourceFactory(app.buildCacheDataSourceFactory()))
                .build();
        ((StyledPlayerView) findViewById(R.id.player_view)).setPlayer(player);
        // A stored request carries what the download recorded for its stream; without one the MIME
        // type is fixed to M3U8.
        player.setMediaItem(download != null ? download.request.toMediaItem()
                : new MediaItem.Builder().setUri(uri).setMimeType(MimeTypes.APPLICATION_M3U8).build());
        player.setPlayWhenReady(true);
        player.prepare();
        // The result is set at start, so the caller gets OK however the player is closed.
        setResult(Activity.RESULT_OK);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        player.release();
    }
}
