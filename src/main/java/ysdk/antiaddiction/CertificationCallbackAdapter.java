package ysdk.antiaddiction;

import com.tencent.ysdk.module.antiaddiction.listener.QueryCertificationCallback;
import com.tencent.ysdk.shell.framework.request.HttpResponseHandler;

import ysdk.antiaddiction.net.response.QueryCertificationResult;

/**
 * Adapts the result to QueryCertificationCallback. queryCertification never passes a null
 * callback, but a result of another type fails the cast in onResponse(Object).
 */
class CertificationCallbackAdapter implements HttpResponseHandler
{
	final QueryCertificationCallback callback;
	
	CertificationCallbackAdapter(AntiAddictModule module, QueryCertificationCallback queryCertificationCallback)
	{
		this.callback = queryCertificationCallback;
	}
	
	public void onCertification(QueryCertificationResult paramQueryCertificationResult)
	{
		callback.onQueryCertification(paramQueryCertificationResult.getResult());
	}

	@Override
	public void onResponse(Object paramObject) {
		onCertification((QueryCertificationResult) paramObject);
	}
}
