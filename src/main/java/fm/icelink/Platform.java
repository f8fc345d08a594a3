package fm.icelink;

/**
 * The platform this code runs on.
 */
public class Platform
{
    private static final Platform instance = new Platform();

    /**
     * Get the platform instance.
     */
    public static Platform getInstance() {
        return instance;
    }

    /**
     * Get the operating system, read from the os.name property.
     */
    public OperatingSystem getOperatingSystem() {
        // This is read on each call and is case-sensitive, so "windows 10" gives Unknown.
        return System.getProperty("os.name").startsWith("Windows") ? OperatingSystem.Windows : OperatingSystem.Unknown;
    }
}
