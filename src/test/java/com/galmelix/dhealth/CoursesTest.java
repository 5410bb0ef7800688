/*
 * Takes one user through the course screens in Robolectric: the course list with its two
 * categories, a course's detail and catalogue, and the audio player started from a lesson, with
 * playback read from MusicManager. The test starts and seeds the backend itself, and tearDown
 * resets the music manager before stopping the server. Mid-playback the detail page is recreated,
 * to check that the next lesson still reaches the new page. A detail page opened without a course
 * id is then checked for its error toast.
 */
package com.galmelix.dhealth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.galmelix.dhealth.mvp.view.activity.LessonMusicPlayActivity;
import com.galmelix.dhealth.mvp.view.activity.MyCoursesActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.BackendServer;

/** Courses by category, a course's details and catalogue, an audio lesson playing (its sound from the stand-in) and the next one; a course without id. */
@RunWith(RobolectricTestRunner.class)
public class CoursesTest {
    private BackendServer server;

    @After
    public void tearDown() {
        // The music manager is reached through MusicManager.get() rather than being owned by the
        // test, so its playback is reset here before the server stops.
        com.lzx.musiclibrary.manager.MusicManager.get().reset();
        server.stop();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void coursesCatalogueAndAudioLessonPlays() throws Exception {
        server = AppTestSupport.startBackend("4.0.6", false);
        server.addUser("13800000096", "pass1234");
        AppTestSupport.loginAs("13800000096", "pass1234");
        AppTestSupport.mediaPlays();

        Activity courses = Robolectric.buildActivity(MyCoursesActivity.class).setup().get();
        // The course name appears only once the list's data has loaded.
        AppTestSupport.waitUntil(() -> AppTestSupport.shown(courses.getWindow().getDecorView(), "高血压的家庭管理") != null);
        ViewPager categories = courses.findViewById(R.id.vp_lesson);
        assertEquals(2, categories.getAdapter().getCount());
        assertEquals("营养膳食", categories.getAdapter().getPageTitle(1));
        assertNotNull(AppTestSupport.shown(courses.getWindow().getDecorView(), "1280人加入学习"));

        AppTestSupport.choose(courses, "高血压的家庭管理");
        // The controller is kept so the detail page can be recreated later, while the player is
        // running.
        org.robolectric.android.controller.ActivityController<Activity> detail = AppTestSupport.launch(AppTestSupport.nextStarted(courses));
        Activity course = detail.get();
        AppTestSupport.waitUntil(() -> text(course, R.id.tv_section_title).length() > 0);
        assertEquals("高血压的家庭管理", text(course, R.id.tv_section_title));
        // The media type and the lesson count sit in two views and are joined here.
        assertEquals("音频课 | 共3节", text(course, R.id.tv_media_type) + text(course, R.id.tv_media_count));

        AppTestSupport.choose(course, "课程目录");
        AppTestSupport.waitUntil(() -> AppTestSupport.shown(course.getWindow().getDecorView(), "家庭自测血压") != null);
        AppTestSupport.choose(course, "家庭自测血压");
        LessonMusicPlayActivity player = (LessonMusicPlayActivity) AppTestSupport.launch(AppTestSupport.nextStarted(course)).get();
        // The test reads state 3 as playing, and checks names and duration only once that state is
        // reached.
        AppTestSupport.waitUntil(() -> com.lzx.musiclibrary.manager.MusicManager.get().state() == 3);
        assertEquals("家庭自测血压", text(player, R.id.tv_lesson_name));
        assertEquals("— 李明 —", text(player, R.id.tv_lesson_author));
        assertEquals(4000, com.lzx.musiclibrary.manager.MusicManager.get().getDuration()); // the stand-in's sound of the lesson's 4 seconds

        // the course page underneath is destroyed and made again (the phone turned): the next lesson reaches the new page
        detail.recreate();
        AppTestSupport.tap(player.findViewById(R.id.btn_next));
        // getCurrPlayingIndex counts from 0, so 2 is the third lesson. That is the last of 共3节 and
        // matches 第3讲 in the bar checked below.
        AppTestSupport.waitUntil(() -> com.lzx.musiclibrary.manager.MusicManager.get().state() == 3 && com.lzx.musiclibrary.manager.MusicManager.get().getCurrPlayingIndex() == 2);
        assertEquals("降压药的按时服用", text(player, R.id.tv_lesson_name));
        assertTrue(!player.findViewById(R.id.btn_next).isEnabled()); // the last lesson
        assertEquals(3000, com.lzx.musiclibrary.manager.MusicManager.get().getDuration());
        // detail.get() now returns the recreated activity, whose floating music bar shows the
        // lesson that is playing.
        assertEquals(View.VISIBLE, detail.get().findViewById(R.id.suspend_music_bar).getVisibility());
        assertEquals("第3讲 | 降压药的按时服用", text(detail.get(), R.id.tv_suspendbar_title));
        // 3500 ms outlasts this lesson's 3000 ms, so playback reaches its end.
        AppTestSupport.pass(3500);
        assertEquals(4, com.lzx.musiclibrary.manager.MusicManager.get().state()); // played to its end

        // Opened with no extras, the detail page has no course id, so it shows 课程id初始化异常 (course
        // id initialisation error) instead of loading.
        Robolectric.buildActivity(com.galmelix.dhealth.mvp.view.activity.LessonDetailActivity.class).setup();
        assertEquals("课程id初始化异常", ShadowToast.getTextOfLatestToast());
    }
}
