/*
 * A mutable holder for a single string reference.
 */
package unnamed;

public final class TextHolder {
   public String text;
}
