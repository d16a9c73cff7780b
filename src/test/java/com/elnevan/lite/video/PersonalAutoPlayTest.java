package com.elnevan.lite.video;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import com.elnevan.lite.R;
import com.elnevan.lite.bean.UserInfo;
import com.elnevan.lite.server.StandInServer;
import com.elnevan.lite.start.AppDriver;
import com.elnevan.lite.ui.personal.center.PersonalCenterActivity;
import com.elnevan.lite.ui.personal.center.PersonalCenterTestBase;
import com.elnevan.lite.utils.PlayVideoHelper;
import com.elnevan.lite.video.play.AssistPlayer;
import com.google.gson.JsonPrimitive;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The list auto-play joined to a user's posts, likes and collections (those tabs' own tests are
 * the personal center's). Robolectric's MediaPlayer shadow decodes.
 */
@RunWith(RobolectricTestRunner.class)
// A tall screen: on the default one the page's header leaves the lists less than a row.
@Config(qualifiers = "h1000dp")
public class PersonalAutoPlayTest extends PersonalCenterTestBase {
    @Before
    public void setUp() throws Exception {
        Media.resetPlayers();
    }

    /** Shows the tab and lets its list settle; the tab's first video plays and is counted. */
    private void settlesAndPlays(ViewPager pager, int tab, String feedId, String video) {
        int before = Media.playTimes(server, feedId);
        pager.setCurrentItem(tab);
        AppDriver.advance(500);
        Fragment fragment = ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(tab);
        RecyclerView list = find(fragment.getView(), RecyclerView.class);
        // The page may still reload the tab's list, which stops a playing row: let it settle again.
        int[] dy = {10};
        AppDriver.waitUntil(() -> {
            AppDriver.waitForAnswers();
            list.smoothScrollBy(0, dy[0] = -dy[0]);
            AppDriver.advance(1000);
            return AssistPlayer.getInstance().getState() == 3
                    && (server.base + video).equals(AssistPlayer.getInstance().getDataSource().a());
        });
        AppDriver.waitUntil(() -> Media.playTimes(server, feedId) > before);
    }

    @Test
    public void ownPostsLikesAndCollectionsPlayTheirFirstVideoWhenSettled() {
        Media.wifi();
        PlayVideoHelper.getInstance().setAutoPlay(true);
        Media.register(server, "media/video1.mp4", 60000, 100);
        Media.register(server, "media/video2.mp4", 60000, 100);
        UserInfo me = AppDriver.login(server, "1002");
        synchronized (server.db) {
            StandInServer.set(server.post("2030"), "likedBy", "1002", true);
            StandInServer.ids(server.user("1002"), "collectedPosts").add(new JsonPrimitive("2020"));
        }
        PersonalCenterActivity page = start(PersonalCenterActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                PersonalCenterActivity.class).putExtra("USER_INFO", me));
        AppDriver.advance(1000);
        ViewPager pager = page.findViewById(R.id.viewpager);
        settlesAndPlays(pager, 0, "2027", "media/video1.mp4");
        settlesAndPlays(pager, 2, "2030", "media/video2.mp4");
        settlesAndPlays(pager, 3, "2020", "media/video2.mp4");
    }
}
