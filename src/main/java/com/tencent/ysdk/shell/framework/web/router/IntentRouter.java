/*
 * Routes a URL by scheme: tmast links go out through a VIEW intent, while http-style links open in
 * the SDK's browser at a size taken from query parameters or, failing that, from the extra map.
 * The shorter commonJump overloads pass null for the arguments they lack and end in the
 * six-argument version. Exceptions there are printed, not rethrown, so a bad URL or size value
 * simply leaves nothing opened.
 */
package com.tencent.ysdk.shell.framework.web.router;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.web.browser.YSDKWebBrowser;
import com.tencent.ysdk.shell.framework.web.browser.YSDKWebBrowserManager;
import com.tencent.ysdk.shell.libware.device.DeviceUtils;

import java.util.HashMap;
import java.util.List;

public class IntentRouter {
  public static void commonJump(Context activity, String startUrl, int orientation) {
    commonJump(activity, startUrl, null, orientation);
  }

  public static void commonJump(Context activity, String startUrl, HashMap post_data,
      int orientation) {
    commonJump(activity, startUrl, post_data, orientation, null);
  }

  public static void commonJump(Context activity, String startUrl, HashMap post_data,
      int orientation, HashMap extra) {
    commonJump(activity, startUrl, post_data, orientation, extra, null);
  }

  public static void commonJump(Context activity, String startUrl,
      HashMap post_data,
      int orientation, HashMap extra, YSDKWebBrowser.OnBrowserStateChangeListener closeListener) {
    try {
      Uri uri = Uri.parse(startUrl);
      String scheme = uri.getScheme();
      // A URL with no scheme makes getScheme return null; the NullPointerException lands in the
      // catch below and no jump happens.
      if (scheme.equals("tmast")) {
        tmastJump(activity, startUrl);
      } else if (scheme.contains("http")) {
        int[] size = getWidthAndHeightFromUri(activity, uri);
        // If either dimension is missing or zero, both are replaced by the extra-map values, which
        // may themselves be zero.
        if (size[0] == 0 || size[1] == 0) {
          size = getWidthAndHeightFromExtraData(activity, extra);
        }

        YSDKWebBrowser browser =
            YSDKWebBrowserManager.getInstance(orientation, YSDKSystem.getInstance().getPluginContext(), size[0], size[1]);
        browser.loadURL(startUrl, post_data, extra);

        // The listener is registered after loadURL, so it is attached to the browser instance that
        // was just loaded.
        if (closeListener != null) {
          browser.regOnBrowserStateChangeListener(closeListener);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private static int[] getWidthAndHeightFromExtraData(Context activity, HashMap extra) {
    String strWidth = "";
    String strHeight = "";
    if (extra != null) {
      // Orientation value 1 picks the portrait keys; any other value picks landscape. Both keys of
      // a pair must be present, or the size stays 0 by 0.
      if (DeviceUtils.getOrientation(activity) == 1) {
        if (extra.containsKey("webview_portrait_width")
            && extra.containsKey("webview_portrait_height")) {
          // A non-String value here throws ClassCastException, which reaches commonJump's catch
          // and cancels the jump.
          strWidth = (String) extra.get("webview_portrait_width");
          strHeight = (String) extra.get("webview_portrait_height");
        }
      } else {
        if (extra.containsKey("webview_landscape_width")
            && extra.containsKey("webview_landscape_height")) {
          strWidth = (String) extra.get("webview_landscape_width");
          strHeight = (String) extra.get("webview_landscape_height");
        }
      }
    }
    // Unlike the URI path, a non-numeric string here is not caught locally, so parseInt failure
    // aborts the whole jump.
    int width = !TextUtils.isEmpty(strWidth) ? Integer.parseInt(strWidth) : 0;
    int height = !TextUtils.isEmpty(strHeight) ? Integer.parseInt(strHeight) : 0;

    return new int[] {width, height};
  }

  private static int[] getWidthAndHeightFromUri(Context activity, Uri uri) {
    int width = 0;
    int height = 0;
    try {
      String strWidth;
      String strHeight;
      // Uses the resources configuration, whereas the extra-map path asks DeviceUtils for
      // orientation.
      if (activity.getResources().getConfiguration().orientation == 1) {
        strWidth = uri.getQueryParameter("portrait_width");
        strHeight = uri.getQueryParameter("portrait_height");
      } else {
        strWidth = uri.getQueryParameter("landscape_width");
        strHeight = uri.getQueryParameter("landscape_height");
      }
      // For example portrait_width=360 with no portrait_height gives {360, 0}, which sends
      // commonJump to the extra-map fallback.
      width = !TextUtils.isEmpty(strWidth) ? Integer.parseInt(strWidth) : 0;
      height = !TextUtils.isEmpty(strHeight) ? Integer.parseInt(strHeight) : 0;
    } catch (Exception e) {
      e.printStackTrace();
    }

    return new int[] {width, height};
  }

  public static void tmastJump(Context activity, String url) {
    Uri uri = Uri.parse(url);
    Intent intent = new Intent("android.intent.action.VIEW", uri);
    intent.setFlags(268435456);
    try {
      PackageManager pm = activity.getPackageManager();
      List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);
      // Checks whether any installed activity can handle the link before launching it.
      boolean canResolve = list.size() > 0;
      if (!canResolve) {
        Toast.makeText(activity, "请下载应用宝后重试", Toast.LENGTH_LONG).show();

        // The original intent is replaced with a VIEW of a fixed web page carrying the same flags,
        // after a long toast tells the user.
        intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        intent.setFlags(268435456);
        intent.setData(Uri.parse("http://app.qq.com/#id=detail&appid=1101070898"));
      }
      // Starts whichever intent survived; a launch failure is printed and dropped.
      activity.startActivity(intent);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
