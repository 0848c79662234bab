/*
 * Lists the runtime permissions that MainActivity asks for at start, in one request with code 0,
 * on Android 6.0 and later.
 */
package com.tencent.tmgp.ksmysjhzol;

import android.Manifest;

/**
 * 游戏配置：启动时申请的权限，第一个是存储写权限（补丁下载要用）
 */
public class GameConfig {
    public static String[] permissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE
    };
}
