/*
 * A Runnable that acts out a short press on GlobalState.screen: code 1 presses and releases key
 * -6, code 2 key -7, with a 200 ms sleep between; an interrupted sleep still releases the key, and
 * other codes do nothing.
 */
package unnamed;

public final class KeyRepeater
  implements Runnable
{
  
  public KeyRepeater( int keyCode ) {
    this.keyCode = keyCode;
  }
  
  public final void run() {
    GameCanvas2 screen = GlobalState.screen;
    
    if( keyCode == 1 ) {
      screen.pressKey( -6 );
      try {
        Thread.sleep( 200L );
      } catch( InterruptedException ex ) {
        ex.printStackTrace();
      }
      screen.releaseKey( -6 );
    } else if( keyCode == 2 ) {
      screen.pressKey( -7 );
      try {
        Thread.sleep( 200L );
      } catch( InterruptedException ex ) {
        ex.printStackTrace();
      }
      screen.releaseKey( -7 );
    }
  }
  
  private int keyCode;
}
