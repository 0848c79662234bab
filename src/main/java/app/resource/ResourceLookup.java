package app.resource;

import app.log.Logger2;

import android.content.res.Resources;

import com.tencent.ysdk.shell.framework.d;

/**
 * 用于在SDK内部查找相关资源Id
 */
public class ResourceLookup
{

    /**
     * Each Resources overload passes its resource type to lookupResourceId; the name-only
     * overloads below fill in resources and package.
     */
    public static int getStringId(final Resources resources, final String name, final String packageName)
    {
        return lookupResourceId(resources, "string", name, packageName);

    }

    public static int getStringId(final String name)
    {

        // The name-only overloads take Resources and the package name from d.m().p(), so they
        // search only that package.
        final d cxt = d.m();
        final Resources resources = cxt.p().getResources();
        return getStringId(resources, name, cxt.p().getPackageName());
    }

    public static int getDrawableId(final Resources resources, final String name, final String packageName)
    {
        return lookupResourceId(resources, "drawable", name, packageName);

    }

    public static int getDrawableId(final String name)
    {

        final d cxt = d.m();
        final Resources resources = cxt.p().getResources();
        return getDrawableId(resources, name, cxt.p().getPackageName());
    }

    public static int getLayoutId(final Resources resources, final String name, final String packageName)
    {
        return lookupResourceId(resources, "layout", name, packageName);

    }

    public static int getLayoutId(final String name)
    {

        final d cxt = d.m();
        final Resources resources = cxt.p().getResources();
        return getLayoutId(resources, name, cxt.p().getPackageName());
    }

    public static int getViewId(final Resources resources, final String name, final String packageName)
    {
        return lookupResourceId(resources, "id", name, packageName);

    }

    public static int getViewId(final String name)
    {

        final d cxt = d.m();
        final Resources resources = cxt.p().getResources();
        return getViewId(resources, name, cxt.p().getPackageName());
    }

    /**
     * Returns -1 when type or name is null or getIdentifier throws, and 0 when no such resource
     * exists, so callers must treat both -1 and 0 as not found.
     */
    private static int lookupResourceId(final Resources resources, final String type, final String name, final String packageName)
    {
        int resId = -1;
        if (type == null || name == null)
        {
            Logger2.error("type || name null");
        }
        else
        {
            try
            {
                // getIdentifier takes name, type and package in that order.
                resId = resources.getIdentifier(name, type, packageName);
            }
            catch (final Exception e)
            {
                e.printStackTrace();
                Logger2.error("getIdentifier exception");
            }
        }
        return resId;
    }

}
