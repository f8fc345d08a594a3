package fm.icelink;

/**
 * An input that a source can capture from.
 */
public class SourceInput
{
    /**
     * Both fields are fixed once set, and null is kept as given.
     */
    private final String id;
    private final String name;

    /**
     * Create an input with its id and name.
     */
    public SourceInput(String id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * Get the id of this input.
     */
    public String getId() {
        return id;
    }

    /**
     * Get the name of this input.
     */
    public String getName() {
        return name;
    }
}
