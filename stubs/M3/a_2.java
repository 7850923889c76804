/*
 * Stand-in for Google's transport runtime (an outside SDK): the number a priority is stored as.
 */
package M3;

import A3.c_2;

public final class a_2 {
    // DEFAULT is 0, VERY_LOW 1 and HIGHEST 2, the order of the priorities.
    public static int a(c_2 priority) {
        return priority.ordinal();
    }
}
