/*
 * Connects the Egret-hosted JavaScript game to the YSDK for login, payment, logout, anti-addiction
 * limits and exit. setNativeLauncher registers named callbacks that JS calls, and each forwards to
 * YSDKApi or to this class. YSDK results come back through the listener methods and reach JS
 * through sendToJs as Base64-encoded JSON tagged with a callType. All callbacks go through
 * getInstance, so the cached login record, tokens, serverId and the egretIsRunning flag are
 * shared. JS must call SDKInitNative before any message is delivered. Successful payments are also
 * posted to a remote callback URL as a signed query string.
 */
package com.tencent.tmgp.ksmysjhzol;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.tencent.tmgp.ksmysjhzol.utils.MD5;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.antiaddiction.listener.AntiAddictListener;
import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;
import com.tencent.ysdk.module.bugly.BuglyListener;
import com.tencent.ysdk.module.immersiveicon.ImmersiveIconApi;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.user.PersonInfo;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.WakeupRet;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.egret.runtime.launcherInterface.INativePlayer;
import org.json.JSONObject;

/**
 * A single process-wide instance, reached through getInstance, is passed to YSDK as the listener
 * for user, pay, crash-report and anti-addiction events.
 */
public class SDKHandler implements UserListener, PayListener, BuglyListener, AntiAddictListener {
    private final String TAG = "SDKHandler";
    /**
     * Stays false until JS calls SDKInitNative. Until then, sendToJs drops every message.
     */
    public  boolean egretIsRunning = false;

    private EgretNativeAndroid _nativeAndroid;
    /**
     * Created lazily by getInstance. The native callbacks and this class's own methods all go
     * through it, so they share one set of fields.
     */
    private static SDKHandler _instance = null;
    /**
     * Static, so the login progress dialog from a previous startWaiting can still be found and
     * dismissed by stopWaiting.
     */
    public static ProgressDialog   mAutoLoginWaitingDlg;
    MainActivity _activity;

    /**
     * True while an anti-addiction dialog or popup is on screen. executeInstruction uses it to
     * show only one at a time and clears it when that one is closed.
     */
    public boolean mAntiAddictExecuteState = false;

    final void changeExecuteState(boolean executeState)
    {
        mAntiAddictExecuteState = executeState;
    }

    /**
     * Answers the JS init call with callType "init" and appver 1. The args string is not read. It
     * runs right after egretIsRunning is set, so this reply is the first message that can reach
     * JS.
     */
    final void SdkInitFinish(String args){
        Map map = new HashMap();
        map.put("callType","init");
        map.put("appver",1);
        getInstance().sendToJs(map);
    }
    public String open_id;
    public String pf;
    public String pf_key;
    public String pay_token;
    public String access_token;
    public String refresh_token;
    public String serverId;


    /**
     * Returns the shared instance, creating it on the first call. Later calls return the same
     * object, so state set through one caller is seen by all others.
     */
    public static SDKHandler getInstance() {
        if (null == _instance) {
            _instance = new SDKHandler();
        }
        return _instance;
    }

    /**
     * Closes the login dialog and reports a login failure to JS. isAuto selects the sdkcode: true
     * gives -2 (auto-login had no cached record), false gives -1 (any other failure).
     */
    final void letUserLoginFial(boolean isAuto)
    {
        getInstance().stopWaiting();
        Map map = new HashMap();
        map.put("callType","login");
        int err = -2;
        if(isAuto) {
            Log.d(TAG, "自动登陆失败");
        }
        else
        {
            err = -1;
            Log.d(TAG, "登陆失败");
        }
        map.put("sdkcode",err);
        getInstance().sendToJs(map);
    }

    /**
     * Reloads the cached login record from YSDK before reading it, so the tokens sent to JS are
     * current rather than the ones captured at the original notify. Used both after a fresh login
     * and for auto-login.
     */
    final void letUserLoginSuccess()
    {
        YSDKApi.getLoginRecord(cacheRet);
        // Flag 0 means the record is valid. Any other flag is reported as a normal login failure
        // with sdkcode -1.
        if (cacheRet.flag == 0) {
            getInstance().stopWaiting();
            Log.d(TAG, "登陆成功" + cacheRet.open_id);
            open_id = cacheRet.open_id;
            pf = cacheRet.pf;
            pf_key = cacheRet.pf_key;
            pay_token = cacheRet.getPayToken();
            access_token = cacheRet.getAccessToken();
            refresh_token = cacheRet.getRefreshToken();

            Map map = new HashMap();
            map.put("platform", cacheRet.platform);
            map.put("open_id", open_id);
            map.put("reg_channel", cacheRet.getRegChannel());
            map.put("user_type", cacheRet.getUserType());
            map.put("login_type", cacheRet.getLoginType());
            map.put("pf", pf);
            map.put("pf_key", pf_key);
            map.put("access_token", access_token);
            map.put("pay_token", pay_token);
            map.put("refresh_token", refresh_token);
            map.put("callType", "login");
            map.put("sdkcode", 0);
            getInstance().sendToJs(map);
            // Starts YSDK's anti-addiction play-time tracking. It is reached only once login data
            // has been sent, and its limit events arrive later in onTimeLimitNotify and
            // onLoginLimitNotify.
            YSDKApi.setAntiAddictGameStart();
        }else {
            letUserLoginFial(false);
        }
    }

    /**
     * Reports a successful payment to the game server. It takes the map built in OnPayNotify, adds
     * the tokens cached at login and the serverId saved by SDKPayNative, then signs the fields and
     * posts them off the UI thread through PayAsyncTask. Any exception ends the report without
     * retry or notice.
     */
    public void onPayRequest(Map arg)
    {
        JSONObject jsonObject = new JSONObject();
        try {

            jsonObject.put("orderid",arg.get("ysdkExtInfo"));
            jsonObject.put("platform",arg.get("platform"));
            jsonObject.put("ts",arg.get("ts"));
            jsonObject.put("openid",open_id);
            jsonObject.put("pf",pf);
            // The openkey token depends on platform. If platform is 1, pay_token is sent;
            // otherwise access_token is sent. The cast needs platform to be an Integer, as
            // OnPayNotify supplies it.
            jsonObject.put("openkey",(int)arg.get("platform") == 1 ? pay_token : access_token);
            jsonObject.put("pfkey",pf_key);
            // With Android's JSONObject, putting a null value removes the key. So if no
            // SDKPayNative call has set serverId, zoneid is left out of both the query and the
            // signature.
            jsonObject.put("zoneid",serverId);
            jsonObject.put("saveValue",arg.get("realSaveNum"));
            jsonObject.put("access_token",pay_token);
            jsonObject.put("pay_token",pay_token);
            jsonObject.put("refresh_token",pay_token);


            // Key names are copied out and sorted in natural String order, so the signed string
            // does not depend on JSONObject's internal key order.
            List<String> myList = new ArrayList<String>();

            Iterator iterator = jsonObject.keys();
            while(iterator.hasNext()){
                String key = (String) iterator.next();
                myList.add(key);
            }
            Collections.sort(myList);

            // Build "key=value" pairs joined by '&' in sorted key order, then sign them.
            String value;
            String str = "";
            int sz = myList.size();
            for(int i = 0; i < sz; i ++) {
                String key = myList.get(i);
                value = jsonObject.getString(myList.get(i));
                // Only the first pair is written without a leading '&'. For example, keys openid
                // and pf give "openid=X&pf=Y".
                if(str == "") {
                    str += (key + "=" + value);
                }
                else
                {
                    str += ("&" + key + "=" + value);
                }
            }
            // The signature is the MD5 of the joined pairs plus a fixed "&"-prefixed suffix, and
            // it is appended last as "sign=". Because it is added after sorting, sign is never
            // part of the signed text itself.
            str += ("&" + "sign=" + MD5.getMD5ofStr(str + "&YOUR_PAY_SIGN_KEY"));
            PayAsyncTask payAsyncTask = new PayAsyncTask();
            // The first argument is the server callback URL and the second is the finished query
            // string.
            payAsyncTask.execute("http://server.example/yyb/17/sdkpaycallback",str);
        } catch (Exception e) {
        }
    }


    /**
     * The single path from native code to JS. The map becomes a JSON string, is Base64-encoded
     * with Android's DEFAULT flags (which wrap long output with newlines), and is passed to the JS
     * function registered as "callJSNativeFunc". A null map sends the encoding of an empty string.
     */
    private void sendToJs(Map arg) {

        if(egretIsRunning == false)
            return;
        String param = "";

        if(arg != null) {
            JSONObject jsonObject = new JSONObject(arg);
            param = jsonObject.toString();
        }
        String value = Base64.encodeToString(param.getBytes(), Base64.DEFAULT);
        _nativeAndroid.callExternalInterface("callJSNativeFunc",value);
    }
    public Bitmap bitmap;
    /**
     * Must run before startLauncher. It stores the activity and runtime that the later UI and JS
     * calls depend on, and registers every name that JS can call into native code. All handlers
     * act on the shared instance.
     */
    public void setNativeLauncher(final MainActivity activity, EgretNativeAndroid nativeAndroid) {
        _activity = activity;
        _nativeAndroid = nativeAndroid;

        do {
            // Sets egretIsRunning before replying, because SdkInitFinish sends through sendToJs,
            // which would otherwise drop the message.
            nativeAndroid.setExternalInterface("SDKInitNative", new INativePlayer.INativeInterface() {
                @Override
                public void callback(String args) {
                    SDKHandler.getInstance().egretIsRunning = true;
                    SDKHandler.getInstance().SdkInitFinish(args);
                }
            });

            nativeAndroid.setExternalInterface("SDKAutoLoginNative", new INativePlayer.INativeInterface() {
                @Override
                public void callback(String args) {
                    // cacheRet is set only by an OnLoginNotify with flag 0. If it is still null,
                    // no login has succeeded in this process and auto-login fails with sdkcode -2.
                    // Otherwise the stored record is refreshed and reused.
                    if(cacheRet != null) {
                        SDKHandler.getInstance().startWaiting();
                        SDKHandler.getInstance().letUserLoginSuccess();

                    }else{
                        SDKHandler.getInstance().letUserLoginFial(true);
                    }
                }
            });

            // Expects JSON such as {"ePlatform":2}. The value maps 1, 2 and 3 to Guest, QQ and WX
            // login. The result comes back later through OnLoginNotify, which closes the waiting
            // dialog.
            nativeAndroid.setExternalInterface("SDKLoginNative", new INativePlayer.INativeInterface() {
                @Override
                public void callback(String args) {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(args);
                        int type = jsonObject.getInt("ePlatform");
                        ePlatform platform;
                        if (type == 1) {
                            platform = ePlatform.Guest;
                            YSDKApi.login(platform);
                        } else if (type == 2) {
                            platform = ePlatform.QQ;
                            YSDKApi.login(platform);
                        } else if (type == 3) {
                            platform = ePlatform.WX;
                            YSDKApi.login(platform);
                        }
                        SDKHandler.getInstance().startWaiting();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Signs out of YSDK, then tells JS with callType "logout".
            nativeAndroid.setExternalInterface("SDKLogoutNative", new INativePlayer.INativeInterface() {
                @Override
                public void callback(String args) {
                    YSDKApi.logout();
                    SDKHandler.getInstance().letUserLogout();
                }
            });

            nativeAndroid.setExternalInterface("SDKExitNative", new INativePlayer.INativeInterface() {
                @Override
                public void callback(String args) {
                    SDKHandler.getInstance().exit();
                }
            });

            nativeAndroid.setExternalInterface("SDKRoleDataNative", new INativePlayer.INativeInterface() {
                @Override
                public void callback(String args) {
                }
            });

            // Expects JSON with serverId, amount and extrasParams. serverId is kept because
            // onPayRequest later sends it as zoneid. This instance is passed as the pay listener,
            // so the result arrives in OnPayNotify.
            nativeAndroid.setExternalInterface("SDKPayNative", new INativePlayer.INativeInterface() {
                @Override
                public void callback(String args) {

                    try {
                        JSONObject jsonObject = new JSONObject(args);

                        SDKHandler.getInstance().serverId = jsonObject.getString("serverId");

                        YSDKApi.recharge(SDKHandler.getInstance().serverId,jsonObject.getString("amount"),false,null,jsonObject.getString("extrasParams"),SDKHandler.getInstance());

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            nativeAndroid.setExternalInterface("SDKsetDataNative", new INativePlayer.INativeInterface() {
                @Override
                public void callback(String args) {
                }
            });

            nativeAndroid.setExternalInterface("SDKShowImmersiveIcon", new INativePlayer.INativeInterface() {
                @Override
                public void callback(String msg) {
                    ImmersiveIconApi.getInstance().performFeature("vplayer");
                }
            });

            // Receives an image from JS as a data URL and keeps it, decoded, in the bitmap field.
            // A missing field or a string with no comma throws, is caught, and leaves the previous
            // bitmap unchanged.
            nativeAndroid.setExternalInterface("Screenshots", new INativePlayer.INativeInterface() {
                @Override
                public void callback(String msg) {
                    try {
                        JSONObject jsonObject = new JSONObject(msg);
                        //返回的图片二进制数组
                        String dataStr = jsonObject.getString("data");
                        // Keeps only the text after the first comma of a data URL. For example,
                        // "data:image/png;base64,QUJD" becomes "QUJD".
                        dataStr = dataStr.split(",")[1];

                        byte[] data = Base64.decode(dataStr, Base64.DEFAULT);
                        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                        SDKHandler.getInstance().bitmap = bitmap;
                    }catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });

        } while (false);
    }

    /**
     * Starts the game page in the Egret runtime and puts its root layout on screen with the
     * loading view on top. It does nothing if setNativeLauncher has not supplied an activity. If
     * initialize fails, a toast is shown and no layout is set.
     */
    public void startLauncher() {
        if (null == _activity) {
            return;
        }

        // Initialize the egret runtime with the url (location of your resource and js files).
        // start game
        if (!_nativeAndroid.initialize("http://cdn.example/publish/hzyyb/index.html?pf=Yyb")) {
            Toast.makeText(_activity, "Initialize native failed.", Toast.LENGTH_LONG).show();
            return;
        }

        // Get root frame layout and add loading view inside it.
        // 把引擎返回的stage添加到显示列表
        _activity.frameLayout = _nativeAndroid.getRootFrameLayout();
        _activity.setContentView(_activity.frameLayout);
        _activity.showLoadingView();
    }

    /**
     * Shows a "登录中..." progress dialog on the UI thread. Any earlier dialog is dismissed first so
     * two are never stacked.
     */
    public void startWaiting()
    {
        if (null == _activity) {
            return;
        }
        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Called from the UI thread, so stopWaiting's runOnUiThread runs at once. The old
                // dialog is closed before the static field is overwritten.
                stopWaiting();
                mAutoLoginWaitingDlg = new ProgressDialog(_activity);
                mAutoLoginWaitingDlg.setTitle("登录中...");
                mAutoLoginWaitingDlg.show();
            }
        });
    }

    /**
     * Dismisses the login dialog only if one exists and is showing. Repeated calls, or calls
     * before any startWaiting, are harmless.
     */
    public void stopWaiting()
    {
        if (null == _activity) {
            return;
        }
        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mAutoLoginWaitingDlg != null && mAutoLoginWaitingDlg.isShowing()) {
                    mAutoLoginWaitingDlg.dismiss();
                }
            }
        });

    }

    /**
     * The last successful login result. It is replaced only on an OnLoginNotify with flag 0, and
     * getLoginRecord refreshes its contents in place.
     */
    UserLoginRet cacheRet;

    /**
     * Asks the user whether to keep the local account or switch to the account the app was woken
     * with. If YSDKApi.switchUser reports failure, JS is told the user logged out so it can start
     * a new login.
     */
    private void showDiffLogin() {
        if (null == _activity) {
            return;
        }
        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(_activity);
                builder.setTitle("异账号提示");
                builder.setMessage("你当前拉起的账号与你本地的账号不一致，请选择使用哪个账号登陆：");
                builder.setPositiveButton("本地账号", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Toast.makeText(_activity, "选择使用本地账号", Toast.LENGTH_LONG).show();
                        if (!YSDKApi.switchUser(false)) {
                            // 切换账号失败，注销让用户重新登陆
                            SDKHandler.getInstance().letUserLogout();
                        }
                    }
                });
                builder.setNeutralButton("拉起账号", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Toast.makeText(_activity, "选择使用拉起账号", Toast.LENGTH_LONG).show();
                        if (!YSDKApi.switchUser(true)) {
                            // 切换账号失败，注销让用户重新登陆
                            SDKHandler.getInstance().letUserLogout();
                        }
                    }
                });
                builder.show();
            }
        });
    }

    /**
     * Rereads the cached login record and pushes fresh tokens to JS with callType "refreshToken".
     * Flag 3100 sends a logout to JS instead, and any other non-zero flag is ignored. Nothing
     * happens before the first successful login.
     */
    public void refreshToken()
    {
        if(cacheRet == null)
            return;
        YSDKApi.getLoginRecord(cacheRet);
        if (cacheRet.flag == 0) {
            Log.d(TAG, "刷新Token成功");
            pay_token = cacheRet.getPayToken();
            access_token = cacheRet.getAccessToken();
            refresh_token = cacheRet.getRefreshToken();

            Map map = new HashMap();
            map.put("access_token", access_token);
            map.put("pay_token", pay_token);
            map.put("refresh_token", refresh_token);
            map.put("callType", "refreshToken");
            map.put("sdkcode", 0);
            getInstance().sendToJs(map);
        } else if(cacheRet.flag == 3100){  // token失效,让用户重新登录
            Log.e(TAG,"本地票据不可用");
            letUserLogout();
        }
    }

    /**
     * Turns YSDK login results into JS messages. Flag 0 caches the result and sends the login
     * data. Flag 3105 sends a logout. Every other flag, listed or not, shows its toast where one
     * exists and reports sdkcode -1. Results are ignored until an activity is set.
     */
    @Override
    public void OnLoginNotify(UserLoginRet ret) {
        if (null == _activity) {
            return;
        }
        switch (ret.flag) {
            case 0:
                // Must be cached before letUserLoginSuccess, which reads cacheRet rather than the
                // argument.
                cacheRet = ret;
                letUserLoginSuccess();
                break;
            case 1001:
                Toast.makeText(_activity, "用户取消授权，请重试", Toast.LENGTH_LONG).show();
                letUserLoginFial(false);
                break;
            case 1002:
                Toast.makeText(_activity, "QQ登录失败，请重试", Toast.LENGTH_LONG).show();
                letUserLoginFial(false);
                break;
            case 1003:
                Toast.makeText(_activity, "QQ登录异常，请重试", Toast.LENGTH_LONG).show();
                letUserLoginFial(false);
                break;
            case 1004:
                Toast.makeText(_activity, "手机未安装手Q，请安装后重试", Toast.LENGTH_LONG).show();
                letUserLoginFial(false);
                break;
            case 1005:
                Toast.makeText(_activity, "手机手Q版本太低，请升级后重试", Toast.LENGTH_LONG).show();
                letUserLoginFial(false);
                break;

            case 2002:
                Toast.makeText(_activity, "用户取消授权，请重试", Toast.LENGTH_LONG).show();
                letUserLoginFial(false);
                break;
            case 2003:
                Toast.makeText(_activity, "用户拒绝了授权，请重试", Toast.LENGTH_LONG).show();
                letUserLoginFial(false);
                break;
            case 2004:
                Toast.makeText(_activity, "微信登录失败，请重试", Toast.LENGTH_LONG).show();
                letUserLoginFial(false);
                break;
            case 2000:
                Toast.makeText(_activity, "手机未安装微信，请安装后重试", Toast.LENGTH_LONG).show();
                letUserLoginFial(false);
                break;
            case 2001:
                Toast.makeText(_activity, "手机微信版本太低，请升级后重试", Toast.LENGTH_LONG).show();
                letUserLoginFial(false);
                break;

            case 3105:
                Toast.makeText(_activity, "您已退出登录，请重新登录", Toast.LENGTH_LONG).show();
                SDKHandler.getInstance().letUserLogout();
                break;

            case 3100:
                Toast.makeText(_activity, "您尚未登录或者之前的登录已过期", Toast.LENGTH_LONG).show();
                letUserLoginFial(false);
                break;

            case 3101:
                Toast.makeText(_activity, "您的账号没有进行实名认证，请实名认证后重试", Toast.LENGTH_LONG).show();
                letUserLoginFial(false);
                break;

            case 3103:
                Toast.makeText(_activity, "您的账号没有进行实名认证，请完成实名认证后重试", Toast.LENGTH_LONG).show();
                letUserLoginFial(false);
                break;

            // Unlisted flags fail the same way, just without a toast.
            default:
                letUserLoginFial(false);
                break;
        }
    }

    /**
     * Only writes the flag, message, platform and the first person's profile fields to the debug
     * log. Nothing is sent to JS or stored.
     */
    @Override
    public void OnRelationNotify(UserRelationRet relationRet) {
        String relationJSON = "flag:" + relationRet.flag + "\n";
        relationJSON += "msg:" + relationRet.msg + "\n";
        relationJSON += "platform:" + relationRet.platform + "\n";

        if (relationRet.persons != null && relationRet.persons.size() > 0) {
            PersonInfo personInfo = (PersonInfo) relationRet.persons.firstElement();
            relationJSON += "UserInfoResponse json: \n";
            relationJSON += "nick_name: " + personInfo.nickName + "\n";
            relationJSON += "open_id: " + personInfo.openId + "\n";
            relationJSON += "userId: " + personInfo.userId + "\n";
            relationJSON += "gender: " + personInfo.gender + "\n";
            relationJSON += "picture_small: " + personInfo.pictureSmall + "\n";
            relationJSON += "picture_middle: " + personInfo.pictureMiddle + "\n";
            relationJSON += "picture_large: " + personInfo.pictureLarge + "\n";
            relationJSON += "provice: " + personInfo.province + "\n";
            relationJSON += "city: " + personInfo.city + "\n";
            relationJSON += "country: " + personInfo.country + "\n";
        } else {
            relationJSON += "relationRet.persons is bad";
        }
        Log.d(TAG, "OnRelationNotify" + relationJSON);
    }

    /**
     * Handles YSDK recharge results. Only ret 0 with payState 0 reaches the server report and JS.
     * Every other result shows a toast, except an unlisted payState, which returns silently.
     */
    @Override
    public void OnPayNotify(PayRet ret) {
        if (null == _activity) {
            return;
        }
        Log.d(TAG,ret.toString());

        String text = "";
        switch (ret.ret) {
            case 0:
                switch (ret.payState) {
                    case 0:
                        Log.d(TAG,"用户支付成功，支付金额" + ret.realSaveNum
                                + ";使用渠道：" + ret.payChannel
                                + ";发货状态：" + ret.provideState
                                + ";业务类型：" + ret.extendInfo
                                +";建议查询余额："+ret.toString());

                        Map map = new HashMap();
                        map.put("platform",ret.platform);
                        map.put("realSaveNum",ret.realSaveNum);
                        map.put("payChannel",ret.payChannel);
                        map.put("payState",ret.payState);
                        map.put("provideState",ret.provideState);
                        map.put("extendInfo",ret.extendInfo);
                        map.put("payReserve1",ret.payReserve1);
                        map.put("payReserve2",ret.payReserve2);
                        map.put("payReserve3",ret.payReserve3);
                        map.put("ysdkExtInfo",ret.ysdkExtInfo);
                        // Adds a millisecond timestamp taken on the device. onPayRequest sends it
                        // as ts and includes it in the signature.
                        map.put("ts",new Date().getTime());
                        map.put("callType","pay");
                        map.put("sdkcode",0);
                        // The same map goes to the server report and then to JS. onPayRequest
                        // reads only the keys it needs, so callType and sdkcode reach JS but are
                        // not sent to the server.
                        getInstance().onPayRequest(map);
                        getInstance().sendToJs(map);
                        return;
                    case 1:
                        text = "用户取消支付";
                        break;
                    case 2:
                        text = "支付异常";
                        break;
                    case -1:
                        text = "用户支付结果未知，建议查询余额";
                        break;
                    default:
                        return;
                }
                break;
            // A non-zero ret is explained by flag. For example, 4001 shows a cancel message, and
            // unlisted flags show the generic payment error.
            default:
                switch (ret.flag)
                {
                    case 4002:
                        text = "支付失败，参数错误";
                        break;
                    case 3100:
                        text = "登录态过期，请重新登录";
                        break;
                    case 4001:
                        text = "用户取消支付";
                        break;
                    default:
                        text = "支付异常";
                        break;
                }
                break;
        }

        Toast.makeText(_activity, text, Toast.LENGTH_LONG).show();
    }

    /**
     * Handles the app being woken by another app. Flag 3302 changes nothing, 3303 asks the user to
     * pick an account, and any other flag tells JS the user logged out.
     */
    @Override
    public void OnWakeupNotify(WakeupRet wakeupRet) {
        Log.d(TAG, "OnWakeupNotify");
        switch (wakeupRet.flag)
        {
            case 3302:
                break;
            case 3303:
                showDiffLogin();
                break;
            default:
                letUserLogout();
                break;
        }
    }

    /**
     * Every ruleFamily case falls through to default, so any ret of 0 is passed to
     * executeInstruction whatever its family. A non-zero ret is ignored.
     */
    @Override
    public void onTimeLimitNotify(AntiAddictRet ret) {
        if (ret.ret == 0) {
            switch (ret.ruleFamily) {
                case "xg_guset":        // 访客登录
                case "xg_holiday_tip":  //  节假日登录提示
                case "xg_holiday_noplay": //  节假日驱离游戏
                case "xg_alltime_noplaytime":   // 全时段不允许游戏
                case "xg_work_tip":     // 工作时间提示
                case "xg_work_noplay":  // 工作时间限制游戏
                default:
                    executeInstruction(ret);
                    break;
            }
        }
    }

    @Override
    public void onLoginLimitNotify(AntiAddictRet ret) {
        if (ret.ret == 0) {
            switch (ret.ruleFamily) {
                case "xg_guset":        // 访客登录
                case "xg_holiday_tip":  //  节假日登录提示
                case "xg_holiday_noplay": //  节假日驱离游戏
                case "xg_alltime_noplaytime":   // 全时段不允许游戏
                case "xg_work_tip":     // 工作时间提示
                case "xg_work_noplay":  // 工作时间限制游戏
                default:
                    executeInstruction(ret);
                    break;
            }
        }
    }
    /**
     * Only tells JS to take a screenshot with callType "screenshots". Image data, if JS sends it,
     * arrives through the "Screenshots" interface.
     */
    public void capture(){
        Map map = new HashMap();
        map.put("callType", "screenshots");
        map.put("sdkcode", 0);
        getInstance().sendToJs(map);
    }

    /**
     * Shows an anti-addiction instruction. Types 1 and 2 use a non-cancelable alert, and type 3
     * uses a web popup. Once either is shown, YSDK is given the show time. While an earlier one is
     * still open, or for any other type, it returns without showing or reporting anything.
     */
    public void executeInstruction(final AntiAddictRet ret) {
        final int modal = ret.modal;
        long beginShowTime = 0;
        switch (ret.type) {
            case 1: // 提示弹窗
            case 2:
                // Set before the dialog is built and cleared only from its button, so a second
                // instruction arriving meanwhile is dropped rather than queued.
                if(mAntiAddictExecuteState)
                    return;
                changeExecuteState(true);
                AlertDialog.Builder log_dialog = new AlertDialog.Builder(_activity);
                log_dialog.setTitle(ret.title);
                log_dialog.setMessage(ret.content);
                log_dialog.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // modal 1 makes dismissal also sign the user out of YSDK and notify JS.
                        if (modal == 1) {
                            YSDKApi.logout();
                            letUserLogout();
                        }
                        changeExecuteState(false);
                    }
                });
                log_dialog.setCancelable(false);
                log_dialog.show();
                beginShowTime = System.currentTimeMillis();
                break;
            case 3: // 网页弹窗
                if(mAntiAddictExecuteState)
                    return;
                changeExecuteState(true);
                final View view = View.inflate(_activity, R.layout.pop_window_web_layout, null);
                WebView mAntiIndulgeWeb = view.findViewById(R.id.pop_window_webview);
                final Button mAntiIndulgeBack = view.findViewById(R.id.pop_window_close);
                // JavaScript is enabled and a plain WebViewClient is set, so pages from ret.url
                // load inside this WebView instead of an external browser.
                mAntiIndulgeWeb.getSettings().setJavaScriptEnabled(true);//设置与WEB界面可交互（JS代码可执行）
                mAntiIndulgeWeb.setWebViewClient(new WebViewClient());
                mAntiIndulgeWeb.loadUrl(ret.url);

                // The popup has a fixed size of 1000 by 1000 pixels, whatever the screen size.
                // Outside touches do not close it, so the close button is the only way out.
                int width = 1000;
                int height = 1000;
                final PopupWindow window = new PopupWindow(view, width, height);
                window.setTouchable(true);
                window.setOutsideTouchable(false);
                window.setBackgroundDrawable(new BitmapDrawable());

                mAntiIndulgeBack.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (modal == 1) {
                            YSDKApi.logout();
                            letUserLogout();
                        }
                        // The popup is dismissed before the busy flag is cleared, so the next
                        // instruction cannot open while this one is still on screen.
                        window.dismiss();
                        changeExecuteState(false);
                    }
                });
                window.showAtLocation(view, Gravity.CENTER, 0, 0);
                beginShowTime = System.currentTimeMillis();
                break;
            default:
                return;
        }
        // 上报弹窗展示时间
        YSDKApi.reportAntiAddictExecute(ret, beginShowTime);
    }

    /**
     * Only tells JS that the session ended. It does not sign out of YSDK, so callers that need
     * that call YSDKApi.logout first.
     */
    public void letUserLogout() {
        Log.d(TAG, "注销成功");
        Map map = new HashMap();
        map.put("callType", "logout");
        map.put("sdkcode", 0);
        getInstance().sendToJs(map);
    }

    /**
     * No extra binary data is attached to crash reports.
     */
    @Override
    public byte[] OnCrashExtDataNotify() {
        return null;
    }

    /**
     * Gives crash reports a text note stamped with the device's current local time.
     */
    @Override
    public String OnCrashExtMessageNotify() {
        Date curDate = new Date();
        String extMsg = "new Upload extra crashing message for bugly on " + new SimpleDateFormat("yyyy-MM-dd hh:mm:ss").format(curDate);
        return extMsg;
    }

    /**
     * 开启退出确认对话框，用户选择确认后退出。
     */
    public void exit() {
        // The prompt is shown only while the activity is alive and not finishing. "确定" closes the
        // activity and then ends the process with System.exit(0). "取消" just dismisses the dialog.
        if (null != _activity && !_activity.isFinishing()) {
            new android.app.AlertDialog.Builder(_activity).setTitle("退出").setMessage("是否退出游戏?")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            _activity.finish();
                            System.exit(0);
                        }
                    }).setNegativeButton("取消", null).show();
        }
    }

}
