/*
 * A MIDlet whose first startApp call builds one shared GameCanvas, starts it and shows it, while
 * later calls return at once; destroyApp shuts the canvas down, clears the reference and reports
 * destruction, and exitApp goes through destroyApp.
 */
package com.dalrilor.robotech;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;

public class Robotech
  extends MIDlet
{
  public static GameCanvas    game    = null;
  public boolean              started = false;
  
  public void startApp() {
    if( started ) return;
    started = true;
    if( game == null ) {
      game = new GameCanvas( this );
      game.start();
      game.showNotify();
    }
    Display.getDisplay( this ).setCurrent( game );
  }
  
  public void pauseApp() {
  }
  
  public void destroyApp( boolean unconditional ) {
    if( game != null ) {
      GameCanvas.shutdown();
      game = null;
    }
    notifyDestroyed();
  }
  
  public final void exitApp() {
    destroyApp( true );
  }
}
