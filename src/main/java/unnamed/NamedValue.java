package unnamed;

/**
 * A text with an integer value attached.
 */
public class NamedValue {

    public String text = null;
	
    public int priority = 0;

    public NamedValue() {}
	
    public NamedValue(String text) {
        // priority defaults to 0 when only the text is given.
        this(text, 0);
    }

    public NamedValue(String text, int priority) {
        this.text = text;
        this.priority = priority;
    }
}
