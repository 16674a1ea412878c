package unnamed;

/** Where a news item was posted from; the parser reads its keys and keeps none. */
public final class PostSource {
}
