package com.tencent.ysdk.shell.module.share;

import android.content.Intent;
import android.graphics.Bitmap;

import com.tencent.ysdk.module.share.ShareCallBack;
import com.tencent.ysdk.shell.module.Module;
import com.tencent.ysdk.shell.module.ModuleManager;

/**
 * Forwards each share call to the module registered as "share". While that module is missing,
 * every call does nothing and checkWXCallBack returns false, so the intent goes on to the login.
 */
public class ShareApiImpl {
    private static volatile ShareApiImpl instance = null;
    protected ShareInterface shareInterface = null;

    private ShareApiImpl() {
    }

    public static ShareApiImpl getInstance() {
        if (instance == null) {
            synchronized (ShareApiImpl.class) {
                if (instance == null) {
                    instance = new ShareApiImpl();
                }
            }
        }
        return instance;
    }

    /**
     * The module is cached once it is found; a failed lookup is tried again on the next call.
     */
    private ShareInterface getOrLoadShareInterface() {
        if (shareInterface != null) {
            return shareInterface;
        }
        ModuleManager moduleManager = ModuleManager.getInstance();
        if (moduleManager != null) {
            Module module = moduleManager.getModuleByName("share");
            if (module instanceof ShareInterface) {
                shareInterface = (ShareInterface) module;
            }
        }
        return shareInterface;
    }

    public void regShareCallBack(ShareCallBack shareCallBack) {
        ShareInterface share = getOrLoadShareInterface();
        if (share != null) {
            share.regShareCallBack(shareCallBack);
        }
    }

    public void share(Bitmap bitmap, String title, String description, String extInfo) {
        ShareInterface share = getOrLoadShareInterface();
        if (share != null) {
            share.share(bitmap, title, description, extInfo);
        }
    }

    public void shareURLToQQFriend(String thumbURL, String url, String title, String description, String extInfo) {
        ShareInterface share = getOrLoadShareInterface();
        if (share != null) {
            share.shareURLToQQFriend(thumbURL, url, title, description, extInfo);
        }
    }

    public void shareURLToQZone(String thumbURL, String url, String title, String description, String extInfo) {
        ShareInterface share = getOrLoadShareInterface();
        if (share != null) {
            share.shareURLToQZone(thumbURL, url, title, description, extInfo);
        }
    }

    public void shareURLToWXFriend(String thumbURL, String url, String title, String description, String extInfo) {
        ShareInterface share = getOrLoadShareInterface();
        if (share != null) {
            share.shareURLToWXFriend(thumbURL, url, title, description, extInfo);
        }
    }

    public void shareURLToWXTimeline(String thumbURL, String url, String title, String description, String extInfo) {
        ShareInterface share = getOrLoadShareInterface();
        if (share != null) {
            share.shareURLToWXTimeline(thumbURL, url, title, description, extInfo);
        }
    }

    /**
     * True when the intent is the answer to a WX share and the module took it.
     */
    public boolean checkWXCallBack(Intent intent) {
        ShareInterface share = getOrLoadShareInterface();
        return share != null && share.checkWXCallBack(intent);
    }

    /**
     * QQ and QZone share results (request codes 10103 and 10104); the module ignores other codes.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        ShareInterface share = getOrLoadShareInterface();
        if (share != null) {
            share.onActivityResult(requestCode, resultCode, data);
        }
    }
}
