/**
 * Type of GameState.textRenderer only; the text split the loader uses is HttpFetcher.split.
 */
public final class StringUtil
{
}
