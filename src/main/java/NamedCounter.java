/**
 * Pairs a text label with an integer count that starts at zero.
 */
public final class NamedCounter
{
    public String label;
    public int count;
    
    public NamedCounter(final String label) {
        this.label = label;
        this.count = 0;
    }
}
