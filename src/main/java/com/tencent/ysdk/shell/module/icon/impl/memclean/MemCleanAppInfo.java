package com.tencent.ysdk.shell.module.icon.impl.memclean;

/**
 * One running package found by the memory scan.
 */
public class MemCleanAppInfo {
    public String packageName;
    public String appName;
    public boolean isSystem;
    /**
     * Memory of the package's processes in bytes (field name as callers spell it).
     */
    public long totlaMemory;
}
