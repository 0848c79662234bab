package com.tencent.ysdk.shell.module.share.impl;

/**
 * Has no fields or methods.
 */
class ShareJSBManager$1 {

}
