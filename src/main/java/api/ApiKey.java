package api;

/**
 * Identifies one API's connection in ApiManager.handlers; keys are compared by identity.
 */
public final class ApiKey {
}
