/*
 * Hosts the Egret native engine and connects it to the SDK and patch handlers before the game
 * starts. onCreate asks for the GameConfig permissions, creates the engine, hands it to SDKHandler
 * and PatchHandler, and registers the two patch calls that scripts can make. If the player already
 * agreed to the protocol, startGame runs at once; otherwise a protocol dialog chooses between
 * starting the game and closing. startGame initialises YSDK, attaches SDKHandler as its user,
 * Bugly and anti-addiction listener, then launches. Later intents and activity results are passed
 * to YSDK so that login and wake-up answers reach it.
 */
package com.tencent.tmgp.ksmysjhzol;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tencent.tmgp.ksmysjhzol.utils.ProtocolDialog;
import com.tencent.tmgp.ksmysjhzol.utils.SharedInfoService;
import com.tencent.ysdk.api.YSDKApi;

import org.egret.egretnativeandroid.EgretNativeAndroid;

/**
 * 游戏主界面：创建引擎，注册SDK监听，同意隐私协议后初始化YSDK并启动游戏
 */
public class MainActivity extends Activity {
    private EgretNativeAndroid nativeAndroid;
    FrameLayout frameLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runtime permissions exist only from API 23 (M); older versions grant them at install and
        // lack requestPermissions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(GameConfig.permissions, 0);
        }

        nativeAndroid = new EgretNativeAndroid(this);
        SDKHandler.getInstance().setNativeLauncher(this, nativeAndroid);
        PatchHandler.getInstance().setEgretNativeAndroid(this, nativeAndroid);
        // 补丁接口，名字与回给脚本的 patchDownProgress / patchDownComplete 一致
        nativeAndroid.setExternalInterface("patchDownStart", message -> PatchHandler.getInstance().downloadPatch(message));
        nativeAndroid.setExternalInterface("patchDelete", message -> PatchHandler.getInstance().deletePatch());

        // The stored flag defaults to false, so the first start always shows the dialog.
        if (SharedInfoService.getInstance(this).getIsAgreeProtocl()) {
            startGame();
        } else {
            showProtocolDialog();
        }
    }

    private void showProtocolDialog() {
        View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_protocol_content, null);
        ProtocolDialog dialog = new ProtocolDialog(this, getString(R.string.protocol_dialog_title), contentView);
        dialog.setCallback(new ProtocolDialog.ProtocalDialogCallback() {
            @Override
            public void okCallback(boolean flag) {
                startGame();
            }

            @Override
            public void cancelCallback() {
                // Declining closes the activity, so the game never starts.
                finish();
            }
        });
        // Not cancellable, so the back key cannot close the dialog without a choice.
        dialog.setCancelable(false);
        dialog.show();
    }

    private void startGame() {
        YSDKApi.init();
        // the modules exist only after init: a listener set before it would be dropped
        YSDKApi.setUserListener(SDKHandler.getInstance());
        YSDKApi.setBuglyListener(SDKHandler.getInstance());
        YSDKApi.setAntiAddictListener(SDKHandler.getInstance());
        SDKHandler.getInstance().startLauncher();
    }

    void showLoadingView() {
        TextView loadingView = new TextView(this);
        loadingView.setText(R.string.loading);
        loadingView.setGravity(Gravity.CENTER);
        frameLayout.addView(loadingView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent() return the newest launch intent rather than the one that
        // first created the activity.
        setIntent(intent);
        YSDKApi.handleIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        YSDKApi.onActivityResult(requestCode, resultCode, data);
    }
}
