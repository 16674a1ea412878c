/*
 * Pairs a string key with a string value in public fields.
 */
package unnamed;

public final class KeyValue {

    public String key;
    public String value;

    public KeyValue(String k, String v, String signature) {
        key = k;
        value = v;
    }
}
