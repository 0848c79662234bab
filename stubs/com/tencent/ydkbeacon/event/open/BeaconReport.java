// Stand-in for com.tencent.ydkbeacon.event.open.BeaconReport of the Beacon stat SDK (outside library):
// instead of sending, it keeps every reported event in memory and logs it.
package com.tencent.ydkbeacon.event.open;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Event sink. report() records the event and logs it under the tag "BeaconReport".
 */
public class BeaconReport {
  private static final String TAG = "BeaconReport";
  private static BeaconReport instance;
  private final List<BeaconEvent> mEvents = new ArrayList<>();

  private BeaconReport() {
  }

  public static synchronized BeaconReport getInstance() {
    if (instance == null) {
      instance = new BeaconReport();
    }
    return instance;
  }

  /**
   * Records the event; false for an event without code.
   */
  public boolean report(BeaconEvent event) {
    if (event == null || event.getCode().isEmpty()) {
      return false;
    }
    synchronized (mEvents) {
      mEvents.add(event);
    }
    Log.d(TAG, "report " + event);
    return true;
  }

  /**
   * The events recorded so far, oldest first.
   */
  public List<BeaconEvent> getReportedEvents() {
    synchronized (mEvents) {
      return new ArrayList<>(mEvents);
    }
  }
}
