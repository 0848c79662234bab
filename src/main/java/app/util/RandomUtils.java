package app.util;

public class RandomUtils
{

    /**
     * [random_min,random_max]随机一个整数值
     */
    public static int randomInt(final int random_min, final int random_max)
    {
        // Both bounds are inclusive, e.g. randomInt(1, 3) gives 1, 2 or 3; reversed bounds return
        // random_max.
        if (random_max < random_min)
        {
            return random_max;
        }
        return (int)Math.round(Math.random() * (random_max - random_min) + random_min);
    }

}
