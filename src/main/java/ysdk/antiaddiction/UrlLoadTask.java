/*
 * Opens a url through IntentRouter.commonJump with the plugin context, the web window parameters
 * and the close listener. AntiAddictModule.loadUrl builds it, and runOnActivityResumed posts it to
 * the activity's decor view, so run executes on the UI thread.
 */
package ysdk.antiaddiction;

import com.tencent.ysdk.shell.framework.YSDKSystem;

import java.util.HashMap;

import ysdk.base.log.Logger2;

class UrlLoadTask implements Runnable
{
	final String url;
	final HashMap params;
	final com.tencent.ysdk.shell.framework.web.browser.YSDKWebBrowser.OnBrowserStateChangeListener callback;
	
	UrlLoadTask(AntiAddictModule module, String url, HashMap params,
				com.tencent.ysdk.shell.framework.web.browser.YSDKWebBrowser.OnBrowserStateChangeListener callback)
	{
		this.url = url;
		this.params = params;
		this.callback = callback;
	}
	
	@Override
	public void run()
	{
		Logger2.info("YSDK", "loadUrlWhenActivityResumed");
		com.tencent.ysdk.shell.framework.web.router.IntentRouter.commonJump(YSDKSystem.getInstance().getPluginContext(), url, null, 2, params, callback);
	}
}
