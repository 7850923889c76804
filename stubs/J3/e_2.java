/*
 * Stand-in for Google's transport runtime (an outside SDK): a step the event store runs on its
 * database.
 */
package J3;

public interface e_2 {
    Object apply(Object input);
}
