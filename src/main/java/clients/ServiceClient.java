package clients;

import java.util.Set;

import helpers.AccountAccess;

/**
 * A client bound to a remote service.
 */
public interface ServiceClient {

    /** Whether the service needs a signed-in account. */
    boolean requiresSignIn();

    /** Gets the service for the account (null for none) and scopes. */
    void fetchService(AccountAccess accessor, Set<?> scopes);

    /** The scopes asked for when no sign-in is needed. */
    Set<?> getScopes();

    void disconnect(String reason);
}
