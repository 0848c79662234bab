package ysdk.hades;

import com.tencent.ysdk.hadeslib.HadesListener;

final class HadesListenerImpl implements HadesListener
{
    @Override
    public void doReport(final String retDetail, final String fullurl) {
        HadesLoader.reportPayEvent(retDetail, fullurl);
    }
}
