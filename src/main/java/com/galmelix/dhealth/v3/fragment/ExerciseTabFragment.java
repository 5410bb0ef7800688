/*
 * Shows a weekly exercise plan on one page of the parent fragment's pager. initData sends an empty
 * JSON request, and the first plan returned becomes seven WeekBeans ordered Sunday to Saturday;
 * each is flagged "1" when its day number is in the plan's frequency list and "0" otherwise. The
 * bean matching today's weekday name is marked current and picks either the exercise layout or the
 * rest layout. Tapping a day in the horizontal strip swaps in that day's entries the same way. A
 * "userinfo_refresh" event runs the request again.
 */
package com.galmelix.dhealth.v3.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vellanor.common.utils.RxLifecycleUtils;

import com.galmelix.dhealth.R;
import com.galmelix.dhealth.data.bean.SportV3Bean;
import com.galmelix.dhealth.data.bean.WeekBean;
import com.galmelix.dhealth.network.api.HealthDataManager;
import com.galmelix.dhealth.mvp.view.activity.DataEntryActivity_Web;
import com.galmelix.dhealth.mvp.view.adapter.v2.WeekAdapter;
import com.galmelix.dhealth.utils.CommonUtils;
import com.galmelix.dhealth.utils.WeekDayUtils;
import com.galmelix.dhealth.v3.adapter.WeekSportAdapter;
import com.galmelix.dhealth.v4.fragm.MainHomeV4Fragment;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.vellanor.common.base.BaseMvpFragment;
import com.vellanor.common.base.mvp.BasePresenter;
import com.vellanor.common.bean.Event;
import com.vellanor.common.net.common.BasicResponse;
import com.vellanor.common.net.common.DefaultObserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ExerciseTabFragment extends BaseMvpFragment implements BaseQuickAdapter.OnItemClickListener {


    private RecyclerView weekRecycler;
    private RecyclerView sportRecycler;

    private TextView completeText;
    private LinearLayout restLayout;
    private LinearLayout sportLayout;

    private WeekAdapter weekAdapter;
    /**
     * Seven entries, index 0 is Sunday; rebuilt by renderSportData and read by onItemClick, so it
     * stays null until the first successful response.
     */
    private List<WeekBean> weekBeans;

    private WeekSportAdapter sportAdapter;
    /**
     * Entries of the day currently shown, taken from the matching WeekBean rather than copied.
     */
    private List<SportV3Bean.DayBean> dayBeans;

    private String currentDayName;

    private TextView explainText;

    /**
     * The pager position is stored under the key "postition" and must be read back under that same
     * spelling in initView.
     */
    public static ExerciseTabFragment newInstance(int postition) {
        Bundle bundle = new Bundle();
        bundle.putInt("postition", postition);
        ExerciseTabFragment fragment = new ExerciseTabFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_health_v3sport;
    }

    @Override
    protected void initView() {

        // Falls back to -1 when no argument was set, as with a plain constructor call.
        int postition = getArguments().getInt("postition", -1);
        // Only works when the fragment is a child of MainHomeV4Fragment; any other parent makes
        // this cast throw, and no parent makes the next line throw.
        MainHomeV4Fragment health_v3Fragment =
                (MainHomeV4Fragment) getParentFragment();
        health_v3Fragment.setWrapContentHeightViewPager(getView(), postition);

        CardView emptyCd = (CardView) findViewById(R.id.cd_sport_empty);
        CardView dataCd = (CardView) findViewById(R.id.cd_sport_data);

        completeText = (TextView) findViewById(R.id.tv_complete_text);
        weekRecycler = (RecyclerView) findViewById(R.id.recy_weekSport);
        explainText = (TextView) findViewById(R.id.tv_explain);
        restLayout = (LinearLayout) findViewById(R.id.ll_rest);
        sportLayout = (LinearLayout) findViewById(R.id.ll_sport);
        sportRecycler = (RecyclerView) findViewById(R.id.recy_sport);

        // Opens the web data-entry screen with the page name "selectAge".
        completeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(_mActivity, DataEntryActivity_Web.class);
                intent.putExtra(DataEntryActivity_Web.URLNMAE, "selectAge");
                startActivity(intent);
            }
        });

        // Week strip runs horizontally and routes taps to this fragment's onItemClick.
        weekRecycler.setLayoutManager(new LinearLayoutManager(_mActivity, RecyclerView.HORIZONTAL, false));
        weekAdapter = new WeekAdapter();
        weekAdapter.setOnItemClickListener(this);
        weekRecycler.setAdapter(weekAdapter);

        sportRecycler.setLayoutManager(new LinearLayoutManager(_mActivity));
        sportAdapter = new WeekSportAdapter();
        sportRecycler.setAdapter(sportAdapter);

    }

    /**
     * Only onSuccess is overridden, so any other outcome is left to DefaultObserver's own handling
     * and the views keep their previous content.
     */
    private void requestSportData() {
        HashMap<String, Object> map = new HashMap<>();
        Gson gson = new Gson();
        // Gson turns the empty map into "{}", so the request body carries no parameters.
        String strEntity = gson.toJson(map);

        RequestBody body = RequestBody.create(MediaType.parse("application/json"), strEntity);
        HealthDataManager
                .getService()
                .recommendSport(body)
                .compose(RxLifecycleUtils.applySchedulers())
                .subscribe(new DefaultObserver<BasicResponse<List<SportV3Bean>>>() {
                    @Override
                    public void onSuccess(BasicResponse<List<SportV3Bean>> listBasicResponse) {

                        List<SportV3Bean> v3BeanList = listBasicResponse.getData();
                        // An empty list returns before any view or field is touched, so a refresh
                        // with no plan leaves the last rendering on screen.
                        if (v3BeanList.isEmpty()) {
                            return;
                        }

                        renderSportData(v3BeanList.get(0));
                    }
                });

    }

    /**
     * Both lists are rebuilt from scratch so repeated refreshes never stack up entries.
     */
    private void renderSportData(SportV3Bean sportV3Bean) {

        dayBeans = new ArrayList<>();
        currentDayName = CommonUtils.getWeekdayName();

        weekBeans = new ArrayList<>();


        // Day numbers arrive as strings, "7" for Sunday and "1" to "6" for Monday to Saturday,
        // matching getDay7 and getDay1 to getDay6. For example frequence ["1","3","5"] gives
        // statuses Sun 0, Mon 1, Tue 0, Wed 1, Thu 0, Fri 1, Sat 0.
        List<String> listDays = sportV3Bean.getFrequence();
        if (listDays.contains("7")){
            WeekBean weekBean = new WeekBean("日", "1", false);
            weekBean.setDayBeans(sportV3Bean.getDay7());
            weekBeans.add(weekBean);
        }else {
            WeekBean weekBean = new WeekBean("日", "0", false);
            weekBean.setDayBeans(sportV3Bean.getDay7());
            weekBeans.add(weekBean);
        }
        if (listDays.contains("1")){
            WeekBean weekBean = new WeekBean("一", "1", false);
            weekBean.setDayBeans(sportV3Bean.getDay1());
            weekBeans.add(weekBean);
        }else {
            WeekBean weekBean = new WeekBean("一", "0", false);
            weekBean.setDayBeans(sportV3Bean.getDay1());
            weekBeans.add(weekBean);
        }
        if (listDays.contains("2")){
            WeekBean weekBean = new WeekBean("二", "1", false);
            weekBean.setDayBeans(sportV3Bean.getDay2());
            weekBeans.add(weekBean);
        }else {
            WeekBean weekBean = new WeekBean("二", "0", false);
            weekBean.setDayBeans(sportV3Bean.getDay2());
            weekBeans.add(weekBean);
        }
        if (listDays.contains("3")){
            WeekBean weekBean = new WeekBean("三", "1", false);
            weekBean.setDayBeans(sportV3Bean.getDay3());
            weekBeans.add(weekBean);
        }else {
            WeekBean weekBean = new WeekBean("三", "0", false);
            weekBean.setDayBeans(sportV3Bean.getDay3());
            weekBeans.add(weekBean);
        }
        if (listDays.contains("4")){
            WeekBean weekBean = new WeekBean("四", "1", false);
            weekBean.setDayBeans(sportV3Bean.getDay4());
            weekBeans.add(weekBean);
        }else {
            WeekBean weekBean = new WeekBean("四", "0", false);
            weekBean.setDayBeans(sportV3Bean.getDay4());
            weekBeans.add(weekBean);
        }
        if (listDays.contains("5")){
            WeekBean weekBean = new WeekBean("五", "1", false);
            weekBean.setDayBeans(sportV3Bean.getDay5());
            weekBeans.add(weekBean);
        }else {
            WeekBean weekBean = new WeekBean("五", "0", false);
            weekBean.setDayBeans(sportV3Bean.getDay5());
            weekBeans.add(weekBean);
        }
        if (listDays.contains("6")){
            WeekBean weekBean = new WeekBean("六", "1", false);
            weekBean.setDayBeans(sportV3Bean.getDay6());
            weekBeans.add(weekBean);
        }else {
            WeekBean weekBean = new WeekBean("六", "0", false);
            weekBean.setDayBeans(sportV3Bean.getDay6());
            weekBeans.add(weekBean);
        }


        // The raw List cast lets the elements be read back as WeekDayItem below. The list must
        // hold at most seven items in the same Sunday-first order, because item i is written onto
        // weekBeans.get(i).
        List<WeekDayUtils.WeekDay> listww = (List<WeekDayUtils.WeekDay>) (List) WeekDayUtils.getWeekDays();
        for (int i=0; i<listww.size(); i++){
            WeekBean weekBean = weekBeans.get(i);
            weekBean.setDay(((WeekDayUtils.WeekDayItem) listww.get(i)).day);
        }


        // Today's bean is found by prefixing "周" to its label. If getWeekdayName returns "周三", the
        // Wednesday bean at index 3 is marked current and its entries become dayBeans. With no
        // match, dayBeans stays the empty list from above, so the explanation is not set, the
        // exercise list ends up empty and both layouts keep their visibility.
        for (int i = 0; i < weekBeans.size (); i++){
            WeekBean weekBean = weekBeans.get(i);
            if (("周" + weekBean.getDataName ()).equals(currentDayName)){
                weekBean.setCurrent(true);
                dayBeans = weekBean.getDayBeans();
                if (weekBean.getStatus().equals("1")){
                    sportLayout.setVisibility(View.VISIBLE);
                    restLayout.setVisibility(View.GONE);
                }else {
                    restLayout.setVisibility(View.VISIBLE);
                    sportLayout.setVisibility(View.GONE);
                }
            }
        }

        // The last entry of a day carries its description; the others are the exercises.
        int daysSize = dayBeans.size();
        // Guards the size-1 index against a day with no entries.
        if (daysSize > 0) {
            SportV3Bean.DayBean dayBean = dayBeans.get(daysSize - 1);
            explainText.setText(dayBean.getDescription());
        }

        // The strip is filled only after the current flag and day numbers are set, so the first
        // draw already shows them.
        weekAdapter.setNewData(weekBeans);

        // Copies every entry but the last. With 4 entries, indices 0 to 2 are listed; with none,
        // the bound is -1 and nothing is added.
        List<SportV3Bean.DayBean> dayNewBeans = new ArrayList<>();
        for (int i=0; i<dayBeans.size() -1; i++){
            SportV3Bean.DayBean dayBean1 = dayBeans.get(i);
            dayNewBeans.add(dayBean1);
        }
        sportAdapter.setNewData(dayNewBeans);
    }

    /**
     * Also called again from the event handler, so each call issues a fresh network request.
     */
    @Override
    protected void initData() {
        requestSportData();
    }

    @Override
    protected boolean regEvent() {
        return true;
    }

    /**
     * Any action other than "userinfo_refresh" is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginOut(Event event) {
        switch (event.getAction()) {
            case "userinfo_refresh":
                initData();
                break;
            default:
                break;
        }
    }

    /**
     * Tapping only changes the selected flag; the current flag set in renderSportData stays on
     * today's bean.
     */
    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

        WeekBean weekBean = weekBeans.get(position);
        dayBeans = new ArrayList<>();
        dayBeans = weekBean.getDayBeans();

        int daysSize = dayBeans.size();


        // Exactly one bean ends up selected, the tapped index, and the whole strip is redrawn so
        // the old selection clears.
        for (int i=0; i<weekBeans.size(); i++){

            WeekBean weekBean1 = weekBeans.get(i);
            if (i == position){
                weekBean1.setSelected(true);
            }else {
                weekBean1.setSelected(false);
            }
        }

        weekAdapter.notifyDataSetChanged();

        // A training day needs at least one entry, because the last entry is read for the
        // explanation. A rest day only swaps layouts and leaves the explanation and list of the
        // previous day in place behind the hidden layout.
        if (weekBean.getStatus().equals("1")){
            sportLayout.setVisibility(View.VISIBLE);
            restLayout.setVisibility(View.GONE);

            explainText.setText(dayBeans.get(daysSize-1).getDescription());
            List<SportV3Bean.DayBean> dayNewBeans = new ArrayList<>();
            for (int i=0; i<dayBeans.size() -1; i++){
                SportV3Bean.DayBean dayBean1 = dayBeans.get(i);
                dayNewBeans.add(dayBean1);
            }
            sportAdapter.setNewData(dayNewBeans);

        }else {
            restLayout.setVisibility(View.VISIBLE);
            sportLayout.setVisibility(View.GONE);
        }


    }
}
