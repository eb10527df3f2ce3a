package cz.torvaren.qreflector.anonymizer;

/**
 * Wrapper class for launching the application.
 */
public class Launcher {
    /**
     * Delegates to MainApp.main from a class that does not extend Application.
     */
    public static void main(String[] args) {
        MainApp.main(args);
    }
}
