/*
 * Shows the symptom topics for one body part as swipeable tabs. It reads an intent extra of the
 * form "first:second" and has the view model load its data from a JSON file. The view model then
 * looks up both parts. From the found topic it builds one WhereHurtSymTypeFragment per sub-topic
 * that suits the user's gender, and it opens on the tab that matches the second part. The title
 * comes from the found topic, or is a fixed text when the first part is "body". The reports button
 * opens AdaReportListActivity.
 */
package com.galmelix.dhealth.mvp.view.activity.ada;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager.widget.ViewPager;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.data.bean.DiseaseGuideTreeBean;
import com.galmelix.dhealth.guide.WhereHurtSymTypeFragment;
import com.galmelix.dhealth.mvp.view.fragment.home.chronicDiseaseMgnt.hypertensionMgnt.model.WhereHurtSymTypeModel;
import com.galmelix.dhealth.utils.AppUtils;
import com.flyco.tablayout.SlidingTabLayout;
import com.vellanor.common.base.BaseFragment2;
import com.vellanor.common.base.BaseMvpActivity;
import com.vellanor.common.base.mvp.BasePresenter;
import com.vellanor.common.bean.HorizontalTabTitle;
import com.vellanor.common.bean.User;

import com.vellanor.common.utils.TabFragmentPagerAdapter;
import com.vellanor.common.utils.LogUtils;
import com.vellanor.common.utils.UserManager;

import java.util.ArrayList;
import java.util.List;

public class WhereHurtSymTypeActivity extends BaseMvpActivity {
    SlidingTabLayout tab_sym;
    ViewPager vp_sym_type;
    TextView tv_reports;
    /**
     * Filled only by init_Titles_Vp, in the same order as the tab titles, so pager position n
     * shows the fragment for tab n.
     */
    List<BaseFragment2> mFragments = new ArrayList<>();

    FragmentPagerAdapter mFragmentPagerAdapter;
    TabFragmentPagerAdapter mFragmentStatePagerAdapter;

    WhereHurtSymTypeModel viewModel;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_where_hurt_sym_type;
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected void initView() {
        AppUtils.resetStatusBar(this);

        viewModel = ViewModelProviders.of(this).get(WhereHurtSymTypeModel.class);


        TextView tv_title = findViewById(R.id.tv_title);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(v -> finish());

        String partsName = getIntent().getStringExtra("PARTS_NAME");
        LogUtils.log("dair--partsName", partsName);

        // Both parts stay empty unless the extra contains a colon. For example, "head:2" gives
        // index1_str "head" and index2_str "2".
        String index1_str = "";
        String index2_str = "";
        if (!TextUtils.isEmpty(partsName) && partsName.contains(":")) {
            String strs[] = partsName.split(":");
            if (strs != null && strs.length > 0)
                index1_str = strs[0];
            if (strs != null && strs.length > 1)
                index2_str = strs[1];
        }


        // The data must be loaded before searchIndex1And2, which searches it. init_Titles_Vp later
        // reads the topic and index that the search left in the view model.
        viewModel.getDataFromJsonFile(this);


        // Both branches run the same search and differ only in the title. It is taken from the
        // found topic, except for "body", which gets a fixed title.
        if (!index1_str.equals("body")) {
            viewModel.searchIndex1And2(index1_str, index2_str);
            tv_title.setText(viewModel.getTopicBeanX().getValue().getTitle());
        } else {
            viewModel.searchIndex1And2(index1_str, index2_str);
            tv_title.setText("全身部位");
        }

        tab_sym = findViewById(R.id.sldtbl_sym_type);
        vp_sym_type = findViewById(R.id.vp_sym_type);
        tv_reports = findViewById(R.id.tv_reports);

        tv_reports.setOnClickListener(v -> {
            startActivity(new Intent(this, AdaReportListActivity.class));
        });

        // Runs last because it needs the views found above and the view model state set by the
        // search.
        init_Titles_Vp();
    }


    /**
     * Builds tabs from the found topic's sub-topics and skips those meant for the other gender. It
     * also turns the view model's second index, which counts positions in the full sub-topic list,
     * into a tab position.
     */
    private void init_Titles_Vp() {

        DiseaseGuideTreeBean.TopicBean topicBean = viewModel.getTopicBeanX().getValue();

        List<DiseaseGuideTreeBean.TopicBean> topicsBeanXList = topicBean.getTopics();
        int length = topicsBeanXList.size();
        List<HorizontalTabTitle> titles = new ArrayList<>();
        int count = 0;
        int index2 = viewModel.getIndex2().getValue();
        LogUtils.log("DAIR--viewModel.getIndex2().getValue():" + viewModel.getIndex2().getValue());
        int currentIndex = 0;
        for (int i = 0; i < length; i++) {
            String titleName = topicsBeanXList.get(i).getTitle();

            // A sub-topic with fewer than two makers always gets a tab. Otherwise its second maker
            // decides: "people-dark-blue" only for male users, "people-red" only for female users,
            // and any other value never.
            if (topicsBeanXList.get(i).getMakers().size() < 2) {
                titles.add(new HorizontalTabTitle(titleName, count));
                // The fragment gets the sub-topic's index i in the full list, not its tab position
                // count.
                mFragments.add(WhereHurtSymTypeFragment.newInstance(i));
                count++;
            } else if (topicsBeanXList.get(i).getMakers().get(1).equals("people-dark-blue") && isMale()) {
                titles.add(new HorizontalTabTitle(titleName, count));
                mFragments.add(WhereHurtSymTypeFragment.newInstance(i));
                count++;
            } else if (topicsBeanXList.get(i).getMakers().get(1).equals("people-red") && !isMale()) {
                titles.add(new HorizontalTabTitle(titleName, count));
                mFragments.add(WhereHurtSymTypeFragment.newInstance(i));
                count++;
            }

            // count - 1 is the tab of the last shown sub-topic up to i. Example: topics 0 and 2
            // are shown, 1 is skipped, and index2 = 2. After topic 2, count is 2, so currentIndex
            // is 1.
            if (index2 == i) {
                currentIndex = count - 1;
            }
        }


        final int length2 = titles.size();
        String[] titles2 = new String[length2];
        for (int i = 0; i < length2; i++) {
            titles2[i] = titles.get(i).getTitle();
        }

        mFragmentPagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return mFragments.get(position);
            }

            @Override
            public int getCount() {
                // length2 equals mFragments.size(), because every title was added together with
                // its fragment.
                return length2;
            }
        };
        vp_sym_type.setAdapter(mFragmentPagerAdapter);
        tab_sym.setViewPager(vp_sym_type, titles2);
        LogUtils.log("DAIR--currentIndex:" + currentIndex);
        tab_sym.setCurrentTab(currentIndex);
    }


    /**
     * Only gender "1" counts as female; "0" and any other value count as male.
     */
    private boolean isMale() {
        User user = UserManager.getUser();
        String gender = user.getGender();
        switch (gender) {
            case "0":
                return true;
            case "1":
                return false;
            default:
                return true;
        }
    }

}
