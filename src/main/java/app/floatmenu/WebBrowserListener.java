/*
 * Routes web browser events back to the menu view: onClose maps error codes 2 and 3 to those close
 * types and any other code to "1", while b() triggers the exposure report.
 */
package app.floatmenu;

class WebBrowserListener implements com.tencent.ysdk.shell.framework.web.browser.YSDKWebBrowser.OnBrowserStateChangeListener {
    final FloatMenuView owner;

    WebBrowserListener(FloatMenuView owner) {
        this.owner = owner;
    }

    @Override
    public void a() {
    }

    @Override
    public void onClose(int errCode) {
        String closeType = "1";
        if (errCode == 3) {
            closeType = "3";
        } else if (errCode == 2) {
            closeType = "2";
        }

        owner.onClose(closeType);
    }

    @Override
    public void b() {
        owner.reportExposure();
    }
}
