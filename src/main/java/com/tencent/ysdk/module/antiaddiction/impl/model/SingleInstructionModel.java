package com.tencent.ysdk.module.antiaddiction.impl.model;

import org.json.JSONObject;

/**
 * One anti-addiction instruction as the server sends it (keys type, title, msg, modal, ruleFamily,
 * url and ruleName).
 */
public class SingleInstructionModel {
  public int type;
  public String title;
  public String msg;
  public int modal;
  public String ruleFamily;
  public String url;
  public String ruleName;

  public SingleInstructionModel(JSONObject json) {
    type = json.optInt("type", 0);
    title = json.optString("title", "");
    msg = json.optString("msg", "");
    modal = json.optInt("modal", 0);
    ruleFamily = json.optString("ruleFamily", "");
    url = json.optString("url", "");
    ruleName = json.optString("ruleName", "");
  }
}
