/*
 * Lets the user pick at most one of three body structures (muscle, nerve or vessel) and saves the
 * choice. initView restores the earlier choice from SpUtils key "sys_structor" and wires every row
 * and button to onClick. Taps on a row keep the three flags mutually exclusive. Finish writes the
 * chosen code back to the same key and posts it as an "event_unity_showpart" event. Tapping
 * outside the panel or pressing cancel closes the screen without saving.
 */
package com.galmelix.dhealth.mvp.view.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellanor.common.utils.EventBusUtils;
import com.vellanor.common.utils.SpUtils;

import com.galmelix.dhealth.R;
import com.vellanor.common.base.BaseMvpActivity;
import com.vellanor.common.base.mvp.BasePresenter;
import com.vellanor.common.bean.Event;

import java.util.ArrayList;
import java.util.List;

public class AddStrctorActivity extends BaseMvpActivity implements View.OnClickListener {

    /**
     * After any row tap at most one of these flags is true; onClick relies on this when it builds
     * the result.
     */
    private boolean isMuscleSelected = false;
    private boolean isNerveSelected = false;
    private boolean isVesselSelected = false;
    private ImageView iv_muscle_selected;
    private ImageView iv_nerve_selected;
    private ImageView iv_vessel_selected;
    private List<String> finalShouwParts = new ArrayList<>();
    /**
     * Stays "" unless a flag is set when finish is pressed, so finishing with nothing selected
     * saves and posts an empty string.
     */
    private String result = "";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_strctor;
    }

    @Override
    protected void initView() {
        String resultFder;
        resultFder = (String) SpUtils.get("sys_structor", "");

        RelativeLayout rl_outclick = findViewById(R.id.rl_outclick);
        TextView tv_cancle=findViewById(R.id.tv_cancle);
        TextView tv_finish=findViewById(R.id.tv_finish);
        iv_muscle_selected = findViewById(R.id.iv_muscle_selected);
        iv_nerve_selected = findViewById(R.id.iv_nerve_selected);
        iv_vessel_selected = findViewById(R.id.iv_vessel_selected);


        RelativeLayout rl_muscle = findViewById(R.id.rl_muscle);
        RelativeLayout rl_nerve = findViewById(R.id.rl_nerve);
        RelativeLayout rl_vessel = findViewById(R.id.rl_vessel);

        rl_outclick.setOnClickListener(this);
        tv_cancle.setOnClickListener(this);
        tv_finish.setOnClickListener(this);
        rl_muscle.setOnClickListener(this);
        rl_nerve.setOnClickListener(this);
        rl_vessel.setOnClickListener(this);
        // "sys_01" checks muscle, "sys_11" checks vessel and "sys_03" checks nerve. Any other
        // stored value leaves all three unchecked.
        if (!TextUtils.isEmpty(resultFder)) {
            switch (resultFder) {
                case "sys_01"://肌肉
                    isMuscleSelected = true;
                    iv_muscle_selected.setVisibility(View.VISIBLE);
                    break;
                case "sys_11"://血管
                    isVesselSelected = true;
                    iv_vessel_selected.setVisibility(View.VISIBLE);
                    break;
                case "sys_03"://神经
                    isNerveSelected = true;
                    iv_nerve_selected.setVisibility(View.VISIBLE);
                    break;
            }
        }

    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_outclick:
                finish();
                break;
            case R.id.tv_cancle:
                finish();
                break;
            case R.id.tv_finish:
                // Later checks overwrite earlier ones, but because the rows are exclusive only one
                // of these three assignments takes effect.
                if (isMuscleSelected) {
                    result = "sys_01";
                }
                if (isNerveSelected) {
                    result = "sys_03";
                }
                if (isVesselSelected) {
                    result = "sys_11";
                }
                // The saved code is what initView restores the next time the screen opens.
                SpUtils.put("sys_structor", result);
                EventBusUtils.post(new Event("event_unity_showpart", result));
                finish();
                break;
            // Tapping the checked row unchecks it, leaving nothing selected. Tapping an unchecked
            // row checks it and clears the other two, which gives radio-style behaviour that also
            // allows no choice. The nerve and vessel cases repeat this pattern.
            case R.id.rl_muscle:
                if (isMuscleSelected) {
                    isMuscleSelected=false;
                    iv_muscle_selected.setVisibility(View.INVISIBLE);
                } else {
                    isMuscleSelected=true;
                    iv_muscle_selected.setVisibility(View.VISIBLE);
                    isNerveSelected=false;
                    iv_nerve_selected.setVisibility(View.INVISIBLE);
                    isVesselSelected=false;
                    iv_vessel_selected.setVisibility(View.INVISIBLE);
                }
                break;
            case R.id.rl_nerve:
                if (isNerveSelected) {
                    isNerveSelected=false;
                    iv_nerve_selected.setVisibility(View.INVISIBLE);
                } else {
                    isNerveSelected=true;
                    iv_nerve_selected.setVisibility(View.VISIBLE);
                    isMuscleSelected=false;
                    iv_muscle_selected.setVisibility(View.INVISIBLE);
                    isVesselSelected=false;
                    iv_vessel_selected.setVisibility(View.INVISIBLE);
                }
                break;
            case R.id.rl_vessel:
                if (isVesselSelected) {
                    isVesselSelected=false;
                    iv_vessel_selected.setVisibility(View.INVISIBLE);
                } else {
                    isVesselSelected=true;
                    iv_vessel_selected.setVisibility(View.VISIBLE);
                    isMuscleSelected=false;
                    iv_muscle_selected.setVisibility(View.INVISIBLE);
                    isNerveSelected=false;
                    iv_nerve_selected.setVisibility(View.INVISIBLE);
                }
                break;
        }
    }
}
