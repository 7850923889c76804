/*
 * Stand-in for Google's transport runtime (an outside SDK): a transport context, the backend name (a)
 * and the priority (c) events are sent with.
 */
package D3;

import A3.c_2;

public final class b_2 {
    public final String a;
    public final c_2 c;

    public b_2(String backendName, c_2 priority) {
        this.a = backendName;
        this.c = priority;
    }
}
