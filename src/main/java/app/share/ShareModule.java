/*
 * Implements the share API. Each share entry point builds a fresh ShareRet holding the channel,
 * the sanitized extInfo and whether the image came from a screen capture. It then hands the share
 * to a QQ helper, a URL share task or an image upload request, and reports the click. Results come
 * back through QqShareListener, handleShareResponse or BbsShareCallback, which write retCode and
 * retMsg into that same shareRet and pass it to innerCallBack, the relay to the app callback.
 * Components exist only if onInit finds the share switch on, and shareRet holds only the latest
 * share, so a new share replaces the state that a pending result reads.
 */
package app.share;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.tencent.ysdk.module.share.ShareCallBack;
import com.tencent.ysdk.module.share.impl.IScreenImageCapturer;
import com.tencent.ysdk.module.share.impl.ShareRet;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import app.sdk.internal.core.common.log.Logger;
import app.sdk.internal.core.common.util.FileNames;
import app.sdk.internal.core.module.BaseLoginModule;
import app.sdk.internal.core.module.share.ShareApi;
import app.sdk.internal.core.module.share.task.ShareImageTask;
import app.sdk.internal.core.module.stat.report.Reporter;
import app.sdk.internal.core.module.user.login.qq.QqLoginManager;
import app.sdk.internal.core.module.user.login.wx.WxLoginManager;

/**
 * 分享模块
 */
public class ShareModule extends BaseLoginModule implements ShareApi {
    /**
     * Taken from the QQ login manager in initComponents and passed on to the QQ share helper.
     */
    private Tencent tencent;

    QqShareHelper qqShare;

    private IWXAPI wxApi;
    WxShareHelper wxShare;

    ScreenCaptureManager bbsShare;
    ScreenCapturer screenCapturer;

    /**
     * Describes only the most recent share. Each share method replaces it, and every result
     * handler and report reads it, so it stays null until the first share call.
     */
    ShareRet shareRet;

    /**
     * Set by the app through setShareCallBack and may stay null, in which case the relay only logs
     * each result.
     */
    ShareCallBack userCallBack;

    /**
     * Every result path calls this relay. It is null until initComponents runs, so when the module
     * is switched off, results are silently dropped.
     */
    ShareCallBack innerCallBack;

    private QqShareListener qqListener;

    /**
     * Created on the first panel request and reused after that; each show replaces its screenshot,
     * BBS visibility and listener.
     */
    private SharePanelView sharePanel;

    /**
     * True only while the current panel came from a screen capture; shareBitmap clears it and
     * ScreenshotTask sets it.
     */
    boolean fromCapture = false;

    public ShareModule() {
        moduleName = "share";
    }

    /**
     * The QQ listener is created before QqShareHelper receives it, and the relay is built with
     * this module so results can be forwarded back through it.
     */
    private void initComponents() {
        tencent = QqLoginManager.getInstance().getTencent();

        wxApi = WxLoginManager.getInstance().getWxApi();

        qqListener = new QqShareListener();

        qqShare = new QqShareHelper(tencent, qqListener);

        wxShare = new WxShareHelper(wxApi);

        bbsShare = new ScreenCaptureManager(new BbsShareCallback());

        screenCapturer = new ScreenCapturer();

        innerCallBack = new ShareCallBackRelay(this);
    }

    /**
     * Null or empty input becomes the empty string. Other input is trimmed and shortened when
     * longer than 20 characters, then kept only if every character is a letter, digit or
     * underscore. For example, " abc_1 " becomes "abc_1", while "a-b" becomes the empty string.
     */
    private String sanitizeExtInfo(String extInfo) {
        if (extInfo == null || TextUtils.isEmpty(extInfo)) {
            return "";
        }
        extInfo = extInfo.trim();

        if (extInfo.length() > 20) {
            extInfo = extInfo.substring(0, 20 - 1);
        }

        if (extInfo.matches("\\w+")) {
            return extInfo;
        } else {
            return "";
        }
    }

    @Override
    public void onInit() {
        super.onInit();

        // When the switch is off, no components are created, so fields such as screenCapturer,
        // qqShare and innerCallBack stay null.
        boolean isOpen = com.tencent.ysdk.shell.framework.config.Config.isSwitchEnabled("YSDK_SHARE_SWITCH", true);

        if (isOpen) {
            initComponents();
        } else {
            Logger.warn("YSDK_SHARE", "Share Module is closed");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // request codes of the QQ and QZone share activities
        if (requestCode == 10103
                || requestCode == 10104) {
            // Hands the QQ result to qqListener, which fills shareRet and notifies innerCallBack;
            // other request codes are ignored here.
            Tencent.onActivityResultData(

                    requestCode, resultCode, data, qqListener);
        }
    }

    /**
     * Builds an API report from the current shareRet plus the given code and message. It is also
     * called with result 0 and code "0" after a successful image build, so the result argument
     * tells the outcome.
     */
    protected void reportShareError(int result, String retCode, String retMsg, String flag) {
        HashMap<String, String> dataMap = new HashMap<>();
        dataMap.put("shareChannel", shareRet.shareType.name());
        dataMap.put("isScreenCap", String.valueOf(shareRet.isFromCap));
        dataMap.put("extInfo", shareRet.extInfo);
        dataMap.put("errCode", retCode);
        dataMap.put("errMsg", retMsg);
        Reporter.report("YSDK_Icon_SHARE_API", result,
                flag, dataMap);
    }

    @Override
    public void shareBitmap(Bitmap bitmap, String title, String desc, String extInfo) {
        // A direct bitmap share is never a capture, so the flag is cleared and the panel is shown
        // with its BBS option hidden.
        fromCapture = false;
        String safeInfo = sanitizeExtInfo(extInfo);
        showSharePanel(bitmap, title, desc, false, safeInfo);
    }

    public void showSharePanel(Bitmap bitmap, String title, String desc, boolean isScreenCapture, String extInfo) {
        Logger.info("YSDK_SHARE", "show share panel");

        HashMap<String, String> dataMap = new HashMap<>();
        dataMap.put("isScreenCap", String.valueOf(isScreenCapture));
        dataMap.put("extInfo", extInfo);
        // The panel-open event is reported before the panel is created or shown.
        Reporter.report("YSDK_Icon_SHARE_PANEL_OPEN", 0, "open", dataMap);

        if (sharePanel == null) {
            sharePanel = new SharePanelView(com.tencent.ysdk.shell.framework.YSDKSystem.getInstance().getPluginContext());
        }
        sharePanel.setBbsVisible(isScreenCapture);
        sharePanel.setScreenshot(bitmap);
        // A new listener each time binds clicks to this bitmap, title, desc and extInfo. extInfo
        // is used here as given, while shareBitmap sanitizes it before calling this method.
        sharePanel.setListener(new SharePanelClickListener(this, bitmap, title, desc, extInfo));
        sharePanel.show();
    }

    @Override
    public void setShareCallBack(ShareCallBack callBack) {
        userCallBack = callBack;
    }

    @Override
    public void setScreenImageCapturer(IScreenImageCapturer capturer) {
        screenCapturer.setCapturer(capturer);
    }

    @Override
    public void shareQqFriendUrl(String title, String url, String desc, String icon, String extInfo) {
        // URL shares always record isFromCap as false and keep the url for the later status
        // reports.
        shareRet = new ShareRet();
        shareRet.extInfo = sanitizeExtInfo(extInfo);
        shareRet.shareType = ShareRet.ShareType.QQFriendURL;
        shareRet.isFromCap = false;
        shareRet.url = url;
        dispatchUrlShare(title, url, desc, icon);

        // The channel click is reported with status 0 right after dispatch, before any share
        // result arrives.
        ShareReporter.reportChannelClick(0, url, shareRet.shareType, String.valueOf(0), "");
    }

    @Override
    public boolean handleShareResponse(Intent intent) {
        Logger.info("YSDK_SHARE", "onResp");
        if (intent == null) {
            return false;
        }
        // An intent is claimed only when its transaction starts with WXShare; a false return means
        // it was not handled here.
        String transaction = intent.getStringExtra("wx_transaction");
        if (TextUtils.isEmpty(transaction)) {
            return false;
        }
        if (transaction.startsWith("WXShare")) {

            // A response that arrives with no share recorded is not claimed, since handleWxResult
            // writes into shareRet.
            if (shareRet == null) {
                return false;
            }
            // A missing error code defaults to -1, which handleWxResult maps to the common error.
            int errCode = intent.getIntExtra("wx_share_err_code", -1);
            handleWxResult(errCode);
            return true;
        } else {

            return false;
        }
    }

    private void handleWxResult(int errCode) {

        // When the module is switched off, innerCallBack is null and the response is ignored, yet
        // handleShareResponse still returns true.
        if (innerCallBack == null) {
            return;
        }

        // Maps the WX code to a ShareRet code. 0 is success, -2 is cancel, and -1, -3, -4, -5 or
        // any other value are errors. For example, -4 sets ERR_WX_ERR_AUTH_DENIED and calls
        // onError.
        switch (errCode) {
            case -1:
                shareRet.retCode = ShareRet.ERR_WX_ERR_ERR_COMM;
                shareRet.retMsg = "\u4e00\u822c\u672a\u77e5\u9519\u8bef";
                innerCallBack.onError(shareRet);
                break;
            case 0:
                shareRet.retCode = ShareRet.SUCCESS;
                shareRet.retMsg = "\u5206\u4eab\u6210\u529f";
                innerCallBack.onSuccess(shareRet);
                break;
            case -2:
                shareRet.retCode = ShareRet.ERR_WX_ERR_USER_CANCEL;
                shareRet.retMsg = "\u7528\u6237\u53d6\u6d88";
                innerCallBack.onCancel(shareRet);
                break;
            case -4:
                shareRet.retCode = ShareRet.ERR_WX_ERR_AUTH_DENIED;
                shareRet.retMsg = "\u8ba4\u8bc1\u5931\u8d25";
                innerCallBack.onError(shareRet);
                break;
            case -5:
                shareRet.retCode = ShareRet.ERR_WX_ERR_UNSUPPORT;
                shareRet.retMsg = "\u5fae\u4fe1\u4e0d\u652f\u6301";
                innerCallBack.onError(shareRet);
                break;
            case -3:
                shareRet.retCode = ShareRet.ERR_WX_ERR_SENT_FAILED;
                shareRet.retMsg = "\u53d1\u9001\u5931\u8d25";
                innerCallBack.onError(shareRet);
                break;
            default:
                shareRet.retCode = ShareRet.ERR_WX_ERR_UNKNOWN;
                shareRet.retMsg = "\u672a\u77e5\u9519\u8bef";
                innerCallBack.onError(shareRet);
        }
    }

    @Override
    public void shareQqFriendImage(Bitmap bitmap, String title, String desc, String extInfo) {
        shareRet = new ShareRet();
        shareRet.extInfo = sanitizeExtInfo(extInfo);
        shareRet.shareType = ShareRet.ShareType.QQFriend;
        // Image shares copy fromCapture, so the flag must already be set by shareBitmap or
        // ScreenshotTask when the user picks a channel.
        shareRet.isFromCap = fromCapture;
        // This channel builds the image before reporting the click; shareQZoneImage reports the
        // click first.
        buildShareImage(bitmap, title, desc, shareRet.extInfo);
        reportShareClick();
    }

    @Override
    public void shareQZoneUrl(String title, String url, String desc, String icon, String extInfo) {
        String safeInfo = sanitizeExtInfo(extInfo);
        shareRet = new ShareRet();
        shareRet.extInfo = safeInfo;
        shareRet.shareType = ShareRet.ShareType.QZoneURL;
        shareRet.isFromCap = false;
        shareRet.url = url;
        dispatchUrlShare(title, url, desc, icon);
        ShareReporter.reportChannelClick(0, url, shareRet.shareType, String.valueOf(0), "");
    }

    @Override
    public void shareQZoneImage(Bitmap bitmap, String title, String desc, String extInfo) {
        String safeInfo = sanitizeExtInfo(extInfo);
        shareRet = new ShareRet();
        shareRet.extInfo = safeInfo;
        shareRet.shareType = ShareRet.ShareType.QZone;
        shareRet.isFromCap = fromCapture;
        reportShareClick();
        buildShareImage(bitmap, title, desc, safeInfo);
    }

    @Override
    public void shareWxFriendUrl(String title, String url, String desc, String icon, String extInfo) {
        String safeInfo = sanitizeExtInfo(extInfo);
        shareRet = new ShareRet();
        shareRet.extInfo = safeInfo;
        shareRet.shareType = ShareRet.ShareType.WXFriendURL;
        shareRet.isFromCap = false;
        shareRet.url = url;
        dispatchUrlShare(title, url, desc, icon);
        ShareReporter.reportChannelClick(0, url, shareRet.shareType, String.valueOf(0), "");
    }

    @Override
    public void shareWxFriendImage(Bitmap bitmap, String title, String desc, String extInfo) {
        String safeInfo = sanitizeExtInfo(extInfo);
        shareRet = new ShareRet();
        shareRet.extInfo = safeInfo;
        shareRet.shareType = ShareRet.ShareType.WXFriend;
        shareRet.isFromCap = fromCapture;
        buildShareImage(bitmap, title, desc, safeInfo);
        reportShareClick();
    }

    @Override
    public void shareWxTimelineUrl(String title, String url, String desc, String icon, String extInfo) {
        String safeInfo = sanitizeExtInfo(extInfo);
        shareRet = new ShareRet();
        shareRet.extInfo = safeInfo;
        shareRet.shareType = ShareRet.ShareType.WXTimeLineURL;
        shareRet.isFromCap = false;
        shareRet.url = url;
        dispatchUrlShare(title, url, desc, icon);
        ShareReporter.reportChannelClick(0, url, shareRet.shareType, String.valueOf(0), "");
    }

    @Override
    public void shareWxTimelineImage(Bitmap bitmap, String title, String desc, String extInfo) {
        String safeInfo = sanitizeExtInfo(extInfo);
        shareRet = new ShareRet();
        shareRet.extInfo = safeInfo;
        shareRet.shareType = ShareRet.ShareType.WXTimeLine;
        shareRet.isFromCap = fromCapture;
        buildShareImage(bitmap, title, desc, safeInfo);
        reportShareClick();
    }

    public void shareBbsImage(Bitmap bitmap, String title, String desc, String extInfo) {
        String safeInfo = sanitizeExtInfo(extInfo);
        shareRet = new ShareRet();
        shareRet.extInfo = safeInfo;
        shareRet.shareType = ShareRet.ShareType.BBS;
        shareRet.isFromCap = fromCapture;
        buildShareImage(bitmap, title, desc, safeInfo);
        reportShareClick();
    }

    /**
     * Any exception during dispatch is caught, printed and reported as a build failure with code
     * -1, and null is returned instead of a file.
     */
    File buildShareImage(Bitmap bitmap, String title, String desc, String extInfo) {
        try {
            File file = dispatchImageShare(bitmap, title, desc);
            return file;

        } catch (Exception e) {
            e.printStackTrace();
            reportShareError(-1,
                    "-1", "Native Error", "build Image");
        }
        return null;
    }

    /**
     * QQ friend and QZone go to sendQqImageShare, and every other image channel, WX and BBS, goes
     * to sendImageShare. Each of those saves the bitmap itself, and this method saves it again to
     * return a file and report the build with result 0.
     */
    private File dispatchImageShare(Bitmap bitmap, String title, String desc) {
        File file;
        if (shareRet.shareType == ShareRet.ShareType.QQFriend
                || shareRet.shareType == ShareRet.ShareType.QZone) {
            sendQqImageShare(bitmap, title, desc, shareRet.shareType);
        } else {

            sendImageShare(bitmap, title, desc, shareRet.shareType);
        }
        file = saveBitmapToCache(bitmap);
        reportShareError(0,
                "0", "", "build Image");

        return file;
    }

    private void sendImageShare(Bitmap bitmap, String title, String desc, ShareRet.ShareType shareType) {

        // The image is written to the cache before the upload request is queued, and the same file
        // goes to both the request and the callback.
        final File shareImage = saveBitmapToCache(bitmap);

        WxShareCallback callback = new WxShareCallback(this, shareImage, shareType, title, desc);

        // The request takes its channel from shareRet.shareType, which the callers set to the same
        // value as the shareType parameter.
        com.tencent.ysdk.shell.framework.request.YSDKServer.getInstance().doRequest(new ShareImageTask(shareImage, shareRet.shareType, fromCapture, callback));
    }

    private void sendQqImageShare(Bitmap bitmap, String title, String desc, ShareRet.ShareType shareType) {

        final File shareImage = saveBitmapToCache(bitmap);

        QqShareCallback callback = new QqShareCallback(this, shareType, title, desc, shareImage);

        com.tencent.ysdk.shell.framework.request.YSDKServer.getInstance().doRequest(new ShareImageTask(shareImage, shareRet.shareType, fromCapture, callback));
    }

    /**
     * Only the four URL channels are routed; any other type does nothing.
     */
    private void dispatchUrlShare(String title, String url, String desc, String icon) {
        if (shareRet.shareType == ShareRet.ShareType.QQFriendURL
                || shareRet.shareType == ShareRet.ShareType.QZoneURL) {
            sendQqUrlShare(title, url, desc, icon, shareRet.shareType);
        } else if (shareRet.shareType == ShareRet.ShareType.WXFriendURL
                || shareRet.shareType == ShareRet.ShareType.WXTimeLineURL) {
            sendUrlShare(title, url, desc, icon, shareRet.shareType);
        }
    }

    private void sendUrlShare(String title, String url, String desc, String iconUrl,
                              ShareRet.ShareType shareType) {
        // WX URL shares run in an AsyncTask, while QQ URL shares call the helper directly on the
        // calling thread.
        new UrlShareTask(this, title, shareType, url, desc, iconUrl).execute();
    }

    private void sendQqUrlShare(String title, String url, String desc, String icon,
                                ShareRet.ShareType shareType) {
        if (shareType == ShareRet.ShareType.QQFriendURL) {
            qqShare.shareUrlToFriend(title, url, desc, icon);
        } else if (shareType == ShareRet.ShareType.QZoneURL) {
            qqShare.shareUrlToQZone(title, url, desc, icon);
        }
    }

    /**
     * Receives results from ScreenCaptureManager and, like the other result handlers, writes them
     * into the current shareRet before notifying innerCallBack.
     */
    public class BbsShareCallback {

        public void onShareSuccess() {
            ShareRet objectRet = shareRet;
            objectRet.retCode = ShareRet.SUCCESS;
            objectRet.retMsg = "\u5206\u4eab\u6210\u529f";
            if (innerCallBack != null) {
                innerCallBack.onSuccess(objectRet);
            }
        }

        public void onShareError(String retCode, String retMsg) {
            shareRet.retCode = ShareRet.ERR_BBS_ERR_COMM;
            // The incoming code survives only inside the message text; retCode is always
            // ERR_BBS_ERR_COMM.
            shareRet.retMsg = "BBSErrMsg:" + retMsg + " QQErrCode:" + retCode;
            if (innerCallBack != null) {
                innerCallBack.onError(shareRet);
            }
        }

        public void onShareCancel() {
            shareRet.retCode = ShareRet.ERR_BBS_USER_CANCEL;
            shareRet.retMsg = "\u7528\u6237\u53d6\u6d88";
            if (innerCallBack != null) {
                innerCallBack.onCancel(shareRet);
            }
        }
    }

    /**
     * Reads the whole response body into memory in 1 KB chunks. The input stream is closed in
     * finally even when reading fails, and connection or read failures propagate as IOException.
     */
    final byte[] downloadBytes(String fullUrl) throws IOException {
        URL url = new URL(fullUrl);
        URLConnection conn = url.openConnection();
        InputStream inputStream = conn.getInputStream();
        try {
            byte[] buffer = new byte[1024];
            int len = 0;
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            while ((len = inputStream.read(buffer)) != -1) {
                baos.write(buffer, 0, len);
            }
            byte[] realImage = baos.toByteArray();
            baos.close();
            return realImage;
        } finally {
            inputStream.close();
        }
    }

    File downloadImage(String fullUrl) throws IOException {
        File file = null;
        // The cache file name comes from the URL, so a URL whose file already exists returns that
        // file without any network access.
        String fileName = FileNames.fromUrl(fullUrl);
        File cacheFileDir = com.tencent.ysdk.shell.framework.YSDKSystem.getInstance().getApplicationContext().getCacheDir();
        file = new File(cacheFileDir.toString(), fileName);
        if (!file.exists()) {
            InputStream inputStream = null;
            OutputStream os = null;
            try {
                file.createNewFile();
                URL url = new URL(fullUrl);
                URLConnection conn = url.openConnection();
                inputStream = conn.getInputStream();

                byte[] buffer = new byte[1024];
                int len = 0;
                os = new FileOutputStream(file);
                while ((len = inputStream.read(buffer)) != -1) {
                    os.write(buffer, 0, len);
                }
                os.close();
                inputStream.close();
            } catch (IOException e) {
                closeQuietly(os);
                closeQuietly(inputStream);
                file.delete();
                throw e;
            } finally {
                closeQuietly(os);
                closeQuietly(inputStream);
            }
        }
        return file;
    }

    /**
     * Closes the stream, skipping null and ignoring close errors, so cleanup cannot replace the
     * exception being handled.
     */
    private static void closeQuietly(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * The file name comes from the current time at second resolution, so two saves within the same
     * second write to the same file, and the later one replaces the earlier.
     */
    public File saveBitmapToCache(Bitmap bitmap) {
        long currentTime = System.currentTimeMillis();
        SimpleDateFormat time = new SimpleDateFormat("yyyyMMddHHmmss");

        String fileName = MessageFormat.format("game{0}.png", time.format(new Date(currentTime)));
        File file = null;
        FileOutputStream fos = null;
        File cacheFileDir = com.tencent.ysdk.shell.framework.YSDKSystem.getInstance().getApplicationContext().getCacheDir();
        file = new File(cacheFileDir.toString(), fileName);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Write errors are printed rather than thrown, so the file is returned whether or not the
        // image was written.
        try {
            fos = new FileOutputStream(file);
            // PNG is lossless, so the quality argument of 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return file;
    }

    /**
     * Handles QQ SDK results from the helper and from onActivityResult, turning each into a
     * ShareRet code for innerCallBack.
     */
    class QqShareListener implements IUiListener {
        @Override
        public void onCancel() {
            Logger.info("YSDK_SHARE", "QQ\u5206\u4eab\u56de\u8c03Cancel");
            shareRet.retCode = ShareRet.ERR_QQ_ERR_USER_CANCEL;
            shareRet.retMsg = "\u7528\u6237\u53d6\u6d88";
            if (innerCallBack != null) {
                innerCallBack.onCancel(shareRet);
            }
        }

        @Override
        public void onComplete(Object arg0) {
            Logger.info("YSDK_SHARE", "QQ\u5206\u4eab\u56de\u8c03OK ");
            if (shareRet != null) {
                shareRet.retCode = ShareRet.SUCCESS;
                shareRet.retMsg = "\u5206\u4eab\u6210\u529f";
                if (innerCallBack != null) {
                    innerCallBack.onSuccess(shareRet);
                }
            }
        }

        @Override
        public void onError(UiError uiError) {
            Logger.info("YSDK_SHARE", "QQ\u5206\u4eab\u56de\u8c03Err");
            shareRet.retCode = ShareRet.ERR_QQ_ERR_COMM;
            // Joins the SDK's message, code and detail into the one retMsg string.
            shareRet.retMsg = "QQErrMsg:" + uiError.errorMessage + "QQErrCode:" + uiError.errorCode
                    + "QQErrCode:" + uiError.errorDetail;
            if (innerCallBack != null) {
                innerCallBack.onError(shareRet);
            }
        }

        @Override
        public void onWarning(int i) {
            // Warnings are only logged and reach no callback.
            Logger.info("YSDK_SHARE", "QQLoginCallback onWarning " + i);
        }

    }

    @Override
    public void onScreenshotShare() {

        // screenCapturer is null when onInit found the share switch off, so the screenshot flow
        // stops here with an error log.
        if (screenCapturer == null) {
            Logger.error("YSDK_SHARE",
                    "\u672a\u6ce8\u518c\u5206\u4eab\u622a\u5c4f\u529f\u80fd\uff0c\u8bf7\u53c2\u8003Wiki\u4ee5\u53caYSDK Demo\u5904\u7406\u622a\u5c4f&\u5206\u4eab\u6a21\u5757");
            return;
        }
        // The capture runs in ScreenshotTask, which opens the share panel when it finishes.
        new ScreenshotTask(this).execute();
    }

    /**
     * Reads the channel, capture flag and extInfo from shareRet, so it must run after the share
     * method has filled them in.
     */
    private void reportShareClick() {
        HashMap<String, String> dataMap = new HashMap<>();

        dataMap.put("shareChannel", shareRet.shareType.name());
        dataMap.put("isScreenCap", String.valueOf(shareRet.isFromCap));
        dataMap.put("extInfo", shareRet.extInfo);

        Reporter.report("YSDK_Icon_SHARE_CLICK", 0, "click", dataMap);
    }
}
