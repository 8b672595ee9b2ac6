/*
 * Holds three sets of shared static state: fading motion trails for sprites in 30 slots, particle
 * bands that follow sprites in effectSlots slots, and a four-slot cache of binary resource files.
 * Trails are filled by addSprite and addTrail, aged by updateTrails and drawn by drawTrails.
 * Effects need init first, which allocates their arrays and loads the per-type table through the
 * cache; addEffect binds a sprite, then updateEffect moves the band and drawEffect paints it. Each
 * resource getter goes through loadResource, which reads a file only when it isn't cached.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

public final class SpriteManager {

  /**
   * Puts the sprite in the first free slot and stores that index in trailSlot. If every slot is
   * taken, the sprite is not added and trailSlot is left unchanged.
   */
  public static void addSprite( Sprite sprite ) {
    for( int i = 0; i < sprites.length; i++ ) {
      if( sprites[i] == null ) {
        sprites[i] = sprite;
        sprite.trailSlot = i;
        int ax[] = trailX[i];
        int ay[] = trailY[i];
        int af[] = trailFrames[i];
        int at[] = trailTimers[i];
        // Each point starts at the sprite's top-left corner on the last palette frame with a zero
        // timer, so updateTrails and drawTrails skip it; addTrail measures from the centre, so its
        // first call adds a point unless the centre is within 9 pixels of that corner.
        for( int j = 0; j < trailLength; j++ ) {
          ax[j] = sprite.posX;
          ay[j] = sprite.posY;
          af[j] = palette.length - 1;
          at[j] = 0;
        }
        break;
      }
    }
  }

  /**
   * Pushes the sprite's current centre onto the front of its trail, shifting older points back one
   * place and dropping the oldest; spriteIdx must name a filled slot, such as the sprite's
   * trailSlot.
   */
  public static void addTrail( int spriteIdx ) {
    Sprite sprite = sprites[spriteIdx];
    int ax[] = trailX[spriteIdx];
    int ay[] = trailY[spriteIdx];
    int af[] = trailFrames[spriteIdx];
    int at[] = trailTimers[spriteIdx];
    // For example posX 100, offsetX 4 and width 16 give a centre x of 100 + 4 + 8 = 112.
    int centreX = sprite.posX + sprite.offsetX + ( sprite.width >> 1 );
    int centreY = sprite.posY + sprite.offsetY + ( sprite.height >> 1 );
    int dx = centreX - trailX[spriteIdx][0];
    int dy = centreY - trailY[spriteIdx][0];
    // Adds no point until the sprite's centre has moved 9 pixels or more (minDistSq 81). For
    // example, dx 6 and dy 6 gives 72, so no point is added.
    if( dx * dx + dy * dy < minDistSq ) return;
    for( int i = trailLength - 1; i > 0; i-- ) {
      ax[i] = ax[i - 1];
      ay[i] = ay[i - 1];
      af[i] = af[i - 1];
      at[i] = at[i - 1];
    }
    ax[0] = centreX;
    ay[0] = centreY;
    // A new point starts white at frame 0 with a timer of spawnDelay, which makes it drawable and
    // lets updateTrails begin fading it.
    af[0] = 0;
    at[0] = spawnDelay;
  }

  /**
   * For each sprite with flag bit 0x10, a running timer counts down; at 0 the point steps one
   * palette frame darker and restarts at spawnDelay, and at the last frame the timer stays 0,
   * hiding the point. With spawnDelay 2 and 7 colours, a new point reaches frame 6 after 12 calls
   * and is hidden after 14.
   */
  public static void updateTrails() {
    for( int i = 0; i < slotCount; i++ ) {
      if( ( sprites[i] == null ) || ( ( sprites[i].flags & 0x10 ) == 0 ) ) {
        continue;
      }
      for( int j = 0; j < trailLength; j++ ) {
        if( trailTimers[i][j] > 0 ) {
          trailTimers[i][j]--;
          if( trailTimers[i][j] <= 0 ) {
            if( trailFrames[i][j] < palette.length - 1 ) {
              trailTimers[i][j] = spawnDelay;
              trailFrames[i][j]++;
            } else {
              trailTimers[i][j] = 0;
              trailFrames[i][j] = palette.length - 1;
            }
          }
        }
      }
    }
  }

  /**
   * Draws each point whose timer is above 0 as a line to the next older point in its palette
   * colour, so unused and fully faded points vanish; the oldest index only serves as an end point.
   */
  public static void drawTrails( Graphics g ) {
    for( int i = 0; i < slotCount; i++ ) {
      if( ( sprites[i] == null ) || ( ( sprites[i].flags & 0x10 ) == 0 ) ) {
        continue;
      }
      for( int j = 0; j < trailLength - 1; j++ ) {
        if( trailTimers[i][j] > 0 ) {
          g.setColor( palette[trailFrames[i][j]] );
          g.drawLine( trailX[i][j], trailY[i][j], trailX[i][j + 1],
            trailY[i][j + 1] );
        }
      }
    }
  }

  public static void addEffect( Sprite sprite ) {
    // Slot 0 is never handed out. The sprite's effectType, effectKind and bandSize set up the
    // effect.
    for( int i = 1; i < effectSlots; i++ ) {
      // With effectSlots 4 only slots 1 to 3 are tried; if all are bound nothing happens and
      // effectSlot is left unchanged.
      if( boundSprites[i] == null ) {
        boundSprites[i] = sprite;
        sprite.effectSlot = i;
        setupEffect( i, sprite.effectType, sprite.posX, sprite.posY,
          sprite.effectKind, sprite.bandSize );
        active[i] = true;
        break;
      }
    }
  }

  /**
   * Allocates every effect array for effectSlots slots of particleCount (20) particles and unbinds
   * all slots; effectTable is read once, from entry 8 of /load.bin, and kept across later calls.
   */
  public static void init() {
    if( effectTable == null ) effectTable = getResourceInts( "/load.bin", 8 );
    particleCount = 20;
    randomSeed = 216L;
    offsetX = new int[effectSlots][];
    offsetY = new int[effectSlots][];
    sizeW = new int[effectSlots][];
    sizeH = new int[effectSlots][];
    speeds = new int[effectSlots][];
    colors = new int[effectSlots][];
    sizes = new int[effectSlots];
    originX = new int[effectSlots];
    originY = new int[effectSlots];
    maxW = new int[effectSlots];
    maxH = new int[effectSlots];
    effectType = new int[effectSlots];
    baseY = new int[effectSlots];
    baseX = new int[effectSlots];
    kind = new int[effectSlots];
    vertical = new boolean[effectSlots];
    active = new boolean[effectSlots];
    boundSprites = new Sprite[effectSlots];
    for( int i = 0; i < effectSlots; i++ ) {
      offsetX[i] = new int[particleCount];
      offsetY[i] = new int[particleCount];
      sizeW[i] = new int[particleCount];
      sizeH[i] = new int[particleCount];
      speeds[i] = new int[particleCount];
      colors[i] = new int[particleCount];
      active[i] = false;
      boundSprites[i] = null;
    }
  }

  public static void setupEffect( int slot, int effectType, int posX, int posY,
    int kind, int size ) {
    SpriteManager.effectType[slot] = effectType;
    baseX[slot] = posX;
    baseY[slot] = posY;
    sizes[slot] = size;
    SpriteManager.kind[slot] = kind;
    for( int j = 0; j < 20; j++ ) {
      offsetX[slot][j] = 0;
      offsetY[slot][j] = 0;
      sizeW[slot][j] = 0;
      sizeH[slot][j] = 0;
      speeds[slot][j] = 0;
      colors[slot][j] = 0;
    }
    // Runs after kind and sizes are stored, since placeEffect reads both to build the band
    // rectangle.
    placeEffect( slot, posX, posY );
    // each effect type takes 13 ints in effectTable
    int base = 13 * SpriteManager.effectType[slot];
    int nrOfGroups = 0;
    int maxPerGroup = 0;
    // k is the band's width across its flow (maxW for kinds 0 and 2, maxH for 1 and 3) scaled by
    // the percentage at offset 10: a 60-pixel band at 50 gives k 30.
    int k = ( vertical[slot] ? maxW[slot] : maxH[slot] );
    k *= effectTable[base + 10];
    k /= 100;
    int spacing = effectTable[base + 5];
    if( spacing != 0 && k >= spacing ) {
      // The loop update runs once more after it succeeds, so rows are placed spacing + 1 apart. A
      // spacing of 0, or a k smaller than the spacing, places no particles at all.
      for( ; maxPerGroup == 0; spacing++ ) {
        // Example: k 30 and spacing 4 give 7 groups of 20 / 7 = 2, so 14 particles are placed and
        // spacing ends at 5; with more groups than particles, maxPerGroup is 0 and spacing grows
        // again.
        nrOfGroups = k / spacing;
        maxPerGroup = particleCount / nrOfGroups;
      }
    }
    int particle = 0;
    // The fixed seed makes the same inputs and screen size give the same particles every time.
    GameCanvas.random.setSeed( randomSeed );
    for( int row = 0; row < nrOfGroups; row++ ) {
      int col = 0;
      while( col < maxPerGroup
          && particle < particleCount ) {
        int res = Math.abs( GameCanvas.random.nextInt() );
        switch( SpriteManager.kind[slot] ) {
          case 0: // '\0'
          case 2: // '\002'
            // Kinds 0 and 2: each row is a column at a fixed x offset from the anchor (size 60,
            // row 2, spacing 5 gives 4 + 10 - 30 = -16), with a random vertical offset below
            // screenHeight.
            offsetX[slot][particle] = 4 + row * spacing - ( sizes[slot] >> 1 );
            offsetY[slot][particle] = res % GameCanvas.screenHeight;
            // Thickness is 1 to offset 5 minus 1 and length runs from offset 6 up to below offset
            // 7; offset 5 of 1, or equal offsets 6 and 7, make the modulo throw.
            sizeW[slot][particle] = 1 + Math.abs( GameCanvas.random.nextInt()
                % ( effectTable[base + 5] - 1 ) );
            sizeH[slot][particle] = effectTable[base + 6]
                + Math.abs( GameCanvas.random.nextInt()
                % ( effectTable[base + 7] - effectTable[base + 6] ) );
            break;

          case 1: // '\001'
          case 3: // '\003'
            offsetX[slot][particle] = res % GameCanvas.screenWidth;
            offsetY[slot][particle] = 4 + row * spacing - ( sizes[slot] >> 1 );
            sizeH[slot][particle] = 1 + Math.abs( GameCanvas.random.nextInt()
                % ( effectTable[base + 5] - 1 ) );
            sizeW[slot][particle] = effectTable[base + 6]
                + Math.abs( GameCanvas.random.nextInt()
                % ( effectTable[base + 7] - effectTable[base + 6] ) );
            break;
        }
        // Speed is offset 9 plus 0 to offset 8 minus 1; the colour is offset 3 when res % 1000 is
        // above 500, else offset 4.
        speeds[slot][particle] = effectTable[base + 9]
            + res % effectTable[base + 8];
        colors[slot][particle] = res % 1000 > 500 ? effectTable[base + 3]
            : effectTable[base + 4];
        particle++;
        col++;
      }

    }
  }

  public static int getEffectDuration( int slot ) {
    return effectTable[13 * effectType[slot] + 11];
  }

  /**
   * A bound sprite whose bandSize changed gets a full setupEffect from the fixed seed; otherwise
   * only the band moves to the sprite's centre. Every particle then moves by its speed and wraps
   * inside the band.
   */
  public static void updateEffect( int slot ) {
    if( boundSprites[slot] != null ) {
      if( boundSprites[slot].bandSize != sizes[slot] )
        setupEffect( slot, boundSprites[slot].effectType,
            boundSprites[slot].posX + ( boundSprites[slot].width >> 1 ),
            boundSprites[slot].posY + ( boundSprites[slot].height >> 1 ),
            boundSprites[slot].effectKind, boundSprites[slot].bandSize );
      else placeEffect( slot,
            boundSprites[slot].posX + ( boundSprites[slot].width >> 1 ),
            boundSprites[slot].posY + ( boundSprites[slot].height >> 1 ) );
    }
    for( int i = 0; i < particleCount; i++ ) {
      switch( kind[slot] ) {
        case 0: // '\0'
          offsetY[slot][i] -= speeds[slot][i];
          // Kind 0 moves up and restarts at the anchor once its bottom edge passes the band's top:
          // with maxH 100 and sizeH 10 that is when offsetY drops below -110.
          if( offsetY[slot][i] + sizeH[slot][i] < -maxH[slot] )
            offsetY[slot][i] = 0;
          break;

        case 1: // '\001'
          offsetX[slot][i] += speeds[slot][i];
          // Kind 1 moves right and, past the band's far end, restarts one particle length left of
          // the anchor, outside the band's clip; kind 2 wraps the same way downward, and kind 3
          // leftward like kind 0.
          if( offsetX[slot][i] > maxW[slot] ) offsetX[slot][i] = -sizeW[slot][i];
          break;

        case 2: // '\002'
          offsetY[slot][i] += speeds[slot][i];
          if( offsetY[slot][i] > maxH[slot] ) offsetY[slot][i] = -sizeH[slot][i];
          break;

        case 3: // '\003'
          offsetX[slot][i] -= speeds[slot][i];
          if( offsetX[slot][i] + sizeW[slot][i] < -maxW[slot] )
            offsetX[slot][i] = 0;
          break;
      }
    }

  }

  /**
   * Builds the band rectangle around (x, y): kinds 0 and 2 are sizes wide, centred on x, running
   * from the screen top to y or from y to the bottom; kinds 1 and 3 are sizes tall, centred on y,
   * running from x to the right edge or from the left edge to x. Other kinds only move the anchor.
   */
  private static void placeEffect( int slot, int x, int y ) {
    baseX[slot] = x;
    baseY[slot] = y;
    switch( kind[slot] ) {
      default:
        break;

      case 0: // '\0'
        originX[slot] = x - ( sizes[slot] >> 1 );
        originY[slot] = 0;
        maxW[slot] = sizes[slot];
        maxH[slot] = y;
        vertical[slot] = true;
        break;

      case 1: // '\001'
        originX[slot] = x;
        originY[slot] = y - ( sizes[slot] >> 1 );
        maxW[slot] = GameCanvas.screenWidth - x;
        maxH[slot] = sizes[slot];
        vertical[slot] = false;
        break;

      case 2: // '\002'
        originX[slot] = x - ( sizes[slot] >> 1 );
        originY[slot] = y;
        maxW[slot] = sizes[slot];
        maxH[slot] = GameCanvas.screenHeight - y;
        vertical[slot] = true;
        break;

      case 3: // '\003'
        originX[slot] = 0;
        originY[slot] = y - ( sizes[slot] >> 1 );
        maxW[slot] = x;
        maxH[slot] = sizes[slot];
        vertical[slot] = false;
        break;
    }
  }

  /**
   * Paints up to three nested band layers, skipping any whose effectTable colour is -1, then the
   * particles clipped to the band, then restores the clip it started with, which is the HUD area
   * while showNamePanel is set and the play area otherwise.
   */
  public static void drawEffect( int slot, Graphics g ) {
    int base = 13 * effectType[slot];
    boolean vertical = SpriteManager.vertical[slot];
    int size = effectTable[base + 12];
    if( GameCanvas.showNamePanel ) g.setClip( GameCanvas.hudX, GameCanvas.hudY,
        GameCanvas.hudWidth, GameCanvas.hudHeight );
    else g.setClip( GameCanvas.playX, GameCanvas.playY, GameCanvas.playWidth,
        GameCanvas.playHeight );
    if( effectTable[base + 2] != -1 ) {
      g.setColor( effectTable[base + 2] );
      g.fillRect( originX[slot], originY[slot], maxW[slot], maxH[slot] );
    }
    // Layers are inset on both sides across the flow by the border at offset 12, once for this
    // layer and twice for the next: a 40-wide vertical band with border 3 gives layers 40, 34 and
    // 28 wide.
    if( effectTable[base + 1] != -1 ) {
      g.setColor( effectTable[base + 1] );
      g.fillRect( originX[slot] + ( vertical ? size : 0 ), originY[slot]
          + ( vertical ? 0 : size ), maxW[slot] - ( vertical ? size << 1 : 0 ),
        maxH[slot] - ( vertical ? 0 : size << 1 ) );
    }
    if( effectTable[base + 0] != -1 ) {
      g.setColor( effectTable[base + 0] );
      g
        .fillRect( originX[slot] + ( vertical ? size << 1 : 0 ),
          originY[slot] + ( vertical ? 0 : size << 1 ),
          maxW[slot] - ( vertical ? size << 2 : 0 ),
          maxH[slot] - ( vertical ? 0 : size << 2 ) );
    }
    // clip the particles to the effect band inside the play area
    int clipx = originX[slot];
    if( clipx < GameCanvas.playX ) clipx = GameCanvas.playX;
    int clipy = originY[slot];
    if( clipy < GameCanvas.playY ) clipy = GameCanvas.playY;
    int clipw = maxW[slot];
    // A band at x 200, 100 wide, with playRight 240 is trimmed to 40 wide.
    if( clipx + clipw > GameCanvas.playRight ) clipw = GameCanvas.playRight - clipx;
    int cliph = maxH[slot];
    if( clipy + cliph > GameCanvas.playBottom ) cliph = GameCanvas.playBottom - clipy;
    g.setClip( clipx, clipy, clipw, cliph );
    for( int i = 0; i < particleCount; i++ ) {
      g.setColor( colors[slot][i] );
      int drawX = offsetX[slot][i];
      int drawY = offsetY[slot][i];
      switch( kind[slot] ) {
        case 0: // '\0'
        case 2: // '\002'
          drawX = baseX[slot] + offsetX[slot][i];
          drawY = baseY[slot] + offsetY[slot][i];
          break;

        case 1: // '\001'
        case 3: // '\003'
          drawX = baseX[slot] + offsetX[slot][i];
          drawY = baseY[slot] + offsetY[slot][i];
          break;
      }
      g.fillRect( drawX, drawY, sizeW[slot][i], sizeH[slot][i] );
    }

    if( GameCanvas.showNamePanel ) g.setClip( GameCanvas.hudX, GameCanvas.hudY,
        GameCanvas.hudWidth, GameCanvas.hudHeight );
    else g.setClip( GameCanvas.playX, GameCanvas.playY, GameCanvas.playWidth,
        GameCanvas.playHeight );
  }

  private static void initResources() {
    resourceNames = new StringBuffer[4];
    resourceCounts = new int[4];
    resourceOffsets = new int[4][];
    resourceData = new byte[4][][];
    recentSlots = new int[8];
    slotUses = new int[4];
    for( int i = 0; i < 4; i++ )
      resourceNames[i] = new StringBuffer();

    for( int i = 0; i < 8; i++ )
      recentSlots[i] = 0;

  }

  private static int findResource( String name ) {
    for( int i = 0; i < 4; i++ )
      if( name.compareTo( resourceNames[i].toString() ) == 0 ) return i;

    return -1;
  }

  private static void touchResource( int slot ) {
    for( int i = 7; i > 0; i-- )
      recentSlots[i] = recentSlots[i - 1];

    recentSlots[0] = slot;
  }

  // Loads a resource file into one of four cache slots; when all are taken,
  // the slot used least among the last eight requests is replaced.
  public static int loadResource( String name ) {
    if( resourceNames == null ) initResources();
    int slot = -1;
    if( ( slot = findResource( name ) ) != -1 ) {
      touchResource( slot );
      return slot;
    }
    for( int i = 0; i < 4; i++ )
      if( resourceNames[i].length() == 0 ) {
        slot = i;
        break;
      }

    if( slot == -1 ) {
      for( int i = 0; i < 4; i++ )
        slotUses[i] = 0;

      // Only cache hits enter the history, so a newly loaded file counts no uses until requested
      // again, and the initial history counts slot 0 eight times.
      for( int i = 0; i < 8; i++ )
        slotUses[recentSlots[i]]++;

      int min = 8;
      for( int i = 0; i < 4; i++ )
        if( slotUses[i] <= min ) {
          min = slotUses[i];
          slot = i;
        }

    }
    releaseResource( slot );
    InputStream is = null;
    DataInputStream dis = null;
    resourceNames[slot].setLength( 0 );
    resourceNames[slot].append( name );
    try {
      is = GameCanvas.midlet.getClass().getResourceAsStream( name );
      dis = new DataInputStream( is );
      // File layout: a big-endian int count, then count offset ints, each stored minus 4 + 4*i
      // (entry 2 loses 12), then per entry a length int and that many bytes.
      resourceCounts[slot] = dis.readInt();
      resourceOffsets[slot] = new int[resourceCounts[slot]];
      for( int i = 0; i < resourceCounts[slot]; i++ )
        resourceOffsets[slot][i] = dis.readInt() - ( 4 + ( i << 2 ) );

      resourceData[slot] = new byte[resourceCounts[slot]][];
      for( int i = 0; i < resourceCounts[slot]; i++ ) {
        int size = dis.readInt();
        if( size > 0 ) {
          resourceData[slot][i] = new byte[size];
          // read may return fewer bytes than asked, so this repeats until the entry is full or
          // read returns 0 or -1; a short file leaves the rest zero.
          for( int l = 0, ll = 1; l < resourceData[slot][i].length
              && ll > 0; l += ll )
            ll = is.read( resourceData[slot][i], l, resourceData[slot][i].length
                - l );

        } else resourceData[slot][i] = new byte[1];
      }

    } catch( Exception e ) {
      // Any failure, including a missing file for which getResourceAsStream returns null, empties
      // the slot again, but its index is still returned.
      releaseResource( slot );
    } finally {
      for( int i = 0; i < 2; i++ )
        try {
          switch( i ) {
            case 0: // '\0'
              if( is != null ) {
                is.close();
                is = null;
              }
              break;

            case 1: // '\001'
              if( dis != null ) {
                dis.close();
                dis = null;
              }
              break;
          }
        } catch( Exception e2 ) {}

    }
    return slot;
  }

  /**
   * Loads the file if needed and returns the cached entry array itself; entry must be below the
   * file's count.
   */
  public static byte[] getResourceBytes( String resourceName, int entry ) {
    loadResource( resourceName );
    int slot = findResource( resourceName );
    return resourceData[slot][entry];
  }

  public static short[] getResourceShorts( String resourceName, int entry ) {
    loadResource( resourceName );
    int slot = findResource( resourceName );
    short result[] = new short[resourceData[slot][entry].length >> 1];
    for( int i = 0; i < result.length; i++ )
      result[i] = (short)( resourceData[slot][entry][i << 1] & 0xff | ( resourceData[slot][entry][( i << 1 )
          + 1] & 0xff ) << 8 );

    return result;
  }

  private static int[] getResourceInts( String resourceName, int entry ) {
    loadResource( resourceName );
    int slot = findResource( resourceName );
    // Reads four bytes per value, low byte first, so 0x78, 0x56, 0x34, 0x12 give 0x12345678; one
    // to three trailing bytes are dropped. getResourceShorts decodes pairs the same way.
    int result[] = new int[resourceData[slot][entry].length >> 2];
    for( int i = 0; i < result.length; i++ )
      result[i] = resourceData[slot][entry][i << 2] & 0xff
          | ( resourceData[slot][entry][( i << 2 ) + 1] & 0xff ) << 8
          | ( resourceData[slot][entry][( i << 2 ) + 2] & 0xff ) << 16
          | ( resourceData[slot][entry][( i << 2 ) + 3] & 0xff ) << 24;

    return result;
  }

  /**
   * Empties the name, which marks the slot free, and drops offsets and data so they can be
   * collected.
   */
  private static void releaseResource( int slot ) {
    resourceNames[slot].setLength( 0 );
    resourceOffsets[slot] = null;
    if( resourceData[slot] != null ) resourceData[slot] = null;
    System.gc();
  }

  public static void unloadResource( String name ) {
    int res = findResource( name );
    if( res != -1 ) releaseResource( res );
  }

  public static void releaseAll() {
    for( int i = 0; i < 4; i++ )
      releaseResource( i );

  }

  /**
   * The trail arrays and sprites are sized from slotCount and trailLength when the class loads, so
   * later changes to either don't resize them.
   */
  public static int           slotCount      = 30;
  public static int           trailLength    = 24;
  public static int           trailX[][]     = new int[slotCount][trailLength];
  public static int           trailY[][]     = new int[slotCount][trailLength];
  public static int           trailFrames[][] = new int[slotCount][trailLength];
  public static int           trailTimers[][] = new int[slotCount][trailLength];
  public static Sprite        sprites[]      = new Sprite[slotCount];
  /**
   * Fade colours from white at frame 0 to the darkest grey at the last frame.
   */
  public static final int     palette[]      = {
      0xffffff, 0xffffff, 0xeeeeee, 0xcccccc, 0x999999, 0x777777, 0x555555
                                             };
  public static int           spawnDelay     = 2;
  public static int           minDistSq      = 81;
  public static int           effectSlots    = 4;
  /**
   * 13 ints per effect type: 0 to 2 band layer colours from innermost to outermost (-1 skips one),
   * 3 and 4 particle colours, 5 row spacing, 6 and 7 length range, 8 and 9 speed range, 10 row
   * coverage percentage, 11 what getEffectDuration returns, 12 border inset.
   */
  public static int           effectTable[]    = null;
  public static int           particleCount;
  public static long          randomSeed;
  public static int           offsetX[][];
  public static int           offsetY[][];
  public static int           sizeW[][];
  public static int           sizeH[][];
  public static int           speeds[][];
  public static int           colors[][];
  public static int           sizes[];
  public static int           originX[];
  public static int           originY[];
  public static int           maxW[];
  public static int           maxH[];
  public static int           effectType[];
  public static int           baseY[];
  public static int           baseX[];
  /**
   * Flow direction per slot: 0 up, 1 right, 2 down, 3 left.
   */
  public static int           kind[];
  public static boolean       vertical[];
  public static boolean       active[];
  public static Sprite        boundSprites[];
  public static StringBuffer  resourceNames[];
  public static int           resourceCounts[];
  public static int           resourceOffsets[][];
  public static byte          resourceData[][][];
  /**
   * Slots of the last eight cache hits, newest first.
   */
  public static int           recentSlots[];
  public static int           slotUses[];
}
