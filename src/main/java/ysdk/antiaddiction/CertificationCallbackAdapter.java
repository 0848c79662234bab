package ysdk.antiaddiction;

import com.tencent.ysdk.module.antiaddiction.listener.QueryCertificationCallback;
import com.tencent.ysdk.shell.framework.k.h;

import ysdk.antiaddiction.net.response.QueryCertificationResult;

/**
 * Adapts the result to QueryCertificationCallback. queryCertification never passes a null
 * callback, but a result of another type fails the cast in a(Object).
 */
class CertificationCallbackAdapter implements h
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
	public void a(Object paramObject) {
		onCertification((QueryCertificationResult) paramObject);
	}
}
