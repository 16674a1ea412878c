/*
 * Callback interface that receives the widget that issued a command.
 */
package unnamed;

public interface CommandListener2 {
    public void onCommand(Widget sender);
}
