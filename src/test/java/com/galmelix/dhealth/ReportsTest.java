/*
 * Runs the app's medical-report flows against a BackendServer that is started and logged into
 * afresh for each test. The flows are photo upload through the crop screen, PDF upload with a
 * failed send and a retry, editing and deleting a recognised report's item, and picking a report's
 * owner from the family. They also cover buying and submitting an interpretation, and the
 * overview, analysis and three-highs risk pages. Each test seeds data through BackendServer calls
 * or the app's own upload call, then drives the screens. It then checks the backend through
 * reports(), which lists reports of a type over the same API service. shown() waits for the top
 * fragment of a type under the home activity.
 */
package com.galmelix.dhealth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.galmelix.dhealth.data.bean.MedicalReportBean;
import com.galmelix.dhealth.foodplan.AddPhotoReportFragment;
import com.galmelix.dhealth.foodplan.MedicalReportFragment;
import com.galmelix.dhealth.foodplan.PdfListFragment;
import com.galmelix.dhealth.foodplan.ReportInfoFragment;
import com.galmelix.dhealth.mvp.view.fragment.home.v2.ExpertQuestionFragment;
import com.galmelix.dhealth.mvp.view.fragment.home.v2.ExpertQuestionSubmitFragment;
import com.galmelix.dhealth.mvp.view.fragment.my.MyReadFragment;
import com.galmelix.dhealth.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.galmelix.dhealth.foodplan.ReportDetailsFragment2;
import com.galmelix.dhealth.mvp.view.activity.CropActivity;
import com.galmelix.dhealth.mvp.view.activity.DeviceHealListActivity;
import com.galmelix.dhealth.network.api.HealthDataManager;
import com.galmelix.dhealth.v3.activity.ThreeHignRiskActivity;
import com.galmelix.dhealth.network.api.DhealthApiService;
import com.galmelix.dhealth.v3.activity.MainHomeV3Activity;
import com.galmelix.dhealth.v4.fragment.FragmentVryReportInfo;
import com.galmelix.dhealth.v4.fragment.VerifyReportFragment;
import com.vellanor.common.bean.Event;
import com.vellanor.common.utils.EventBusUtils;
import com.google.gson.Gson;
import com.vellanor.common.net.common.IdeaApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.HashMap;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import stubserver.BackendServer;

/** Reports uploaded by photo and PDF, listed under 我的报告, their details, an item edited, deleted; the interpretation; analysis, overview, three-highs risk. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReportsTest {
    /**
     * Every test logs in as this number, and the backend seeding calls such as recogniseReport and
     * payInterpretOrder are keyed by it.
     */
    private static final String PHONE = "13800000120";
    private BackendServer server;
    /**
     * The main screen, opened on the Me tab in setUp. Every fragment a test reaches is looked up
     * under its fragment manager.
     */
    private MainHomeV3Activity home;

    @Before
    public void setUp() throws Exception {
        // A new backend and login per test keeps one test's reports out of another's lists.
        server = AppTestSupport.startBackend("4.0.6", false);
        home = MeTabTest.meTab(server, PHONE);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A picture picked in the gallery is cropped, saved, chosen and uploaded with its date; it shows as being recognised. */
    @Test
    public void photoReportIsCroppedAndUploaded() throws Exception {
        View list = myReports();
        RecyclerView rows = list.findViewById(R.id.recy_medical);
        AppTestSupport.waitUntil(() -> rows.getChildCount() == 1);
        // An empty list still has one child, the no-data placeholder row, which is why the count
        // is 1 before any upload.
        assertEquals("暂无数据", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_nodataNotice)).getText().toString());

        AppTestSupport.tap(list.findViewById(R.id.iv_camera));
        View add = shown(AddPhotoReportFragment.class);
        // A dialog comes up with the add screen and is agreed to first.
        AppTestSupport.tap(((Dialog) ShadowDialog.getLatestDialog()).findViewById(R.id.tv_agree));
        AppTestSupport.tap(add.findViewById(R.id.tv_abulm));
        AppTestSupport.galleryInstalled();
        // The crop activity was only recorded as started, so it is launched here to let its own
        // pick request be captured next.
        Activity crop = AppTestSupport.launch(AppTestSupport.nextStarted(home)).get();
        Intent pick = AppTestSupport.nextStarted(crop);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Answers the pick with the URI of a real image file, so the crop screen has a picture to
        // load.
        shadowOf(crop).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File("src/main/res/drawable/icon_picture.png").getAbsoluteFile())));
        AppTestSupport.tap(crop.findViewById(R.id.tv_complete)); // 保存: cropped and stored
        // The count label shows that the first tap stored exactly one picture before the second
        // tap finishes the screen.
        assertEquals("已拍（1)张", ((TextView) crop.findViewById(R.id.tv_count)).getText().toString());
        AppTestSupport.tap(crop.findViewById(R.id.tv_complete)); // 完成
        assertTrue(crop.isFinishing());

        RecyclerView photos = add.findViewById(R.id.recy_medical);
        // Waits until the row has bound its check view, not just until the row exists, because
        // later steps tap that view.
        AppTestSupport.waitUntil(() -> photos.getChildCount() == 1 && photos.getChildAt(0).findViewById(R.id.iv_check) != null);
        // the crop screen hands on every picture taken there, here two: both show
        File picture = File.createTempFile("taken", ".png");
        java.nio.file.Files.copy(new File("src/main/res/drawable/icon_picture.png").toPath(), picture.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        EventBusUtils.post(new Event("event_ocr_img", Arrays.asList(picture.getAbsolutePath(), picture.getAbsolutePath())));
        AppTestSupport.waitUntil(() -> photos.getChildCount() == 2);
        assertEquals(2, photos.getAdapter().getItemCount());
        AppTestSupport.tap(photos.getChildAt(0).findViewById(R.id.iv_check));
        AppTestSupport.tap(add.findViewById(R.id.tv_next));
        View info = shown(FragmentVryReportInfo.class);
        AppTestSupport.tap(info.findViewById(R.id.tv_save));
        // Save is refused until the date field has text. The date is then set on the TextView
        // directly rather than through a picker.
        assertEquals("请输入检查时间", ShadowToast.getTextOfLatestToast());
        ((TextView) info.findViewById(R.id.tv_report_time)).setText("2026-12-01");
        AppTestSupport.tap(info.findViewById(R.id.tv_save));

        View verify = shown(VerifyReportFragment.class);
        // The backend is checked, not the screen: the single type "0" report must carry the date
        // typed into the form.
        List<MedicalReportBean> held = reports("0");
        assertEquals(1, held.size());
        assertEquals("2026-12-01", held.get(0).getReportTime());
        assertEquals(0, held.get(0).getItemType()); // being recognised
        assertEquals("0", held.get(0).getSource()); // a photo report
        assertTrue(verify.isShown());
    }

    /** A recognised report in 我的报告 with its abnormal count, its items, one edited (empty refused), then deleted. */
    @Test
    public void myReportDetailsEditAndDelete() throws Exception {
        // The upload goes through the API before any screen opens. recogniseReport then attaches a
        // hospital, a group and two items, each written as name=value unit range.
        upload();
        server.recogniseReport(PHONE, "市第一医院", "血常规", "血红蛋白=120 g/L 130-175", "白细胞=6.1 10^9/L 3.5-9.5");
        View list = myReports();
        RecyclerView rows = list.findViewById(R.id.recy_medical);
        AppTestSupport.waitUntil(() -> rows.getChildCount() == 1 && rows.getChildAt(0).findViewById(R.id.tv_num) != null);
        assertEquals("市第一医院", text(rows.getChildAt(0), R.id.tv_hospital_name));
        // Worked count: 120 lies below 130-175, while 6.1 lies inside 3.5-9.5, so one item is
        // abnormal.
        assertEquals("1", text(rows.getChildAt(0), R.id.tv_num)); // 血红蛋白 below its range

        AppTestSupport.tap(rows.getChildAt(0));
        View details = shown(ReportDetailsFragment2.class);
        RecyclerView items = details.findViewById(R.id.recy_medical);
        // Three rows: the group header at 0 and its two items below it, with the 120 item at 1.
        AppTestSupport.waitUntil(() -> items.getChildCount() == 3);
        assertEquals("血常规", text(items.getChildAt(0), R.id.tv_name));
        assertEquals("120", text(items.getChildAt(1), R.id.tv_value));
        assertEquals("↓", text(items.getChildAt(1), R.id.tv_status));

        AppTestSupport.tap(items.getChildAt(1).findViewById(R.id.rl_editor));
        Dialog edit = ShadowDialog.getLatestDialog();
        ((TextView) edit.findViewById(R.id.edt_gname)).setText(" ");
        // A single space is refused as empty, so the edit check trims before testing.
        AppTestSupport.tap(edit.findViewById(R.id.tv_confirm));
        assertEquals("不能为空", ShadowToast.getTextOfLatestToast());
        ((TextView) edit.findViewById(R.id.edt_gname)).setText("140");
        AppTestSupport.tap(edit.findViewById(R.id.tv_confirm));
        AppTestSupport.waitUntil(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("140", text(items.getChildAt(1), R.id.tv_value));
        // Worked count: 140 lies inside 130-175, so once the edit is stored the backend's abnormal
        // count drops from 1 to 0.
        assertEquals("0", reports("0").get(0).getAbnormalCount()); // now within its range on the backend

        home.onBackPressed();
        // The condition never holds, so this call contributes only its waiting. The row used next
        // comes from the same RecyclerView captured before the details opened.
        AppTestSupport.waitUntil(() -> false);
        // A long press, not a tap, brings up the delete confirmation.
        rows.getChildAt(0).performLongClick();
        AppTestSupport.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_right)); // 确认删除该条记录? 确认
        AppTestSupport.waitUntil(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        // Deletion is confirmed on the backend: no type "0" report is left.
        assertEquals(0, reports("0").size());
    }

    /** A PDF in the phone's downloads is chosen, dated, given its clinic and uploaded; a file that is no PDF is refused and can be sent again. */
    @Test
    public void pdfReportIsUploadedAndListed() throws Exception {
        // Placed in the external Download folder, where the PDF list finds it.
        File pdf = new File(Environment.getExternalStorageDirectory(), "Download/体检报告.pdf");
        pdf.getParentFile().mkdirs();
        byte[] content = new byte[20000];
        // 20000 zero bytes give the file a size but no PDF content, so the first send must fail.
        java.nio.file.Files.write(pdf.toPath(), content); // not a PDF inside
        View list = myReports();
        AppTestSupport.tap(list.findViewById(R.id.tv_addreport));
        View files = shown(PdfListFragment.class);
        // The file list asks for agreement in a dialog before it is used.
        AppTestSupport.tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_agree));
        RecyclerView found = files.findViewById(R.id.recy_other);
        // One row, for the only file placed there.
        AppTestSupport.waitUntil(() -> found.getChildCount() == 1);
        assertEquals("体检报告.pdf", text(found.getChildAt(0), R.id.tv_name));
        AppTestSupport.tap(found.getChildAt(0).findViewById(R.id.cb_select));
        AppTestSupport.tap(files.findViewById(R.id.tv_next));

        View info = shown(ReportInfoFragment.class);
        // The date picker is accepted with its positive button, so a date is set without typing
        // one.
        AppTestSupport.tap(info.findViewById(R.id.ll_selected_time));
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.tap(info.findViewById(R.id.tv_save));
        // With the date set, the missing organisation is refused next.
        assertEquals("请输入机构名称", ShadowToast.getTextOfLatestToast());
        AppTestSupport.tap(info.findViewById(R.id.ll_org));
        // The organisation is picked through FamilyTest's chooser helper.
        FamilyTest.choose("示例医院");
        AppTestSupport.tap(info.findViewById(R.id.tv_save));
        // The failed upload shows a dialog with the failure title, and no report is stored.
        AppTestSupport.waitUntil(() -> "上传失败".equals(text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_title)));
        assertEquals(0, reports("0").size());

        // Only the first five bytes change and the rest stay zero. The same path is rewritten, so
        // the retry sends the new content.
        content[0] = '%'; content[1] = 'P'; content[2] = 'D'; content[3] = 'F'; content[4] = '-';
        java.nio.file.Files.write(pdf.toPath(), content); // the user fixed the file
        // The retry resends from the failure dialog without going back through the form.
        AppTestSupport.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_right)); // 重试
        AppTestSupport.waitUntil(() -> "报告已上传（1份文件），正在识别".equals(ShadowToast.getTextOfLatestToast()));
        // After the retry the app is back on the report list, found here as the top
        // MedicalReportFragment.
        RecyclerView rows = shown(MedicalReportFragment.class).findViewById(R.id.recy_medical);
        AppTestSupport.waitUntil(() -> rows.getChildCount() == 1 && rows.getChildAt(0).findViewById(R.id.tv_hospital_name) != null);
        assertEquals("示例医院", text(rows.getChildAt(0), R.id.tv_hospital_name));
        // Source "1" sets this report apart from the photo upload in the first test, which carried
        // "0".
        assertEquals("1", reports("0").get(0).getSource()); // a PDF report
    }

    /** The person a report is for is picked from the user's family in the upload form. */
    @Test
    public void reportOwnerIsPickedFromTheFamily() throws Exception {
        // Linking the second user into the logged-in user's family gives the owner list two
        // people.
        server.addUser("13800000121", "pass1234");
        server.addFamily(PHONE, "13800000121", "2");
        String pdf = new File(Environment.getExternalStorageDirectory(), "Download/体检报告.pdf").getPath();
        // The upload form is started directly with one PDF path, skipping the file list.
        home.start(ReportInfoFragment.newInstance(new java.util.ArrayList<>(List.of(pdf)), 0, 1));
        View info = shown(ReportInfoFragment.class);
        AppTestSupport.tap(info.findViewById(R.id.ll_select_person));
        RecyclerView people = ShadowDialog.getLatestDialog().findViewById(R.id.recy_selectroles);
        // Two rows: the user first, then the family member.
        AppTestSupport.waitUntil(() -> people.getChildCount() == 2);
        assertEquals("13800000121", text(people.getChildAt(1), R.id.tv_username));
        AppTestSupport.tap(people.getChildAt(1));
        // Choosing the member's row puts that member's number into the form.
        assertEquals("13800000121", text(info, R.id.tv_selectedPerson));
    }

    /** The interpretation is bought; unpaid (the payment stand-in) the question is refused; paid by test code it is stored; once answered it is in 我的阅读. */
    @Test
    public void interpretationStopsUnpaidThenQuestionIsStored() throws Exception {
        upload();
        server.recogniseReport(PHONE, "市第一医院", "血常规", "血红蛋白=120 g/L 130-175");
        RecyclerView rows = myReports().findViewById(R.id.recy_medical);
        // The row's read button binds after the list loads, hence the wait on it.
        AppTestSupport.waitUntil(() -> rows.getChildCount() == 1 && rows.getChildAt(0).findViewById(R.id.rl_read_reportinhg) != null);
        assertEquals("解读", text(rows.getChildAt(0), R.id.tv_unscramble));
        AppTestSupport.tap(rows.getChildAt(0).findViewById(R.id.rl_read_reportinhg));
        Activity expert = AppTestSupport.launch(AppTestSupport.nextStarted(home)).get();
        TextView buy = expert.findViewById(R.id.tv_scale);
        // The label starts with the currency sign only once the price has loaded.
        AppTestSupport.waitUntil(() -> buy.getText().toString().startsWith("¥"));
        assertEquals("¥29.90   立即购买", buy.getText().toString());
        // The hospital and the upload date, joined by two spaces.
        assertEquals("市第一医院  2026-11-20", ((TextView) expert.findViewById(R.id.tv_report_time)).getText().toString());

        AppTestSupport.tap(expert.findViewById(R.id.rl_limitTimeFree)); // order made, WeChat asked to pay (not installed)
        // The condition never holds; the call waits out the order request before a payment answer
        // is delivered.
        AppTestSupport.waitUntil(() -> false);
        PayResp paid = new PayResp();
        paid.errCode = BaseResp.ErrCode.ERR_OK; // WeChat says paid, the backend has no payment
        // WXPayEntryActivity is built only to receive the success response. The backend holds no
        // payment, and the app answers with the unpaid toast.
        Robolectric.buildActivity(WXPayEntryActivity.class).setup().get().onResp(paid);
        AppTestSupport.waitUntil(() -> "订单未支付".equals(ShadowToast.getTextOfLatestToast()));
        // After the refused payment the button label changes, and the next tap opens the question
        // form.
        assertEquals("立即解读", buy.getText().toString());
        AppTestSupport.tap(expert.findViewById(R.id.rl_limitTimeFree));
        AppTestSupport.waitUntil(() -> MeTabTest.view(((androidx.fragment.app.FragmentActivity) expert).getSupportFragmentManager(), ExpertQuestionFragment.class) != null);
        View question = MeTabTest.view(((androidx.fragment.app.FragmentActivity) expert).getSupportFragmentManager(), ExpertQuestionFragment.class);
        ((TextView) question.findViewById(R.id.edt_interpretion)).setText("血红蛋白偏低要紧吗");
        AppTestSupport.tap(question.findViewById(R.id.tv_next));
        AppTestSupport.waitUntil(() -> MeTabTest.view(((androidx.fragment.app.FragmentActivity) expert).getSupportFragmentManager(), ExpertQuestionSubmitFragment.class) != null);
        View submit = MeTabTest.view(((androidx.fragment.app.FragmentActivity) expert).getSupportFragmentManager(), ExpertQuestionSubmitFragment.class);
        ((TextView) submit.findViewById(R.id.edt_interpretion)).setText("常感到乏力");
        AppTestSupport.tap(submit.findViewById(R.id.tv_next));
        // Submitting while unpaid is refused, and the report keeps a null interpretation status.
        AppTestSupport.waitUntil(() -> "请先购买报告解读".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, reports("0").get(0).getInterpretStatus());

        server.payInterpretOrder(PHONE); // test code only: the order is paid
        // The same button again, now accepted because the order is paid: the screen finishes and
        // the report's status becomes "0".
        AppTestSupport.tap(submit.findViewById(R.id.tv_next));
        AppTestSupport.waitUntil(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(expert.isFinishing());
        assertEquals("0", reports("0").get(0).getInterpretStatus()); // with the experts

        // An answer is stored on the backend, then the test goes back to the Me tab to open the
        // reading list from there.
        server.interpretReport(PHONE, "2026-11-20", "血红蛋白略低，建议复查血常规");
        home.onBackPressed();
        AppTestSupport.waitUntil(() -> false);
        AppTestSupport.tap(home.findViewById(R.id.ll_read));
        View readings = shown(MyReadFragment.class);
        RecyclerView read = readings.findViewById(R.id.recy_medical);
        AppTestSupport.waitUntil(() -> read.getChildCount() == 1 && read.getChildAt(0).findViewById(R.id.tv_hospital_name) != null);
        assertEquals("市第一医院", text(read.getChildAt(0), R.id.tv_hospital_name));
        RecyclerView family = readings.findViewById(R.id.recy_family); // the members to switch between, the user first
        AppTestSupport.waitUntil(() -> family.getChildCount() == 1);
        // Only the user is listed, as no family was added in this test.
        assertEquals(1, family.getChildCount());
        // pulled down with the network gone (the layout's listener, where a pull ends): the reading stays shown and opens
        int id = reports("0").get(0).getId();
        server.stop();
        androidx.swiperefreshlayout.widget.SwipeRefreshLayout pull = readings.findViewById(R.id.smart_refresh);
        // The refresh listener is a private field of SwipeRefreshLayout, so it is fetched by
        // reflection. It is called as a finished pull would call it, after refreshing is set true
        // as a pull leaves it.
        java.lang.reflect.Field pulled = androidx.swiperefreshlayout.widget.SwipeRefreshLayout.class.getDeclaredField("mListener");
        pulled.setAccessible(true);
        pull.setRefreshing(true);
        ((androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener) pulled.get(pull)).onRefresh();
        // The fragment must clear the refresh indicator even though the request fails.
        AppTestSupport.waitUntil(() -> !pull.isRefreshing());
        read.getChildAt(0).performClick();
        // The row opens a web view whose URL carries the report id between ampersands, showing the
        // list kept its data after the failed refresh.
        assertTrue(AppTestSupport.nextStarted(home).getStringExtra("commonwebview_url").contains("&id=" + id + "&"));
    }

    /** The old overview shows the user's latest blood pressure, the questionnaire's score and the newest recognised report; 智能设备 opens the device hub. */
    @Test
    public void legacyOverviewShowsTheUsersData() throws Exception {
        // Morning systolic and diastolic readings with the same timestamp, which the overview
        // joins as 128/82 on the third data row.
        server.addRecord(PHONE, "sbp-morning", "128", "2026-12-01 08:00:00");
        server.addRecord(PHONE, "dbp-morning", "82", "2026-12-01 08:00:00");
        // The five survey scores sum to 435, and 435 / 5 is the 87 expected on both the overview
        // and the analysis page.
        server.addSurvey(PHONE, 80, 90, 85, 88, 92);
        server.addProfile(PHONE, "1", "1990-05-01", "165", "55");
        upload();
        server.recogniseReport(PHONE, "市第一医院", "血常规", "血红蛋白=120 g/L 130-175");
        // Called on the activity directly rather than through a tap; the overview it starts is
        // then launched by hand.
        home.OnHealthDataClick("1");
        Activity overview = AppTestSupport.launch(AppTestSupport.nextStarted(home)).get();
        TextView score = overview.findViewById(R.id.tv_count_evalute);
        AppTestSupport.waitUntil(() -> score.getText().length() > 0);
        assertEquals("综合评分87分", score.getText().toString());
        assertEquals("女 ", ((TextView) overview.findViewById(R.id.tv_gender)).getText().toString());
        // One abnormal item, because 120 lies below 130-175.
        assertEquals("1项异常", ((TextView) overview.findViewById(R.id.tv_count_mereport)).getText().toString());
        RecyclerView data = overview.findViewById(R.id.recy_healthdata);
        AppTestSupport.waitUntil(() -> data.getChildCount() == 5);
        assertEquals("128/82", text(data.getChildAt(2), R.id.tv_content));
        AppTestSupport.tap(overview.findViewById(R.id.tv_smart_device));
        assertEquals(DeviceHealListActivity.class.getName(), AppTestSupport.nextStarted(overview).getComponent().getClassName());
    }

    /** Health analysis shows the user's age, the questionnaire's score and status, the three-highs risks and the abnormal systems from the user's data. */
    @Test
    public void healthAnalysisShowsScoreRisksAndSystems() throws Exception {
        server.addSurvey(PHONE, 80, 90, 85, 88, 92);
        server.addProfile(PHONE, "0", "1990-05-01", "170", "80");
        server.addRisk(PHONE, "T2DM", "37.5", "高危");
        home.OnHealthAnalysisClick("1");
        Activity analysis = AppTestSupport.launch(AppTestSupport.nextStarted(home)).get();
        TextView diabetes = analysis.findViewById(R.id.tv_diabets_score);
        // The expected strings need 37.5 to show as 38%, and in the next test 37.4 as 37% and 62.5
        // as 63%, that is, rounding to the nearest percent with halves going up.
        AppTestSupport.waitUntil(() -> "38%".equals(diabetes.getText().toString()));
        assertEquals("87", ((TextView) analysis.findViewById(R.id.tv_score)).getText().toString());
        // Age is whole years from the profile's birth date to today, so the expected value is
        // computed the same way rather than written as a constant.
        assertEquals(String.valueOf(java.time.Period.between(java.time.LocalDate.of(1990, 5, 1), java.time.LocalDate.now()).getYears()),
                ((TextView) analysis.findViewById(R.id.tv_age)).getText().toString()); // from the birth date
        assertEquals("健康人群", ((TextView) analysis.findViewById(R.id.tv_body_status)).getText().toString());
        assertEquals("高危", ((TextView) analysis.findViewById(R.id.tv_hi1)).getText().toString());
        RecyclerView systems = analysis.findViewById(R.id.recy_result);
        AppTestSupport.waitUntil(() -> systems.getChildCount() > 0);
        // The first system row must match the first entry that the same service returns, so no
        // disease name is written into the test.
        assertEquals(HealthDataManager.getService().getDiseases_old().blockingFirst().getData().get(0).getSysName(),
                text(systems.getChildAt(0), R.id.tv_name));
    }

    /** The three-highs risk page shows no result before an assessment, then each model's score and level. */
    @Test
    public void threeHighsRiskShowsTheAssessedModels() throws Exception {
        // Built before any risk is stored: the no-data block shows and the data block is gone.
        ThreeHignRiskActivity none = Robolectric.buildActivity(ThreeHignRiskActivity.class).setup().get();
        AppTestSupport.waitUntil(() -> none.findViewById(R.id.rl_highrisk_nodata).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, none.findViewById(R.id.rl_threeerisk_data).getVisibility());
        server.addRisk(PHONE, "T2DM", "37.4", "低危");
        server.addRisk(PHONE, "HTN", "62.5", "高危");
        // A new activity is built because the first one loaded before the risks existed.
        ThreeHignRiskActivity page = Robolectric.buildActivity(ThreeHignRiskActivity.class).setup().get();
        TextView hypertension = page.findViewById(R.id.tv_highperten_score);
        AppTestSupport.waitUntil(() -> "63%".equals(hypertension.getText().toString()));
        assertEquals("高危", ((TextView) page.findViewById(R.id.tv_hi2)).getText().toString());
        assertEquals("37%", ((TextView) page.findViewById(R.id.tv_diabets_score)).getText().toString());
        assertEquals("低危", ((TextView) page.findViewById(R.id.tv_hi1)).getText().toString());
    }

    /** Me -> 我的报告: the report list. */
    private View myReports() throws InterruptedException {
        AppTestSupport.tap(home.findViewById(R.id.ll_report));
        return shown(MedicalReportFragment.class);
    }

    /** A photo report the user uploaded earlier, through the app's upload call. */
    private void upload() {
        // The map key carries quoted filename text after the part name, so the part is sent with
        // the file name szrt_1.jpg; the four bytes are its body.
        Map<String, RequestBody> files = new HashMap<>();
        files.put("files\"; filename=\"szrt_1.jpg", RequestBody.create(MediaType.parse("multipart/form-data"), new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2}));
        // Blocks until the backend answers, so later seeding and screens see the report.
        api().uploadCeReport("0", "2026-11-20", "", "", files).blockingFirst();
    }

    /**
     * Posts {"type": type} as JSON and returns the list, blocking; every test here reads type "0".
     */
    private List<MedicalReportBean> reports(String type) {
        Map<String, String> body = new HashMap<>();
        body.put("type", type);
        return api().getReportList(RequestBody.create(MediaType.parse("application/json"), new Gson().toJson(body))).blockingFirst().getData();
    }

    private static DhealthApiService api() {
        // Builds the service interface through the common network module for a fixed base address.
        return IdeaApi.getApiService(DhealthApiService.class, "https://health-service.example/");
    }

    private static String text(View row, int id) {
        return MeTabTest.text(row, id);
    }

    /** The view of the fragment of that type once it shows (the top one: Fragmentation keeps those underneath). */
    private View shown(Class<? extends Fragment> type) throws InterruptedException {
        // The one-slot array lets the lambda keep the view it found, so the lookup is not repeated
        // after the wait.
        View[] view = new View[1];
        AppTestSupport.waitUntil(() -> (view[0] = MeTabTest.view(home.getSupportFragmentManager(), type)) != null);
        return view[0];
    }
}
