package fm.icelink;

/**
 * An operating system.
 */
public enum OperatingSystem
{
    Windows,
    /**
     * Every os.name that does not start with "Windows" maps here.
     */
    Unknown
}
