/*
 * Drives a Viewer through its menus and file methods. Menu 1's first item turns the editor text
 * into the canvas image, and menu 0's first item empties the editor. openFile and saveFile move
 * text between a file and the editor. The canvas is checked for its pixels, its magnified
 * preferred size, printing, and GIF export through GifEncoder. Each test gets a fresh Viewer and
 * temporary folder.
 */
package renvanix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.PixelGrabber;
import java.awt.print.PageFormat;
import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The window's jobs, run through a Viewer built as Main builds it. */
public class ViewerTest {
  /**
   * Red and green over blue and white, which RGB lists in row order as opaque ARGB values.
   */
  static final String P3 = "P3\n2 2\n255\n255 0 0  0 255 0\n0 0 255  255 255 255\n";
  /** Longer than the 1024-character chunks that Open and Save move. */
  static final String LONG_TEXT = P3 + " 0".repeat(1500);
  static final int[] RGB = { 0xffff0000, 0xff00ff00, 0xff0000ff, 0xffffffff };

  @Rule public TemporaryFolder tmp = new TemporaryFolder();
  private final Viewer viewer = new Viewer();

  private void view(String text) {
    viewer.getTextBox().setText(text);
    // Menu 1, item 0 is the action that renders the editor text onto the canvas.
    viewer.getJMenuBar().getMenu(1).getItem(0).doClick();
  }

  /** The pixels of a 2 by 2 image, failing on any other size. */
  private static int[] pixels(Image img) throws InterruptedException {
    assertEquals(new Dimension(2, 2), ImageUtil.getDimension(img));
    int[] pix = new int[4];
    // A scan width of 2 stores the two rows one after the other.
    new PixelGrabber(img, 0, 0, 2, 2, pix, 0, 2).grabPixels();
    return pix;
  }

  @Test public void openPutsTheFileInTheEditor() throws Exception {
    File f = tmp.newFile("open.ppm");
    Files.writeString(f.toPath(), LONG_TEXT);
    // The 1500 appended values push the file past one chunk, so any text lost or doubled at a
    // chunk boundary breaks equality.
    viewer.openFile(f);
    assertEquals(LONG_TEXT, viewer.getTextBox().getText());
  }

  @Test public void saveWritesTheEditorTextUnchanged() throws Exception {
    File f = tmp.newFile("save.ppm");
    viewer.getTextBox().setText(LONG_TEXT);
    viewer.saveFile(f);
    assertEquals(LONG_TEXT, Files.readString(f.toPath()));
  }

  @Test public void newEmptiesTheEditor() {
    viewer.getTextBox().setText(P3);
    viewer.getJMenuBar().getMenu(0).getItem(0).doClick();
    assertEquals("", viewer.getTextBox().getText());
  }

  @Test public void viewDrawsTheTextOnTheCanvas() throws Exception {
    view(P3);
    assertArrayEquals(RGB, pixels(viewer.getCanvas().getImage()));
  }

  @Test public void magnificationScalesThePreferredSize() {
    view(P3);
    viewer.getCanvas().setMagnification(2.0);
    // The 2 by 2 image doubles to 4 by 4, and the preferred size adds 10 to each side's length.
    assertEquals(new Dimension(2 * 2 + 10, 2 * 2 + 10), viewer.getCanvas().getPreferredSize());
  }

  @Test public void printDrawsTheImageAndTheTextBelowIt() {
    view(P3);
    PageFormat page = new PageFormat();
    BufferedImage out = new BufferedImage((int) page.getWidth(), (int) page.getHeight(),
        BufferedImage.TYPE_INT_RGB);
    Graphics g = out.getGraphics();
    // A white page means any black pixel found later comes from the print call.
    g.setColor(Color.white);
    g.fillRect(0, 0, out.getWidth(), out.getHeight());
    g.setColor(Color.black);
    viewer.getCanvas().print(g, page, "P3 text");
    // The image is expected centred across the page and starting at the imageable top.
    int x = (out.getWidth() - 2) / 2;
    int y = (int) page.getImageableY();
    assertArrayEquals(RGB, out.getRGB(x, y, 2, 2, null, 0, 2));
    // The text baseline sits 20 pixels below the image's bottom edge, which lies at y + 2. The
    // scan covers one ascent above it, left of the image, and needs at least one black pixel.
    int baseline = y + 2 + 20;
    int inked = 0;
    for (int ty = baseline - g.getFontMetrics().getAscent(); ty < baseline; ty++)
      for (int tx = (int) page.getImageableX(); tx < x; tx++)
        if (out.getRGB(tx, ty) == 0xff000000) inked++;
    assertTrue(inked > 0);
  }

  @Test public void exportWritesTheViewedImageAsGif() throws Exception {
    view(P3);
    File f = tmp.newFile("export.gif");
    GifEncoder.toFile(viewer.getCanvas().getImage(), f);
    // Read back as Import reads files: ImageIO's own GIF reader misplaces the rows of a tiny
    // interlaced GIF, which the JDK's writer makes.
    assertArrayEquals(RGB, pixels(Toolkit.getDefaultToolkit().createImage(f.getPath())));
  }
}
