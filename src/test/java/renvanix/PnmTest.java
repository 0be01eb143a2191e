/*
 * Checks both of Pnm's conversions. For text to image, the decoded pixels are read back as ARGB
 * values through PixelGrabber, and malformed text must throw PnmException with an exact message.
 * For image to text, a PNG or a non-image file is written into a temporary folder and loaded
 * through the AWT toolkit. The decode and assertRejected helpers carry the text-side cases.
 */
package renvanix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.PixelGrabber;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The rules of Pnm's conversions between text and images. */
public class PnmTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  private static int[] decode(String text, int count) throws Exception {
    int[] pix = new int[count];
    // The grab reads one row of count pixels from the origin, so decode suits only text describing
    // an image one pixel high.
    new PixelGrabber(Pnm.convertFromText(text), 0, 0, count, 1, pix, 0, count).grabPixels();
    return pix;
  }

  private static void assertRejected(String message, String text) {
    assertEquals(message,
        assertThrows(Pnm.PnmException.class, () -> Pnm.convertFromText(text)).getMessage());
  }

  @Test public void convertFromTextMapsEachTypeToOpaquePixels() throws Exception {
    // In P1, 0 becomes white and 1 becomes black.
    assertArrayEquals(new int[] { 0xffffffff, 0xff000000 }, decode("P1 2 1\n0 1", 2));
    // Values scale to 0..255 by the maximum: 7 of 15 gives 7*255/15 = 119, which is 0x77, and 15
    // gives 255.
    assertArrayEquals(new int[] { 0xff777777, 0xffffffff }, decode("P2 2 1 15\n7 15", 2));
    // 500 of 1000 gives 0x7f, 127, so the half in 127.5 is dropped rather than rounded up.
    assertArrayEquals(new int[] { 0xff7fff00 }, decode("P3 1 1 1000\n500 1000 0", 1));
  }

  @Test public void convertFromTextRejectsMalformedText() {
    assertRejected("Unrecognized PNM type P6", "P6 1 1 255 0 0 0");
    assertRejected("Width missing", "P1");
    // P1 has no maximum value, so the token after the height is already pixel data.
    assertRejected("Width and height cannot be negative", "P1 -1 2 0");
    assertRejected("Maximum value cannot be 0", "P2 1 1 0 0");
    assertRejected("Maximum value cannot be 0", "P3 1 1 0 0 0 0");
    // Pixels are counted from 1: the second value, 2, is neither 0 nor 1.
    assertRejected("Pixel 2 cannot be 2", "P1 2 1 0 2");
    assertRejected("Pixel 1 cannot be 16", "P2 1 1 15 16");
    assertRejected("Pixel 1's blue component cannot be 256", "P3 1 1 255 0 0 256");
    // A 1 by 1 image takes one value, so the trailing 1 is surplus.
    assertRejected("More data found after final pixel", "P1 1 1 0 1");
  }

  @Test public void importGivesP3TextWithEachRowOnItsOwnLines() throws Exception {
    BufferedImage png = new BufferedImage(7, 2, BufferedImage.TYPE_INT_RGB);
    for (int y = 0; y < 2; y++)
      for (int x = 0; x < 7; x++) png.setRGB(x, y, 0xffffff);
    // 0x336699 splits into 51 102 153.
    png.setRGB(0, 0, 0x336699);
    File f = tmp.newFile("import.png");
    ImageIO.write(png, "png", f);
    Image img = Toolkit.getDefaultToolkit().createImage(f.getAbsolutePath());
    String white = "255 255 255";
    String row = "  " + white;
    // Pixels are separated by two spaces, and a line breaks after six pixels. 51 102 153 plus five
    // whites fill the first line, the seventh pixel stands alone on the next, and the second row
    // starts on a fresh line.
    assertEquals("P3\n7 2\n255\n51 102 153" + row.repeat(5) + "\n" + white + "\n"
        + white + row.repeat(5) + "\n" + white + "\n", Pnm.convertToText(img));
  }

  @Test public void importOfAFileThatIsNoImageIsAPnmException() throws Exception {
    File f = tmp.newFile("import.txt");
    Files.writeString(f.toPath(), "not an image\n");
    Image img = Toolkit.getDefaultToolkit().createImage(f.getAbsolutePath());
    // A file the toolkit cannot decode must surface as this exact message.
    assertEquals("Image fetch aborted or errored",
        assertThrows(Pnm.PnmException.class, () -> Pnm.convertToText(img)).getMessage());
  }
}
