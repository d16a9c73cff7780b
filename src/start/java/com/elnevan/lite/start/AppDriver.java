package com.elnevan.lite.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnevan.lite.R;
import com.elnevan.lite.bean.InitInfo;
import com.elnevan.lite.bean.UserInfo;
import com.elnevan.lite.network.ServiceGenerator;
import com.elnevan.lite.server.StandInServer;
import com.elnevan.lite.service.LockScreenService;
import com.elnevan.lite.ui.home.HomeNewActivity;
import com.elnevan.lite.ui.splash.SplashActivity;
import com.elnevan.lite.utils.Preferences;
import com.google.gson.Gson;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import de.greenrobot.event.EventBus;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

/**
 * Runs the app under Robolectric as the program joins it, for the start command and the tests:
 * it starts the stand-in server where base_url points, runs the main looper while answers arrive,
 * and follows the activities the app starts.
 */
public class AppDriver {
    /** The server started last; waitUntil reads its data as its routes write it, under its lock. */
    private static StandInServer running;

    public static StandInServer startServer() throws IOException {
        String baseUrl = RuntimeEnvironment.getApplication().getString(R.string.base_url);
        running = new StandInServer(StandInServer.portOf(baseUrl)).start();
        return running;
    }

    /**
     * Ends a test's server: cancels the app's requests still in flight and runs their answers, so
     * that none lands in a later test, and gives later tests a new default EventBus, so that the
     * screens this test leaves alive get none of their events.
     */
    public static void stopServer(StandInServer server) {
        okHttpClient().dispatcher().cancelAll();
        waitForAnswers();
        server.stop();
        try {
            Field instance = EventBus.class.getDeclaredField("defaultInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until every request the app has sent is answered and handled. */
    public static void waitForAnswers() {
        OkHttpClient client = okHttpClient();
        waitUntil(() -> client.dispatcher().runningCallsCount() + client.dispatcher().queuedCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The HTTP client behind ServiceGenerator's Retrofit service. */
    private static OkHttpClient okHttpClient() {
        try {
            Object handler = Proxy.getInvocationHandler(ServiceGenerator.getApiService());
            for (Field field : handler.getClass().getDeclaredFields()) {
                if (field.getType() == Retrofit.class) {
                    field.setAccessible(true);
                    return (OkHttpClient) ((Retrofit) field.get(handler)).callFactory();
                }
            }
            throw new AssertionError("no Retrofit behind the service");
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    /** Logs the seeded user in on the server and stores it in the app, as a login does. */
    public static UserInfo login(StandInServer server, String userId) {
        UserInfo user = new Gson().fromJson(server.login(userId), UserInfo.class);
        Preferences.saveUserInfo(user);
        return user;
    }

    /** Starts the app from its launcher, as a user does, and returns the home screen it opens. */
    public static HomeNewActivity launchHome() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The start-up config answers well within the splash's two seconds on a device; here the
        // clock does not wait for the network, so the answer is awaited first.
        waitUntil(() -> Preferences.getObject("publish_init_cache", InitInfo.class) != null);
        advance(2000);
        waitUntil(splash::isFinishing);
        HomeNewActivity home = follow(splash);
        // The home page starts the lock-screen service; it runs as the system runs it.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(LockScreenService.class, service).create().startCommand(0, 1);
        advance(100);
        return home;
    }

    /**
     * Runs the main looper until the condition holds; fails after thirty seconds. The condition is
     * read under the server's lock, so it never sees a route's answer half written.
     */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            synchronized (running == null ? AppDriver.class : running.db) {
                if (condition.getAsBoolean()) {
                    return;
                }
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Moves the main looper's clock on, running what falls due. */
    public static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The activity that this one started next, created and resumed; null if it started none. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The texts shown on the activity's screen, in view order. */
    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** The texts shown in this view and its children, in view order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /**
     * Forgets the roots FileProvider cached (statically, per authority) for the last test: each
     * test has its own files directories.
     */
    public static void forgetFileProviderRoots() {
        try {
            Field cache = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((java.util.Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Draws the activity's window into a PNG file. */
    public static void screenshot(Activity activity, File file) throws IOException {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
