package fm.icelink;

/**
 * An action that takes no argument.
 */
public interface IAction0
{
    /**
     * Invoke the action.
     */
    void invoke();
}
