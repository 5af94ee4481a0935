/**
 * Static catalogue of eleven item kinds, indexed 0 to 10, giving a name, a level and a cost for
 * each index. It also has a public id table of the same length. getItemName returns "?" outside 0
 * to 10, while the cost and level getters throw ArrayIndexOutOfBoundsException there.
 */
public final class ItemTypes
{
    public static final byte[] itemIds;
    private static byte[] itemLevels;
    private static byte[] itemCosts;
    
    public static int getItemCost(final int n) {
        // Costs are stored as bytes. Every listed cost is under 128, so none turns negative when
        // widened to int.
        return ItemTypes.itemCosts[n];
    }
    
    public static byte getItemLevel(final int n) {
        return ItemTypes.itemLevels[n];
    }
    
    public static String getItemName(final int n) {
        String s = "?";
        switch (n) {
            case 0: {
                s = "Health";
                break;
            }
            case 1: {
                s = "Money";
                break;
            }
            case 2: {
                s = "Bowling-melon";
                break;
            }
            case 3: {
                s = "Brick";
                break;
            }
            case 4: {
                s = "Melon";
                break;
            }
            case 5: {
                s = "Rabber melon";
                break;
            }
            case 6: {
                s = "Ananas";
                break;
            }
            case 7: {
                s = "Sock";
                break;
            }
            case 8: {
                s = "Rake";
                break;
            }
            case 9: {
                s = "Berserker";
                break;
            }
            case 10: {
                s = "Invisibility";
                break;
            }
        }
        return s;
    }
    
    static {
        itemIds = new byte[] { 25, 26, 5, 7, 8, 10, 12, 14, 16, 20, 21 };
        ItemTypes.itemLevels = new byte[] { 3, 3, 2, 1, 2, 2, 2, 1, 1, 1, 1 };
        ItemTypes.itemCosts = new byte[] { 100, 100, 70, 80, 60, 80, 90, 80, 50, 80, 80 };
    }
}
