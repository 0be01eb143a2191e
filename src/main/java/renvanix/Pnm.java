/*
 * Converts between AWT images and the plain-text PNM formats. convertToText grabs an image's
 * pixels and writes them as P3 color text with maximum value 255, packing pixel triples into lines
 * under 80 characters. convertFromText splits P1, P2 or P3 text into tokens and reads the header.
 * It then hands the pixel tokens to the reader for that type and builds an ImageProducer from the
 * resulting opaque ARGB array. Each parse or fetch failure surfaces as a PnmException whose
 * message names the failing token, or the pixel counted from 1.
 */
package renvanix;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.image.ImageObserver;
import java.awt.image.ImageProducer;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;
import java.util.StringTokenizer;

class Pnm {
  /**
   * Checked exception carrying a user-readable message, which the viewer shows directly in a
   * dialog.
   */
  static class PnmException extends Exception {
    PnmException(String msg) { super(msg); }
  }

  static String convertToText(Image img) throws PnmException {
    Dimension dim = ImageUtil.getDimension(img);
    // A null dimension is reported the same way as an aborted pixel grab.
    if (dim == null) throw new PnmException("Image fetch aborted or errored");
    int width = (int) dim.getWidth();
    int height = (int) dim.getHeight();

    StringBuffer ret = new StringBuffer();
    ret.append("P3\n");
    ret.append(width + " " + height + "\n");
    ret.append("255\n");

    // The grabber fills pix row by row in default ARGB form with scan width equal to the image
    // width, so pixel (x, y) sits at y * width + x.
    int[] pix = new int[width * height];
    PixelGrabber pg = new PixelGrabber(img, 0, 0, width, height, pix, 0, width);
    try {
      pg.grabPixels();
    } catch (InterruptedException e) {
      throw new PnmException("Interrupted waiting for pixels");
    }
    // The ABORT status bit marks a fetch that was aborted or hit an error, and the pixel array is
    // not used then.
    if ((pg.getStatus() & ImageObserver.ABORT) != 0) {
      throw new PnmException("Image fetch aborted or errored");
    }

    StringBuffer buf = new StringBuffer(); // Accumulates a line of output
    for (int y = 0; y < height; y++) {
      for (int x = 0; x < width; x++) {
        int rgb = pix[y * width + x];
        // Alpha is dropped; for example 0xFF336699 becomes "51 102 153".
        String next = "" + ((rgb >> 16) & 0xff) + " " +
          ((rgb >> 8) & 0xff) + " " +
          (rgb & 0xff);
        // A triple joins the current line after a two-space separator only if the line stays under
        // 80 characters. For example, a 66-character line plus 2 plus "255 255 255" (11) gives 79
        // and fits, while a 67-character line is flushed first and the triple starts a new line.
        if (buf.length() + 2 + next.length() < 80) {
          if (buf.length() > 0) buf.append("  ");
        } else {
          buf.append("\n");
          ret.append(buf);
          buf.delete(0, buf.length());
        }
        buf.append(next);
      }
      // Each image row is flushed at its end, so a new row always begins a new output line.
      if (buf.length() > 0) {
        ret.append(buf + "\n");
        buf.delete(0, buf.length());
      }
    }
    return ret.toString();
  }

  private static final int TYPE_MONO = 0;
  private static final int TYPE_GRAY = 1;
  private static final int TYPE_COLOR = 2;

  static ImageProducer convertFromText(String data) throws PnmException {
    // Default delimiters split on spaces, tabs and line breaks, so header and pixel values may be
    // laid out freely across lines.
    StringTokenizer toks = new StringTokenizer(data);
    if (!toks.hasMoreTokens()) throw new PnmException("No text found");

    // What type?
    String next = toks.nextToken();
    int type;
    if (next.equals("P1")) type = TYPE_MONO;
    else if (next.equals("P2")) type = TYPE_GRAY;
    else if (next.equals("P3")) type = TYPE_COLOR;
    else throw new PnmException("Unrecognized PNM type " + next);

    // Read width and height
    if (!toks.hasMoreTokens()) throw new PnmException("Width missing");
    int width;
    try {
      width = Integer.parseInt(toks.nextToken());
    } catch (NumberFormatException e) {
      throw new PnmException("Width must be a number");
    }
    if (!toks.hasMoreTokens()) throw new PnmException("Height missing");
    int height;
    try {
      height = Integer.parseInt(toks.nextToken());
    } catch (NumberFormatException e) {
      throw new PnmException("Height must be a number");
    }
    // Zero is allowed and gives an empty pixel array, so the readers consume no pixel tokens.
    if (width < 0 || height < 0) throw new PnmException("Width and height cannot be negative");

    int[] pix = new int[height * width];
    // Each reader consumes the tokens for the whole image, plus the maximum value for gray and
    // color, and leaves the tokenizer just after the last pixel.
    switch (type) {
      case TYPE_MONO: readMono(pix, toks, width, height); break;
      case TYPE_GRAY: readGray(pix, toks, width, height); break;
      default: readColor(pix, toks, width, height);
    }
    // Extra tokens are an error rather than being ignored.
    if (toks.hasMoreTokens())
      throw new PnmException("More data found after final pixel");

    // Scan width equals the image width, matching the row-major index the readers fill.
    return new MemoryImageSource(width, height, pix, 0, width);
  }

  /**
   * Fully opaque alpha (0xFF000000) ORed into every decoded pixel; on its own it is opaque black.
   */
  private static final int ALL_ON = 255 << 24;
  private static void readMono(int[] pix, StringTokenizer toks,
      int width, int height) throws PnmException {
    for (int i = 0; i < pix.length; i++) {
      if (!toks.hasMoreTokens())
        throw new PnmException("Missing pixel " + (i + 1));
      String val = toks.nextToken();
      // In P1, 0 is white and 1 is black; any other token, even "00", is rejected.
      if (val.equals("0")) pix[i] = ALL_ON | 0xffffff;
      else if (val.equals("1")) pix[i] = ALL_ON;
      else throw new PnmException("Pixel " + (i + 1) + " cannot be " + val);
    }
  }

  private static void readGray(int[] pix, StringTokenizer toks,
      int width, int height) throws PnmException {
    if (!toks.hasMoreTokens()) throw new PnmException("Maximum value missing");
    int maxval;
    try {
      maxval = Integer.parseInt(toks.nextToken());
    } catch (NumberFormatException e) {
      throw new PnmException("Maximum value must be a number");
    }
    // Zero would make the scaling below divide by zero.
    if (maxval == 0) throw new PnmException("Maximum value cannot be 0");

    for (int i = 0; i < pix.length; i++) {
      if (!toks.hasMoreTokens())
        throw new PnmException("Missing pixel " + (i + 1));
      String val = toks.nextToken();
      try {
        int ival = Integer.parseInt(val);
        if (ival < 0 || ival > maxval)
          throw new PnmException("Pixel " + (i + 1) + " cannot be " + val);
        // Rescales to 0..255 with integer division; for example maxval 15 and value 7 give 255 * 7
        // / 15 = 119, stored as equal red, green and blue.
        ival = 255 * ival / maxval;
        if (ival > 255) ival = 255;
        pix[i] = ALL_ON | (ival << 16) | (ival << 8) | ival;
      } catch (NumberFormatException e) {
        throw new PnmException("Pixel " + (i + 1) + " cannot be " + val);
      }
    }
  }

  private static void readColor(int[] pix, StringTokenizer toks,
      int width, int height) throws PnmException {
    int[] comps = new int[3]; // Our working array
    String[] compNames = { "red", "green", "blue" }; // Used in errors

    if (!toks.hasMoreTokens()) throw new PnmException("Maximum value missing");
    int maxval;
    try {
      maxval = Integer.parseInt(toks.nextToken());
    } catch (NumberFormatException e) {
      throw new PnmException("Maximum value must be a number");
    }
    if (maxval == 0) throw new PnmException("Maximum value cannot be 0");

    // Each pixel takes three tokens in red, green, blue order, and errors name the component and
    // the pixel number counted from 1.
    for (int i = 0; i < pix.length; i++) {
      for (int j = 0; j < 3; j++) {
        if (!toks.hasMoreTokens())
          throw new PnmException("Missing " + compNames[j] +
            " component of pixel " + (i + 1));
        String val = toks.nextToken();
        try {
          comps[j] = Integer.parseInt(val);
          if (comps[j] < 0 || comps[j] > maxval)
            throw new PnmException("Pixel " + (i + 1) + "'s " + compNames[j] +
                " component cannot be " + val);
          // Same rescaling as gray; for example maxval 100 and a component of 50 give 127.
          comps[j] = 255 * comps[j] / maxval;
          if (comps[j] > 255) comps[j] = 255;
        } catch (NumberFormatException e) {
          throw new PnmException("Pixel " + (i + 1) + "'s " + compNames[j] +
              " component cannot be " + val);
        }
      }
      // comps is reused across pixels, but all three entries are overwritten before this pack, so
      // no value carries over from the previous pixel.
      pix[i] = ALL_ON | (comps[0] << 16) | (comps[1] << 8) | comps[2];
    }
  }
}
