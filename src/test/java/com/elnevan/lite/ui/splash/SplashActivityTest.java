/*
 * Checks what the splash screen does at launch. It fetches and caches the server's init config,
 * reaches home even with the server down, drops a stored user that has no token, and decides
 * whether to show the refresh count. The test registers itself on the default EventBus so that
 * onEvent collects each BaseEvent's type into events, which lets tests wait for the config-success
 * event. launchToHome is the shared path: build the splash, advance the clock, wait for it to
 * finish, and follow it to HomeNewActivity.
 */
package com.elnevan.lite.ui.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;

import com.elnevan.lite.bean.InitInfo;
import com.elnevan.lite.bean.UserInfo;
import com.elnevan.lite.event.BaseEvent;
import com.elnevan.lite.server.StandInServer;
import com.elnevan.lite.start.AppDriver;
import com.elnevan.lite.ui.home.HomeNewActivity;
import com.elnevan.lite.utils.Preferences;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private StandInServer server;
    /**
     * Event types in arrival order, starting empty in each test's fresh instance.
     */
    private final List<String> events = new ArrayList<>();

    @Subscribe
    public void onEvent(BaseEvent event) {
        events.add(event.type);
    }

    @Before
    public void setUp() throws Exception {
        server = AppDriver.startServer();
        // Registering before any splash is built keeps this test's config-success event from being
        // missed.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        // Unregistered so the default bus no longer holds this instance or feeds it events from
        // later tests.
        EventBus.getDefault().unregister(this);
        AppDriver.stopServer(server);
    }

    private InitInfo seedConfig() {
        // The server's stored init object, parsed as the app's InitInfo; putting it under
        // publish_init_cache makes the splash start with a cached config.
        return new Gson().fromJson(server.db.get("init"), InitInfo.class);
    }

    /** Runs the splash until it opens home, and checks that it did. */
    private void launchToHome() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Moves time on by 2000 so the splash's timed steps can run before the wait.
        AppDriver.advance(2000);
        AppDriver.waitUntil(() -> splash.isFinishing());
        // Home must have been started by the splash; the splash finishing is not enough on its
        // own.
        assertNotNull(AppDriver.<HomeNewActivity>follow(splash));
    }

    @Test
    public void firstLaunchStoresServerConfigAndOpensHome() {
        launchToHome();
        // The cache is read only after the success event, by which point it has been written.
        AppDriver.waitUntil(() -> events.contains("TYPE_INIT_CONFIG_SUCCESS"));
        InitInfo cached = Preferences.getObject("publish_init_cache", InitInfo.class);
        // The seeded config has five tabs, and the first one is 推荐.
        assertEquals(5, cached.getTabInfo().size());
        assertEquals("推荐", cached.getTabInfo().get(0).getTabName());
        // With no cache the launch state is not recorded yet.
        assertTrue(Preferences.getBoolean("first_launch", true));
    }

    @Test
    public void cachedGdtConfigWithPermissionsAsksTheAdAndGoesHomeOnNoAd() {
        Preferences.putObject("publish_init_cache", seedConfig());
        Application app = RuntimeEnvironment.getApplication();
        // Both permissions are granted, so the splash takes the path that needs them; the test
        // only checks that home is reached.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        launchToHome();
    }

    @Test
    public void cachedGdtConfigWithoutPermissionsWaitsAndGoesHome() {
        Preferences.putObject("publish_init_cache", seedConfig());
        // With no permissions granted, the splash still reaches home.
        launchToHome();
    }

    @Test
    public void serverStoppedStillReachesHome() {
        // With the server down there is no config: nothing is cached and no success event is seen,
        // yet home opens.
        server.stop();
        launchToHome();
        assertNull(Preferences.getObject("publish_init_cache", InitInfo.class));
        assertFalse(events.contains("TYPE_INIT_CONFIG_SUCCESS"));
    }

    @Test
    public void storedUserWithoutTokenIsDropped() {
        UserInfo user = new UserInfo();
        user.setId("1001");
        Preferences.saveUserInfo(user);
        // setup alone is enough: the user without a token is already gone once the splash is
        // created.
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertNull(Preferences.getUserInfo());
        // With no user left, the stored user id reads as 0.
        assertEquals("0", Preferences.getUserId());
    }

    @Test
    public void refreshCountShowsOnFirstLaunchAndAfterALongBreakOnly() {
        Preferences.putObject("publish_init_cache", seedConfig());
        Robolectric.buildActivity(SplashActivity.class).setup();
        // refreshDisplayOnInstalled "0": the first launch shows it.
        assertTrue(Preferences.getBoolean("is_show_refresh_count", false));
        // With a cached config present, this launch records first_launch as false, unlike the
        // uncached launch above.
        assertFalse(Preferences.getBoolean("first_launch", true));

        // Opened again within refreshDisplayAfterLastOpendSeconds (3600 s): hidden.
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertFalse(Preferences.getBoolean("is_show_refresh_count", true));

        // Last opened two hours ago: shown again.
        Preferences.putLong("last_time_launch_time", System.currentTimeMillis() - 2 * 3600 * 1000L);
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertTrue(Preferences.getBoolean("is_show_refresh_count", false));
    }
}
