/*
 * Drives the family-member screens against a local backend. One test binds an existing account
 * through SMS codes, checks the member carousel, switches the app's data to that member and
 * unbinds it. Another registers and binds a new account with a full profile, and a third picks a
 * member from the data overview. Each test starts its own backend, logs in, builds activities with
 * Robolectric and waits on view or backend state through AppTestSupport. Private helpers search
 * view trees depth-first for a view by type, by id among ancestors, or by exact text; choose
 * clicks an entry in the latest dialog.
 */
package com.galmelix.dhealth;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.galmelix.dhealth.mvp.view.activity.BindingRolesActivity;
import com.galmelix.dhealth.mvp.view.fragment.home.v2.HealthyDataActivity;
import com.galmelix.dhealth.mvp.view.activity.SelectedRolesActivity;
import com.galmelix.dhealth.mvp.view.fragment.my.FamilyBindFragment;
import com.galmelix.dhealth.mvp.view.fragment.my.FastBindFragment;
import com.galmelix.dhealth.mvp.view.fragment.my.MyFmilyMemberActivity;
import com.galmelix.dhealth.network.api.HealthDataManager;
import com.vellanor.common.utils.SpUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.BackendServer;

/** Binding a family member (existing account, or registered on the spot), switching to and unbinding them. */
@RunWith(RobolectricTestRunner.class)
public class FamilyTest {
    /**
     * Assigned by each test's first line and stopped after every test; JUnit makes a fresh
     * instance per test, so a test that fails before assigning it leaves it null for tearDown.
     */
    private BackendServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void bindExistingSwitchThenUnbind() throws Exception {
        server = AppTestSupport.startBackend("4.0.6", false);
        server.addUser("13800000080", "pass1234");
        server.addUser("13800000081", "pass1234");
        // Only the second account gets a profile, and its birth date is the one the age check
        // further down is computed from.
        server.addProfile("13800000081", "0", "1960-03-01", "170", "70");
        AppTestSupport.loginAs("13800000080", "pass1234");
        BindingRolesActivity binding = Robolectric.buildActivity(BindingRolesActivity.class).setup().get();
        ((ViewPager) binding.findViewById(R.id.vp_family)).setCurrentItem(1, false);
        // The fragment search below needs the pager's second page to have been created by this
        // point.
        AppTestSupport.waitUntil(() -> false);
        View page = null;
        // Keeps the bind button of the last FamilyBindFragment found; it serves only as an anchor
        // from which sibling reaches the page's other fields.
        for (androidx.fragment.app.Fragment f : binding.getSupportFragmentManager().getFragments()) {
            if (f instanceof FamilyBindFragment) {
                page = f.getView().findViewById(R.id.tv_registerBind);
            }
        }
        TextView phone = (TextView) sibling(page, R.id.code_login_phone);

        phone.setText("13800000089"); // no account
        // Asking for a code for an unknown number must be refused with a toast before any code is
        // sent.
        AppTestSupport.tap(sibling(page, R.id.code_login_sms_get));
        AppTestSupport.waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("用户不存在，请先进行注册", ShadowToast.getTextOfLatestToast());

        phone.setText("13800000081");
        AppTestSupport.tap(sibling(page, R.id.code_login_sms_get));
        // The backend records each code it sends by phone number and type, so the test reads the
        // code a user would get by SMS instead of guessing it.
        AppTestSupport.waitUntil(() -> server.lastSmsCode("13800000081", "D") != null);
        // A relationship must be chosen before binding; choose picks the 父母 entry from the sheet
        // this tap opens.
        AppTestSupport.tap(sibling(page, R.id.tv_relatioship_click));
        choose("父母");
        String code = server.lastSmsCode("13800000081", "D");
        ((TextView) sibling(page, R.id.code_login_sms)).setText(code.equals("123456") ? "654321" : "123456");
        // page is the bind button itself, so tapping it submits the phone, code and relationship.
        AppTestSupport.tap(page);
        AppTestSupport.waitUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());

        ((TextView) sibling(page, R.id.code_login_sms)).setText(code);
        AppTestSupport.tap(page);
        // A successful bind closes the binding screen, so its finishing marks the end of the
        // request.
        AppTestSupport.waitUntil(binding::isFinishing);
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());

        MyFmilyMemberActivity family = Robolectric.buildActivity(MyFmilyMemberActivity.class).setup().get();
        RecyclerView members = family.findViewById(R.id.recy_family);
        TextView name = family.findViewById(R.id.tv_famername);
        // Members load asynchronously, so the wait needs both cards and a filled header name
        // before either is read.
        AppTestSupport.waitUntil(() -> members.getChildCount() == 2 && name.length() > 0);
        assertEquals("本人", MeTabTest.text(members.getChildAt(0), R.id.tv_relation));
        assertEquals("父母", MeTabTest.text(members.getChildAt(1), R.id.tv_relation));
        // The header follows the card in the centre, which starts as the user's own card.
        assertEquals("家人信息： 13800000080", name.getText().toString());
        assertEquals(View.GONE, family.findViewById(R.id.tv_unbind).getVisibility()); // oneself is not unbound

        members.smoothScrollBy(60, 0); // the user slides the parent to the middle
        // Sliding changes the centred member, and the header then switches to the second account.
        AppTestSupport.waitUntil(() -> name.getText().toString().endsWith("13800000081"));
        // Period.getYears counts whole years, so the expected age rises only on or after 1 March,
        // matching an age counted from the birthday.
        assertEquals("男 / " + java.time.Period.between(java.time.LocalDate.of(1960, 3, 1), java.time.LocalDate.now()).getYears(),
                ((TextView) family.findViewById(R.id.tv_genderAge)).getText().toString());
        // Tapping the data area asks for confirmation before switching; the dialog names the
        // member by phone number.
        AppTestSupport.tap(family.findViewById(R.id.rl_hedata));
        Dialog sw = ShadowDialog.getLatestDialog();
        assertEquals("确认切换角色到13800000081", ((TextView) sw.findViewById(R.id.tv_changemember)).getText().toString());
        sw.findViewById(R.id.tv_confirm).performClick();
        // The switch stores the chosen member's code, read here from the backend's second list
        // entry, under family_code.
        assertEquals(HealthDataManager.getService().listFamilyMembers().blockingFirst().getData().get(1).getCode(), SpUtils.get("family_code", ""));

        // With the bound member centred the unbind button is shown; unbinding leaves only the
        // user's own card.
        AppTestSupport.tap(family.findViewById(R.id.tv_unbind));
        AppTestSupport.waitUntil(() -> members.getChildCount() == 1);
        assertEquals("解绑成功", ShadowToast.getTextOfLatestToast());
        // The default x would come back if the key were missing, so the empty string shows it was
        // cleared rather than never set.
        assertEquals("", SpUtils.get("family_code", "x")); // back to the user's own data
    }

    @Test
    public void registerAndBindANewMember() throws Exception {
        server = AppTestSupport.startBackend("4.0.6", false);
        server.addUser("13800000083", "pass1234");
        AppTestSupport.loginAs("13800000083", "pass1234");
        BindingRolesActivity binding = Robolectric.buildActivity(BindingRolesActivity.class).setup().get();
        // The fragment search below relies on the binding screen's pages existing by this point;
        // the FastBindFragment page is the one used for registering.
        AppTestSupport.waitUntil(() -> false);
        View page = null;
        for (androidx.fragment.app.Fragment f : binding.getSupportFragmentManager().getFragments()) {
            if (f instanceof FastBindFragment) {
                page = f.getView();
            }
        }
        ((TextView) page.findViewById(R.id.code_login_phone)).setText("13800000084");
        // Registration codes are recorded under type R, apart from the bind codes used in the
        // other test.
        AppTestSupport.tap(page.findViewById(R.id.code_login_sms_get));
        AppTestSupport.waitUntil(() -> server.lastSmsCode("13800000084", "R") != null);
        ((TextView) page.findViewById(R.id.code_login_sms)).setText(server.lastSmsCode("13800000084", "R"));
        ((TextView) page.findViewById(R.id.mForgetNewPwd)).setText("abc12345");
        ((TextView) page.findViewById(R.id.edt_name)).setText("李娜");
        // The relationship sheet is a dialog; choose clicks its 子女 entry.
        AppTestSupport.tap(page.findViewById(R.id.tv_relatioship_click));
        choose("子女");
        // Tapping the female icon sets the gender that the backend later reports as 1.
        AppTestSupport.tap(page.findViewById(R.id.iv_female));
        AppTestSupport.tap(page.findViewById(R.id.tv_birth_click));
        android.app.AlertDialog picker = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so month 4 is May and the field must read 1995-05-20.
        find(picker.getWindow().getDecorView(), android.widget.DatePicker.class).updateDate(1995, 4, 20);
        picker.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.waitUntil(() -> false);
        assertEquals("1995-05-20", ((TextView) page.findViewById(R.id.tv_birth_click)).getText().toString());
        ((TextView) page.findViewById(R.id.edt_height)).setText("165");
        ((TextView) page.findViewById(R.id.edt_weight)).setText("55");
        // Submits the registration and the binding in a single request.
        AppTestSupport.tap(page.findViewById(R.id.tv_registerBind));

        // Polls the backend, not the screen, until the family list holds the user and the new
        // member.
        AppTestSupport.waitUntil(() -> HealthDataManager.getService().listFamilyMembers().blockingFirst().getData().size() == 2);
        com.galmelix.dhealth.data.bean.SelectedRoleBean child = HealthDataManager.getService().listFamilyMembers().blockingFirst().getData().get(1);
        assertEquals("李娜", child.getName());
        // The 子女 choice comes back as relation type 3.
        assertEquals("3", child.getRelationType());
        assertEquals("1", child.getGender());
        AppTestSupport.passwordLogin("13800000084", "abc12345"); // the new account logs in with its password
    }

    /** The member choice, from the old data overview: the members listed, a pick switches the overview to that member. */
    @Test
    public void memberChoiceSwitchesTheOverview() throws Exception {
        // The second account is bound to the first with relation type 1, which the picker later
        // labels 父母.
        server = AppTestSupport.startBackend("4.0.6", false);
        server.addUser("13800000085", "pass1234");
        server.addUser("13800000086", "pass1234");
        server.addProfile("13800000085", "0", "1990-05-01", "170", "80");
        server.addProfile("13800000086", "1", "1962-08-01", "158", "60");
        server.addFamily("13800000085", "13800000086", "1");
        AppTestSupport.loginAs("13800000085", "pass1234");
        AppTestSupport.connectStepService(); // the overview shows the day's steps
        HealthyDataActivity overview = Robolectric.buildActivity(HealthyDataActivity.class).setup().get();
        TextView name = overview.findViewById(R.id.tv_name);
        // The overview's name fills in once the user's data arrives.
        AppTestSupport.waitUntil(() -> name.length() > 0);
        assertEquals("13800000085", name.getText().toString());

        AppTestSupport.tap(overview.findViewById(R.id.iv_moredata));
        // The more-data icon starts the member picker, and launch builds the started intent as a
        // real activity.
        SelectedRolesActivity roles = AppTestSupport.<SelectedRolesActivity>launch(AppTestSupport.nextStarted(overview)).get();
        RecyclerView members = roles.findViewById(R.id.recy_selectroles);
        AppTestSupport.waitUntil(() -> members.getChildCount() == 2);
        assertEquals("本人", MeTabTest.text(members.getChildAt(0), R.id.tv_roles));
        assertEquals("13800000086", MeTabTest.text(members.getChildAt(1), R.id.tv_username));
        assertEquals("父母", MeTabTest.text(members.getChildAt(1), R.id.tv_roles));
        // A tap only marks the row; confirm applies the choice and closes the picker.
        AppTestSupport.tap(members.getChildAt(1));
        AppTestSupport.tap(roles.findViewById(R.id.tv_confirm));
        assertEquals(true, roles.isFinishing());
        AppTestSupport.waitUntil(() -> name.getText().toString().equals("13800000086"));
        assertEquals("13800000086", name.getText().toString());
        // The overview has reloaded for the chosen member, whose profile gender 1 reads as 女.
        assertEquals("女 ", ((TextView) overview.findViewById(R.id.tv_gender)).getText().toString());
        // The chosen member's relation label is kept in preferences.
        assertEquals("父母", SpUtils.get("family_relation", ""));
    }

    /**
     * Depth-first and pre-order: returns the view itself if it matches, else the first match among
     * descendants in child order, or null when none.
     */
    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T f = find(((ViewGroup) v).getChildAt(i), type);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** The view with that id on the same page. */
    private static View sibling(View onPage, int id) {
        // findViewById also matches the view itself, so the walk stops at the nearest ancestor, or
        // the view, whose subtree holds the id; with no such ancestor the walk ends in an
        // exception.
        View page = onPage;
        while (page.findViewById(id) == null) {
            page = (View) page.getParent();
        }
        return page.findViewById(id);
    }

    /**
     * Relies on the sheet being the most recently shown dialog; an item with no matching text
     * leaves found null, and performClick then throws.
     */
    static void choose(String item) throws InterruptedException {
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        View found = findText(sheet, item);
        found.performClick();
        AppTestSupport.waitUntil(() -> false);
    }

    /**
     * Exact text match through contentEquals, depth-first like find; the first matching TextView
     * in child order wins, and null comes back if none matches.
     */
    private static View findText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = findText(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }
}
