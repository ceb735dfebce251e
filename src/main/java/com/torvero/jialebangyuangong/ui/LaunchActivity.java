/*
 * Splash screen that waits at least two seconds from initData before leaving. It then opens the
 * guide when the installed versionCode differs from the one stored under LAST_VERSION. Otherwise
 * it opens the main screen when userDeta is set, or login when it is not. A version mismatch
 * stores the new code first, so the guide appears once per versionCode.
 */
package com.torvero.jialebangyuangong.ui;

import android.content.pm.PackageInfo;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.torvero.jialebangyuangong.R;
import com.torvero.jialebangyuangong.common.BaseActivity;
import com.torvero.jialebangyuangong.ui.login.LoginActivity;
import com.torvero.jialebangyuangong.utils.AppUtil;

public class LaunchActivity extends BaseActivity {
    private ImageView imageView;
    private boolean enterGuide;
    private long curTime;
    private final Handler handler = new Handler();
    private final static String LAUNCH_VERSION = "LAUNCH_VERSION";
    private final static String LAUNCH_URL = "LAUNCH_URL";

    @Override
    protected boolean isTranslucentStatus() {
        return true;
    }

    @Override
    public int initLayoutId() {
        return R.layout.act_launch;
    }

    @Override
    public void initView() {
        hideHeader();
    }

    @Override
    public void initData() {
        curTime = System.currentTimeMillis();
        int lastVersion = getApp().myShare.getInt("LAST_VERSION");
        PackageInfo packageInfo = AppUtil.getAppVersion(context);
        //是否进入引导页
        enterGuide = false;
        // A missing PackageInfo is treated like an unchanged version, so no guide is shown.
        if (packageInfo == null || packageInfo.versionCode == lastVersion) {
            //不需要进入引导页
            goToNext();
            return;
        }
        enterGuide = true;
        getApp().myShare.putInt("LAST_VERSION", packageInfo.versionCode);
        goToNext();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending delayed navigation so it cannot start an activity after this screen is
        // gone.
        handler.removeCallbacksAndMessages(null);
    }


    @Override
    public void onViewClick(View v) {

    }

    /**
     * 进入下一环节
     */
    public void goToNext() {
        // Waits out the rest of two seconds measured from initData. Example: 300 ms elapsed posts
        // the navigation 1700 ms later, and 2000 ms or more navigates at once.
        long time = System.currentTimeMillis() - curTime;
        if (time >= 2000) {
            toGuideActivityOrMainActivity();
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    toGuideActivityOrMainActivity();
                }
            }, 2000 - time);
        }
    }

    //进入引导页或主页
    public void toGuideActivityOrMainActivity() {
        if (enterGuide) {
            //进入引导页
            startAct(GuideActivity.class);
        } else {
            if (userDeta != null) {
                startAct(MainActivity.class);
            } else {
                startAct(LoginActivity.class);
            }
        }
        // The splash always finishes, so Back from the next screen does not return here.
        finish();
    }
}
