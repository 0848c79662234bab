package com.tencent.ysdk.shell.libware.util;

public class Math
{

    /**
     * [random_min,random_max]随机一个整数值
     */
    public static int getRandNumByLimit(final int random_min, final int random_max)
    {
        // Both bounds are inclusive, e.g. getRandNumByLimit(1, 3) gives 1, 2 or 3; reversed bounds return
        // random_max.
        if (random_max < random_min)
        {
            return random_max;
        }
        return (int)java.lang.Math.floor(java.lang.Math.random() * ((double)random_max - random_min + 1) + random_min);
    }

}
