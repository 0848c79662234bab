/*
 * Stand-in for the Egret runtime's launcher interface (outside library): the callback type of the
 * interfaces that the game's native code registers for the game's script.
 */
package org.egret.runtime.launcherInterface;

public interface INativePlayer {
  interface INativeInterface {
    void callback(String message);
  }
}
