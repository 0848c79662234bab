package com.tencent.ysdk.module.antiaddiction.model;

import com.tencent.ysdk.module.antiaddiction.impl.model.SingleInstructionModel;

/**
 * An anti-addiction instruction for the game. type 1 and 2 are dialogs, 3 a web page; modal 1
 * means the game logs the player out after it is closed.
 */
public class AntiAddictRet {
  public int ret;
  public String ruleFamily = "";
  public int type;
  public int modal;
  public String title = "";
  public String content = "";
  public String url = "";
  private String traceId = "";
  private String traceRuleName = "";

  /**
   * An instruction built from one server instruction and the trace id of its answer.
   */
  public AntiAddictRet(SingleInstructionModel model, String traceId) {
    this.ret = 0;
    this.type = model.type;
    this.modal = model.modal;
    this.title = model.title;
    this.content = model.msg;
    this.ruleFamily = model.ruleFamily;
    this.url = model.url;
    this.traceRuleName = model.ruleName;
    this.traceId = traceId;
  }

  public String getTraceId() {
    return traceId;
  }

  public String getTraceRuleName() {
    return traceRuleName;
  }

  @Override
  public String toString() {
    return "ret:" + ret + ",ruleFamily:" + ruleFamily + ",type:" + type + ",modal:" + modal
        + ",title:" + title + ",content:" + content + ",url:" + url + ",traceId:" + traceId
        + ",ruleName:" + traceRuleName;
  }
}
