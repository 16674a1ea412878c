/*
 * Holds a label and a detail string as a plain mutable pair.
 */
package unnamed;

public final class StringPair {
   public String label;
   public String detail;
}
