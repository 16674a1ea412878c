/*
 * Callback for item commands; handlesCommand says which command codes apply.
 */
package unnamed;

public interface ActionListener {

    public abstract void onAction(Object item, int commmand);


    public abstract boolean handlesCommand(int command);
}
