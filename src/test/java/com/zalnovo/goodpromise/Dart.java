package com.zalnovo.goodpromise;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import io.flutter.plugin.common.BinaryMessenger;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Predicate;

/**
 * Dart's and Android's part, shared by the start runner and the tests: launches MainActivity, calls methods,
 * listens to event channels, delivers push intents, and records every reply, invokeMethod and event that
 * native code sends back.
 */
public class Dart implements BinaryMessenger.Receiver {
    public record Message(String kind, String channel, String name, Object value) {
        @Override
        public String toString() {
            return kind + " " + channel + (name == null ? "" : " " + name) + " " + value;
        }
    }

    public final List<Message> messages = new ArrayList<>();
    private final Consumer<Message> out;
    final Map<Class<?>, ServiceController<?>> services = new HashMap<>();
    private BinaryMessenger messenger;
    public MainActivity activity;

    public Dart(Consumer<Message> out) {
        this.out = out;
    }

    public Dart() {
        this(m -> { });
    }

    public MainActivity launch(Map<String, Object> extras) {
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(500, 0));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                intent(Intent.ACTION_MAIN, extras).setClass(context(), MainActivity.class));
        controller.create();
        messenger = controller.get().getFlutterEngine().getBinaryMessenger();
        messenger.setReceiver(this);
        controller.start().postCreate(null).resume().visible();
        idle();
        return activity = controller.get();
    }

    @Override
    public void receive(String kind, String channel, String name, Object value) {
        Message message = new Message(kind, channel, name, value);
        messages.add(message);
        out.accept(message);
    }

    public void call(String channel, String method, Object arguments) {
        messenger.call(channel, method, arguments);
        idle();
    }

    /** Calls a method and waits for its reply, error or notImplemented. */
    public Message reply(String channel, String method, Object arguments) {
        int from = messages.size();
        call(channel, method, arguments);
        return await(from, m -> m.channel().equals(channel) && method.equals(m.name())
                && List.of("reply", "error", "notImplemented").contains(m.kind()));
    }

    public void listen(String channel) {
        messenger.listen(channel);
        idle();
    }

    /** Dart cancels its subscription; what native code posts in the meantime still waits on the main looper. */
    public void cancel(String channel) {
        messenger.cancel(channel);
    }

    public void broadcast(String action, Map<String, Object> extras) {
        context().sendBroadcast(intent(action, extras).setPackage(context().getPackageName()));
        idle();
    }

    /** Runs the manifest's service for the action; like Android, one instance a service, kept running. */
    public void service(String action, Map<String, Object> extras) throws ClassNotFoundException {
        Intent intent = intent(action, extras).setPackage(context().getPackageName());
        ResolveInfo info = context().getPackageManager().queryIntentServices(intent, 0).get(0);
        Class<?> type = Class.forName(info.serviceInfo.name);
        ServiceController<?> controller = services.get(type);
        if (controller == null) {
            services.put(type, controller = Robolectric.buildService(type.asSubclass(android.app.Service.class), intent).create());
        }
        controller.withIntent(intent).startCommand(0, 1);
        idle();
    }

    /** Extras as the start gives them: text as String, whole numbers as long, objects and lists as JSON text. */
    static Intent intent(String action, Map<String, Object> extras) {
        Intent intent = new Intent(action);
        if (extras != null) {
            extras.forEach((key, value) -> {
                if (value instanceof Number) {
                    intent.putExtra(key, ((Number) value).longValue());
                } else if (value instanceof Boolean) {
                    intent.putExtra(key, (boolean) value);
                } else if (value instanceof Map) {
                    intent.putExtra(key, new JSONObject((Map<?, ?>) value).toString());
                } else if (value instanceof Collection) {
                    intent.putExtra(key, new JSONArray((Collection<?>) value).toString());
                } else {
                    intent.putExtra(key, (String) value);
                }
            });
        }
        return intent;
    }

    /** As in a process that a push service started: no engine has attached the plugin, so its channel is null. */
    static void noEngine(Class<?> plugin, String channel) throws ReflectiveOperationException {
        Field field = plugin.getDeclaredField(channel);
        field.setAccessible(true);
        field.set(null, null);
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    public void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper run for that long while other threads post to it. */
    public void run(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        do {
            idle();
            Thread.sleep(5);
        } while (System.currentTimeMillis() < end);
        idle();
    }

    /** The first message from index `from` on that matches, waited for up to ten seconds. */
    public Message await(int from, Predicate<Message> match) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            idle();
            for (int i = from; i < messages.size(); i++) {
                if (match.test(messages.get(i))) {
                    return messages.get(i);
                }
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no such message among " + messages.subList(from, messages.size()));
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public Message await(int from, String kind, String channel, String name) {
        return await(from, m -> m.kind().equals(kind) && m.channel().equals(channel) && (name == null || name.equals(m.name())));
    }
}
