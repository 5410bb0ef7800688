/*
 * Shows a two-level picker for one branch of a disease guide tree: a list of body parts and,
 * beside it, the symptoms of the chosen part. The branch comes from the tree held in an
 * activity-scoped WhereHurtSymTypeModel, picked by the index passed to newInstance, so sibling
 * fragments read the same tree. Picking a part reloads the symptom list; picking a symptom sends
 * an event carrying its displayed name.
 */
package com.galmelix.dhealth.guide;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vellanor.common.utils.EventBusUtils;
import com.vellanor.common.utils.LogUtils;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.data.bean.DiseaseGuideTreeBean;
import com.galmelix.dhealth.mvp.view.adapter.WhereHurtAdapter1;
import com.galmelix.dhealth.mvp.view.adapter.WhereHurtAdapter2;
import com.galmelix.dhealth.mvp.view.fragment.home.chronicDiseaseMgnt.hypertensionMgnt.model.WhereHurtSymTypeModel;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.vellanor.common.base.BaseMvpFragment;
import com.vellanor.common.base.mvp.BasePresenter;
import com.vellanor.common.bean.Event;

import java.util.ArrayList;
import java.util.List;

public class WhereHurtSymTypeFragment extends BaseMvpFragment implements BaseQuickAdapter.OnItemClickListener {
    /**
     * Obtained from requireActivity(), so it is the activity's shared instance, not one owned by
     * this fragment.
     */
    private WhereHurtSymTypeModel viewModel;

    private RecyclerView partsRecycler;
    private WhereHurtAdapter1 partsAdapter;
    DiseaseGuideTreeBean.TopicBean topicBean;
    /**
     * Position of this fragment's branch among the root topics; loadSymptoms has a parameter of
     * the same name that hides it.
     */
    int index;
    List<DiseaseGuideTreeBean.TopicBean> topics = new ArrayList<>();
    List<DiseaseGuideTreeBean.TopicBean> parts = new ArrayList<>();

    private RecyclerView symptomRecycler;
    private WhereHurtAdapter2 symptomAdapter;
    List<DiseaseGuideTreeBean.TopicBean> symptoms = new ArrayList<>();

    public static WhereHurtSymTypeFragment newInstance(int index) {
        Bundle bundle = new Bundle();
        bundle.putInt("index", index);
        WhereHurtSymTypeFragment addPhotoReportFragment = new WhereHurtSymTypeFragment();
        addPhotoReportFragment.setArguments(bundle);
        return addPhotoReportFragment;
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_where_hurt_sym_type_vp;
    }

    @Override
    protected void initView() {
        partsRecycler = (RecyclerView) findViewById(R.id.recy_parts);
        symptomRecycler = (RecyclerView) findViewById(R.id.recy_disease_sym);
        partsAdapter = new WhereHurtAdapter1(getActivity());
        // One listener serves both adapters; onItemClick tells them apart by comparing the adapter
        // reference.
        partsAdapter.setOnItemClickListener(this);
        symptomAdapter = new WhereHurtAdapter2(getActivity());
        symptomAdapter.setOnItemClickListener(this);
        partsRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        partsRecycler.setAdapter(partsAdapter);
        symptomRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        symptomRecycler.setAdapter(symptomAdapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void initData() {
        // Uses the adapters that initView creates, so initView has to have run first.
        index = getArguments().getInt("index");
        LogUtils.debug("DAIR--getArguments().getInt(\"index\"): ", index + "");
        viewModel = ViewModelProviders.of(requireActivity()).get(WhereHurtSymTypeModel.class);
        // The shared tree must already hold a value with a topic at this index; otherwise this
        // line throws.
        topicBean = viewModel.getTopicBeanX().getValue().getTopics().get(index);
        topics = new ArrayList<>();
        topics = topicBean.getTopics();
        //有些没有三级目录

        parts = new ArrayList<>();
        // Only the first child is tested. If it has children of its own, the children become the
        // parts. Otherwise the branch itself is the single part, and its children are the
        // symptoms. An empty topics list is treated like a missing one.
        if (topics != null && !topics.isEmpty() && topics.get(0).getTopics() != null) {
            parts = topics;
        } else {
            parts.add(topicBean);
        }

        partsAdapter.setNewData(parts);
        // Opens with the first part so the symptom list is filled on entry; parts holds at least
        // one entry here, since it is either a non-empty topics list or the single branch.
        loadSymptoms(0);
    }
    /**
     * Takes the part's title as the header and its child topics as the symptom list, passing the
     * list reference rather than a copy.
     */
    private void loadSymptoms(int index) {
        symptomAdapter.setParentName(parts.get(index).getTitle());
        symptoms = new ArrayList<>();
        symptoms = parts.get(index).getTopics();
        symptomAdapter.setNewData(symptoms);
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        if (adapter == partsAdapter) {
            // The position indexes parts directly, since partsAdapter shows exactly that list.
            partsAdapter.setSelectedPosition(position);
            loadSymptoms(position);
        } else if (adapter == symptomAdapter) {
            symptomAdapter.setSelectedPosition(position);
            TextView tv_sym_name_2 = (TextView) view.findViewById(R.id.tv_sym_name_2);
            // The event carries the text shown in the row's tv_sym_name_2 view, not the topic
            // object, under the key "event_unity_ada_report".
            EventBusUtils.sendEvent(new Event("event_unity_ada_report", tv_sym_name_2.getText().toString()));
        }
    }




}
