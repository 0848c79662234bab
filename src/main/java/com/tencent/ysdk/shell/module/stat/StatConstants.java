package com.tencent.ysdk.shell.module.stat;

/**
 * Values of the stat fields event_type and page_type.
 */
public class StatConstants {
  private StatConstants() {
  }

  /**
   * Kind of a user event.
   */
  public enum EventType {
    Default("default"),
    Media("media"),
    Show("show"),
    Click("click");

    private final String value;

    EventType(String value) {
      this.value = value;
    }

    public String val() {
      return value;
    }
  }

  /**
   * Kind of a shown page.
   */
  public enum PageType {
    FloatWindow("float_window"),
    PopWindow("pop_window");

    private final String value;

    PageType(String value) {
      this.value = value;
    }

    public String val() {
      return value;
    }
  }
}
