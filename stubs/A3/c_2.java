/*
 * Stand-in for Google's transport runtime (an outside SDK): the priority of a transport context.
 */
package A3;

public enum c_2 {
    DEFAULT,
    VERY_LOW,
    HIGHEST
}
