/*
 * Searches a list of entries loaded once from JsonUtils, matching a Chinese-name substring or an
 * English-name prefix. A tap on search copies the matches into a fresh resultSearchBeans on a
 * worker thread. A message to a main-thread Handler then hands that list to the adapter. Picking a
 * result posts "event_unity_search" with its Chinese name and closes the screen.
 */
package com.galmelix.dhealth.mvp.view.activity;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vellanor.common.utils.EventBusUtils;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.data.bean.StandardBodySearchBean;
import com.galmelix.dhealth.mvp.view.adapter.StandardBodySearchAdapter;
import com.galmelix.dhealth.utils.JsonUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.vellanor.common.base.mvp.BasePresenter;
import com.vellanor.common.base.BaseMvpActivity;
import com.vellanor.common.bean.Event;

import java.util.ArrayList;
import java.util.List;

public class StandardBodySearchActivity extends BaseMvpActivity implements View.OnClickListener, BaseQuickAdapter.OnItemClickListener {
    private ImageView iv_back, iv_delete;
    private EditText edt_input;
    private TextView tv_search;
    private RecyclerView recy_search;
    /**
     * Full list from JsonUtils, loaded once in initListinner and only read afterwards.
     */
    private List<StandardBodySearchBean> searchBeans;
    /**
     * Replaced by a new list on each search. The worker fills it, the Handler passes it to the
     * adapter, and onItemClick indexes into it.
     */
    private List<StandardBodySearchBean> resultSearchBeans;
    private StandardBodySearchAdapter adapter;

    @Override
    protected int getLayoutId() {

        return R.layout.activity_standard_body_search;
    }

    @Override
    protected void initView() {

        initListinner();
    }

    private void initListinner() {

        iv_back = (ImageView) findViewById(R.id.iv_back);
        edt_input = (EditText) findViewById(R.id.edt_input);
        iv_delete = (ImageView) findViewById(R.id.iv_delete);
        tv_search = (TextView) findViewById(R.id.tv_search);
        recy_search = (RecyclerView) findViewById(R.id.recy_search);
        iv_back.setOnClickListener(this);
        iv_delete.setOnClickListener(this);
        tv_search.setOnClickListener(this);
        recy_search.setLayoutManager(new LinearLayoutManager(this));

        searchBeans = JsonUtils.getStandardBodySearchBeans(this);
        adapter = new StandardBodySearchAdapter();
        adapter.setOnItemClickListener(this);
        // The adapter shows this view, with a fixed not-found message, when the result list is
        // empty.
        View view = View.inflate(this, R.layout.empty_view, null);
        TextView tv_nodataNotice = view.findViewById(R.id.tv_nodataNotice);
        tv_nodataNotice.setText("抱歉，没有找到您要的结果，我们会努力继续寻找好内容～");
        adapter.setEmptyView(view);
        edt_input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // count is the number of characters inserted by this change, not the field length.
                // The field length decides, so the button hides only when the field is empty.
                if (s.length() > 0) {
                    iv_delete.setVisibility(View.VISIBLE);
                } else {
                    iv_delete.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    protected BasePresenter createPresenter() {

        return null;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.iv_back:

                finish();
                break;
            case R.id.iv_delete:

                edt_input.setText("");
                break;
            case R.id.tv_search:

                showLoading();
                resultSearchBeans = new ArrayList<>();
                // An empty query matches every entry, since contains("") and startsWith("") are
                // both true. Matching is case-sensitive: "ar" matches "arm" but not "Arm".
                String content = edt_input.getText().toString().trim();
                // 在子线程中筛选，完成后通过 handler 刷新列表
                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        if (searchBeans.size() > 0) {

                            for (int i = 0; i < searchBeans.size(); i++) {

                                StandardBodySearchBean searchBean = searchBeans.get(i);
                                if (searchBean.getChineseName().contains(content) || searchBean.getEnglishName().startsWith(content)) {
                                    resultSearchBeans.add(searchBean);
                                }
                            }
                        }
                        // what 1 is the only code the Handler handles; the obj text is not read.
                        Message message = handler.obtainMessage();
                        message.what = 1;
                        message.obj = "sucess";
                        handler.sendMessage(message);
                    }
                }).start();
                break;
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(){
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch(msg.what){
                case 1:
                   dismissLoading();
                    // The adapter is attached again after each search. Before the first search the
                    // list has no adapter and shows nothing, not even the empty view.
                    adapter.setNewData(resultSearchBeans);
                    recy_search.setAdapter(adapter);
                    break;
            }
        }
    };

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

        // position indexes resultSearchBeans, the same list given to the adapter, so the tapped
        // row and the posted name match.
        EventBusUtils.post(new Event("event_unity_search",resultSearchBeans.get(position).getChineseName()));
        finish();
    }
}
