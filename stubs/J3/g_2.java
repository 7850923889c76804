/*
 * Stand-in for Google's transport runtime (an outside SDK): the SQLite event store, here only its
 * payload encoding constant.
 */
package J3;

import A3.b_2;

public final class g_2 {
    public static final b_2 e = new b_2();
}
