/*
 * Stand-in for the Egret native runtime (outside library, a game engine: not rebuilt). It keeps the
 * interfaces that the game code registers, lets the game's script call them (callFromScript),
 * "loads" the game URL into an empty root FrameLayout, and records and prints every message that
 * the game's script receives through callExternalInterface.
 */
package org.egret.egretnativeandroid;

import android.content.Context;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.egret.runtime.launcherInterface.INativePlayer;

public class EgretNativeAndroid {
  private final Context context;
  private final Map<String, INativePlayer.INativeInterface> interfaces = new LinkedHashMap<>();
  private final List<String[]> received = new ArrayList<>();
  private FrameLayout rootFrameLayout;
  private String url;

  public EgretNativeAndroid(Context context) {
    this.context = context;
  }

  public void setExternalInterface(String name, INativePlayer.INativeInterface callback) {
    interfaces.put(name, callback);
  }

  /** The game's script receives a message: kept in order and printed. */
  public void callExternalInterface(String name, String message) {
    synchronized (received) {
      received.add(new String[] {name, message});
    }
    System.out.println("[engine] script receives " + name + " " + message);
  }

  public boolean initialize(String url) {
    this.url = url;
    rootFrameLayout = new FrameLayout(context);
    return url != null && url.startsWith("http");
  }

  public FrameLayout getRootFrameLayout() {
    return rootFrameLayout;
  }

  /** What the game's script does: calls a registered interface; false when none has that name. */
  public boolean callFromScript(String name, String message) {
    INativePlayer.INativeInterface callback = interfaces.get(name);
    if (callback == null) {
      return false;
    }
    callback.callback(message);
    return true;
  }

  public String getUrl() {
    return url;
  }

  /** The messages received so far, each {name, message}. */
  public List<String[]> getReceived() {
    synchronized (received) {
      return new ArrayList<>(received);
    }
  }
}
