/*
 * Plays one video lesson. initView attaches a MediaController for play, pause and seeking, then
 * asks the health service for the media detail of the intent's id. The answer fills the title and
 * starts playback from the detail's address, and onDestroy stops playback before the screen goes.
 */
package com.galmelix.dhealth.mvp.view.activity;

import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.data.bean.MediaDetailBean;
import com.galmelix.dhealth.network.api.HealthDataManager;
import com.vellanor.common.base.BaseActivity;
import com.vellanor.common.net.common.BasicResponse;
import com.vellanor.common.net.common.DefaultObserver;
import com.vellanor.common.utils.RxLifecycleUtils;

/**
 * Plays the video lesson of the "mediaId" extra: reads its address from the media detail and
 * plays it with the system's controls.
 */
public class LessonVideoPlayActivity extends BaseActivity {
    private VideoView videoView;
    private TextView tvTitle;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_lesson_video_play;
    }

    @Override
    protected void initView() {
        videoView = findViewById(R.id.video_lesson);
        tvTitle = findViewById(R.id.tv_title);
        videoView.setMediaController(new MediaController(this));
        findViewById(R.id.back).setOnClickListener(v -> finish());
        HealthDataManager.getService()
                .getMediaDetail(getIntent().getStringExtra("mediaId"))
                .compose(RxLifecycleUtils.bindToLifecycle())
                .subscribe(new DefaultObserver<BasicResponse<MediaDetailBean>>() {
                    @Override
                    public void onSuccess(BasicResponse<MediaDetailBean> response) {
                        MediaDetailBean media = response.getData();
                        // With no data in the answer, the screen stays without a title or a video
                        // and shows nothing else.
                        if (media != null) {
                            tvTitle.setText(media.getName());
                            videoView.setVideoPath(media.getUrl());
                            videoView.start();
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // stopPlayback stops and releases the media player, so playback does not go on once the
        // screen is destroyed.
        videoView.stopPlayback();
        super.onDestroy();
    }
}
