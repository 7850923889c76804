package helpers;

/**
 * Gives a service client access to the signed-in account; passed through as it is.
 */
public interface AccountAccess {
}
