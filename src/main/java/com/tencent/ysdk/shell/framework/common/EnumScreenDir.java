/*
 * Screen direction with a stable numeric code from val(): 0 unknown, 1 portrait, 2 landscape.
 */
package com.tencent.ysdk.shell.framework.common;

/**
 * Screen direction of the game.
 */
public enum EnumScreenDir {
  SCREEN_DIR_UNKNOWN(0),
  SCREEN_DIR_PORTRAIT(1),
  SCREEN_DIR_LANDSCAPE(2);

  private final int value;

  EnumScreenDir(int value) {
    this.value = value;
  }

  public int val() {
    return value;
  }
}
