/*
 * Adapts the library's HadesListener by forwarding each doReport call, unchanged, to
 * HadesApi.reportPayEvent.
 */
package com.tencent.ysdk.shell.module.hades;

import com.tencent.ysdk.hadeslib.HadesListener;

final class HadesListenerImpl implements HadesListener
{
    @Override
    public void doReport(final String retDetail, final String fullurl) {
        HadesApi.reportPayEvent(retDetail, fullurl);
    }
}
