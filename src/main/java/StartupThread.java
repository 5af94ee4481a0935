/**
 * Runs startup work on its own thread while inMenu is set. It builds an application-property key
 * from a char-code array. Checks clear the flag if that property is missing, if the character
 * codes of its last six characters do not sum to 639, or if a second key (last code plus one) has
 * a property. When the flag stays set, it loads version data, fonts and trap tables, creates and
 * initializes a Game, sets screen mode 1, starts Bootstrap and clears inMenu.
 */
final class StartupThread extends Thread {
   public final void run() {
      GameState.inMenu = true;
      boolean valid = true;

      try {
         int[] codes = new int[]{77, 73, 68, 108, 101, 116, 45, 49};
         String key = "";

         for(int i = 0; i < codes.length; ++i) {
            key = new StringBuffer().append(key).append((char)codes[i]).toString();
         }

         String property;
         if ((property = midlet.inst.getAppProperty(key)) != null) {
            // checksum over the last six characters of the property
            String tail = property.substring(property.length() - 6, property.length());
            int sum = 0;

            for(int i = 0; i < tail.length(); ++i) {
               sum += tail.charAt(i);
            }

            valid = sum == 639;
            ++codes[7];
            String nextKey = "";

            for(int i = 0; i < codes.length; ++i) {
               nextKey = new StringBuffer().append(nextKey).append((char)codes[i]).toString();
            }

            if (midlet.inst.getAppProperty(nextKey) != null) {
               valid = false;
            }
         } else {
            valid = false;
         }
      } catch (Exception e) {
      }

      if (valid) {
         midlet.inst.readVersion();
         GameState.initFonts();
         Trap.initTables();
         GameState.gameData = new Game();
         GameState.gameData.initialize();
         GameState.screenMode = 1;
         GameState.gameData.setActive(false);
         Bootstrap.begin();
         GameState.inMenu = false;
      }
   }
}
