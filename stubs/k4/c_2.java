/*
 * Stand-in for Google Play services tasks (an outside SDK): the listener a failed task calls.
 */
package k4;

public interface c_2 {
    void onFailure(Exception e);
}
