/*
 * Shows the media items of one section in a vertical list. newInstance stores the section id,
 * section type and author name as arguments. initData reads them back, builds the adapter with the
 * type and then requests media for the section. On a successful response, the adapter gets the
 * list, the item ids as strings and the author name; a null data list leaves the adapter empty.
 */
package com.galmelix.dhealth.ui.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vellanor.common.utils.RxUtil;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.data.bean.MediaListBean;
import com.galmelix.dhealth.network.api.HealthDataManager;
import com.galmelix.dhealth.mvp.view.adapter.Media_List_Adapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.vellanor.common.base.BaseMvpFragment;
import com.vellanor.common.base.mvp.BasePresenter;
import com.vellanor.common.net.common.BasicResponse;
import com.vellanor.common.net.common.DefaultObserver;

import java.util.ArrayList;
import java.util.List;

public class MediaListFragment extends BaseMvpFragment implements BaseQuickAdapter.OnItemChildClickListener {
    private String sectionId;
    private String sectionType;
    private String authorName;
    private RecyclerView mediaRecyclerView;
    private Media_List_Adapter mediaAdapter;
    /**
     * Values go into the arguments Bundle so they survive the fragment being recreated; initData
     * reads them back under the same keys.
     */
    public static MediaListFragment newInstance(String param1, String param2,String param3) {
        MediaListFragment fragment = new MediaListFragment();
        Bundle args = new Bundle();
        args.putString("sectionId", param1);
        args.putString("sectionType", param2);
        args.putString("authorName", param3);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected BasePresenter createPresenter() {
        // No presenter; data is loaded directly through the service in loadMediaList.
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_lesson_context;
    }

    @Override
    protected void initView() {
        mediaRecyclerView = (RecyclerView) findViewById(R.id.rcylr_media_list);
    }

    @Override
    protected void initData() {
        // Requires the fragment to have been created through newInstance, which is where the
        // arguments are set.
        sectionId = getArguments().getString("sectionId");
        sectionType = getArguments().getString("sectionType");
        authorName = getArguments().getString("authorName");

        // The adapter must exist before loadMediaList's asynchronous callback calls mediaAdapter.
        initRecyclerView();
        loadMediaList(sectionId);
    }

    private void initRecyclerView() {
        mediaRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // sectionType is fixed at construction, so it must be read from the arguments before this
        // runs.
        mediaAdapter = new Media_List_Adapter(_mActivity,sectionType);
        mediaAdapter.setOnItemChildClickListener(this);
        mediaRecyclerView.setAdapter(mediaAdapter);

    }
    private void loadMediaList(String sectionId) {
        // Called with fixed arguments "dhealth", "1" and "5" besides the section id; only this one
        // request is made, with no further pages loaded here.
        HealthDataManager.getService().listMedia("dhealth", sectionId, "1", "5")
                .compose(RxUtil.bindLifecycle())
                .subscribe(new DefaultObserver<BasicResponse<List<MediaListBean>>>() {
                    @Override
                    public void onSuccess(BasicResponse<List<MediaListBean>> response) {
                        List<MediaListBean> list = response.getData();
                        if(list!=null){
                            // Ids are converted in list order, so musicIdList entry i matches list
                            // item i; for example, an item with id 42 gives "42".
                            ArrayList<String> musicIdList = new ArrayList<>();
                            for(int i=0;i<list.size();i++){
                                musicIdList.add(""+list.get(i).getId());
                            }
                            // setNewData replaces the items shown; the same list and the id list
                            // are also handed to the adapter separately.
                            mediaAdapter.setNewData(list);
                            mediaAdapter.setMediaList(list);
                            mediaAdapter.setMusicIdList(musicIdList);
                            // The author name from the arguments is passed on only after a
                            // successful load.
                            mediaAdapter.setAuthorName(authorName);

                        }

                    }
                });

    }
    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {

    }
}
