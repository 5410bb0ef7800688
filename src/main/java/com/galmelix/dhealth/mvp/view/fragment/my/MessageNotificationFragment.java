/*
 * Screen listing the user's messages in a RecyclerView. initData starts the first load. The
 * all-read button posts markAllMessagesRead and calls loadMessages again only when that post
 * succeeds. On a failure the list stays as it was. Both requests are composed with
 * RxLifecycleUtils.bindToLifecycle on this fragment.
 */
package com.galmelix.dhealth.mvp.view.fragment.my;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.data.bean.MsgTypeListBean;
import com.galmelix.dhealth.mvp.view.adapter.Msg_List_Adapter;
import com.galmelix.dhealth.network.api.HealthDataManager;
import com.google.gson.Gson;
import com.vellanor.common.base.BaseFragment2;
import com.vellanor.common.net.common.BasicResponse;
import com.vellanor.common.net.common.DefaultObserver;
import com.vellanor.common.utils.RxLifecycleUtils;

import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * The user's messages, newest first; "全部已读" marks them all read and reloads.
 */
public class MessageNotificationFragment extends BaseFragment2 {
    /**
     * Created in initView and filled by each successful loadMessages, so a load must not run
     * before initView has set it.
     */
    private Msg_List_Adapter adapter;

    public static MessageNotificationFragment newInstance() {
        return new MessageNotificationFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_message_notification;
    }

    @Override
    protected void initView() {
        RecyclerView list = (RecyclerView) findViewById(R.id.rcy_message_list);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new Msg_List_Adapter();
        list.setAdapter(adapter);
        findViewById(R.id.iv_back).setOnClickListener(v -> pop());
        // The list is refreshed only inside onSuccess, so read markers change on screen only after
        // the server has accepted the call.
        findViewById(R.id.tv_all_read).setOnClickListener(v ->
                HealthDataManager.getService().markAllMessagesRead("")
                        .compose(RxLifecycleUtils.bindToLifecycle(this))
                        .subscribe(new DefaultObserver<BasicResponse<String>>() {
                            @Override
                            public void onSuccess(BasicResponse<String> response) {
                                loadMessages();
                            }
                        }));
    }

    @Override
    protected void initData() {
        loadMessages();
    }

    /**
     * Posts a paging request and hands the list from the response straight to the adapter,
     * replacing what the adapter showed before.
     */
    private void loadMessages() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("pageNo", "1");
        // The request asks for page 1 with up to 100 entries, both sent as strings. No later page
        // is ever requested, so only the first 100 entries are listed.
        map.put("pageSize", "100");
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), new Gson().toJson(map));
        HealthDataManager.getService().listMessagePage(body)
                .compose(RxLifecycleUtils.bindToLifecycle(this))
                .subscribe(new DefaultObserver<BasicResponse<MsgTypeListBean>>() {
                    @Override
                    public void onSuccess(BasicResponse<MsgTypeListBean> response) {
                        // When the response has no data, the adapter keeps its current entries
                        // instead of being cleared.
                        if (response.getData() != null) {
                            adapter.setNewData(response.getData().getList());
                        }
                    }
                });
    }
}
