/*
 * Declares one no-argument callback that implementers supply to be told a dialog has closed.
 */
package com.tencent.tmgp.ksmysjhzol.utils;

public interface  ICloseDlgListener {
    void onCloseDlg();
}
