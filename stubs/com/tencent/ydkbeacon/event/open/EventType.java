// Stand-in for com.tencent.ydkbeacon.event.open.EventType of the Beacon stat SDK (outside library):
// only the members the SDK calls.
package com.tencent.ydkbeacon.event.open;

/**
 * How urgently an event is sent: REALTIME at once, NORMAL with the next batch.
 */
public enum EventType {
  NORMAL,
  REALTIME
}
