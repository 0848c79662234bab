/*
 * Implements guest login for the SDK. login() posts a message to a handler on an SDK looper, and
 * that thread builds a GuestTokenRequest from the last guest record, or from an empty one, and
 * sends it to the server. TokenCallback receives the reply. On success it either hands the result
 * to GuestLoginStore or saves it, notifies the UserListener and reports the attempt; on failure it
 * notifies and reports an error result. The last guest record is shared through cachedLoginRet,
 * which is filled lazily from GuestLoginDb and cleared, together with the database, by logout().
 * init() must run before login(), because init() creates the handler.
 */
package app.login.guest;

import app.sdk.plugin.core.common.log.Logger;
import app.sdk.plugin.core.module.BaseLoginModule;
import app.sdk.plugin.core.module.report.ReportType;
import app.sdk.plugin.core.module.report.ReportUtil;
import app.sdk.plugin.core.module.user.LoginReporter;
import app.sdk.plugin.core.module.user.login.CloudLoginService;
import app.sdk.plugin.core.module.user.login.guest.db.GuestLoginDb;
import app.sdk.plugin.core.module.user.login.guest.token.GuestTokenRequest;
import app.sdk.plugin.core.module.user.login.guest.token.GuestTokenResult;
import app.sdk.plugin.core.module.visitor.GuestLoginStore;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationListener;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.UserToken;
import com.tencent.ysdk.module.user.WakeupRet;
import com.tencent.ysdk.shell.framework.request.HttpResponseHandler;
import com.tencent.ysdk.shell.framework.request.YSDKServer;

import java.util.HashMap;
import java.util.Map;

public class GuestUserModule extends BaseLoginModule implements
    CloudLoginService {

  /**
   * Message codes for MessageHandler. CMD_LOGIN_INVOKE runs loginAsync. CMD_TOKEN_INVOKE runs
   * requestGuestToken with the record in obj and the change-account value in arg1.
   */
  private static final int CMD_LOGIN_INVOKE = 1;
  private static final int CMD_TOKEN_INVOKE = 2;

  private UserListener userListener;
  /**
   * Created in init() and null until then, so a login() call made earlier fails at sendMessage.
   */
  Handler handler;

  /**
   * In-memory copy of the last guest record. Null means it has not been read yet, so
   * getGuestLoginRet falls back to GuestLoginDb.readLast().
   */
  private GuestUserLoginRet cachedLoginRet = null;

  @Override
  public void init() {
    super.init();
    Logger.info("YSDK_USER_GUEST", "GuestUserModule init start");
    Looper loop = com.tencent.ysdk.shell.framework.YSDKSystem.getInstance().getLooper(0);
    handler = new MessageHandler(loop);
    Logger.info("YSDK_USER_GUEST", "GuestUserModule init end");
  }

  @Override
  public void setUserListener(UserListener userListener) {
    Logger.info("YSDK_DOCTOR", "Guest OK-setUserListener");
    this.userListener = userListener;
  }

  @Override
  public void queryUserInfo(UserRelationListener userRelationListener) {
    Logger.info("YSDK_DOCTOR", "Guest OK-queryUserInfo");
    // Every call answers with the same fixed relation result (ret 1, flag 3201, platform 7). It
    // goes to the given listener when one is passed, and to the registered userListener only
    // otherwise, never to both.
    UserRelationRet info = new UserRelationRet();
    info.info_type = 1;
    info.platform = 7;
    info.ret = 1;
    info.flag = 3201;
    if (null != userRelationListener) {
      Logger.log("notify relation to :" + userRelationListener.toString());
      userRelationListener.OnRelationNotify(info);
      return;
    }
    if (userListener != null) {
      userListener.OnRelationNotify(info);
    }
  }

  @Override
  public void loginWx() {
    Logger.info("YSDK_DOCTOR", "Guest WX not support this kind of login");
    // do nothing
  }

  @Override
  public void login() {

    Logger.info("YSDK_DOCTOR", "Guest OK-login");

    // Only posts the work. The token request runs in loginAsync on the handler's looper thread, so
    // login() returns before any result, and the outcome arrives later through
    // userListener.OnLoginNotify.
    Message msg = new Message();
    msg.what = CMD_LOGIN_INVOKE;
    handler.sendMessage(msg);
  }

  private void loginAsync() {
    Logger.info("YSDK_DOCTOR", "Guest OK-loginAsync");

    Logger.info("YSDK_LOGIN_GUEST", "request guest login");
    // Start time in whole seconds since the epoch, passed on to reportLogin. needsSave is false on
    // this path, so a failed reply does not cancel a pending GuestLoginStore login.
    long now = System.currentTimeMillis() / 1000;
    TokenCallback callback = new TokenCallback(now, false);
    // Without a cached or stored guest record, an empty one asks the server for a new guest account.
    UserLoginRet lastGuestLoginRet = getGuestLoginRet();
    if (lastGuestLoginRet == null) {
      lastGuestLoginRet = newLoginRet();
    }
    GuestTokenRequest request = new GuestTokenRequest(lastGuestLoginRet.open_id,
        lastGuestLoginRet.getRegChannel(), callback);
    YSDKServer.getInstance().doRequest(request);

    // The login report is sent as soon as the request is queued, before any reply arrives.
    LoginReporter.report(0, "1", ePlatform.Guest);
  }

  /**
   * lastLoginRet only decides whether a request is made. The open id and registration channel that
   * are sent come from getGuestLoginRet(), or from an empty record when none is stored. needsSave
   * is true, so a failed reply cancels the pending GuestLoginStore login.
   */
  private void requestGuestToken(GuestUserLoginRet lastLoginRet, int enableChangeAccount) {
    if (lastLoginRet != null) {

      long now = System.currentTimeMillis() / 1000;
      TokenCallback callback = new TokenCallback(now, true);
      UserLoginRet lastGuestLoginRet = getGuestLoginRet();
      if (lastGuestLoginRet == null) {
        lastGuestLoginRet = newLoginRet();
      }
      GuestTokenRequest request = new GuestTokenRequest(lastGuestLoginRet.open_id,
          lastGuestLoginRet.getRegChannel(), callback);
      // enableChangeAccount is the int the handler took from Message.arg1.
      request.setEnableChangeAccount(enableChangeAccount);
      YSDKServer.getInstance().doRequest(request);
    }
  }

  @Override
  public void loginWithLaunchRecord() {
    Logger.info("YSDK_DOCTOR", "Guest OK-loginWithLaunchRecord");
  }

  @Override
  public Object getPlatform() {
    // The same platform value that queryUserInfo and toUserLoginRet write into their results.
    return 7;
  }

  @Override
  public void loginWithLocalRecord(boolean forceLogin) {
    Logger.info("YSDK_DOCTOR", "Guest OK-loginWithLocalRecord");
  }

  @Override
  public void logout() {
    Logger.info("YSDK_USER_GUEST", "Guest OK-logout");
    // Clears both the stored records and the cache. Without resetting cachedLoginRet,
    // getGuestLoginRet would keep returning the logged-out record. num is the count returned by
    // deleteAll.
    int num = GuestLoginDb.deleteAll();
    cachedLoginRet = null;
    Logger.log("logoutAsync userNum:" + num);
  }

  @Override
  public void loginWithCloudRecord(UserLoginRet cloudLoginRet) {
    Logger.info("YSDK_DOCTOR", "Guest not support loginWithCloudRecord");
  }

  @Override
  public UserLoginRet getLoginRecord() {
    Logger.info("YSDK_DOCTOR", "Guest OK-getLoginRecord");
    return toUserLoginRet(getGuestLoginRet());
  }

  @Override
  public WakeupRet handleIntent(Intent intent) {
    Logger.info("YSDK_DOCTOR", "Guest OK-handleIntent");
    // No wakeup result is produced for any intent; callers receive null.
    return null;
  }

  @Override
  public boolean onActivityResult(int requestCode, int resultCore, Intent data) {
    // Reports every activity result as not handled.
    return false;
  }

  @Override
  public UserLoginRet newLoginRet() {
    // Also serves as the fallback record in loginAsync and requestGuestToken when nothing is
    // cached or stored.
    return new GuestUserLoginRet();
  }

  private class MessageHandler extends Handler {
    public MessageHandler(Looper looper) {
      super(looper);
    }

    @Override
    public void handleMessage(Message msg) {
      // Runs on the looper from init(). A CMD_TOKEN_INVOKE message whose obj is not a
      // GuestUserLoginRet is dropped silently, as is any unknown code.
      switch (msg.what) {
        case CMD_LOGIN_INVOKE:
          Logger.info("YSDK_USER_GUEST", "loginAsync");
          loginAsync();
          break;
        case CMD_TOKEN_INVOKE:
          Object ret = msg.obj;
          if (ret instanceof GuestUserLoginRet) {
            requestGuestToken((GuestUserLoginRet) ret, msg.arg1);
          }
          break;
      }
    }
  }

  private void notifyLoginResult(GuestUserLoginRet ret) {

    // A null result still reaches a registered listener, as a failure with ret 1 and flag 3000, so
    // the listener is still told the login ended.
    if (ret == null) {
      ret = new GuestUserLoginRet();
      ret.ret = 1;
      ret.flag = 3000;
      ret.msg = "notify game login ret is null";
    }
    // Every notified result is marked with login type 0 before conversion.
    ret.setLoginType(0);

    if (userListener != null && ret != null) {
      Logger.info("YSDK_LOGIN_GUEST", "login notify ret " + ret.ret + " , flag " + ret.flag);
      UserLoginRet loginRet = toUserLoginRet(ret);
      userListener.OnLoginNotify(loginRet);
    }
  }

  /**
   * Handles the server reply to one GuestTokenRequest. startTime is the request time in seconds,
   * used for the report. needsSave is true only for requests from requestGuestToken; it is passed
   * to GuestLoginStore.deferLogin and decides whether a failure cancels the store's pending login.
   */
  class TokenCallback implements HttpResponseHandler {
    long startTime = 0;
    private boolean needsSave;

    TokenCallback(long startTime, boolean needsSave) {
      this.startTime = startTime;
      this.needsSave = needsSave;
    }

    public void onResult(GuestTokenResult result) {

      Logger.info("YSDK_LOGIN_GUEST", "check token ret " + result.ret + " , flag " + result.flag);

      // ret of 0 means the token check succeeded.
      if (result.ret == 0) {

        final GuestUserLoginRet tokenRet = new GuestUserLoginRet();
        tokenRet.fromTokenResult(result);

        // 延迟上层通知
        boolean loggedOnWorkThread = GuestLoginStore.getInstance().deferLogin(
            result.getVisitorInfo(),
            result.getVisitorExtra(),
            new PendingLoginCallback(this, tokenRet), needsSave);
        // When deferLogin returns true, this callback stops here and does not save, notify or
        // report. Instead the store receives a PendingLoginCallback built from this callback and
        // tokenRet.
        if (loggedOnWorkThread) {
          return;
        }
        // Saving before notifying means a listener that calls getLoginRecord() from OnLoginNotify
        // already sees the new record in the cache.
        saveLoginRet(tokenRet);
        // 上层通知
        notifyLoginResult(tokenRet);
        reportLogin(tokenRet, startTime);
      } else {
        // Every server failure reaches the game with ret 1 and flag 100105; the server's own flag
        // moves into errorCode and its message into msg. Example: a reply with flag 7 gives ret 1,
        // flag 100105, errorCode 7.
        GuestUserLoginRet errorRet = new GuestUserLoginRet();
        errorRet.ret = 1;
        errorRet.flag = 100105;
        errorRet.errorCode = result.flag;
        errorRet.msg = result.errMsg;
        notifyLoginResult(errorRet);
        reportLogin(errorRet, startTime);
        // Only needsSave requests cancel the store's pending login; the plain login path leaves it
        // untouched.
        if (needsSave) {
          GuestLoginStore.getInstance().cancelPending();
        }
      }
    }

    @Override
    public void onResponse(Object o) {
      // The reply arrives as an Object, and anything other than a GuestTokenResult throws
      // ClassCastException here.
      onResult((GuestTokenResult) o);
    }
  }

  final boolean saveLoginRet(GuestUserLoginRet ret) {
    Logger.info("YSDK_USER_GUEST", "save saveGuestLoginRetToDB To DB");
    // The cache is updated before the database write, so it holds ret even when GuestLoginDb.save
    // returns false. The method returns that save result.
    cachedLoginRet = ret;
    boolean ok = GuestLoginDb.save(ret);
    return ok;
  }

  private void reportLogin(GuestUserLoginRet ret, long startTime) {

    Logger.log("reportGuestLogin");

    Map<String, String> extraMap = new HashMap<>();
    // Any exception while filling the map is only printed. The report below is still sent with the
    // entries added up to that point.
    try {
      extraMap.put("isFirst",
          String.valueOf(ret.getUserType()));
      extraMap.put("channel", com.tencent.ysdk.shell.framework.YSDKSystem.getInstance().getChannelId());
      extraMap.put("regChannel", ret.getRegChannel());
      extraMap.put("offerid", com.tencent.ysdk.shell.framework.YSDKSystem.getInstance()
          .getOfferId());

      extraMap.put("loginPlatform", "guest");
      extraMap.put("loginType", "6");
      extraMap.put("loginErrorCode", String.valueOf(ret.flag));
      extraMap.put("loginResponseErrorCode", String.valueOf(ret.errorCode));

      extraMap.put("loginIsVisitor",
          GuestLoginStore.getInstance().isVisitor() ? "1" : "0");

      Logger.log("loginIsVisitor"
          + (GuestLoginStore.getInstance().isVisitor() ? "1" : "0"));
    } catch (Exception e) {
      e.printStackTrace();
    }

    // The choice follows flag, not ret. Every error result from TokenCallback carries flag 100105
    // and goes to reportFailure. A success result goes to reportSuccess only if fromTokenResult
    // left flag at 0.
    if (ret.flag == 0) {
      ReportUtil.reportSuccess(
          ret.flag,
          ret.msg,
          7,
          ret.open_id,
          extraMap,
          startTime,
          true,
          ReportType.Click,
          "");
    } else {
      ReportUtil.reportFailure(ret.flag,
          ret.msg,
          7,
          ret.open_id,
          extraMap,
          startTime,
          true,
          ReportType.Click,
          "");
    }
  }

  private UserLoginRet toUserLoginRet(GuestUserLoginRet ret) {
    Logger.info("YSDK_USER_GUEST", "GuestUserLoginRet2UserLoginRet");
    UserLoginRet loginRet = new UserLoginRet(ret);
    loginRet.platform = 7;
    // When ret is null, as from getLoginRecord with no stored record, no token is added; otherwise
    // one token of type 5 carries ret.tokenValue.
    if (ret != null) {
      UserToken token = new UserToken();
      token.type = 5;
      token.value = ret.tokenValue;
      loginRet.token.add(token);
    }
    return loginRet;
  }

  private GuestUserLoginRet getGuestLoginRet() {
    Logger.info("YSDK_USER_GUEST", "getGuestLoginRet");
    // Reads the database only while the cache is empty. If readLast also returns null, the next
    // call reads again.
    if (cachedLoginRet == null) {
      cachedLoginRet = readLastLoginRet();
    }
    return cachedLoginRet;
  }

  private GuestUserLoginRet readLastLoginRet() {
    Logger.info("YSDK_USER_GUEST", "read Last GuestUserLoginRet Form DB");
    return GuestLoginDb.readLast();
  }
}
