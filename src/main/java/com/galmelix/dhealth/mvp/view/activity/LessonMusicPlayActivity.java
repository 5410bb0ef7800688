/*
 * Shows a lesson audio player screen: it reads a track list from the launching intent and fetches
 * each track's details over the network. Once every slot is filled, it hands the whole list to the
 * shared MusicManager, starting at musicIndex. musicIdList, songList and lessonPlayInfos are
 * parallel lists indexed by musicIndex, while mediaIdList and mediaNameList feed a horizontal list
 * where tapping an item switches track. Player callbacks from OnPlayerEventListener drive the play
 * button icon, the rotating cover and a TimerTaskManager task that copies progress into the seek
 * bar. Leaving through the back button posts the current list and position on the event bus.
 */
package com.galmelix.dhealth.mvp.view.activity;

import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vellanor.common.utils.EventBusUtils;
import com.vellanor.common.utils.ImageLoader2;
import com.vellanor.common.utils.LogUtils;
import com.vellanor.common.utils.RxLifecycleUtils;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.data.bean.MediaDetailBean;
import com.galmelix.dhealth.data.bean.MediaListBean;
import com.galmelix.dhealth.data.bean.MusicDataBean;
import com.galmelix.dhealth.network.api.HealthDataManager;
import com.galmelix.dhealth.mvp.view.adapter.Playing_Media_List_Adapter;
import com.galmelix.dhealth.utils.TextUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.lzx.musiclibrary.aidl.model.SongInfo;
import jp.wasabeef.glide.transformations.BlurTransformation;
import jp.wasabeef.glide.transformations.internal.FastBlur;
import com.lzx.musiclibrary.aidl.listener.OnPlayerEventListener;
import com.lzx.musiclibrary.manager.MusicManager;
import com.lzx.musiclibrary.manager.TimerTaskManager;
import com.vellanor.common.base.BaseMvpActivity;
import com.vellanor.common.base.mvp.BasePresenter;
import com.vellanor.common.bean.Event;
import com.vellanor.common.net.common.BasicResponse;
import com.vellanor.common.net.common.DefaultObserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.TimeZone;

/**
 * @description: 课程播放器
 */
public class LessonMusicPlayActivity extends BaseMvpActivity implements  OnPlayerEventListener,View.OnClickListener{

    View back;
    ImageView ivMusic;
    TextView tvLesson;
    TextView tvAuthor;
    ImageView blurBg;
    ImageButton btnPlay;
    SeekBar mSeekBar;
    ImageButton btnPrevious;
    ImageButton btnNext;
    TextView lessonDetail;
    TextView currentTime;
    TextView totalTime;
    private RecyclerView recy_playing_media_list;

    /**
     * Track ids sent to the detail service and used as SongInfo ids; songList and lessonPlayInfos
     * get one entry per id at the same index.
     */
    private ArrayList<String> musicIdList = new ArrayList<>();
    private ArrayList<SongInfo> songList = new ArrayList<>();
    private ArrayList<MediaDetailBean> lessonPlayInfos = new ArrayList<>();
    private ObjectAnimator animator;

    private String mediaId;
    private int musicIndex;
    private String authorName;

    /**
     * Set only when every songList slot has a non-empty song id, which is the point where a detail
     * response starts playback.
     */
    private boolean initSuccess = false;
    private TimerTaskManager manager;
    /**
     * Set by onPlayCompletion and cleared by onPlayerStart; it lets the play button restart a
     * finished track instead of resuming it.
     */
    private boolean isCompleted;
    private boolean isPlaying;
    private ArrayList<String> mediaNameList = new ArrayList<>();
    private ArrayList<String> mediaIdList = new ArrayList<>();
    private ArrayList<MediaListBean> mediaListBeanArrayList = new ArrayList<>();

    private SimpleDateFormat sDateFormat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run first because initData attaches listeners to the views it looks up.
        initView();
        initData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_lesson_music_play;
    }

    @Override
    protected BasePresenter createPresenter() {
        // No presenter; the screen calls HealthDataManager and MusicManager directly.
        return null;
    }

    @Override
    public void initView() {
        back = findViewById(R.id.back);
        ivMusic = findViewById(R.id.iv_music);
        blurBg = findViewById(R.id.blur_background);
        tvLesson = findViewById(R.id.tv_lesson_name);
        tvAuthor = findViewById(R.id.tv_lesson_author);
        btnPlay = findViewById(R.id.btn_play);
        btnPrevious = findViewById(R.id.btn_previous);
        btnNext = findViewById(R.id.btn_next);
        lessonDetail = findViewById(R.id.tv_lesson_detail);
        mSeekBar = findViewById(R.id.seek_bar);
        currentTime = findViewById(R.id.current_time_tv);
        totalTime = findViewById(R.id.total_time_tv);
        recy_playing_media_list = findViewById(R.id.recy_playing_media_list);

        /*封面旋转动画*/
        animator = ObjectAnimator.ofFloat(ivMusic, "rotation", 0, 359);
        // One turn of the cover takes 10 seconds at constant speed and repeats until onDestroy
        // cancels it.
        animator.setDuration(10000);
        //匀速旋转
        animator.setInterpolator(new LinearInterpolator());
        //无限循环
        animator.setRepeatCount(ObjectAnimator.INFINITE);
    }

    private void initData() {

        mediaId = getIntent().getStringExtra("mediaId");
        mediaNameList = getIntent().getStringArrayListExtra("mediaNameList");
        mediaIdList = getIntent().getStringArrayListExtra("mediaIdList");
        musicIdList = getIntent().getStringArrayListExtra("musicIdList");
        // Without a starting media id or at least one track there is nothing to play, so the
        // screen closes; manager stays null on this path, which is why finish checks it.
        if (mediaId==null||musicIdList==null||musicIdList.size()==0){
            finish();
            return;
        }
        manager = new TimerTaskManager();
        authorName = getIntent().getStringExtra("authorName");
        // Defaults to the first track when the caller passes no index.
        musicIndex = getIntent().getIntExtra("musicIndex", 0);
        // Registered before any request goes out, so the first playback callbacks reach this
        // screen.
        MusicManager.get().addPlayerEventListener(this);
        /*进度条*/
        manager.setUpdateProgressTask(() -> {
            // Progress and buffered position are compared against the seek bar max, which
            // onMusicSwitch and onAsyncLoading set from the song duration.
            long progress = MusicManager.get().getProgress();
            mSeekBar.setProgress((int) progress);
            mSeekBar.setSecondaryProgress((int) MusicManager.get().getBufferedPosition());
        });
        // Formats millisecond values as minutes and seconds, and UTC stops the device time zone
        // from shifting the result. For example, 125000 ms shows as 02:05, and because hours are
        // dropped, 3725000 ms also shows as 02:05.
        sDateFormat = new SimpleDateFormat("mm:ss");
        sDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Runs on every progress change, including those pushed by the timer task, so both
                // time labels follow playback as well as dragging.
                int positionTime = mSeekBar.getMax();
                currentTime.setText(sDateFormat.format(progress));
                totalTime.setText(sDateFormat.format(positionTime));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Seeks only when the drag ends; positions passed while dragging just update the
                // labels.
                MusicManager.get().seekTo(seekBar.getProgress());
            }
        });

        back.setOnClickListener(this);
        btnPlay.setOnClickListener(this);
        btnPrevious.setOnClickListener(this);
        btnNext.setOnClickListener(this);
        // Only starts the requests; playback begins later, from whichever response completes the
        // list.
        getSongAndLessonList();

        //根据播放列表设置ui
        initRecycler(mediaId);
    }

    /**
     * 设置播放列表
     */
    private void initRecycler(String mediaId) {

        // mediaIdList and mediaNameList are read at the same index, so the caller must send them
        // at equal length, and each id must parse as an integer.
        int length = mediaIdList.size();
        mediaListBeanArrayList = new ArrayList<>();
        for (int i = 0; i < length; i ++) {
            MediaListBean mediaListBean = new MediaListBean();
            mediaListBean.setId(Integer.valueOf(mediaIdList.get(i)));
            mediaListBean.setName(mediaNameList.get(i));
            // Type 2 matches the media type posted back on exit and the "2" given to the adapter.
            mediaListBean.setType(2);
            mediaListBeanArrayList.add(mediaListBean);
        }
        //设置水平布局
        LinearLayoutManager linearLayoutManager1 = new LinearLayoutManager(this);
        linearLayoutManager1.setOrientation(LinearLayoutManager.HORIZONTAL);
        recy_playing_media_list.setLayoutManager(linearLayoutManager1);

        //播放列表适配器
        Playing_Media_List_Adapter playingMediaListAdapter = new Playing_Media_List_Adapter(this, "2");
        recy_playing_media_list.setAdapter(playingMediaListAdapter);

        // Styles the tapped view at once and switches playback to the tapped position. It then
        // marks that id as playing and rebinds every row so the previous selection is redrawn.
        playingMediaListAdapter.setOnItemClickListener((adapter, view, position) -> {
            setSelectedUI(view);
            resetMusicIndex(position);
            playingMediaListAdapter.setPlayingMediaId(mediaIdList.get(position));
            playingMediaListAdapter.notifyDataSetChanged();
        });
        // Marks the track named by the intent as playing before the rows are first bound.
        playingMediaListAdapter.setPlayingMediaId(mediaId);
        playingMediaListAdapter.setNewData(mediaListBeanArrayList);
    }

    /**
     * 设置选中状态ui
     */
    private void setSelectedUI(View view) {
        RelativeLayout viewAll = view.findViewById(R.id.rl_item);
        viewAll.setBackground(mContext.getResources().getDrawable(R.drawable.shape_rect_blue_stroke_5rd));

        TextView tv_type_flag = view.findViewById(R.id.tv_type_flag);
        TextView tv_media_name = view.findViewById(R.id.tv_media_name);
        TextView tv_media_index = view.findViewById(R.id.tv_media_index);

        tv_media_name.setTextColor(mContext.getResources().getColor(R.color.colorPrimaryDark));
        tv_media_index.setTextColor(mContext.getResources().getColor(R.color.colorPrimaryDark));
        tv_type_flag.setBackground(mContext.getResources().getDrawable(R.drawable.shape_rect_dark_blue_5rd));
    }

    /**
     * The tapped position indexes both mediaIdList and musicIdList, so both lists must hold tracks
     * in the same order. Tapping the track the player already holds resumes it in place, and any
     * other track rebuilds the queue.
     */
    public void resetMusicIndex(int position) {
        musicIndex = position;
        mediaId = mediaIdList.get(position);
        boolean sameSong = false;//是否点击同一首歌
        if (MusicManager.get().getCurrPlayingMusic() != null) {
            String musicId = MusicManager.get().getCurrPlayingMusic().getSongId();
            if (musicId.equals(musicIdList.get(musicIndex))) {
                sameSong = true;
            }
        }
        if (sameSong) {
            playMusic(false);
        } else {
            playMusic(true);
        }
    }
    /**
     * 获取在线课程列表
     */
    private void getSongAndLessonList() {

        // Placeholders sized to musicIdList let each response write its own slot with set,
        // whatever order the responses arrive in.
        for (int i = 0; i < musicIdList.size(); i++) {
            songList.add(new SongInfo());
            lessonPlayInfos.add(new MediaDetailBean());
        }

        for (int i = 0; i < musicIdList.size(); i++) {
            final int finalI = i;
            // One detail request per track; finalI carries the slot index into the callback.
            HealthDataManager.getService()
                    .getMediaDetail("" + musicIdList.get(i))
                    .compose(RxLifecycleUtils.bindToLifecycle())
                    .subscribe(new DefaultObserver<BasicResponse<MediaDetailBean>>() {
                        @Override
                        public void onSuccess(BasicResponse<MediaDetailBean> response) {
                            LogUtils.log("DAIR--");
                            if (response.getData() != null) {
                                MediaDetailBean lesson = response.getData();
                                response.getData().getUrl();
                                lessonPlayInfos.set(finalI, lesson);
                                SongInfo info = new SongInfo();
                                info.setSongId(musicIdList.get(finalI));
                                info.setSongUrl(lesson.getUrl());
                                info.setSongName(lesson.getName());
                                info.setSongCover(lesson.getIcon());
                                songList.set(finalI, info);
                                /*循环判断list中每首歌的id是否为空，都不为空时为初始化完成*/
                                initSuccess = true;
                                // Example with three tracks whose responses arrive for slots 2, 0,
                                // then 1: the first two scans find an empty id and stop, and only
                                // the third sets initSuccess and starts playback. A response with
                                // no data leaves its placeholder in the slot.
                                for (int j = 0; j < songList.size(); j++) {
                                    if (TextUtil.isNullOrEmpty(songList.get(j).getSongId())) {
                                        initSuccess = false;
                                        break;
                                    }
                                }
                                if (initSuccess) {
                                    /*是同一首歌*/
                                    if (MusicManager.get().getCurrPlayingMusic() != null
                                            && MusicManager.get().getCurrPlayingMusic().getSongId().equals(musicIdList.get(musicIndex))) {
                                        playMusic(false);
                                    } else {
                                        playMusic(true);
                                    }
                                }
                            }
                        }
                    });
        }
    }

    /**
     * 播放音乐
     *
     * @param switchSong 是否切歌
     */
    private void playMusic(boolean switchSong) {

        // An out-of-range index is pulled back to the nearest end and nothing is played or
        // redrawn; for example, -1 becomes 0. The button that moved the index stays disabled,
        // since the enable checks at the end are skipped.
        if (musicIndex >= songList.size() || musicIndex < 0) {
            if (musicIndex < 0) {
                musicIndex = 0;
            } else if (musicIndex >= songList.size()) {
                musicIndex = songList.size() - 1;
            }
            return;
        }

        if (lessonPlayInfos.get(musicIndex) != null) {
            TextUtil.isNullOrEmpty(lessonPlayInfos.get(musicIndex).getContent());
        }
        // Each UI update checks the slot for null and for an empty field, since a slot may still
        // hold a placeholder from getSongAndLessonList.
        if (lessonPlayInfos.get(musicIndex) != null
                && !TextUtil.isNullOrEmpty(lessonPlayInfos.get(musicIndex).getName())) {//课程标题
            tvLesson.setText(lessonPlayInfos.get(musicIndex).getName());
            tvLesson.setSelected(true);
        }
        if (!TextUtil.isNullOrEmpty(authorName)) {//作者名
            tvAuthor.setText("— " + authorName + " —");
        }

        if (lessonPlayInfos.get(musicIndex) != null
                && !TextUtil.isNullOrEmpty(lessonPlayInfos.get(musicIndex).getIcon())) {//背景头像

            new RequestOptions()
                    .placeholder(R.mipmap.icon_info_list_default)
                    .error(R.mipmap.icon_info_list_default)
                    .centerCrop();

            new RequestOptions()
                    .circleCrop();

            // The background is blurred first by BlurTransformation with radius 5 and sampling 4,
            // then again by FastBlur with radius 2 in onResourceReady before it is shown.
            RequestOptions bitmapTransform =
                    RequestOptions.bitmapTransform(new BlurTransformation(5, 4)).centerCrop();
            /*页面未关闭时加载图片*/
            if (!isFinishing()) {
                // The cover view loads through ImageLoader2, while the background goes through
                // Glide with the application context.
                ImageLoader2.loadImage(ivMusic, lessonPlayInfos.get(musicIndex).getIcon());

                Glide.with(getApplicationContext())
                        .asBitmap()
                        .load(lessonPlayInfos.get(musicIndex).getIcon())
                        .apply(bitmapTransform)
                        .into(new BitmapImageViewTarget(blurBg) {
                            @Override
                            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                blurBg.setImageBitmap(FastBlur.blur(resource, 2, true));
                            }
                        });
            }
        }

        // true calls reset() and rebuilds the queue from songList starting at musicIndex. false
        // keeps the queue, calls pauseMusic() then resumeMusic(), and sets the playing UI directly.
        if (switchSong) {//点击不同的歌切歌播放
            MusicManager.get().reset();
            MusicManager.get().playMusic(songList, musicIndex);
        } else {//点击同一首歌
            MusicManager.get().pauseMusic();
            MusicManager.get().resumeMusic();
            isPlaying = true;
            btnPlay.setImageResource(R.mipmap.icon_video_pause);
            btnPlay.setEnabled(true);
            if (animator.isPaused()) {
                animator.resume();
            } else {
                animator.start();
            }
        }
        // With three tracks, index 0 disables previous and enables next, index 1 enables both, and
        // index 2 enables previous and disables next.
        if (musicIndex > 0 && musicIndex < musicIdList.size()) {
            btnPrevious.setEnabled(true);
        } else {
            btnPrevious.setEnabled(false);
        }
        if (musicIndex < musicIdList.size() - 1 && musicIndex >= 0) {
            btnNext.setEnabled(true);
        } else {
            btnNext.setEnabled(false);
        }
    }

    @Override
    public void finish() {
        // Removes the progress task on every close, including the back button and the early exit
        // in initData.
        super.finish();
        if (manager != null) {
            manager.removeUpdateProgressTask();
        }
        // Plays the slide-out-to-bottom exit animation for this screen.
        overridePendingTransition(0, R.anim.slide_out_to_bottom);
    }
    //播放事件监听

    @Override
    public void onMusicSwitch(SongInfo songInfo) {
        //切换歌曲开始UI
        manager.stopToUpdateProgress();
        // The timer stops while the next song loads, and onPlayerStart restarts it. The seek bar
        // range comes from the new song's duration.
        mSeekBar.setMax((int) songInfo.getDuration());
    }

    @Override
    public void onPlayerStart() {
        // Clearing isCompleted makes the next play tap resume rather than rebuild the queue.
        isCompleted = false;
        isPlaying = true;
        btnPlay.setImageResource(R.mipmap.icon_video_pause);
        btnPlay.setEnabled(true);
        // Resuming a paused animator keeps the cover at its current angle instead of jumping back
        // to zero.
        if (animator.isPaused()) {
            animator.resume();
        } else {
            animator.start();
        }
        manager.startToUpdateProgress();
    }

    @Override
    public void onPlayerPause() {
        isPlaying = false;
        btnPlay.setImageResource(R.mipmap.icon_audio_play);
        btnPlay.setEnabled(true);
        // Pausing rather than cancelling the animator lets onPlayerStart continue the spin from
        // the same angle.
        animator.pause();
        manager.stopToUpdateProgress();
    }

    @Override
    public void onPlayCompletion(SongInfo songInfo) {
        // With isCompleted set, the play button rebuilds the queue at musicIndex instead of
        // calling resumeMusic().
        isCompleted = true;
        isPlaying = false;
        btnPlay.setEnabled(true);
        btnPlay.setImageResource(R.mipmap.icon_audio_play);
        animator.pause();
        manager.stopToUpdateProgress();
        // Setting progress to 0 also runs onProgressChanged, so the current time label shows
        // 00:00.
        mSeekBar.setProgress(0);
    }

    @Override
    public void onPlayerStop() {
        // Same UI reset as a pause, but isCompleted is left unchanged, so the next play tap
        // resumes unless the track had completed.
        isPlaying = false;
        btnPlay.setEnabled(true);
        btnPlay.setImageResource(R.mipmap.icon_audio_play);
        animator.pause();
        manager.stopToUpdateProgress();
    }

    @Override
    public void onError(String errorMsg) {
        // Errors get the same reset, and the button is re-enabled so a tap can try playback again.
        isPlaying = false;
        btnPlay.setEnabled(true);
        btnPlay.setImageResource(R.mipmap.icon_audio_play);
        animator.pause();
        manager.stopToUpdateProgress();
    }

    @Override
    public void onAsyncLoading(boolean isFinish) {
        if (isFinish) {
            // When asynchronous loading finishes, the player's own duration becomes the seek bar
            // range.
            mSeekBar.setMax(MusicManager.get().getDuration());
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                // Posts the list, position and media id under the event_music_data key before
                // closing, so a subscriber to that event receives the current playback state.
                MusicDataBean dataBean = new MusicDataBean();
                dataBean.setAuthorName(authorName);
                dataBean.setMediaId(mediaId);
                dataBean.setMediaIdList(mediaIdList);
                dataBean.setMediaNameList(mediaNameList);
                dataBean.setMediaType(2);
                dataBean.setMusicIndex(musicIndex);
                dataBean.setMusicIdList(musicIdList);
                EventBusUtils.post(new Event("event_music_data", dataBean));
                finish();
                break;
            case R.id.btn_play:
                // isPlaying alone picks between pausing via pauseMusic() and starting. Every player
                // callback updates it, and so does playMusic(false).
                if (!isPlaying) {
                    if (isCompleted) {
                        MusicManager.get().reset();
                        MusicManager.get().playMusic(songList, musicIndex);
                    } else {
                        MusicManager.get().resumeMusic();
                    }
                } else {
                    MusicManager.get().pauseMusic();
                }
                break;
            case R.id.btn_previous:
                // Disabled first; playMusic enables it again from the new index, except when the
                // index is out of range and it returns early.
                btnPrevious.setEnabled(false);
                musicIndex--;
                playMusic(true);
                break;
            case R.id.btn_next:
                // Same pattern as previous: playMusic decides from the new index whether next
                // stays usable.
                btnNext.setEnabled(false);
                musicIndex++;
                playMusic(true);
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Cancels the endlessly repeating cover animation so it stops with the screen.
        animator.cancel();
        super.onDestroy();
    }

}
