package fm.icelink;

/**
 * An action that takes one argument.
 */
public interface IAction1<T>
{
    /**
     * Invoke the action.
     */
    void invoke(T p);
}
