/*
 * The constructor reads the whole file and Base64-encodes it without line breaks. It then
 * URL-encodes that text and stores pic=<value> as the UTF-8 body. getUrl puts share_type and
 * is_screen_cap in the query string, together with the framework's base parameters for the
 * logged-in user. Success and failure are both parsed into a GetSharePicResponse and passed to the
 * handler when one is given.
 */
package com.tencent.ysdk.shell.module.share.request;

import android.util.Base64;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.share.impl.ShareRet;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.request.HttpRequest;
import com.tencent.ysdk.shell.framework.request.HttpResponseHandler;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.util.SafeJSONObject;
import com.tencent.ysdk.shell.libware.util.YSDKTextUtils;
import com.tencent.ysdk.shell.libware.util.YSDKURLUtils;
import com.tencent.ysdk.shell.module.user.UserApi;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * POSTs the picture to share to /share/upload_pic, as the form field "pic" (Base64 of the PNG).
 * The server keeps it and answers the URL of its copy; the handler gets a GetSharePicResponse on
 * success and on failure.
 */
public class GetSharePicRequest extends HttpRequest {
    private static final String PATH = "/share/upload_pic";
    private static final String PARAM_SHARE_TYPE = "share_type";
    private static final String PARAM_IS_SCREEN_CAP = "is_screen_cap";
    private static final String PARAM_PIC = "pic";

    private final HttpResponseHandler mResponseHandler;
    private final String mShareType;
    private final boolean mIsFromScreenCapture;

    public GetSharePicRequest(File localFile, ShareRet.ShareType shareType, boolean isFromScreenCapture,
            HttpResponseHandler handler) {
        super(PATH);
        mResponseHandler = handler;
        // name() gives the enum constant's name; a null share type throws here.
        mShareType = shareType.name();
        mIsFromScreenCapture = isFromScreenCapture;
        // If reading the file fails, the error is only logged and this constructor leaves data
        // unset.
        try {
            data = YSDKTextUtils.getBytesUTF8(PARAM_PIC + "="
                    + YSDKURLUtils.getUrlEncodeValue(Base64.encodeToString(readFile(localFile), Base64.NO_WRAP)));
        } catch (IOException e) {
            Logger.e("YSDK_SHARE", e);
        }
    }

    private static byte[] readFile(File file) throws IOException {
        // The buffer is sized once from file.length(). A file larger than Integer.MAX_VALUE bytes
        // is cut short by the cast. A missing file has length 0, and opening it then throws
        // FileNotFoundException, which the constructor catches.
        byte[] bytes = new byte[(int) file.length()];
        FileInputStream in = new FileInputStream(file);
        try {
            int off = 0;
            int n;
            // read may return fewer bytes than asked, so the loop continues from off. It stops at
            // end of stream or when the buffer is full, so a file that shrank while being read
            // leaves trailing zero bytes.
            while (off < bytes.length && (n = in.read(bytes, off, bytes.length - off)) > 0) {
                off += n;
            }
        } finally {
            // Closed in finally so that a failed read still releases the stream.
            in.close();
        }
        return bytes;
    }

    @Override
    public void setURLConnectionCustomParam(HttpURLConnection conn) {
        super.setURLConnectionCustomParam(conn);
        // Matches the form-encoded pic=... body built in the constructor.
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
    }

    @Override
    protected String getUrl() {
        UserLoginRet userRet = UserApi.getInstance().getLoginRecord();
        StringBuilder sb = new StringBuilder();
        sb.append(PARAM_SHARE_TYPE).append("=").append(mShareType);
        // For example, a screen-capture share gives share_type=<enum name>&is_screen_cap=1.
        sb.append("&").append(PARAM_IS_SCREEN_CAP).append("=").append(mIsFromScreenCapture ? "1" : "0");
        try {
            // A missing login record makes userRet.platform throw here, and the request then gets
            // an empty URL.
            sb.append(getBaseParams(ePlatform.getEnum(userRet.platform), userRet.open_id));
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e("YSDK_DOCTOR", "获取URL通用参数异常");
            return "";
        }
        return getBaseUrl() + "?" + sb.toString();
    }

    @Override
    protected void onRequestFailure(int statusCode, String rawJsonStr) {
        GetSharePicResponse response = new GetSharePicResponse();
        response.parseFailureResponse(statusCode, rawJsonStr);
        // With a null handler the parsed response is dropped without notice.
        if (mResponseHandler != null) {
            mResponseHandler.onResponse(response);
        }
    }

    @Override
    protected void onRequestSuccess(int statusCode, SafeJSONObject jsonObject) {
        GetSharePicResponse response = new GetSharePicResponse();
        response.parseSuccessResponse(statusCode, jsonObject);
        if (mResponseHandler != null) {
            mResponseHandler.onResponse(response);
        }
    }
}
