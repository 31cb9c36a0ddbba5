/*
 * Builds two in-process proxies for each created session: an ISession that the session writes to
 * and an ISessionController that controllers call. A set call on the session side is stored in a
 * map shared by both proxies, under its method name, and is echoed to every registered controller
 * callback as on…Changed. Controller get calls read that map back. Other controller calls are
 * renamed and forwarded by reflection to the session's callback stub. The queue arrives through a
 * list binder rather than a set call, so it is kept under its own "queue" key.
 */
package com.cylerex.skradio;

import android.content.Intent;
import android.content.pm.ParceledListSlice;
import android.media.session.ISession;
import android.media.session.ISessionController;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.media.session.ParcelableListBinder;
import android.os.Binder;
import android.os.Bundle;
import android.os.Process;
import android.view.KeyEvent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaSessionManager;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What Android's media session service does and Robolectric leaves out (its ISessionManager is an empty proxy, so
 * controller commands never reach a session): routes MediaController commands to the session's callback and keeps
 * what the session publishes (metadata, state, queue, extras) for its controllers. Registered for every test
 * (with {@link RealController}) in src/test/resources/robolectric.properties.
 */
@Implements(MediaSessionManager.class)
public class SessionRouter extends ShadowMediaSessionManager {

    /** Lets MediaController read from the session binder instead of Robolectric's test-set values. */
    @Implements(MediaController.class)
    public static class RealController {
    }

    /**
     * Each call makes a fresh pair with its own map and listener list, so sessions never see each
     * other's state.
     */
    @SuppressWarnings("unchecked")
    @Implementation
    protected ISession createSession(MediaSession.CallbackStub callback, String tag, Bundle info) {
        // Holds what the session set, keyed by the setter's full method name such as
        // "setMetadata", plus "queue".
        Map<String, Object> published = new HashMap<>();
        // Holds controller callbacks in the order they registered; unregister removes by equality.
        List<Object> listeners = new ArrayList<>();
        // Kept so the controller's asBinder answers with this binder.
        Binder binder = new Binder();
        ISessionController controller = proxy(ISessionController.class, binder, (name, args) -> {
            switch (name) {
                case "getPackageName": return "com.cylerex.atradio";
                case "getTag": return tag;
                // setFlags arrives as an int and is stored boxed; it is unboxed and widened to the
                // long getFlags returns, with 0 before any setFlags.
                case "getFlags": return (long) (int) published.getOrDefault("setFlags", 0);
                case "getQueue": return published.get("queue") == null ? null : new ParceledListSlice<>((List<MediaSession.QueueItem>) published.get("queue"));
                // registerCallback carries the listener as its second argument, unregisterCallback
                // as its first.
                case "registerCallback": listeners.add(args[1]); return null;
                case "unregisterCallback": listeners.remove(args[0]); return null;
                // The key event is wrapped in an ACTION_MEDIA_BUTTON intent, with this process's
                // pid and uid as the caller.
                case "sendMediaButton":
                    callback.onMediaButtonFromController((String) args[0], Process.myPid(), Process.myUid(),
                            new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, (KeyEvent) args[1]));
                    return true;
            }
            // Any other getter reads what the matching setter stored, e.g. getPlaybackState
            // returns what setPlaybackState was given, or null if it never ran; proxy turns that
            // null into zero for primitive getters.
            if (name.startsWith("get")) return published.get("set" + name.substring(3));
            // Renames for the callback: skipToQueueItem becomes onSkipToTrack, sendCommand becomes
            // onCommand, and play becomes onPlay.
            String target = name.equals("skipToQueueItem") ? "onSkipToTrack" : name.startsWith("send")
                    ? "on" + name.substring(4) : "on" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
            // The first argument stays in front and pid and uid follow it, so (x, y) becomes (x,
            // pid, uid, y); every call forwarded here needs at least one argument because args[0]
            // is read.
            Object[] forwarded = new Object[args.length + 2];
            forwarded[0] = args[0];
            forwarded[1] = Process.myPid();
            forwarded[2] = Process.myUid();
            System.arraycopy(args, 1, forwarded, 3, args.length - 1);
            invoke(callback, target, forwarded);
            return null;
        });
        return proxy(ISession.class, new Binder(), (name, args) -> {
            if (name.equals("getController")) return controller;
            // The queue is sent as a whole list through this binder; the list replaces the stored
            // queue and each listener gets onQueueChanged with a new slice of it.
            if (name.equals("getBinderForSetQueue")) {
                return new ParcelableListBinder<>(MediaSession.QueueItem.class, queue -> {
                    published.put("queue", queue);
                    for (Object listener : listeners) invoke(listener, "onQueueChanged", new ParceledListSlice<>(queue));
                });
            }
            // Only set calls with an argument are published: the first argument is stored under
            // the method name and sent as on<Rest>Changed, e.g. setExtras becomes onExtrasChanged.
            if (name.startsWith("set") && args != null && args.length > 0) {
                published.put(name, args[0]);
                for (Object listener : listeners) invoke(listener, "on" + name.substring(3) + "Changed", args[0]);
            }
            return null;
        });
    }

    /**
     * Gets the method name and an argument array that is never null.
     */
    private interface Handler {
        Object handle(String name, Object[] args) throws Exception;
    }

    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, Binder binder, Handler handler) {
        // asBinder is answered here for both proxies. A null result from a method with a primitive
        // return type becomes false for boolean, 0L for long and Integer 0 otherwise, since a
        // proxy cannot return null there.
        T instance = (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (self, method, args) -> {
            Object result = method.getName().equals("asBinder") ? binder : handler.handle(method.getName(), args == null ? new Object[0] : args);
            return result != null || !method.getReturnType().isPrimitive() ? result
                    : method.getReturnType() == boolean.class ? (Object) false : method.getReturnType() == long.class ? (Object) 0L : (Object) 0;
        });
        // Attaching the proxy as the binder's local interface makes queryLocalInterface on that
        // binder return this same object.
        binder.attachInterface((android.os.IInterface) instance, type.getName());
        return instance;
    }

    /**
     * Calls the first public method, inherited ones included, that matches by name and argument
     * count; overloads with equal counts are not told apart, and with no match nothing is called.
     * An exception thrown inside the method also surfaces as IllegalStateException.
     */
    private static void invoke(Object target, String name, Object... args) {
        for (Method method : target.getClass().getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                try {
                    method.invoke(target, args);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
                return;
            }
        }
    }
}
