package com.tencent.ysdk.shell.module.immersiveicon;

import com.tencent.ysdk.module.immersiveicon.OnStateChangeListener;

import java.util.HashMap;

/**
 * Contract a module must implement for ImmersiveIconApiImpl to use it. The tags passed here are
 * matched against the desc of the feature items returned by the server.
 */
public interface ImmersiveIconInterface {
    /**
     * 获取当前 immersive icon 版本号。
     *
     * @return version string
     */
    String getImmersiveIconVersion();

    /**
     * 根据给予的 tag 来启动功能，无参数的形式
     *
     * @param tag 对应于服务器返回的 desc 字段
     */
    void performImmersiveIconAction(String tag);

    /**
     * 根据给予的 tag 来启动功能,带有 Hashmap 参数。
     *
     * @param tag  对应于服务器返回的 desc 字段
     * @param data 传递给跳转目标的参数
     */
    void performImmersiveIconAction(String tag, HashMap data);

    /**
     * 注册状态变更的回调 listener。状态变更时回调。
     *
     * @param listener 状态变更的回调 listener
     */
    void regOnStateChangeListener(OnStateChangeListener listener);

    /**
     * Immersive Icon 状态变动的提醒通知
     *
     * @param innerTag 传入图标的 ID
     * @param ts       是否有新内容（红点）
     */
    void notifyStateChange(String innerTag, boolean ts);
}
