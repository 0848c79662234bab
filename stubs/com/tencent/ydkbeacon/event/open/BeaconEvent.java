// Stand-in for com.tencent.ydkbeacon.event.open.BeaconEvent of the Beacon stat SDK (outside library):
// only the members the SDK calls, built through builder().
package com.tencent.ydkbeacon.event.open;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * One stat event: code, app key, type, success flag and fields.
 */
public class BeaconEvent {
  private String appKey = "";
  private String code = "";
  private EventType type = EventType.NORMAL;
  private boolean succeed = true;
  private Map<String, String> params = Collections.emptyMap();

  private BeaconEvent() {
  }

  public static Builder builder() {
    return new Builder();
  }

  public String getCode() {
    return code;
  }

  public Map<String, String> getParams() {
    return params;
  }

  @Override
  public String toString() {
    return code + (appKey.isEmpty() ? "" : "@" + appKey) + " " + type + " succeed=" + succeed
        + " " + params;
  }

  public static class Builder {
    private final BeaconEvent event = new BeaconEvent();

    public Builder withAppKey(String appKey) {
      event.appKey = appKey == null ? "" : appKey;
      return this;
    }

    public Builder withCode(String code) {
      event.code = code == null ? "" : code;
      return this;
    }

    public Builder withType(EventType type) {
      event.type = type;
      return this;
    }

    public Builder withIsSucceed(boolean succeed) {
      event.succeed = succeed;
      return this;
    }

    /**
     * Takes a copy of the fields; values are kept as text, a null map gives no fields.
     */
    public Builder withParams(Map params) {
      Map<String, String> copy = new HashMap<>();
      if (params != null) {
        for (Object key : params.keySet()) {
          Object value = params.get(key);
          copy.put(String.valueOf(key), value == null ? null : String.valueOf(value));
        }
      }
      event.params = copy;
      return this;
    }

    public BeaconEvent build() {
      return event;
    }
  }
}
