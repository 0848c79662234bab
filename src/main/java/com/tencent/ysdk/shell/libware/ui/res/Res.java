/*
 * Looks up resource ids by type and name through Resources.getIdentifier. Each of the four types
 * (string, drawable, layout, id) has two overloads. One takes explicit Resources and a package
 * name. The other, name-only, resolves against the plugin context. Both feed into
 * lookupResourceId, so every overload shares its return values.
 */
package com.tencent.ysdk.shell.libware.ui.res;

import android.content.res.Resources;

import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.libware.file.Logger;

/**
 * 用于在SDK内部查找相关资源Id
 */
public class Res
{

    public static int string(final Resources resources, final String name, final String packageName)
    {
        return lookupResourceId(resources, "string", name, packageName);

    }

    public static int string(final String name)
    {

        // The name-only overloads take Resources and the package name from YSDKSystem.getPluginContext(), so they
        // search only that package.
        final YSDKSystem cxt = YSDKSystem.getInstance();
        // A null plugin context would throw NullPointerException here instead of returning -1,
        // because its result is used without a check.
        final Resources resources = cxt.getPluginContext().getResources();
        return string(resources, name, cxt.getPluginContext().getPackageName());
    }

    public static int drawable(final Resources resources, final String name, final String packageName)
    {
        return lookupResourceId(resources, "drawable", name, packageName);

    }

    public static int drawable(final String name)
    {

        final YSDKSystem cxt = YSDKSystem.getInstance();
        final Resources resources = cxt.getPluginContext().getResources();
        return drawable(resources, name, cxt.getPluginContext().getPackageName());
    }

    public static int layout(final Resources resources, final String name, final String packageName)
    {
        return lookupResourceId(resources, "layout", name, packageName);

    }

    public static int layout(final String name)
    {

        final YSDKSystem cxt = YSDKSystem.getInstance();
        final Resources resources = cxt.getPluginContext().getResources();
        return layout(resources, name, cxt.getPluginContext().getPackageName());
    }

    public static int id(final Resources resources, final String name, final String packageName)
    {
        return lookupResourceId(resources, "id", name, packageName);

    }

    public static int id(final String name)
    {

        final YSDKSystem cxt = YSDKSystem.getInstance();
        final Resources resources = cxt.getPluginContext().getResources();
        return id(resources, name, cxt.getPluginContext().getPackageName());
    }

    /**
     * Returns -1 when type or name is null or getIdentifier throws. Otherwise it returns
     * getIdentifier's own result, which the platform gives as 0 for a name that is not found, so
     * both -1 and 0 mean no resource.
     */
    private static int lookupResourceId(final Resources resources, final String type, final String name, final String packageName)
    {
        int resId = -1;
        if (type == null || name == null)
        {
            Logger.e("type || name null");
        }
        else
        {
            try
            {
                resId = resources.getIdentifier(name, type, packageName);
            }
            catch (final Exception e)
            {
                e.printStackTrace();
                Logger.e("getIdentifier exception");
            }
        }
        return resId;
    }

}
