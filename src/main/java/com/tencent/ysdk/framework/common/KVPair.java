package com.tencent.ysdk.framework.common;

/**
 * Key-value pair, the element type of the ext_info vectors.
 */
public class KVPair {
  public String key = "";
  public String value = "";

  @Override
  public String toString() {
    return key + "=" + value;
  }
}
