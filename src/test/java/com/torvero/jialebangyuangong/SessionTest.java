/*
 * Tests the session lifecycle through the real login and launch screens. Logging in stores the
 * user as JSON under USERDATA and the role under user_type in MyApplication.myShare, sets the push
 * tags, and MainActivity picks worker or dispatcher fragments from that role. Logging out, or a
 * code 998 answer to a stale token, empties USERDATA and drops the app's tags, keeping any other
 * tag. The launch tests idle the main looper past the 2 s splash to reach the guide, the login or
 * the main screen. The private helpers type credentials, follow a login to the main screen, and
 * read the stored user and the tag set kept in the "jpush_tags" preferences.
 */
package com.torvero.jialebangyuangong;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.torvero.jialebangyuangong.bean.LoginBean;
import com.torvero.jialebangyuangong.common.MyApplication;
import com.torvero.jialebangyuangong.retrofit.ApiUtil;
import com.torvero.jialebangyuangong.ui.GuideActivity;
import com.torvero.jialebangyuangong.ui.LaunchActivity;
import com.torvero.jialebangyuangong.ui.MainActivity;
import com.torvero.jialebangyuangong.ui.fragment.IsServiceSideMineFragment;
import com.torvero.jialebangyuangong.ui.fragment.ServiceHomeFragment;
import com.torvero.jialebangyuangong.ui.fragment.WorkersHomeFragment;
import com.torvero.jialebangyuangong.ui.fragment.WorkersMineFragment;
import com.torvero.jialebangyuangong.ui.login.LoginActivity;
import com.torvero.jialebangyuangong.view.GuideScrollView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Login, the splash and guide, the role-based main screen and logout. */
public class SessionTest extends AppTest {

    private static LoginActivity typeAndLogin(String tel, String pw) {
        // Each call opens a new login screen, so both fields start empty before typing.
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.et_phone, tel);
        type(login, R.id.et_password, pw);
        click(login, R.id.btn_login);
        return login;
    }

    /** Logs in through the login screen and opens the screen it starts. */
    private static MainActivity loginToMain(String tel) {
        LoginActivity login = typeAndLogin(tel, PASSWORD);
        // The login screen finishes only after the server accepts the login, and only then is the
        // started main screen followed.
        waitFor(login::isFinishing);
        return follow(MainActivity.class);
    }

    private static LoginBean.DataBean storedUser() {
        // USERDATA holds the login's user data as JSON; Gson turns it back into the bean.
        return new Gson().fromJson(MyApplication.myShare.getString("USERDATA"), LoginBean.DataBean.class);
    }

    private static Set<String> pushTags() {
        // When no tags are stored, an empty set is returned, so callers can compare sets directly.
        return RuntimeEnvironment.getApplication().getSharedPreferences("jpush_tags", Context.MODE_PRIVATE)
                .getStringSet("tags", new HashSet<>());
    }

    @Test
    public void workerLogsInToWorkerHome() throws Exception {
        MainActivity main = loginToMain(WORKER);

        LoginBean.DataBean user = storedUser();
        assertEquals("2", user.getUid());
        assertEquals(2, MyApplication.myShare.getInt("user_type"));
        // Two tags are set: "jlb" and "jlb_" followed by the stored token.
        assertEquals(new HashSet<>(Arrays.asList("jlb", "jlb_" + user.getToken())), pushTags());
        assertEquals(WorkersHomeFragment.class, shownTab(main).getClass());
        // The server takes the stored token: the profile comes back instead of code 998.
        JSONObject info = new JSONObject(ApiUtil.getApiService_GetString(main).user_info(user.getUid(), user.getToken())
                .toBlocking().single());
        assertEquals(0, info.getInt("code"));
        assertEquals("阿张", info.getJSONObject("data").getString("user_nickname"));
    }

    @Test
    public void loginRefusesEmptyFieldsAndWrongPassword() {
        // The empty phone number is refused first; the empty password is refused in the next
        // attempt.
        typeAndLogin("", PASSWORD);
        assertEquals("请输入手机号！", ShadowToast.getTextOfLatestToast());
        typeAndLogin(WORKER, "");
        assertEquals("请输入密码！", ShadowToast.getTextOfLatestToast());
        // No request was made: the progress dialog of a request never opened.
        assertNull(ShadowDialog.getLatestDialog());

        LoginActivity wrong = typeAndLogin(WORKER, "654321");
        // Waits for both the error toast and the closed progress dialog, so the checks below run
        // after the request has ended.
        waitFor(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()) && !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(wrong.isFinishing());
        assertNull(nextStarted());
        // A refused login leaves USERDATA as the empty string.
        assertEquals("", MyApplication.myShare.getString("USERDATA"));
    }

    @Test
    public void firstRunShowsGuideThenLoginAndTheNextStartTheMainScreen() {
        Robolectric.buildActivity(LaunchActivity.class).setup();
        // The splash stays until its 2 s (counted in real time from its start) have run out.
        assertNull(nextStarted());
        // Idling the main looper 2 seconds lets the splash timer run out and start the next
        // screen.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        GuideActivity guide = follow(GuideActivity.class);
        GuideScrollView pages = (GuideScrollView) ((ViewGroup) guide.findViewById(android.R.id.content)).getChildAt(0);
        // The test relies on the skip and try-now buttons being the last two children of
        // GuideScrollView, in that order.
        View skip = pages.getChildAt(pages.getChildCount() - 2), tryNow = pages.getChildAt(pages.getChildCount() - 1);
        assertEquals(3, pages.getViewPager().getAdapter().getCount());
        assertEquals("跳过", ((TextView) skip).getText().toString());
        assertEquals(View.VISIBLE, skip.getVisibility());
        assertEquals(View.GONE, tryNow.getVisibility());
        // On the last of the three pages, index 2, the skip button hides and the try-now button
        // shows.
        pages.getViewPager().setCurrentItem(2);
        assertEquals(View.GONE, skip.getVisibility());
        assertEquals(View.VISIBLE, tryNow.getVisibility());
        click(tryNow);
        assertTrue(guide.isFinishing());
        started(LoginActivity.class);

        // "跳过" on the first page leads to the same place.
        guide = open(GuideActivity.class);
        pages = (GuideScrollView) ((ViewGroup) guide.findViewById(android.R.id.content)).getChildAt(0);
        click(pages.getChildAt(pages.getChildCount() - 2));
        started(LoginActivity.class);

        // The guide shows once: the next start, with a stored user, goes to the main screen.
        asWorker();
        Robolectric.buildActivity(LaunchActivity.class).setup();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // No guide appears at this start, since the guide was already shown earlier in this test.
        started(MainActivity.class);
    }

    @Test
    public void dispatcherGetsServiceTabsAndBackLeaves() {
        MainActivity main = loginToMain(DISPATCHER);
        assertEquals(1, MyApplication.myShare.getInt("user_type"));
        assertEquals(ServiceHomeFragment.class, shownTab(main).getClass());
        assertEquals(IsServiceSideMineFragment.class, mineTab(main).getClass());

        // The first back press leaves the home tab in place, the second only shows a toast asking
        // to press again, and the third finishes the activity and kills the process.
        main.onBackPressed();
        assertEquals(ServiceHomeFragment.class, shownTab(main).getClass());
        main.onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void workerLogsOut() {
        MainActivity main = loginToMain(WORKER);
        assertEquals(WorkersMineFragment.class, mineTab(main).getClass());
        click(main, R.id.user_exit);

        assertEquals("", MyApplication.myShare.getString("USERDATA"));
        assertTrue(pushTags().isEmpty());
        started(LoginActivity.class);
        assertTrue(main.isFinishing());
        // The next start of the app asks for the login again.
        MyApplication.myShare.putInt("LAST_VERSION", 1);
        Robolectric.buildActivity(LaunchActivity.class).setup();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        started(LoginActivity.class);
    }

    @Test
    public void dispatcherLogoutAndExpiredTokenSignOut() {
        MainActivity main = loginToMain(DISPATCHER);
        // An unrelated tag is added first; only it may remain after logout, as the check below
        // shows.
        JPushInterface.addTags(main, 1, new HashSet<>(Arrays.asList("other")));
        mineTab(main);
        click(main, R.id.user_exit);
        assertEquals("", MyApplication.myShare.getString("USERDATA"));
        assertEquals(new HashSet<>(Arrays.asList("other")), pushTags());
        started(LoginActivity.class);
        assertTrue(main.isFinishing());

        // A token the server no longer knows: its first answer (code 998) signs the user out.
        loggedInAs("2", 2, "token-expired");
        JPushInterface.addTags(main, 1, new HashSet<>(Arrays.asList("jlb", "jlb_token-expired")));
        open(MainActivity.class);
        // A one-element array lets the lambda store the intent it finds, since a local variable
        // used in a lambda must stay effectively final.
        Intent[] toLogin = new Intent[1];
        waitFor(() -> (toLogin[0] = nextStarted()) != null);
        assertEquals(LoginActivity.class.getName(), toLogin[0].getComponent().getClassName());
        assertEquals("", MyApplication.myShare.getString("USERDATA"));
        // The sign-out after code 998 removes the app's tags just as logout does, leaving only
        // "other".
        assertEquals(new HashSet<>(Arrays.asList("other")), pushTags());
    }
}
