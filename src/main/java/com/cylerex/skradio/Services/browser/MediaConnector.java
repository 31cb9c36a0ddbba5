/*
 * Connects to a media browser service, builds a media controller from its session token and fans
 * controller events out to any number of registered listeners. connect() creates a
 * MediaBrowserCompat once. When it connects, ConnectionCallback creates the controller, registers
 * ControllerCallback, pushes the current metadata and playback state to listeners, calls
 * onControllerReady and subscribes to the browser root, whose children reach onChildrenLoaded.
 * disconnect() tears down controller and browser and sends listeners a null playback state.
 * Subclasses override the protected hooks to react to session end, loaded children and a ready
 * controller.
 */
package com.cylerex.skradio.Services.browser;

import android.content.ComponentName;
import android.content.Context;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class MediaConnector {
    private final Context context;
    private final Class<? extends androidx.media.MediaBrowserServiceCompat> serviceClass;
    /**
     * Null until connect() and reset by disconnect().
     */
    private MediaBrowserCompat mediaBrowser;
    /**
     * Stays null while the browser is still connecting; it is set in onConnected and cleared by
     * disconnect().
     */
    private MediaControllerCompat mediaController;
    private final ConnectionCallback connectionCallback;
    private final ControllerCallback controllerCallback;
    private final SubscriptionCallback subscriptionCallback;
    /**
     * Listeners are kept in registration order; add() does not check for duplicates, so an object
     * registered twice receives each event twice.
     */
    private final List<MediaControllerCompat.Callback> callbacks = new ArrayList<>();

    public MediaConnector(Context context, Class<? extends androidx.media.MediaBrowserServiceCompat> serviceClass) {
        this.context = context;
        this.serviceClass = serviceClass;
        this.connectionCallback = new ConnectionCallback();
        this.controllerCallback = new ControllerCallback();
        this.subscriptionCallback = new SubscriptionCallback();
    }

    /**
     * Runs the action on each listener in list order and skips null entries.
     */
    private void forEachCallback(MediaConnector.CallbackAction action) {
        for (MediaControllerCompat.Callback callback : this.callbacks) {
            if (callback != null) {
                action.accept(callback);
            }
        }

    }

    private void clearPlaybackState() {
        MediaConnector.CallbackAction action = (callback) -> {
            callback.onPlaybackStateChanged(null);
        };
        this.forEachCallback(action);
    }

    /**
     * Throws IllegalStateException before onConnected has run or after disconnect(), so it works
     * from onControllerReady until disconnect().
     */
    protected final MediaControllerCompat getMediaController() {
        MediaControllerCompat controller = this.mediaController;
        if (controller == null) {
            throw new IllegalStateException("MediaController is null!");
        } else {
            return controller;
        }
    }

    /**
     * Follows the same null rule as getMediaController(): a call before the connection completes
     * throws instead of returning null.
     */
    public MediaControllerCompat.TransportControls getTransportControls() {
        MediaControllerCompat controller = this.mediaController;
        if (controller == null) {
            throw new IllegalStateException("MediaController is null!");
        } else {
            return controller.getTransportControls();
        }
    }

    /**
     * Does nothing while a browser exists, so repeated calls do not open a second connection;
     * after disconnect() a fresh browser is created.
     */
    public void connect() {
        if (this.mediaBrowser == null) {
            this.mediaBrowser = new MediaBrowserCompat(this.context, new ComponentName(this.context, this.serviceClass), this.connectionCallback, null);
            this.mediaBrowser.connect();
        }

    }

    public void disconnect() {
        if (this.mediaController != null) {
            this.mediaController.unregisterCallback(this.controllerCallback);
            this.mediaController = null;
        }

        // A browser that is still connecting is released too, so it neither connects later nor
        // keeps connect() from creating a new one.
        if (this.mediaBrowser != null) {
            this.mediaBrowser.disconnect();
            this.mediaBrowser = null;
        }

        // Listeners see a null playback state after every disconnect, even when no controller was
        // ever connected.
        this.clearPlaybackState();
    }

    /**
     * Null listeners are ignored.
     */
    public void registerCallback(MediaControllerCompat.Callback callback) {
        if (callback != null) {
            this.callbacks.add(callback);
            // Bring a late subscriber up to date with the current session state.
            if (this.mediaController != null) {
                MediaMetadataCompat mediaMetadata = this.mediaController.getMetadata();
                if (mediaMetadata != null) {
                    callback.onMetadataChanged(mediaMetadata);
                }

                PlaybackStateCompat playbackState = this.mediaController.getPlaybackState();
                if (playbackState != null) {
                    callback.onPlaybackStateChanged(playbackState);
                }
            }
        }

    }

    /**
     * Empty hook, called after a destroyed session has cleared the listeners' playback state.
     */
    protected void onSessionEnded() {
    }

    protected void onChildrenLoaded(String parentId, List<MediaBrowserCompat.MediaItem> children) {
    }

    protected void onControllerReady(MediaControllerCompat controller) {
    }

    /**
     * Forwards the loaded children of the subscribed parent to the outer onChildrenLoaded hook.
     */
    public class SubscriptionCallback extends MediaBrowserCompat.SubscriptionCallback {
        @Override
        public void onChildrenLoaded(String parentId, List<MediaBrowserCompat.MediaItem> children) {
            MediaConnector.this.onChildrenLoaded(parentId, children);
        }
    }

    private class ControllerCallback extends MediaControllerCompat.Callback {
        @Override
        public void onSessionDestroyed() {
            MediaConnector.this.clearPlaybackState();
            this.onPlaybackStateChanged(null);
            MediaConnector.this.onSessionEnded();
        }

        @Override
        public void onMetadataChanged(MediaMetadataCompat metadata) {
            // A late metadata of another station than the session's current one is not relayed,
            // so listeners never go back to a station that the session has already left.
            MediaMetadataCompat current = MediaConnector.this.mediaController.getMetadata();
            // Example: with the controller on media ID b, an update for a is dropped, while an
            // update for b or a null update passes.
            if (metadata != null && current != null && !TextUtils.equals(metadata.getDescription().getMediaId(), current.getDescription().getMediaId())) {
                return;
            }

            MediaConnector.CallbackAction action = (callback) -> {
                callback.onMetadataChanged(metadata);
            };
            MediaConnector.this.forEachCallback(action);
        }

        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat state) {
            // Playback states, null included, are relayed without filtering.
            MediaConnector.CallbackAction action = (callback) -> {
                callback.onPlaybackStateChanged(state);
            };
            MediaConnector.this.forEachCallback(action);
        }
    }

    private class ConnectionCallback extends MediaBrowserCompat.ConnectionCallback {
        @Override
        public void onConnected() {
            // Creates the controller from the browser's session token, then subscribes to the root.
            try {
                // The callback is registered before the current values are pushed. The pushed
                // metadata is the controller's own, so the media-ID check in onMetadataChanged
                // lets it through.
                MediaConnector.this.mediaController = new MediaControllerCompat(MediaConnector.this.context, MediaConnector.this.mediaBrowser.getSessionToken());
                MediaConnector.this.mediaController.registerCallback(MediaConnector.this.controllerCallback);
                MediaConnector.this.controllerCallback.onMetadataChanged(MediaConnector.this.mediaController.getMetadata());
                MediaConnector.this.controllerCallback.onPlaybackStateChanged(MediaConnector.this.mediaController.getPlaybackState());
                MediaConnector.this.onControllerReady(MediaConnector.this.mediaController);
            } catch (RuntimeException e) {
                throw new RuntimeException(e);
            }

            // The subscription starts only after onControllerReady has run.
            MediaConnector.this.mediaBrowser.subscribe(MediaConnector.this.mediaBrowser.getRoot(), MediaConnector.this.subscriptionCallback);
        }
    }

    /**
     * Lets forEachCallback apply one event to every listener.
     */
    private interface CallbackAction {
        void accept(MediaControllerCompat.Callback callback);
    }
}
