package com.cylerex.skradio.utils;

import android.content.Context;
import android.net.Uri;
import android.support.v4.media.MediaMetadataCompat;

import com.cylerex.skradio.Services.ResultCallback;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadRequestData;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.images.WebImage;

/**
 * Cast calls of the player. Results reach the callback as "OK" on success and as an error text
 * otherwise.
 */
public final class CastHelper {

    private static final String OK = "OK";

    private CastHelper() {
    }

    /**
     * The shared CastContext, or null where Google Play services or the Cast framework is missing.
     */
    public static CastContext getCastContext(Context context) {
        try {
            return CastContext.getSharedInstance(context);
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean isCasting(SessionManager sessionManager) {
        CastSession session = sessionManager == null ? null : sessionManager.getCurrentCastSession();
        return session != null && session.isConnected();
    }

    /**
     * Stops the media on the receiver; with nothing connected there is nothing to stop, which
     * counts as done.
     */
    public static void stopMedia(SessionManager sessionManager, ResultCallback callback) {
        RemoteMediaClient client = getRemoteMediaClient(sessionManager);
        if (client == null) {
            callback.onResult(OK);
            return;
        }
        client.stop().setResultCallback(result -> callback.onResult(toResult(result.getStatus())));
    }

    /**
     * Loads the station (media URI, title and icon of the metadata) on the receiver as a live
     * stream and starts it.
     */
    public static void loadMedia(SessionManager sessionManager, MediaMetadataCompat metadata, ResultCallback callback) {
        RemoteMediaClient client = getRemoteMediaClient(sessionManager);
        String url = metadata == null ? null : metadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI);
        if (client == null || url == null) {
            callback.onResult("ERROR: no cast session or no stream");
            return;
        }
        MediaMetadata castMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MUSIC_TRACK);
        String title = metadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE);
        if (title != null) {
            castMetadata.putString(MediaMetadata.KEY_TITLE, title);
        }
        String icon = metadata.getString(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI);
        if (icon != null) {
            castMetadata.addImage(new WebImage(Uri.parse(icon)));
        }
        MediaInfo mediaInfo = new MediaInfo.Builder(url)
                .setStreamType(MediaInfo.STREAM_TYPE_LIVE)
                .setContentType(PlaybackUtils.isHls(url) ? "application/x-mpegURL" : "audio/mpeg")
                .setMetadata(castMetadata)
                .build();
        MediaLoadRequestData request = new MediaLoadRequestData.Builder().setMediaInfo(mediaInfo).setAutoplay(true).build();
        client.load(request).setResultCallback(result -> callback.onResult(toResult(result.getStatus())));
    }

    private static RemoteMediaClient getRemoteMediaClient(SessionManager sessionManager) {
        CastSession session = sessionManager == null ? null : sessionManager.getCurrentCastSession();
        return session == null ? null : session.getRemoteMediaClient();
    }

    private static String toResult(Status status) {
        return status.isSuccess() ? OK : "ERROR " + status.getStatusCode() + ": " + status.getStatusMessage();
    }
}
