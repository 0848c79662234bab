/*
 * Receives a memory scan's cleanable app list, then the estimated bytes freed.
 */
package com.tencent.ysdk.shell.module.icon.impl.memclean;

import java.util.ArrayList;

public interface MemCleanListener
{

	void onScanFinished(ArrayList appList);

	void onCleanFinished(long freeMem);

}
