package com.tencent.ysdk.module.icon;

/**
 * A command hung on a message item, run when the message is closed or clicked (it puts a bubble
 * on the floating icon).
 */
public interface IBubbleCommand {
  void execute();
}
