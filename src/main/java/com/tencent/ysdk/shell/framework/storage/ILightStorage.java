/*
 * Declares a small key-value store of primitives and strings whose typed reads fall back to a
 * caller's default and whose writes report success.
 */
package com.tencent.ysdk.shell.framework.storage;

import java.util.Map;

public interface ILightStorage {
    public void clear();

    public boolean contains(String key);

    public Map readAll();

    public Boolean readBoolean(String key, boolean defaultValue);

    public Float readFloat(String key, Float defaultValue);

    public Integer readInt(String key, int defaultValue);

    public Long readLong(String key, long defaultValue);

    public String readString(String key, String defaultValue);

    public boolean write(String key, Object value);

    /**
     * In the shown implementation, only this variant waits for the save and returns its outcome.
     */
    public boolean writeAndCommit(String key, Object value);

    public boolean writeMap(Map map);
}
