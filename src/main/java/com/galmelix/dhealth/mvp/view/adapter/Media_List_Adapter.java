/*
 * Binds each MediaListBean row's title and, on a tap, opens the video or audio player screen
 * depending on the tapped item's type. Type 1 starts LessonVideoPlayActivity and type 2 starts
 * LessonMusicPlayActivity; any other type does nothing on a tap. Both paths pass the section type,
 * the tapped id as a string, and the names and ids of every bean in mediaList as two parallel
 * string lists. The audio path also passes musicIdList, the row position and authorName. The click
 * listener reads these fields when the tap happens, so the setters must run before the user taps a
 * row.
 */
package com.galmelix.dhealth.mvp.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.data.bean.MediaListBean;
import com.galmelix.dhealth.mvp.view.activity.LessonMusicPlayActivity;
import com.galmelix.dhealth.mvp.view.activity.LessonVideoPlayActivity;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

public class Media_List_Adapter extends BaseQuickAdapter<MediaListBean, BaseViewHolder> {
    String sectionType;
    Context context;
    /**
     * Handed to the music player as is under "musicIdList"; only the type 2 path uses it.
     */
    ArrayList<String> musicIdList = new ArrayList<>();
    /**
     * Kept apart from the adapter's own data: the name and id lists sent to the players come from
     * this list, not from getData(), so it stays empty unless setMediaList is called.
     */
    List<MediaListBean> mediaList = new ArrayList<>();
    String authorName;

    public Media_List_Adapter(Context context, String sectionType) {
        super(R.layout.media_list_item);
        this.context = context;
        this.sectionType = sectionType;
    }

    public void setMediaList(List<MediaListBean> mediaList) {
        this.mediaList = mediaList;
    }

    public void setMusicIdList(ArrayList<String> musicIdList) {
        this.musicIdList = musicIdList;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    @Override
    protected void convert(BaseViewHolder helper, MediaListBean item) {
        LinearLayout viewAll = helper.getView(R.id.ll_item_all);
        viewAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The type code alone picks the player screen; both branches build the same name
                // and id lists.
                if (1 == item.getType()) {
                    Intent intent = new Intent(context, LessonVideoPlayActivity.class);
                    intent.putExtra("mediaType", sectionType);
                    intent.putExtra("mediaId", item.getId() + "");
                    // Names and ids are collected in the same loop order, so index i of
                    // mediaNameList and index i of mediaIdList describe the same bean; for beans
                    // A, B the lists are [A name, B name] and [A id, B id].
                    ArrayList<String> mediaNameList = new ArrayList<>();
                    for (MediaListBean bean : mediaList) {
                        mediaNameList.add(bean.getName());
                    }
                    ArrayList<String> mediaIdList = new ArrayList<>();
                    for (MediaListBean bean : mediaList) {
                        mediaIdList.add(bean.getId() + "");
                    }
                    intent.putStringArrayListExtra("mediaNameList", mediaNameList);
                    intent.putStringArrayListExtra("mediaIdList", mediaIdList);
                    context.startActivity(intent);

                } else if (2 == item.getType()) {
                    Intent intent1 = new Intent(context, LessonMusicPlayActivity.class);
                    intent1.putExtra("mediaType", sectionType);
                    intent1.putExtra("mediaId", item.getId() + "");
                    intent1.putExtra("musicIdList", musicIdList);
                    // The holder is captured by the listener, so this position is read at tap
                    // time, not at bind time.
                    intent1.putExtra("musicIndex", helper.getPosition());
                    intent1.putExtra("authorName", authorName);
                    ArrayList<String> mediaNameList = new ArrayList<>();
                    for (MediaListBean bean : mediaList) {
                        mediaNameList.add(bean.getName());
                    }
                    ArrayList<String> mediaIdList = new ArrayList<>();
                    for (MediaListBean bean : mediaList) {
                        mediaIdList.add(bean.getId() + "");
                    }
                    intent1.putStringArrayListExtra("mediaNameList", mediaNameList);
                    intent1.putStringArrayListExtra("mediaIdList", mediaIdList);
                    context.startActivity(intent1);
                }

            }
        });
        // Set on every bind because holders are reused for other items.
        helper.setText(R.id.tv_title, item.getName());

    }
}
