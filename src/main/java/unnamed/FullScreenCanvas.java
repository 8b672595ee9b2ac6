/*
 * A Canvas that reports a fixed width of 240 and, once full-screen mode is switched on through
 * setFullScreenMode, a fixed height of 320; the other overrides only pass the call on to Canvas.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class FullScreenCanvas
  extends Canvas
{

  public void paint( Graphics g ) {}
  
  public int getWidth() {
    return 240;
  }
  
  public void hideNotify() {
    super.hideNotify();
  }
  
  public void showNotify() {
    super.showNotify();
  }
  
  public void keyPressed( int keyCode ) {
    super.keyPressed( keyCode );
  }
  
  public void keyReleased( int keyCode ) {
    super.keyReleased( keyCode );
  }
  
  public void keyRepeated( int keyCode ) {
    super.keyRepeated( keyCode );
  }
  
  /**
   * Kept here because getHeight needs it, and only setFullScreenMode changes it.
   */
  public boolean fullScreen = false;
  
  public void setFullScreenMode( boolean fullScreenMode ) {
    fullScreen = fullScreenMode;
    super.setFullScreenMode( fullScreenMode );
  }
  
  public int getHeight() {
    return fullScreen ? 320 : super.getHeight();
  }
}
