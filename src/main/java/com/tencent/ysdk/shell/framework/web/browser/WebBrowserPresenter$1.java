package com.tencent.ysdk.shell.framework.web.browser;

class WebBrowserPresenter$1 {}
