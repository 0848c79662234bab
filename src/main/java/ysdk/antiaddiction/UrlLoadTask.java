package ysdk.antiaddiction;

import com.tencent.ysdk.shell.framework.d;

import java.util.HashMap;

import ysdk.base.log.Logger2;

/**
 * Posted to the decor view by runOnActivityResumed, so it runs on the UI thread. The module
 * argument is not kept.
 */
class UrlLoadTask implements Runnable
{
	final String url;
	final HashMap params;
	final com.tencent.ysdk.shell.framework.web.browser.e.b_2 callback;
	
	UrlLoadTask(AntiAddictModule module, String url, HashMap params,
				com.tencent.ysdk.shell.framework.web.browser.e.b_2 callback)
	{
		this.url = url;
		this.params = params;
		this.callback = callback;
	}
	
	@Override
	public void run()
	{
		Logger2.info("YSDK", "loadUrlWhenActivityResumed");
		com.tencent.ysdk.shell.framework.o.c.a_2.a(d.m().p(), url, null, 2, params, callback);
	}
}
