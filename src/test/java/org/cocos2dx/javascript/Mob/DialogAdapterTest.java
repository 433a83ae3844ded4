/*
 * Robolectric tests of the one-key login page as PhoneLoginMgr opens it, with DialogAdapter on
 * OAuthPage. Each test launches the app, gives the SIM a line number, starts the login and builds
 * the page activity that the login started. It then checks what the adapter shows and does: the
 * masked number, agreement links by operator, the tick and support checks, the other-phone dialog,
 * closing as cancelled, and the pressed button's scale. JS results are read as PhoneLogin events.
 */
package org.cocos2dx.javascript.Mob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.mob.secverify.ui.component.OAuthPage;
import com.pelbs.book1016.R;

import java.util.Arrays;
import java.util.Collections;

import org.cocos2dx.javascript.AppActivityTest;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;

/**
 * Each test opens its own page; PhoneLoginMgr and SecVerify keep their state in static fields
 * across tests.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogAdapterTest {
    private Activity app;
    /**
     * Shadow of the app's telephony service, which OperatorUtils, SecVerify and OAuthPage all
     * read.
     */
    private ShadowTelephonyManager sim;

    @Before
    public void start() throws Exception {
        app = AppActivityTest.launch();
        sim = shadowOf((TelephonyManager) app.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE));
        // OAuthPage shows this line's number masked, unless the adapter replaces it, as
        // pageShowsOneKeyLoginWithTheNumber tests.
        sim.setLine1Number("13912345678");
    }

    /** Starts the login as the app does and brings up the SDK's page that it opens. */
    private ActivityController<OAuthPage> login() {
        PhoneLoginMgr.getInstance().login();
        // The page is started with FLAG_ACTIVITY_NEW_TASK from the context MobSDK keeps, so it is
        // popped from the application's shadow.
        Intent page = shadowOf(app.getApplication()).getNextStartedActivity();
        assertEquals(OAuthPage.class.getName(), page.getComponent().getClassName());
        // The controller is returned without driving its lifecycle, so a test can stop before
        // resume.
        return Robolectric.buildActivity(OAuthPage.class, page);
    }

    private OAuthPage openPage() {
        // setup() runs onCreate and onResume, and with them the adapter's onCreate and onResume.
        return login().setup().get();
    }

    /** Taps the link on title, or nothing where it has none, and gives the url it opened. */
    private String tapLink(TextView text, String title) {
        Spanned spanned = (Spanned) text.getText();
        // For the empty title, start is 0 and the range is empty; the operator table expects no
        // url from it.
        int start = spanned.toString().indexOf(title);
        for (ClickableSpan span : spanned.getSpans(start, start + title.length(), ClickableSpan.class)) {
            span.onClick(text);
        }
        // Links open a new-task view activity on the application, so the result is read there;
        // null means the tap started nothing.
        Intent opened = shadowOf(app.getApplication()).getNextStartedActivity();
        return opened == null ? null : opened.getData().toString();
    }

    @Test
    public void pageShowsOneKeyLoginWithTheNumber() {
        // Stores a user id and number in SdkSetting before the page opens. The page then shows the
        // stored 13812345678 as 138****5678, not the SIM's 13912345678, which would give
        // 139****5678.
        app.getSharedPreferences("SdkSetting", Context.MODE_PRIVATE).edit()
                .putString("phoneUserId", "7").putString("phoneNumber", "13812345678").apply();
        // Stops after start so the text is checked before onResume; the second check shows
        // onResume keeps it.
        ActivityController<OAuthPage> controller = login().create().start();
        OAuthPage page = controller.get();
        // The content's first child is OAuthPage's container. Children 0 and 1 are the SDK's title
        // and body, and child 2 is the layout the adapter added.
        ViewGroup container = (ViewGroup) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(View.GONE, container.getChildAt(0).getVisibility()); // the SDK's title
        assertEquals(View.GONE, container.getChildAt(1).getVisibility()); // and body
        TextView number = container.getChildAt(2).findViewById(R.id.login_phone_number);
        assertEquals("138****5678", number.getText().toString());
        controller.resume();
        assertEquals("138****5678", number.getText().toString());
    }

    @Test
    public void agreementLinksFollowTheOperator() {
        // Each row holds a SIM operator code, the operator's terms title and the url that title
        // should open. 46002, 46009 and 46011 fall in OperatorUtils' groups 1, 2 and 3. 45400
        // gives 0, with no terms title and no link.
        String[][] cases = {
                {"46002", "《中国移动认证服务条款》", "https://wap.cmpassport.com/resources/html/contract.html"},
                {"46009", "《中国联通认证服务条款》", "https://ms.zzx9.cn/html/oauth/protocol2.html"},
                {"46011", "《中国电信认证服务条款》", "https://e.189.cn/sdk/agreement/content.do?type=main&appKey=&hidetop=true&returnUrl="},
                {"45400", "", null}};
        for (String[] operator : cases) {
            // The operator is set before each page is opened, because the page reads it during
            // creation.
            sim.setSimOperator(operator[0]);
            TextView agreement = openPage().findViewById(R.id.login_use_this_number_privacy);
            // With operator terms, the text reads "同意", then the terms title and "及", then the two
            // fixed titles; without them, only the fixed titles follow "同意".
            String terms = operator[1].isEmpty() ? "" : operator[1] + "及";
            assertTrue(agreement.getText().toString().startsWith("同意" + terms + "《隐私政策》和《用户使用协议》"));
            // The operator code is the failure message, so a failing row names itself.
            assertEquals(operator[0], operator[2], tapLink(agreement, operator[1]));
            // The privacy and user agreement links are the same for every operator.
            assertEquals("http://privatepelbs.agreement.example/index.html", tapLink(agreement, "《隐私政策》"));
            assertEquals("http://useragree.agreement.example/index.html", tapLink(agreement, "《用户使用协议》"));
        }
    }

    @Test
    public void tickedLoginLogsInAndJsGetsTheToken() throws Exception {
        OAuthPage page = openPage();
        ((CheckBox) page.findViewById(R.id.one_key_login_checkbox)).setChecked(true);
        // With the box ticked, the button logs in: the page finishes and JS gets exactly one token
        // event.
        page.findViewById(R.id.login_login_btn).performClick();
        assertTrue(page.isFinishing());
        assertEquals(1, AppActivityTest.eventsToJs().size());
        // The token is the 36-character UUID that OAuthPage's login sends.
        assertTrue(AppActivityTest.eventsToJs().get(0).matches("PhoneLogin \\{\"token\":\"[-0-9a-f]{36}\"}"));
    }

    @Test
    public void loginNeedsTheTickAndSupport() throws Exception {
        OAuthPage page = openPage();
        // Unticked, the click only shows the agreement toast.
        page.findViewById(R.id.login_login_btn).performClick();
        assertEquals("请先阅读并且同意隐私政策以及用户使用协议", ShadowToast.getTextOfLatestToast());

        ((CheckBox) page.findViewById(R.id.one_key_login_checkbox)).setChecked(true);
        // With the SIM absent, SecVerify.isVerifySupport() is false.
        sim.setSimState(TelephonyManager.SIM_STATE_ABSENT);
        page.findViewById(R.id.login_login_btn).performClick();
        // The tick is checked first and support second. Since the page neither finishes nor sends
        // anything while the box is ticked, the adapter's handler takes the place of OAuthPage's
        // own.
        assertEquals("不支持一键登录,请选择其他登录方式", ShadowToast.getTextOfLatestToast());
        assertFalse(page.isFinishing());
        assertEquals(Collections.emptyList(), AppActivityTest.eventsToJs());
    }

    @Test
    public void otherPhoneOpensItsDialog() {
        // The other-phone button shows an OtherPhoneDialog.
        openPage().findViewById(R.id.other_phone_login_btn).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof OtherPhoneDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void questionClosesThePage() throws Exception {
        OAuthPage page = openPage();
        // The question button finishes the page; OAuthPage's finish reports the unfinished login
        // as "cancelled".
        page.findViewById(R.id.login_question_btn).performClick();
        assertTrue(page.isFinishing());
        assertEquals(Arrays.asList("PhoneLogin {\"error\":\"cancelled\"}"), AppActivityTest.eventsToJs());
    }

    @Test
    public void loginButtonShrinksWhilePressedAndBackIsSwallowed() {
        OAuthPage page = openPage();
        View button = page.findViewById(R.id.login_login_btn);
        long now = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // The button shrinks to 0.95 while pressed and returns to 1 on release.
        assertEquals(0.95f, button.getScaleX(), 0f);
        assertEquals(0.95f, button.getScaleY(), 0f);
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        assertEquals(1f, button.getScaleX(), 0f);
        assertEquals(1f, button.getScaleY(), 0f);

        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Back is swallowed: pressing and releasing it leaves the page open.
        assertFalse(page.isFinishing());
    }
}
