package com.tencent.ysdk.module.user.impl.freelogin;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.tencent.ysdk.shell.module.user.UserApi;
import com.tencent.ysdk.shell.module.user.impl.freelogin.FreeLoginUserApiImpl;

/**
 * Opened by the cloud-game launcher with tencentysdk<package>://?loginInfo=<login info JSON>: hands
 * the info to the free login, logs in at once when the info asks for auto login and the SDK's
 * first resume after init has passed (else that resume's auto login does), and brings the game to
 * the front.
 */
public class FreeLoginInfoActivity extends Activity {
    private static final String PARAM_LOGIN_INFO = "loginInfo";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri data = getIntent().getData();
        FreeLoginUserApiImpl freeLogin = FreeLoginUserApiImpl.getInstance();
        freeLogin.setLoginInfo(data == null ? null : data.getQueryParameter(PARAM_LOGIN_INFO));
        if (UserApi.getInstance().isAutoLoginStarted() && freeLogin.isFreeAutoLoginValid()) {
            UserApi.getInstance().login(freeLogin.getLoginPlatformFormInfo());
        }
        Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (launch != null) {
            startActivity(launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
        finish();
    }
}
