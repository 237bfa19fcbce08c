/*
 * Fills a lookup table sized from EnumHashes.tableOf(3), setting the three slots given by
 * EnumHashes.indexOf to 1, 2 and 3; every other slot stays 0.
 */
package app.kotlin;

import app.enums.EnumHashes;

class EnumMappings {
   public static final class OrdinalMapping {
      public static final int[] ordinalMap = new int[EnumHashes.tableOf(3).length];

      static {
         ordinalMap[EnumHashes.indexOf(1)] = 1;
         ordinalMap[EnumHashes.indexOf(2)] = 2;
         ordinalMap[EnumHashes.indexOf(3)] = 3;
      }
   }
}
