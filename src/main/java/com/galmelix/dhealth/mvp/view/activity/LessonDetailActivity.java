/*
 * Shows the detail page of one lesson section and a floating bar for the track that MusicManager
 * is playing. initData reads the section id, type and lesson count from the launching Intent and
 * fills the header. It then requests the section detail and, on success, loads the background,
 * sets the title and builds a two-tab pager of LessonIntroFragment and MediaListFragment. As a
 * player listener, onPlayerStart reveals the bar, shows title and cover, and starts a timer that
 * writes the progress as mm:ss; isPlaying decides what the play button does. An event with action
 * "event_music_data" stores a MusicDataBean, whose fields the cover and ll_tosmall clicks pass to
 * LessonMusicPlayActivity.
 */
package com.galmelix.dhealth.mvp.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.vellanor.common.utils.TabFragmentPagerAdapter;
import com.vellanor.common.utils.LogUtils;
import com.vellanor.common.utils.RxLifecycleUtils;
import com.vellanor.common.utils.ToastUtils;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.data.bean.MusicDataBean;
import com.galmelix.dhealth.data.bean.SectionDetailBean;
import com.galmelix.dhealth.ui.fragment.LessonIntroFragment;
import com.galmelix.dhealth.ui.fragment.MediaListFragment;
import com.galmelix.dhealth.network.api.HealthDataManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.flyco.tablayout.SlidingTabLayout;
import com.lzx.musiclibrary.aidl.model.SongInfo;
import com.lzx.musiclibrary.aidl.listener.OnPlayerEventListener;
import com.lzx.musiclibrary.manager.MusicManager;
import com.lzx.musiclibrary.manager.TimerTaskManager;
import com.vellanor.common.base.BaseFragment;
import com.vellanor.common.base.BaseMvpActivity;
import com.vellanor.common.base.mvp.BasePresenter;
import com.vellanor.common.bean.Event;
import com.vellanor.common.bean.HorizontalTabTitle;
import com.vellanor.common.net.common.BasicResponse;
import com.vellanor.common.net.common.DefaultObserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.TimeZone;
import java.util.regex.Matcher;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LessonDetailActivity extends BaseMvpActivity implements OnPlayerEventListener ,View.OnClickListener{


    /**
     * These three stay null when the matching Intent extra is absent; a null sectionId stops the
     * detail request.
     */
    private String sectionId;//课程id
    private String sectionType;//课程类型
    private String sectionLessonCount;//课程总数
    SlidingTabLayout tab_lesson;
    ViewPager vp_lesson;
    TabFragmentPagerAdapter mFragmentStatePagerAdapter;
    private View suspend_music_bar;
    private ImageView iv_suspendbar_pic;
    private TextView tv_suspendbar_title;
    private TextView tv_suspendbar_time;
    private ImageView iv_play_button;
    private LinearLayout ll_tosmall;

    TimerTaskManager timerTaskManager;
    private SimpleDateFormat sDateFormat;
    private TextView tv_section_title;
    private TextView tv_media_type;
    private TextView tv_media_count;
    private TextView tv_section_intro;
    private ImageView iv_bg;
    private ImageView iv_back;
    /**
     * Set only by an "event_music_data" event and stays null until one arrives, yet both bar-open
     * clicks read its fields.
     */
    private MusicDataBean dataBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this page for the player callbacks below; onDestroy removes this listener
        // again.
        MusicManager.get().addPlayerEventListener(this);
    }

    @Override
    public void finish() {
        // Playback cleanup runs on finish; onDestroy drops this page's listener and task as well, for
        // a page destroyed without finishing. timerTaskManager stays null until the first
        // onPlayerStart, hence the check.
        super.finish();
        MusicManager.get().clearPlayerEventListener();
        if (timerTaskManager != null)
            timerTaskManager.removeUpdateProgressTask();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_lesson_detail;
    }

    @Override
    protected BasePresenter createPresenter() {
        // No presenter is used; the page calls HealthDataManager directly.
        return null;
    }

    @Override
    protected void initView() {
        suspend_music_bar = findViewById(R.id.suspend_music_bar);
        iv_suspendbar_pic = (ImageView) findViewById(R.id.iv_suspendbar_pic);
        tv_suspendbar_title = (TextView) findViewById(R.id.tv_suspendbar_title);
        tv_suspendbar_time = (TextView) findViewById(R.id.tv_suspendbar_time);
        iv_play_button = (ImageView) findViewById(R.id.iv_play_button);

        tv_section_title = (TextView) findViewById(R.id.tv_section_title);
        tv_media_type = (TextView) findViewById(R.id.tv_media_type);
        tv_media_count = (TextView) findViewById(R.id.tv_media_count);
        ll_tosmall = findViewById(R.id.ll_tosmall);
        ll_tosmall.setOnClickListener(this);
        iv_suspendbar_pic.setOnClickListener(this);

        tv_section_intro = (TextView) findViewById(R.id.tv_section_intro);
        iv_bg = (ImageView) findViewById(R.id.iv_bg);
        iv_back = (ImageView) findViewById(R.id.iv_back);

        tab_lesson = (SlidingTabLayout) findViewById(R.id.tab_lesson);
        vp_lesson = (ViewPager) findViewById(R.id.vp_lesson);
        // initData sets click listeners and texts on the views found above, so it has to run after
        // every findViewById here.
        initData();
    }

    private void initData() {
        iv_back.setOnClickListener(this);
        iv_play_button.setOnClickListener(this);
        //上区域数据
        if (getIntent().hasExtra("sectionId")) {
            sectionId = getIntent().getStringExtra("sectionId");
        }

        if (getIntent().hasExtra("sectionType")) {
            sectionType = getIntent().getStringExtra("sectionType");
            // Maps the type code to a label: "1" gives 视频课, "2" gives 音频课, and any other string
            // gives 课程.
            switch (sectionType) {
                case "1":
                    tv_media_type.setText("视频课");
                    break;
                case "2":
                    tv_media_type.setText("音频课");
                    break;
                default:
                    tv_media_type.setText("课程");
                    break;
            }
        }

        if (getIntent().hasExtra("sectionLessonCount")) {
            sectionLessonCount = getIntent().getStringExtra("sectionLessonCount");
            // For example, an extra of "12" shows " | 共12节" after the type label.
            tv_media_count.setText(" | 共" + sectionLessonCount + "节");
        }

        LogUtils.log("DAIR--传参得到sectionId：" + sectionId);
        LogUtils.log("DAIR--传参得到sectionType：" + sectionType);
        LogUtils.log("DAIR--传参得到sectionLessonCount：" + sectionLessonCount);


        // Called even when no sectionId arrived; initSectionDetail checks for null itself.
        initSectionDetail(sectionId);
    }


    private void initSectionDetail(String sectionId) {

        // With no id the page shows a toast and makes no request, so the pager is never built and
        // both tabs stay absent.
        if (sectionId == null) {
            ToastUtils.showToast("课程id初始化异常");
            return;
        }
        // Only onSuccess is overridden here; DefaultObserver handles every other outcome.
        HealthDataManager.getInstance().getSectionDetail(sectionId).compose(RxLifecycleUtils.bindLifecycle())
                .subscribe(new DefaultObserver<BasicResponse<SectionDetailBean>>() {
                    @Override
                    public void onSuccess(BasicResponse<SectionDetailBean> sectionDetail) {
                        LogUtils.log("DAIR--" + "" );

                        // When the response carries no data, nothing on the page changes and the
                        // pager is not created.
                        if (sectionDetail.getData() != null) {
                            String bgUrl = sectionDetail.getData().getBigIcon();
                            LogUtils.logTagged("DAIR--", sectionDetail.getData().getBigIcon());
                            RequestOptions options = new RequestOptions()
                                    .placeholder(R.mipmap.icon_info_list_default)
                                    .error(R.mipmap.icon_info_list_default)
                                    .centerCrop();

                            // The response can arrive after the page has started finishing, and
                            // Glide refuses to start a load for a destroyed activity, so the load
                            // is skipped then.
                            if (!isFinishing()) {
                                Glide
                                        .with(LessonDetailActivity.this)
                                        .load(bgUrl)
                                        .apply(options)
                                        .into(iv_bg);
                            }

                            String sectionName = sectionDetail.getData().getName();
                            tv_section_title.setText(sectionName);

                            String content = sectionDetail.getData().getContent();
                            //判断文本中是否包含链接
                            String lessonIntroUrl = null;
                            // A web address is searched for only when the content contains "src".
                            // Patterns.WEB_URL takes the first URL-like text anywhere in the
                            // content, not necessarily the src value. When there is no match, null
                            // goes to LessonIntroFragment.
                            if (content.contains("src")) {
                                Matcher matcher = Patterns.WEB_URL.matcher(content);
                                if (matcher.find()) {
                                    lessonIntroUrl = matcher.group();
                                    LogUtils.log("DAIR--课程详情提取url：" + lessonIntroUrl);
                                }
                            }

                            // The author's name is passed to the media list tab.
                            String authorName = sectionDetail.getData().getAuthor().getName();
                            initViewPager(lessonIntroUrl, authorName);
                        }
                    }


                });
    }


    private void initViewPager(String lessonIntroUrl, final String authorName) {
        //设置viewpager内容
        ArrayList<HorizontalTabTitle> list = new ArrayList<>();
        // Tab titles pair with fragments by position: index 0 is the intro fragment and index 1 is
        // the media list.
        list.add(new HorizontalTabTitle("课程详情", 0));
        list.add(new HorizontalTabTitle("课程目录", 1));

        LessonIntroFragment fragmentIntro = LessonIntroFragment.newInstance(lessonIntroUrl);
        MediaListFragment fragmentList = MediaListFragment.newInstance(sectionId, sectionType, authorName);
        ArrayList<BaseFragment> fragments = new ArrayList<>();
        fragments.add(fragmentIntro);
        fragments.add(fragmentList);

        // The tab layout reads its titles from the pager's adapter, so the adapter is set on
        // vp_lesson before setViewPager.
        mFragmentStatePagerAdapter = new TabFragmentPagerAdapter(getSupportFragmentManager(), list, fragments);
        vp_lesson.setAdapter(mFragmentStatePagerAdapter);
        tab_lesson.setViewPager(vp_lesson);
    }


    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }


    @Override
    public void onMusicSwitch(SongInfo music) {

    }

    /**
     * Starts false, so the first tap on the play button resumes playback. It is set true only in
     * onPlayerStart and false in onPlayerPause or the pause branch of onClick.
     */
    boolean isPlaying = false;

    @Override
    public void onPlayerStart() {
        isPlaying = true;
        suspend_music_bar.setVisibility(View.VISIBLE);
        iv_play_button.setImageResource(R.mipmap.icon_suspendbar_pause);

        // Each start replaces the timer manager, stopping the previous one. finish stops the one
        // currently held in the field.
        if (timerTaskManager != null)
            timerTaskManager.removeUpdateProgressTask();
        timerTaskManager = new TimerTaskManager();
        timerTaskManager.startToUpdateProgress();
        // UTC keeps the millisecond count from being shifted by the device's time zone; for
        // example, a progress of 83000 ms formats as "01:23".
        sDateFormat = new SimpleDateFormat("mm:ss");
        sDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Runs on each timer tick, reading the current position from MusicManager rather than
        // counting time itself.
        timerTaskManager.setUpdateProgressTask(() -> {
            long progress = MusicManager.get().getProgress();
            tv_suspendbar_time.setText(sDateFormat.format((int) progress) + "");
        });
        // The value from getCurrPlayingIndex() is shown plus one, so 0 displays "第1讲".
        tv_suspendbar_title.setText("第" + (MusicManager.get().getCurrPlayingIndex() + 1) + "讲"
                + " | " + MusicManager.get().getCurrPlayingMusic().getSongName());

        // The cover is decoded as a bitmap into the bar thumbnail, with the launcher icon shown
        // while loading and on failure. The same isFinishing guard as the background load applies.
        String coverUrl = MusicManager.get().getCurrPlayingMusic().getSongCover();
        RequestOptions options = new RequestOptions()
                .placeholder(R.mipmap.ic_launcher)
                .error(R.mipmap.ic_launcher)
                .centerCrop();

        if (!isFinishing()) {
            Glide
                    .with(this)
                    .asBitmap()
                    .load(coverUrl)
                    .apply(options)
                    .into(iv_suspendbar_pic);
        }
    }

    @Override
    public void onPlayerPause() {
        // Only the flag and icon change; the bar stays visible and the progress timer keeps
        // running.
        isPlaying = false;
        iv_play_button.setImageResource(R.mipmap.icon_suspendbar_play);
    }

    @Override
    public void onPlayCompletion(SongInfo songInfo) {

    }

    @Override
    public void onPlayerStop() {

    }

    @Override
    public void onError(String errorMsg) {

    }

    @Override
    public void onAsyncLoading(boolean isFinishLoading) {

    }

    @Override
    protected boolean regEvent() {
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginOutMessage(Event event) {
        // Events with other actions are ignored, and each matching event replaces the stored bean.
        if (event.getAction().equals("event_music_data")) {
            dataBean = (MusicDataBean) event.getData();

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;

            case R.id.iv_play_button:
                // The resume branch leaves isPlaying false until onPlayerStart sets it. The pause
                // branch clears the flag at once instead of waiting for onPlayerPause.
                if (!isPlaying) {
                    MusicManager.get().resumeMusic();

                    iv_play_button.setImageResource(R.mipmap.icon_suspendbar_pause);
                } else {

                    MusicManager.get().pauseMusic();
                    isPlaying = false;

                    iv_play_button.setImageResource(R.mipmap.icon_suspendbar_play);
                }
                break;

            // Both the cover and ll_tosmall open the full player, copying media type, ids, index,
            // author and name lists from dataBean. This needs an "event_music_data" event to have
            // arrived first.
            case R.id.iv_suspendbar_pic:
            case R.id.ll_tosmall:
                Intent intent = new Intent(mContext, LessonMusicPlayActivity.class);
                intent.putExtra("mediaType", dataBean.getMediaType());
                intent.putExtra("mediaId", dataBean.getMediaId());
                intent.putExtra("musicIdList", dataBean.getMusicIdList());
                intent.putExtra("musicIndex", dataBean.getMusicIndex());
                intent.putExtra("authorName", dataBean.getAuthorName());
                intent.putStringArrayListExtra("mediaNameList", dataBean.getMediaNameList());
                intent.putStringArrayListExtra("mediaIdList", dataBean.getMediaIdList());
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only this page's listener is removed here, unlike the clear call in finish.
        MusicManager.get().removePlayerEventListener(this);
        if (timerTaskManager != null)
            timerTaskManager.removeUpdateProgressTask();
    }
}
