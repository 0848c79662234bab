/*
 * Holds one message-box message as plain fields with getters and setters, plus a nested action for
 * what follows the close. cloneSelf gives a copy whose action is a new object but whose bubble
 * command is the same reference. printMsgItemMap flattens any map into key:value; text. Because
 * bubbleCommand is transient, an item read back from its serialized form has a null command, so
 * whoever restores items must set it again before it can run.
 */
package com.tencent.ysdk.module.msgbox;

import com.tencent.ysdk.module.icon.IBubbleCommand;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * One message of the message box. Message types: 1 pop window, 2 tip, 3 toast, 4 H5 page.
 * Serializable, because the shown items are cached per user; the bubble command is not cached.
 */
public class MsgItem implements Serializable {
  /**
   * Kept at 1 so stored items still read back after compatible field changes; changing it makes
   * earlier serialized items fail to load with an InvalidClassException.
   */
  private static final long serialVersionUID = 1L;

  /**
   * String fields start as "" so getters and toString give blank text for unset values; the
   * setters still accept null.
   */
  private String bgPicUrl = "";
  private String h5Url = "";
  private String messageId = "";
  private int messageType;
  private String pushButtonText = "";
  private String pushButtonUrl = "";
  private int showDelaySec;
  private long showAfterSec;
  private int showFrequency;
  /**
   * End of the message's validity, in seconds.
   */
  private long endTime;
  /**
   * showType has a setter but no getter here; it is read only by toString and cloneSelf.
   */
  private int showType;
  private String text = "";
  private String title = "";
  private String bussinessId = "";
  /**
   * Time the server answer took, in ms.
   */
  private long duration;
  /**
   * Null when the message has no after-close action; cloneSelf then leaves the copy's action null
   * as well.
   */
  private MsgAction msgAction;
  /**
   * Skipped by Java serialization, so a deserialized item has a null command; cloneSelf passes
   * this same reference on instead of copying it.
   */
  private transient IBubbleCommand bubbleCommand;

  /**
   * What happens after the message is closed (the bubble on the icon).
   */
  public static class MsgAction implements Serializable {
    /**
     * The action is written out as part of its item, so it keeps its own stable stream version.
     */
    private static final long serialVersionUID = 1L;
    private int actionType;
    private String text = "";

    public int getActionType() {
      return actionType;
    }

    public void setActionType(int actionType) {
      this.actionType = actionType;
    }

    public String getText() {
      return text;
    }

    public void setText(String text) {
      this.text = text;
    }
  }

  /**
   * A copy of this item, with a copy of its action.
   */
  public MsgItem cloneSelf() {
    // Strings are immutable, so copying their references is enough for an independent copy.
    MsgItem c = new MsgItem();
    c.bgPicUrl = bgPicUrl;
    c.h5Url = h5Url;
    c.messageId = messageId;
    c.messageType = messageType;
    c.pushButtonText = pushButtonText;
    c.pushButtonUrl = pushButtonUrl;
    c.showDelaySec = showDelaySec;
    c.showAfterSec = showAfterSec;
    c.showFrequency = showFrequency;
    c.endTime = endTime;
    c.showType = showType;
    c.text = text;
    c.title = title;
    c.bussinessId = bussinessId;
    c.duration = duration;
    // The copy and the original hold the same command object.
    c.bubbleCommand = bubbleCommand;
    // A new action is built so that changing the copy's action type or text leaves the original's
    // untouched; a null action stays null.
    if (msgAction != null) {
      c.msgAction = new MsgAction();
      c.msgAction.actionType = msgAction.actionType;
      c.msgAction.text = msgAction.text;
    }
    return c;
  }

  /**
   * One line per item of the map, for logs and stats.
   */
  public static String printMsgItemMap(HashMap map) {
    // A null map gives an empty string rather than throwing.
    if (map == null) {
      return "";
    }
    StringBuilder sb = new StringBuilder();
    // The map is raw, so keys and values are printed through their toString, and the order follows
    // the map's iteration order; a null value prints as "null".
    Iterator it = map.entrySet().iterator();
    while (it.hasNext()) {
      Map.Entry entry = (Map.Entry) it.next();
      // Every entry ends with ';', the last included: a map holding "id" to "7" gives "id:7;".
      sb.append(entry.getKey()).append(":").append(entry.getValue()).append(";");
    }
    return sb.toString();
  }

  public String getBgPicUrl() {
    return bgPicUrl;
  }

  public void setBgPicUrl(String bgPicUrl) {
    this.bgPicUrl = bgPicUrl;
  }

  public String getH5Url() {
    return h5Url;
  }

  public void setH5Url(String h5Url) {
    this.h5Url = h5Url;
  }

  public String getMessageId() {
    return messageId;
  }

  public void setMessageId(String messageId) {
    this.messageId = messageId;
  }

  public int getMessageType() {
    return messageType;
  }

  public void setMessageType(int messageType) {
    this.messageType = messageType;
  }

  public String getPushButtonText() {
    return pushButtonText;
  }

  public void setPushButtonText(String pushButtonText) {
    this.pushButtonText = pushButtonText;
  }

  public String getPushButtonUrl() {
    return pushButtonUrl;
  }

  public void setPushButtonUrl(String pushButtonUrl) {
    this.pushButtonUrl = pushButtonUrl;
  }

  public int getShowDelaySec() {
    return showDelaySec;
  }

  public void setShowDelaySec(int showDelaySec) {
    this.showDelaySec = showDelaySec;
  }

  public long getShowAfterSec() {
    return showAfterSec;
  }

  public void setShowAfterSec(long showAfterSec) {
    this.showAfterSec = showAfterSec;
  }

  public int getShowFrequency() {
    return showFrequency;
  }

  public void setShowFrequency(int showFrequency) {
    this.showFrequency = showFrequency;
  }

  public long getEndTime() {
    return endTime;
  }

  public void setEndTime(long endTime) {
    this.endTime = endTime;
  }

  public void setShowType(int showType) {
    this.showType = showType;
  }

  public String getText() {
    return text;
  }

  public void setText(String text) {
    this.text = text;
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public String getBussinessId() {
    return bussinessId;
  }

  public void setBussinessId(String bussinessId) {
    this.bussinessId = bussinessId;
  }

  public long getDuration() {
    return duration;
  }

  public void setDuration(long duration) {
    this.duration = duration;
  }

  public MsgAction getMsgAction() {
    return msgAction;
  }

  public void setMsgAction(MsgAction msgAction) {
    this.msgAction = msgAction;
  }

  public IBubbleCommand getBubbleCommand() {
    return bubbleCommand;
  }

  public void setBubbleCommand(IBubbleCommand bubbleCommand) {
    this.bubbleCommand = bubbleCommand;
  }

  @Override
  public String toString() {
    // Only identity and content fields are printed; urls, button text, timing and the action are
    // left out.
    return "id:" + messageId + ",type:" + messageType + ",title:" + title + ",text:" + text
        + ",showType:" + showType + ",endTime:" + endTime + ",bussinessId:" + bussinessId;
  }
}
