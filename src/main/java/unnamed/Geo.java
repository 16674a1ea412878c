package unnamed;

/** The place of a news item; the parser reads its keys and keeps none. */
public final class Geo {
}
