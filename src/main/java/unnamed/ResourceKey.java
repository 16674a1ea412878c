/*
 * Joins scope and owner with no separator, then an underscore and label, into one key: "a", "b",
 * "c" gives "ab_c".
 */
package unnamed;

public final class ResourceKey 
{
    public String scope;
    public String owner;
    public String label;

    public final String toKey() {
        return new StringBuffer().append(scope).append(owner).
                append("_").append(label).toString();
    }
}
