/*
 * Exposes the immersive-icon API as a lazily created singleton that forwards each call to the
 * module registered as "immersiveIcon" in ModuleManager. The module is looked up on first use and
 * cached in a field. Until a matching module is found, every call does nothing and getIconVersion
 * returns an empty string. While the cached field is still null, the lookup is retried on each
 * call.
 */
package com.tencent.ysdk.shell.module.immersiveicon;

import com.tencent.ysdk.framework.verification.YSDKSupportVersion;
import com.tencent.ysdk.module.immersiveicon.IImmersiveIconApi;
import com.tencent.ysdk.module.immersiveicon.OnStateChangeListener;
import com.tencent.ysdk.shell.module.Module;
import com.tencent.ysdk.shell.module.ModuleManager;

import java.util.HashMap;

@YSDKSupportVersion("1.3.2")
public class ImmersiveIconApiImpl implements IImmersiveIconApi {
    /**
     * volatile works with the double-checked locking in getInstance, so other threads can't see a
     * partly constructed instance.
     */
    private static volatile ImmersiveIconApiImpl instance = null;
    protected ImmersiveIconInterface immersiveIconInterface = null;

    private ImmersiveIconApiImpl() {
    }

    public static ImmersiveIconApiImpl getInstance() {
        if (instance == null) {
            synchronized (ImmersiveIconApiImpl.class) {
                if (instance == null) {
                    instance = new ImmersiveIconApiImpl();
                }
            }
        }
        return instance;
    }

    /**
     * Returns the cached module, or finds it by name. A module that is absent or isn't an
     * ImmersiveIconInterface leaves the field null, so the next call tries again.
     */
    private ImmersiveIconInterface getOrLoadImmersiveIconInterface() {
        if (immersiveIconInterface != null) {
            return immersiveIconInterface;
        }

        ModuleManager moduleManager = ModuleManager.getInstance();
        if (moduleManager != null) {
            Module module = moduleManager.getModuleByName("immersiveIcon");
            if (module instanceof ImmersiveIconInterface) {
                immersiveIconInterface = (ImmersiveIconInterface) module;
            }
        }
        return immersiveIconInterface;
    }

    @Override
    public String getIconVersion() {
        ImmersiveIconInterface immersiveIconInterface = getOrLoadImmersiveIconInterface();
        if (immersiveIconInterface != null) {
            return immersiveIconInterface.getImmersiveIconVersion();
        }
        // An empty string means no module was found. This matches what the module itself returns
        // while its switch is off.
        return "";
    }

    @Override
    public void performFeature(String tag) {
        ImmersiveIconInterface immersiveIconInterface = getOrLoadImmersiveIconInterface();
        if (immersiveIconInterface != null) {
            // With no module the call is silently dropped; no tag is queued here.
            immersiveIconInterface.performImmersiveIconAction(tag);
        }
    }

    @Override
    public void performFeature(String tag, HashMap extraData) {
        ImmersiveIconInterface immersiveIconInterface = getOrLoadImmersiveIconInterface();
        if (immersiveIconInterface != null) {
            immersiveIconInterface.performImmersiveIconAction(tag, extraData);
        }
    }

    @Override
    public void regOnStateChangeListener(OnStateChangeListener listener) {
        ImmersiveIconInterface immersiveIconInterface = getOrLoadImmersiveIconInterface();
        if (immersiveIconInterface != null) {
            immersiveIconInterface.regOnStateChangeListener(listener);
        }
    }
}
