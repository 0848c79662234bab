/*
 * Sends the ysdkAntiWebviewBuildCost event on a BackgroundExecutor thread with the url, the
 * duration in milliseconds as text, and pushId as id when the params have one. The event time is
 * when run executes, not when loading began.
 */
package ysdk.antiaddiction;

import java.util.HashMap;
import java.util.Map;

import ysdk.module.report.ReportUtil;

class WebviewCostReportTask implements Runnable
{
	final String url;
	final long duration;
	final HashMap params;
	
	WebviewCostReportTask(AntiAddictModule module, String url, long duration, HashMap params)
	{
		this.url = url;
		this.duration = duration;
		this.params = params;
	}
	
	@Override
	public void run()
	{
		Map map = new HashMap();
		map.put("url", url);
		map.put("duration", String.valueOf(duration));
		if ((params != null) && (params.containsKey("pushId")))
		{
			map.put("id", params.get("pushId"));
		}
		ReportUtil.reportEvent("ysdkAntiWebviewBuildCost", 0, "webview build cost",
				map, System.currentTimeMillis(), true);
	}
}
