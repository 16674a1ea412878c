/*
 * Declares a single callback method that receives a LabelItem result.
 */
package unnamed;

public interface ResultListener 
{
    public void onResult(LabelItem item);
}
