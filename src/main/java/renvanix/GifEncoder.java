package renvanix;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.JOptionPane;

/** Writes an Image to a file as a GIF through the JDK's own GIF writer. */
class GifEncoder {
  static void toFile(Image img, File f) {
    Dimension dim = ImageUtil.getDimension(img);
    BufferedImage buf = new BufferedImage(dim.width, dim.height, BufferedImage.TYPE_INT_RGB);
    buf.getGraphics().drawImage(img, 0, 0, null);
    // A stream of its own: ImageIO's File form prints a failed open's stack trace, then names
    // no reason.
    try (FileOutputStream out = new FileOutputStream(f)) {
      ImageIO.write(buf, "gif", out);
    } catch (IOException e) {
      JOptionPane.showMessageDialog(null, "Could not export file: " + e);
    }
  }
}
