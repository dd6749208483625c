package onyx.framework.security;

/**
 * Holds the licence provider of the running program and which program it is. Every program
 * calls initialize once at start; the rest of the code asks getProvider for its licence.
 */
public class OnyxSecurityManager {

    /** The programs that ask for a licence. */
    public enum Application {
        UNKNOWN,
        LAYOUT,
        CUTSERVER
    }

    /** Thrown when the licence is asked for before a provider was installed. */
    public static class MissingSecurityStrategyException extends RuntimeException {
        private static final long serialVersionUID = 1L;

        public MissingSecurityStrategyException(String message) {
            super(message);
        }
    }

    /**
     * Both fields are read and written only inside synchronized static methods, so they share the
     * class lock.
     */
    private static IProvider provider;
    private static Application application;

    /**
     * No instances are made; all state is static.
     */
    private OnyxSecurityManager() {
    }

    /**
     * Installs the provider that answers licence queries for the given program.
     */
    public static synchronized void initialize(IProvider newProvider, Application app) {
        // A later call replaces both values, and a null provider makes getProvider throw again.
        provider = newProvider;
        application = app;
    }

    /**
     * @return the installed provider
     * @throws MissingSecurityStrategyException if initialize has not installed one
     */
    public static synchronized IProvider getProvider() {
        if (provider == null)
            throw new MissingSecurityStrategyException("No security provider installed");
        return provider;
    }

    /**
     * @return the program given to initialize, or null before it
     */
    public static synchronized Application getApplication() {
        return application;
    }
}
