package unnamed;

/**
 * Defines the interface for objects that wish to be notified of commands.
 */
public interface SelectionListener
{
    /**
     * Called when the given command is selected.
     */
    public void onAction(MenuCommand c);
    
}
