/*
 * Declares an empty final screen type that inherits everything from BaseScreen.
 */
package unnamed;

public final class PlaceholderScreen extends BaseScreen {}
