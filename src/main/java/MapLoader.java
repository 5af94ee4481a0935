/*
 * Loads a binary map resource into the shared World, GameState and Directions state. loadMap reads
 * the whole resource into memory and hands it to parseMap. parseMap checks a two-byte header, sets
 * the map size, and reads a length-prefixed body block and a length-prefixed settings block. It
 * then reads tagged sections from the body until the bytes run out: terrain codes, cell data,
 * obstacles, pixel-placed objects and cell-placed entities. applyTileEffect and
 * applyBuildingEffect create traps and buildings and bump Directions.counters, which parseMap
 * replaces with a fresh array before each load.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public final class MapLoader {
   public static final int[][] offsetTable = new int[][]{{-10, -12, 45}, {-12, -10, 55}, {-10, -37, 110}, {-30, -30, 150}, {-10, -25, 50}, {5, -20, 81}, {-12, -25, 140}, {0, -18, 60}};
   /**
    * Indexed as [kind][variant] by section 3, which reads entry [0] as a category and [1] as a
    * placement. For example, tileTable[3][0] is {1,1,0,0}: category 1 with placement 1, so the
    * object also blocks its cell if the cell is empty. A kind above 6, or a variant past the end
    * of its row, throws ArrayIndexOutOfBoundsException, and parseMap then returns false.
    */
   private static int[][][] tileTable = new int[][][]{
           {
                   {0, 2, 400, 30}, {0, 2, 350, 30}, {0, 2, 200, 30},
                   {0, 2, 200, 30}, {0, 2, 350, 30}, {0, 2, 300, 30},
                   {0, 2, 500, 30}, {0, 2, 150, 30}, {0, 2, 200, 30},
                   {0, 2, 200, 30}, {0, 2, 150, 30}, {1, 0, 0, 0},
                   {1, 0, 0, 0}, {1, 0, 0, 0}, {1, 0, 0, 0},
                   {1, 0, 0, 0}, {1, 0, 0, 0}, {1, 0, 0, 0},
                   {1, 0, 0, 0}, {1, 0, 0, 0}, {1, 0, 0, 0},
                   {1, 0, 0, 0}, {1, 0, 0, 0}, {1, 0, 0, 0},
                   {1, 0, 0, 0}, {1, 0, 0, 0}, {0, 2, 20, 80},
                   {0, 2, 20, 80}, {0, 2, 20, 80}, {0, 2, 20, 80},
                   {0, 2, 20, 80}, {0, 2, 60, 90}, {0, 2, 60, 90},
                   {0, 0, 0, 0}
           },
           {
                   {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 2, 1000, 30},
                   {1, 0, 0, 0}, {1, 0, 0, 0}, {1, 0, 0, 0},
                   {1, 0, 0, 0}, {1, 0, 0, 0}, {1, 0, 0, 0},
                   {1, 0, 0, 0}, {1, 0, 0, 0}, {1, 0, 0, 0},
                   {1, 0, 0, 0}, {1, 0, 0, 0}, {1, 0, 0, 0},
                   {1, 0, 0, 0}, {1, 0, 0, 0}, {1, 0, 0, 0},
                   {1, 0, 0, 0}, {1, 0, 0, 0}, {1, 0, 0, 0},
                   {0, 2, 30, 80}, {0, 2, 30, 80}, {0, 2, 30, 80},
                   {0, 2, 30, 80}, {0, 2, 30, 80}, {0, 2, 70, 80},
                   {0, 2, 70, 80}, {0, 2, 70, 80}, {0, 2, 60, 80},
                   {0, 2, 60, 80}, {0, 0, 0, 0}, {0, 0, 0, 0}
           },
           {{1, 0, 0, 0}, {1, 0, 0, 0}, {1, 0, 0, 0}},
           {{1, 1, 0, 0}, {1, 1, 0, 0}},
           {{1, 1, 0, 0}, {1, 1, 0, 0}},
           {{1, 1, 0, 0}, {1, 1, 0, 0}},
           {{1, 0, 0, 0}, {1, 0, 0, 0}, {1, 0, 0, 0}, {1, 0, 0, 0}, {1, 0, 0, 0}, {1, 0, 0, 0}, {1, 0, 0, 0}}
   };
   /**
    * Filled on the first loadMap call and reused afterwards.
    */
   private static Class midletClass;

   /**
    * Returns true only when the body is read through to its end, and false on a bad header or any
    * exception. On failure, World may already be partly filled. When previewOnly is set, the tile
    * and building helpers skip creating most objects, and building records are dropped unless
    * cheats are unlocked.
    */
   private static boolean parseMap(byte[] data, boolean previewOnly) {
      ByteArrayInputStream src = null;
      DataInputStream header = null;
      DataInputStream body = null;
      ByteArrayInputStream bodySrc = null;
      // A new array is made so that counts from a previous map do not carry over. The helpers
      // below use indexes 0, 2, 3, 5, 7, 10, 11, 12 and 13.
      Directions.counters = new int[14];

      try {
         src = new ByteArrayInputStream(data);
         header = new DataInputStream(src);
         // The first byte acts as a format marker and is compared as a signed byte.
         if (header.readByte() != -87) {
            return false;
         }
         if (header.readByte() < 2) {
            System.out.println("OLD MAP FORMAT!");
            return false;
         }

         // Four header bytes are read and discarded.
         header.readInt();
         // Both dimensions are signed bytes, so a stored value above 127 becomes negative.
         World.mapWidth = header.readByte();
         World.mapHeight = header.readByte();
         // This runs after mapWidth and mapHeight are set. The section loops below index
         // World.cells up to those bounds.
         World.resetMap();

         int bodyLength;
         byte[] bodyData = new byte[bodyLength = header.readInt()];
         // If the data is short, read returns fewer bytes, and the rest of bodyData stays zero.
         header.read(bodyData, 0, bodyLength);
         bodySrc = new ByteArrayInputStream(bodyData);
         body = new DataInputStream(bodySrc);

         int settingsLength;
         // The settings block needs at least two bytes, and three when World.isEnabled() is true.
         // A shorter block throws, and the load returns false.
         byte[] settings = new byte[settingsLength = header.readInt()];
         header.read(settings, 0, settingsLength);
         GameState.playMusic(settings[0]);
         GameState.difficulty = settings[1];
         // This is cleared first, so a value left from an earlier map never survives when the
         // world is not enabled.
         GameState.cheatUnlocked = false;
         if (World.isEnabled()) {
            GameState.cheatUnlocked = settings[2] == 1;
         }

         // the body is a sequence of sections, read until the data runs out
         while (true) {
            byte section;
            try {
               section = body.readByte();
            } catch (Exception e) {
               bodySrc.close();
               body.close();
               Directions.reset();
               return true;
            }

            if (section == 0) {
               // terrain codes, non-empty cells get a random variant
               for (int x = 0; x < World.mapWidth; x++) {
                  for (int y = 0; y < World.mapHeight; y++) {
                     int code;
                     if ((code = body.readByte()) > 0) {
                        // In one case out of four, a positive code becomes 28 to 36, otherwise 1
                        // to 6. For example, nextInt(4)=0 and nextInt(9)=3 give 3+27+1 = 31. Zero
                        // and negative codes are stored unchanged.
                        if (GameState.random.nextInt(4) == 0) {
                           code = GameState.random.nextInt(9) + 27;
                        } else {
                           code = GameState.random.nextInt(6);
                        }
                        code++;
                     }
                     World.cells[x][y].code = code;
                  }
               }
               continue;
            }

            if (section == 1) {
               for (int x = 0; x < World.mapWidth; x++) {
                  for (int y = 0; y < World.mapHeight; y++) {
                     byte value;
                     // A positive value replaces the section 0 code with value+6, so 3 becomes 9.
                     // The raw value goes into data even when it is zero or negative.
                     if ((value = body.readByte()) > 0) {
                        World.cells[x][y].code = value + 6;
                     }
                     World.cells[x][y].data = value;
                  }
               }
               continue;
            }

            if (section == 2) {
               // obstacles
               short count = body.readShort();
               for (int i = 0; i < count; i++) {
                  byte cellX = body.readByte();
                  byte cellY = body.readByte();
                  byte type;
                  byte variant;
                  byte param;
                  if ((type = body.readByte()) != -1) {
                     variant = body.readByte();
                     param = body.readByte();
                  } else {
                     variant = 0;
                     param = 0;
                  }

                  if (type == 1) {
                     World.addFlag(0);
                  } else if (type == 3) {
                     World.addFlag(2);
                  } else if (type == 5) {
                     World.addFlag(3);
                  } else if (type == 7) {
                     World.addFlag(4);
                  }

                  if (type == 2) {
                     // Type 2 fills two cells, cellX and cellX+2, so cellX+2 must stay inside the
                     // map. It ignores the mapNumber exclusions below.
                     World.cells[cellX][cellY].occupant = new Obstacle((byte)0, (byte)0, cellX, cellY, param);
                     World.cells[cellX + 2][cellY].occupant = new Obstacle((byte)0, (byte)0, (byte)(cellX + 2), cellY, param);
                  } else if ((type != -1 || World.cells[cellX][cellY].occupant == null) && (GameState.mapNumber == 7 ? (cellX != 5 || cellY != 29) : (GameState.mapNumber != 17 || cellX != 10 || cellY != 10))) {
                     World.cells[cellX][cellY].occupant = new Obstacle(type, variant, cellX, cellY, param);
                  }
               }
               continue;
            }

            if (section == 3) {
               // objects placed by pixel position
               int count = body.readInt();
               for (int i = 0; i < count; i++) {
                  short px = body.readShort();
                  short py = body.readShort();
                  byte kind = body.readByte();
                  byte variant = body.readByte();
                  // Pixel positions map to 30-pixel cells: px=95 gives cell 3.
                  int cellX = px / 30;
                  int cellY = py / 30;
                  int category = tileTable[kind][variant][0];
                  int placement = tileTable[kind][variant][1];
                  if (category == 0) {
                     if (GameState.platformChecked) {
                     }
                  } else if (category == 1 && (!GameState.platformChecked || kind == 3 || kind == 4 || kind == 5 || kind == 2)) {
                     boolean blocked = false;
                     // Placements 1 and 3 put a blocking obstacle on an empty cell. The object
                     // itself then goes into armSlots instead of triggerSlots.
                     if ((placement == 1 || placement == 3) && World.cells[cellX][cellY].occupant == null) {
                        World.cells[cellX][cellY].occupant = new Obstacle((byte)-1, (byte)0, (byte)cellX, (byte)cellY, (byte)0);
                        blocked = true;
                     }

                     // Objects in the upper 22 pixels of a cell go to triggerSlots. For example,
                     // py=50 gives 50%30=20, which is under 22. Lower or blocked objects go to
                     // armSlots.
                     if (py % 30 < 22 && !blocked) {
                        if (World.cells[cellX][cellY].triggerSlots == null) {
                           World.cells[cellX][cellY].triggerSlots = new int[]{-1, -1, -1};
                        }

                        // Each slot array holds three indexes into World.objects. A fourth object
                        // for the same cell finds no -1 slot and is dropped, with no GameObject
                        // added and no flag raised.
                        for (int slot = 0; slot < World.cells[cellX][cellY].triggerSlots.length; slot++) {
                           if (World.cells[cellX][cellY].triggerSlots[slot] == -1) {
                              applyLevelFlag(kind);
                              World.objects.addElement(new GameObject(kind, variant, px, py));
                              // The index stored is that of the object just appended, which is the
                              // last element.
                              World.cells[cellX][cellY].triggerSlots[slot] = World.objects.size() - 1;
                              break;
                           }
                        }
                     } else {
                        if (World.cells[cellX][cellY].armSlots == null) {
                           World.cells[cellX][cellY].armSlots = new int[]{-1, -1, -1};
                        }

                        for (int slot = 0; slot < World.cells[cellX][cellY].armSlots.length; slot++) {
                           if (World.cells[cellX][cellY].armSlots[slot] == -1) {
                              applyLevelFlag(kind);
                              World.objects.addElement(new GameObject(kind, variant, px, py));
                              World.cells[cellX][cellY].armSlots[slot] = World.objects.size() - 1;
                              break;
                           }
                        }
                     }
                  }
               }
               continue;
            }

            if (section == 4) {
               // entities placed by cell, each with its own parameter block
               int count = body.readInt();
               for (int i = 0; i < count; i++) {
                  byte kind = body.readByte();
                  byte cellX = body.readByte();
                  byte cellY = body.readByte();
                  byte length;
                  byte[] params = new byte[length = body.readByte()];
                  for (int j = 0; j < length; j++) {
                     params[j] = body.readByte();
                  }

                  if (kind == 0) {
                     // A stored value of 2 is handled as 3, so it raises flag 12 and the Spawner
                     // receives 3.
                     if (params[0] == 2) {
                        params[0] = 3;
                     }

                     if (params[0] == 1) {
                        World.addFlag(6);
                     } else if (params[0] == 4) {
                        World.addFlag(7);
                     } else if (params[0] == 8) {
                        World.addFlag(6);
                     } else if (params[0] == 5) {
                        World.addFlag(6);
                        World.addFlag(8);
                     } else if (params[0] == 7) {
                        World.addFlag(6);
                        World.addFlag(9);
                     } else if (params[0] == 6) {
                        World.addFlag(6);
                        World.addFlag(10);
                     } else if (params[0] == 2) {
                        World.addFlag(11);
                     } else if (params[0] == 3) {
                        World.addFlag(12);
                     } else if (params[0] == 9) {
                        World.addFlag(18);
                     }

                     Spawner npc = new Spawner(cellX, cellY, params[0], params[1], params[2], params[3], params[4], params[5], params[6] == 1, params[7], params[8] == 1, params[9] == 1, params[10] == 1);
                     // A type 9 spawner also blocks its cell, gets a sprite and has its position
                     // set, but only when the cell is not already blocked.
                     if (params[0] == 9 && !Obstacle.isBlocked(cellX, cellY)) {
                        World.cells[cellX][cellY].occupant = new Obstacle((byte)-1, kind, cellX, cellY, (byte)0);
                        npc.effects = new AnimatedSprite(World.spriteSheet);
                        npc.positionX = cellX;
                        npc.positionY = cellY;
                     }
                  } else {
                     if (kind == 1) {
                        applyTileEffect(params, cellX, cellY, previewOnly, true);
                     } else if (kind == 3) {
                        applyBuildingEffect(params, cellX, cellY, previewOnly, true);
                        // In preview without cheats, a building entry leaves no record. Its
                        // counters were still bumped in applyBuildingEffect.
                        if (previewOnly && !GameState.cheatUnlocked) {
                           continue;
                        }
                     } else if (kind == 2) {
                        // The record below is added whether or not a building is created here.
                        if (params[0] < 4) {
                           new Building((byte)1, cellX, cellY, false);
                        }
                     } else if (kind != 4 && kind != 5) {
                        if (kind == 6) {
                           // Values 0, 1 and 2 map to trap types -1, -2 and -3. Other values
                           // create no trap, but the record is still added.
                           if (params[0] == 0) {
                              Trap.create((byte)-1, cellX, cellY, null, null);
                           } else if (params[0] == 1) {
                              Trap.create((byte)-2, cellX, cellY, null, null);
                           } else if (params[0] == 2) {
                              Trap.create((byte)-3, cellX, cellY, null, null);
                           }
                        } else {
                           if (kind == 7) {
                              // Enemies add no record, and those with params[0] of 3 or 4 are
                              // skipped entirely when the world is not enabled.
                              if (!World.isEnabled() && (params[0] == 3 || params[0] == 4)) {
                                 continue;
                              }
                              new Enemy(cellX, cellY, params[0], params[1], params[2], params[3], params[4], params[5], params[6], params[7], params[8] == 1, params[9] == 1, params[10] == 1, params[11], params[12], params[13] == 1, params[14]);
                              continue;
                           }

                           if (kind == 8) {
                              int interval = 5;
                              AnimSpec spec = null;
                              // Only params[0]==0 with loaded animFrames produces an animation.
                              // Every kind 8 entry skips the record.
                              if (params[0] == 0 && World.animFrames != null) {
                                 spec = new AnimSpec((byte)0, World.animFrames, 10, 0, 0, 0, -5);
                                 interval = 10;
                              }

                              if (spec != null) {
                                 // The lifetime is params[4]*25, so 4 gives 100. Zero or a
                                 // negative value gives -1.
                                 int lifetime = params[4] > 0 ? params[4] * 25 : -1;
                                 byte spreadX = params[1];
                                 byte spreadY = params[2];
                                 // The animation is centred in its cell, so cell 2 gives 75.
                                 new Animation(null, cellX * 30 + 15, cellY * 30 + 15, spreadX, spreadY, interval, lifetime, spec).loop = params[3] == 0;
                              }
                              continue;
                           }
                        }
                     } else if (World.getMode() != 2) {
                        // Kinds 4 and 5 create nothing, and they are recorded only when
                        // World.getMode() is 2.
                        continue;
                     }

                     // Records come from kinds 1, 2, 3 and 6, from kinds 4 and 5 in mode 2, and
                     // from any kind not handled above.
                     World.records.addElement(new Record(kind, cellX, cellY, params));
                  }
               }
            }
         }
      } catch (Exception e) {
         // Malformed data of any kind ends up here, including short blocks, bad indexes and
         // unknown table entries.
         return false;
      } finally {
         try {
            if (body != null) {
               body.close();
            }
            if (bodySrc != null) {
               bodySrc.close();
            }
            if (header != null) {
               header.close();
            }
            if (src != null) {
               src.close();
            }
         } catch (Exception e) {
         }
      }
   }

   /**
    * Returns false if the resource is missing: the wrapped null stream throws on available(). A
    * missing class named by loadClass raises NoClassDefFoundError, which is an Error rather than
    * an Exception, so it propagates to the caller.
    */
   public static boolean loadMap(String path, boolean previewOnly) {
      DataInputStream in = null;
      boolean loaded = false;

      try {
         in = new DataInputStream((midletClass == null ? (midletClass = loadClass("midlet")) : midletClass).getResourceAsStream(path));
         // The buffer is sized by available(), and readFully then fills it completely or throws.
         byte[] data = new byte[in.available()];
         in.readFully(data);
         loaded = parseMap(data, previewOnly);
      } catch (Exception e) {
         return loaded;
      } finally {
         try {
            if (in != null) {
               in.close();
            }
         } catch (Exception e) {
         }
      }

      return loaded;
   }

   /**
    * Reads bytes as chars until end of stream, CR (13) or ';' (59), and trims the result. After
    * CR, one more byte is consumed as the line feed. The skip after ';' stops at CR without taking
    * the following LF, so the next call starts with that LF, and trim removes it. Only end of
    * stream with nothing read returns null. For example, "a=1;x" followed by CR returns "a=1".
    */
   public static String readLine(DataInputStream data) throws IOException {
      String line;
      int ch;
      for(line = ""; (ch = data.read()) != -1 && ch != 13 && ch != 59; line = new StringBuffer().append(line).append((char)ch).toString()) {
      }

      if (ch == 13) {
         data.read();
      } else if (ch == 59) {
         // skip the rest of the line after ';'
         while((ch = data.read()) != -1 && ch != 13 && ch != 59) {
         }
      } else if (ch == -1 && line.equals("")) {
         line = null;
      }

      if (line != null) {
         line = line.trim();
      }

      return line;
   }

   /**
    * Kinds 3, 4 and 5 raise flags 13, 14 and 15, and other kinds raise nothing.
    */
   private static void applyLevelFlag(int type) {
      if (type == 3) {
         World.addFlag(13);
      } else if (type == 4) {
         World.addFlag(14);
      } else if (type == 5) {
         World.addFlag(15);
      }

   }

   /**
    * With positive set, the effect is off when params[1] is 0. Without it, the effect is off when
    * params[1] is 1. params needs at least two bytes. Counters are bumped only for effects that
    * are created. parseMap always passes positive=true.
    */
   public static void applyTileEffect(byte[] params, int px, int py, boolean previewOnly, boolean positive) {
      boolean active = true;
      if (positive && params[1] == 0) {
         active = false;
      }

      if (!positive && params[1] == 1) {
         active = false;
      }

      // Only this case is suppressed in preview. Codes 1 to 6 create traps even when previewOnly
      // is set.
      if (params[0] == 0 && !previewOnly && active) {
         Trap.create((byte)11, (byte)px, (byte)py, null, null);
         ++Directions.counters[11];
      }

      if (params[0] == 1 && active) {
         Trap.create((byte)10, (byte)px, (byte)py, null, null);
         ++Directions.counters[10];
      }

      if (params[0] == 2 && active) {
         Trap.create((byte)13, (byte)px, (byte)py, null, null);
      }

      if ((params[0] == 3 || params[0] == 4 || params[0] == 5 || params[0] == 6) && active) {
         Trap trap = Trap.create((byte)5, (byte)px, (byte)py, null, null);
         // Codes 4, 5 and 6 launch the trap with 1, 2 and 3.
         if (params[0] > 3) {
            trap.placed = false;
            trap.launch((byte)(params[0] - 3), null);
         }
      }
   }

   /**
    * params[0] selects a Building type: 0 to 3 give 2 to 5, 4 to 12 give 7 to 15, and 13 gives 17.
    * Buildings are created only outside preview and when params[2] allows it. params[1]==1 is
    * passed through, and params needs at least three bytes.
    */
   public static void applyBuildingEffect(byte[] params, int px, int py, boolean previewOnly, boolean positive) {
      boolean active = true;
      if (positive && params[2] == 0) {
         active = false;
      }

      if (!positive && params[2] == 1) {
         active = false;
      }

      if (params[0] == 0 && !previewOnly && active) {
         new Building((byte)2, (byte)px, (byte)py, params[1] == 1);
      }

      if (params[0] == 1 && !previewOnly && active) {
         new Building((byte)3, (byte)px, (byte)py, params[1] == 1);
      }

      if (params[0] == 2 && !previewOnly && active) {
         new Building((byte)4, (byte)px, (byte)py, params[1] == 1);
      }

      if (params[0] == 3 && !previewOnly && active) {
         new Building((byte)5, (byte)px, (byte)py, params[1] == 1);
      }

      if (params[0] == 4) {
         if (!previewOnly && active) {
            new Building((byte)7, (byte)px, (byte)py, params[1] == 1);
         }

         // Counters are bumped even in preview or when inactive, so they reflect what the map
         // contains rather than what was built.
         ++Directions.counters[2];
      }

      if (params[0] == 5) {
         if (!previewOnly && active) {
            new Building((byte)8, (byte)px, (byte)py, params[1] == 1);
         }

         ++Directions.counters[5];
      }

      if (params[0] == 6) {
         if (!previewOnly && active) {
            new Building((byte)9, (byte)px, (byte)py, params[1] == 1);
         }

         ++Directions.counters[0];
      }

      if (params[0] == 7 && !previewOnly && active) {
         new Building((byte)10, (byte)px, (byte)py, params[1] == 1);
      }

      if (params[0] == 8) {
         if (!previewOnly && active) {
            new Building((byte)11, (byte)px, (byte)py, params[1] == 1);
         }

         ++Directions.counters[3];
      }

      if (params[0] == 9 && !previewOnly && active) {
         new Building((byte)12, (byte)px, (byte)py, params[1] == 1);
      }

      if (params[0] == 10) {
         if (!previewOnly && active) {
            new Building((byte)13, (byte)px, (byte)py, params[1] == 1);
         }

         ++Directions.counters[7];
      }

      if (params[0] == 11) {
         if (!previewOnly && active) {
            new Building((byte)14, (byte)px, (byte)py, params[1] == 1);
         }

         ++Directions.counters[12];
      }

      if (params[0] == 12) {
         if (!previewOnly && active) {
            new Building((byte)15, (byte)px, (byte)py, params[1] == 1);
         }

         ++Directions.counters[13];
      }

      if (params[0] == 13 && !previewOnly && active) {
         new Building((byte)17, (byte)px, (byte)py, params[1] == 1);
      }
   }

   /**
    * ClassNotFoundException is rethrown as NoClassDefFoundError.
    */
   private static Class loadClass(String name) {
      try {
         return Class.forName(name);
      } catch (ClassNotFoundException e) {
         throw new NoClassDefFoundError(e.getMessage());
      }
   }
}
