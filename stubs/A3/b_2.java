/*
 * Stand-in for Google's transport runtime (an outside SDK): the encoding of stored event payloads.
 */
package A3;

public final class b_2 {
}
