/*
 * Shows one of a fixed set of wave frames, loaded from classpath images and scaled to a fixed
 * width, and switches frames whenever the observed NordeTo notifies with a step index. The
 * constructor waits on each frame until imageUpdate reports it fully loaded, and sizes the
 * component from the last frame's height.
 */
package nordeto;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.ImageObserver;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JComponent;

public class WaveDisplay extends JComponent implements Observer {

  private Image[] images;
  private Image currentImage;
  private static final int PREFERRED_WIDTH = 800;

  public WaveDisplay(NordeTo wave) {
    wave.addObserver(this);

    images = new Image[NordeTo.NUMBER_OF_STEPS];

    // getHeight returns -1 until the height is known, so -1 doubles as "not yet loaded".
    int height = -1;
    for(int i = 0; i < NordeTo.NUMBER_OF_STEPS; i++) {
      images[i] = Toolkit.getDefaultToolkit().getImage(getClass().getClassLoader().getResource("images/wave" + i + ".png"))
        .getScaledInstance(PREFERRED_WIDTH, -1, Image.SCALE_DEFAULT);
      // Read and wait under one lock, so imageUpdate's notify can't come in between
      synchronized (this) {
        height = images[i].getHeight(this);
        // Block until imageUpdate reports the scaled image fully loaded
        while(height < 0) {
          try {
            wait();
            height = images[i].getHeight(this);
          }
          catch (InterruptedException ie) {}
        }
      }
    }
    currentImage = images[0];
    setPreferredSize(new Dimension(PREFERRED_WIDTH, height));
  }

  @Override
  public void paint(Graphics g) {
    g.drawImage(currentImage, 0, 0, this);
  }

  public void update(Observable o, Object obj) {
    // obj must be an Integer from 0 to NUMBER_OF_STEPS - 1, or the cast or array index throws.
    currentImage = images[((Integer)obj).intValue()];
    repaint();
  }

  @Override
  public boolean imageUpdate(Image image, int infoFlags, int x, int y, int width, int height) {
    if((infoFlags & ImageObserver.ALLBITS) != 0) {
      synchronized (this) {
        notify();
      }
      // Returning false tells AWT this observer needs no more updates for the image.
      return false;
    }
    return true;
  }
}
