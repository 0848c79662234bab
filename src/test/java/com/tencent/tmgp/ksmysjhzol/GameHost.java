package com.tencent.tmgp.ksmysjhzol;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.ysdk.framework.YSDKInitProvider;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import standin.backend.Backend;
import standin.gameserver.GameServer;

/**
 * The host's part: runs MainActivity under Robolectric through its real lifecycle, plays the game's
 * script against the engine stand-in, and reports what the screen shows. Used by the start
 * launcher and by the tests.
 */
public final class GameHost {
  public static final int BACKEND_PORT = 17780;
  private static List<String> appClasses;

  public final ActivityController<MainActivity> controller;
  private final List<ActivityController<? extends Activity>> others = new ArrayList<>();
  private final StringBuilder pendingChanges = new StringBuilder();
  private final Map<String, String> shownWindows = new LinkedHashMap<>();
  private final Map<WebView, String> loadedPages = new WeakHashMap<>();
  private int seenMessages;
  private int seenToasts;

  private GameHost(ActivityController<MainActivity> controller) {
    this.controller = controller;
  }

  /** Stand-in servers up, singletons of the previous run dropped, MainActivity created and resumed. */
  public static GameHost launch() throws Exception {
    startServers();
    // the provider that starts the SDK before the first activity, as the system installs it
    Robolectric.setupContentProvider(YSDKInitProvider.class, "com.tencent.tmgp.ksmysjhzol.ysdkinit");
    GameHost host = new GameHost(Robolectric.buildActivity(MainActivity.class));
    shadowOf(host.controller.get()).grantPermissions(GameConfig.permissions);
    host.controller.setup();
    host.idle(1);
    return host;
  }

  public static void startServers() throws Exception {
    Backend.start(BACKEND_PORT);
    GameServer.start();
  }

  /**
   * Forgets the app's static state as a new process would, for a restart within a test: singletons
   * (a static field of the class's own type, or named instance) become null, static flags and
   * counters zero.
   */
  public static void resetStatics() throws Exception {
    ClassLoader loader = MainActivity.class.getClassLoader();
    Method find = ClassLoader.class.getDeclaredMethod("findLoadedClass", String.class);
    find.setAccessible(true);
    for (String name : appClasses()) {
      Class<?> type = (Class<?>) find.invoke(loader, name);
      if (type == null) {
        continue;
      }
      for (Field field : type.getDeclaredFields()) {
        int mod = field.getModifiers();
        if (!Modifier.isStatic(mod) || Modifier.isFinal(mod)) {
          continue;
        }
        field.setAccessible(true);
        if (field.getType() == boolean.class) {
          field.setBoolean(null, false);
        } else if (field.getType().isPrimitive()) {
          field.set(null, field.getType() == long.class ? (Object) 0L : field.getType() == int.class ? (Object) 0
              : field.get(null));
        } else if (field.getType().isAssignableFrom(type) || field.getName().matches("[sm_]?[iI]nstance")) {
          field.set(null, null);
        }
      }
    }
    Backend.reset();
    GameServer.reset();
  }

  private static synchronized List<String> appClasses() {
    if (appClasses == null) {
      appClasses = new ArrayList<>();
      for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
        File root = new File(entry);
        if (root.isDirectory() && new File(root, "com/tencent/ysdk").isDirectory()) {
          collect(root, new File(root, "com/tencent"), appClasses);
        }
      }
    }
    return appClasses;
  }

  private static void collect(File root, File dir, List<String> into) {
    File[] files = dir.listFiles();
    if (files == null) {
      return;
    }
    for (File file : files) {
      if (file.isDirectory()) {
        collect(root, file, into);
      } else if (file.getName().endsWith(".class")) {
        String path = root.toURI().relativize(file.toURI()).getPath();
        into.add(path.substring(0, path.length() - 6).replace('/', '.'));
      }
    }
  }

  public MainActivity activity() {
    return controller.get();
  }

  public EgretNativeAndroid engine() throws Exception {
    Field field = MainActivity.class.getDeclaredField("nativeAndroid");
    field.setAccessible(true);
    return (EgretNativeAndroid) field.get(activity());
  }

  /** The game's script calls an interface that the game code registered with the engine. */
  public void script(String name, String argument) throws Exception {
    if (!engine().callFromScript(name, argument)) {
      throw new IllegalArgumentException("no engine interface " + name);
    }
    idle(0.5);
  }

  /**
   * Lets time pass on the loopers, with real time for the worker threads and servers: steps of
   * 50 ms for the first two seconds, then of 500 ms, each with 15 ms of real time.
   */
  public void idle(double seconds) throws InterruptedException {
    for (long passed = 0; passed < seconds * 1000; ) {
      long step = passed < 2000 ? 50 : 500;
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
      passed += step;
      Thread.sleep(15);
    }
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** Messages that the game's script received through callJSNativeFunc, decoded. */
  public List<JSONObject> gameMessages() throws Exception {
    List<JSONObject> out = new ArrayList<>();
    for (String[] message : engine().getReceived()) {
      if ("callJSNativeFunc".equals(message[0])) {
        out.add(new JSONObject(new String(Base64.decode(message[1], Base64.DEFAULT), StandardCharsets.UTF_8)));
      }
    }
    return out;
  }

  /** The last decoded message of the given callType, or null. */
  public JSONObject lastMessage(String callType) throws Exception {
    JSONObject found = null;
    for (JSONObject message : gameMessages()) {
      if (callType.equals(message.optString("callType"))) {
        found = message;
      }
    }
    return found;
  }

  /** Taps the shown view, or the link, whose text is the given text; false when none shows it. */
  public boolean click(String text) throws Exception {
    for (View root : roots()) {
      if (clickIn(root, text)) {
        idle(0.5);
        return true;
      }
    }
    return false;
  }

  private static boolean clickIn(View view, String text) {
    if (view.getVisibility() != View.VISIBLE) {
      return false;
    }
    if (text.equals(String.valueOf(view.getContentDescription()))) {
      return tap(view);
    }
    if (view instanceof TextView) {
      CharSequence shown = ((TextView) view).getText();
      if (text.contentEquals(shown.toString().trim())) {
        return tap(view);
      }
      if (shown instanceof Spanned) {
        Spanned spanned = (Spanned) shown;
        for (ClickableSpan span : spanned.getSpans(0, spanned.length(), ClickableSpan.class)) {
          if (text.equals(spanned.subSequence(spanned.getSpanStart(span), spanned.getSpanEnd(span)).toString())) {
            span.onClick(view);
            return true;
          }
        }
      }
    }
    if (view instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) view;
      for (int i = group.getChildCount() - 1; i >= 0; i--) {
        if (clickIn(group.getChildAt(i), text)) {
          return true;
        }
      }
    }
    return false;
  }

  /** A click on the view or the nearest parent that listens for one; else a touch down and up on its window. */
  private static boolean tap(View view) {
    for (View target = view; target != null;
        target = target.getParent() instanceof View ? (View) target.getParent() : null) {
      if (target.hasOnClickListeners()) {
        return target.performClick();
      }
    }
    int[] at = new int[2];
    view.getLocationInWindow(at);
    float x = at[0] + view.getWidth() / 2f;
    float y = at[1] + view.getHeight() / 2f;
    long now = SystemClock.uptimeMillis();
    View root = view.getRootView();
    root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
    root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    return true;
  }

  public static List<View> roots() {
    List<View> out = new ArrayList<>();
    WindowManagerGlobal global = WindowManagerGlobal.getInstance();
    for (String name : global.getViewRootNames()) {
      View view = global.getRootView(name);
      if (view != null) {
        out.add(view);
      }
    }
    return out;
  }

  /** The texts a window shows, in order, joined by " | ". */
  public static String texts(View view) {
    List<String> out = new ArrayList<>();
    collectTexts(view, out);
    return String.join(" | ", out);
  }

  private static void collectTexts(View view, List<String> out) {
    if (view.getVisibility() != View.VISIBLE) {
      return;
    }
    if (view instanceof TextView) {
      String text = ((TextView) view).getText().toString().trim();
      if (!text.isEmpty()) {
        out.add(text.length() > 80 ? text.substring(0, 80) + "…" : text);
      }
    } else if (view.getContentDescription() != null) {
      out.add("[" + view.getContentDescription() + "]");
    } else if (view instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) view;
      for (int i = 0; i < group.getChildCount(); i++) {
        collectTexts(group.getChildAt(i), out);
      }
    }
  }

  /** What changed since the last call: messages the game received, toasts, windows added or removed. */
  public String changes() throws Exception {
    StringBuilder out = new StringBuilder(pendingChanges);
    pendingChanges.setLength(0);
    List<JSONObject> messages = gameMessages();
    for (; seenMessages < messages.size(); seenMessages++) {
      out.append("game receives: ").append(messages.get(seenMessages)).append('\n');
    }
    List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
    for (; seenToasts < toasts.size(); seenToasts++) {
      out.append("toast: ").append(toastText(toasts.get(seenToasts))).append('\n');
    }
    Map<String, String> now = new LinkedHashMap<>();
    for (View root : roots()) {
      now.put(root.getClass().getSimpleName() + "@" + Integer.toHexString(System.identityHashCode(root)), texts(root));
    }
    for (Map.Entry<String, String> entry : shownWindows.entrySet()) {
      if (!now.containsKey(entry.getKey())) {
        out.append("window removed: ").append(entry.getValue()).append('\n');
      }
    }
    for (Map.Entry<String, String> entry : now.entrySet()) {
      String before = shownWindows.get(entry.getKey());
      if (before == null) {
        out.append("window added: ").append(entry.getValue()).append('\n');
      } else if (!before.equals(entry.getValue())) {
        out.append("window now shows: ").append(entry.getValue()).append('\n');
      }
    }
    shownWindows.clear();
    shownWindows.putAll(now);
    return out.toString();
  }

  /** The toast's text, as Robolectric's shadow of the toast keeps it. */
  private static String toastText(Toast toast) throws ReflectiveOperationException {
    Field field = ShadowToast.class.getDeclaredField("text");
    field.setAccessible(true);
    Object text = field.get(Shadow.extract(toast));
    return text != null ? text.toString() : toast.getView() == null ? "" : texts(toast.getView());
  }

  /**
   * Delivers a new intent to MainActivity, as another app launching the game does ("true" and
   * "false" as boolean extras); with a key "data", a VIEW intent for that URI to the activity whose filter takes it.
   */
  public void intent(Map<String, String> extras) throws Exception {
    extras = new LinkedHashMap<>(extras);
    String data = extras.remove("data");
    Intent intent = data == null ? new Intent(activity(), MainActivity.class) : new Intent(Intent.ACTION_VIEW, Uri.parse(data));
    for (Map.Entry<String, String> entry : extras.entrySet()) {
      if (entry.getValue().matches("true|false")) {
        intent.putExtra(entry.getKey(), Boolean.parseBoolean(entry.getValue()));
      } else {
        intent.putExtra(entry.getKey(), entry.getValue());
      }
    }
    if (data == null) {
      // the launching app was in front: the game comes back from the background with the intent
      controller.pause().stop();
      controller.newIntent(intent);
      controller.restart().resume();
    } else {
      ResolveInfo target = activity().getPackageManager().resolveActivity(intent, 0);
      intent.setClassName(target.activityInfo.packageName, target.activityInfo.name);
      startOther(intent);
    }
    idle(0.5);
    launchStarted();
  }

  /**
   * Another activity starts as on Android: MainActivity is paused first; one that finishes in its
   * onCreate goes no further and is destroyed, and MainActivity resumes.
   */
  private void startOther(Intent intent) throws Exception {
    if (others.isEmpty()) {
      controller.pause();
    }
    ActivityController<? extends Activity> other =
        Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).create();
    if (!other.get().isFinishing()) {
      others.add(other.start().postCreate(null).resume().visible());
    } else {
      other.destroy();
      if (others.isEmpty()) {
        controller.resume();
      }
    }
  }

  /** Whether MainActivity has finished (the game has ended). */
  public boolean ended() {
    return activity().isDestroyed();
  }

  /** Starts the activities that the app or a stand-in asked for (QR screen, WX entry), as Android would. */
  public void launchStarted() throws Exception {
    boolean started = false;
    Intent next;
    while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
      if (next.getComponent() != null && !next.getComponent().getClassName().equals(MainActivity.class.getName())) {
        startOther(next);
        started = true;
      }
    }
    if (started) {
      idle(3);
    }
    // as the system does, a finished activity is paused, stopped and destroyed, and its window goes;
    // MainActivity resumes when no other is left
    for (int i = others.size() - 1; i >= 0; i--) {
      if (others.get(i).get().isFinishing()) {
        pendingChanges.append(changes());
        others.remove(i).pause().stop().destroy();
        if (others.isEmpty()) {
          controller.resume();
          idle(1);
        }
      }
    }
    if (activity().isFinishing() && !activity().isDestroyed()) {
      controller.pause().stop().destroy();
      idle(0.5);
    }
  }

  /** Reports each page that a browser's WebView loaded to its WebViewClient, as a loaded page would. */
  private void loadPages() throws Exception {
    for (View root : roots()) {
      for (WebView view : webViews(root, new ArrayList<>())) {
        String url = shadowOf(view).getLastLoadedUrl();
        if (url != null && !url.startsWith("javascript:") && !url.equals(loadedPages.put(view, url))) {
          shadowOf(view).performSuccessfulPageLoadClientCallbacks();
          idle(0.5);
        }
      }
    }
  }

  /** The WebViews in the view's tree, depth first, added to into. */
  static List<WebView> webViews(View view, List<WebView> into) {
    if (view instanceof WebView) {
      into.add((WebView) view);
    } else if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        webViews(((ViewGroup) view).getChildAt(i), into);
      }
    }
    return into;
  }

  /**
   * The top shown browser's page navigates to the url (a jsb:// call), as its script does; returns
   * the script that the page is sent back.
   */
  private String page(String url) throws Exception {
    List<View> shown = roots();
    for (int i = shown.size() - 1; i >= 0; i--) {
      for (WebView view : webViews(shown.get(i), new ArrayList<>())) {
        if (view.isShown()) {
          String before = shadowOf(view).getLastLoadedUrl();
          shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url);
          idle(1);
          String after = shadowOf(view).getLastLoadedUrl();
          return after != null && !after.equals(before) && after.startsWith("javascript:") ? "page is sent: " + after + "\n" : "";
        }
      }
    }
    return "no browser shows\n";
  }

  /** One line of the start command's input; returns what changed, or a complaint. */
  public String exec(String line) throws Exception {
    line = line.trim();
    if (line.isEmpty()) {
      return "";
    }
    String[] parts = line.split("\\s+", 2);
    String rest = parts.length > 1 ? parts[1] : "";
    switch (parts[0]) {
      case "click":
        if (!click(rest)) {
          return "nothing shows \"" + rest + "\"\n";
        }
        break;
      case "wait":
        idle(Double.parseDouble(rest));
        break;
      case "page":
        pendingChanges.append(page(rest));
        break;
      case "install":
        PackageInfo app = new PackageInfo();
        app.packageName = rest;
        shadowOf(activity().getPackageManager()).installPackage(app);
        break;
      case "intent":
        Map<String, String> extras = new LinkedHashMap<>();
        for (String pair : rest.split("\\s+")) {
          int eq = pair.indexOf('=');
          if (eq > 0) {
            extras.put(pair.substring(0, eq), pair.substring(eq + 1));
          }
        }
        intent(extras);
        break;
      default:
        script(parts[0], rest);
        break;
    }
    launchStarted();
    if (!ended()) {
      loadPages();
    }
    return changes() + (ended() ? "the game has ended\n" : "");
  }
}
