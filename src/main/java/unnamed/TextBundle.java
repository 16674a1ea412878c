/*
 * Holds four public string fields and has no behaviour of its own.
 */
package unnamed;

public final class TextBundle {
    public String firstText;
    public String secondText;
    public String thirdText;
    public String fourthText;
}
