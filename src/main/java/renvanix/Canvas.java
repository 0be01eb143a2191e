package renvanix;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.AffineTransform;
import java.awt.print.PageFormat;
import java.util.StringTokenizer;

import javax.swing.JPanel;

/**
 * Class Canvas is where images are drawn.
 */
class Canvas extends JPanel {

	// Space around the border of the panel.
	private static final int BORDER = 5;

	// Space between the image and the text on a print out
	private static final int IMG_TEXT_SEP = 20;
	
	/**
	 * Constructor.
	 */
	public Canvas() {
		img = null;
		setBackground(Color.lightGray);
		xform.translate(BORDER, BORDER);
	}

	/**
	 * Set the Image to be drawn in this Canvas.
	 */
	public void setImage(Image img) {
		this.img = img;
		setMyDimension();
		repaint();
	}

	/**
	 * Get the Image being displayed. 
	 */
	public Image getImage() {
		return img;
	}
	
	/**
	 * Set member variables size and dims based
	 * on the new image.
	 * Also invalidate and revalidate the components since
	 * the dimensions have changed.
	 */
	private void setMyDimension() {
		if (img != null) {
			size = ImageUtil.getDimension(img);
			if (size == null) {
				// If the dimensions cannot be read, size stays null and the previous preferred
				// size is kept.
				return;
			}
			// Size is stored already scaled, so 100x40 at scale 2.0 becomes 200x80, and dims
			// becomes 210x90 with the border.
			size.setSize(size.getWidth() * scale, size.getHeight() * scale);
			dims.setSize(size.width + BORDER * 2, size.height + BORDER * 2);
			setPreferredSize(dims);
			revalidate();
		}
	}

	/**
	 * This method is provided as a convienent way to set
	 * the magnification of the image.
	 */
	public void setMagnification(double scale) {
		this.scale = scale;
		// The transform is rebuilt from identity so repeated calls do not compound scales.
		// Translating first keeps the border in unscaled pixels.
		xform = new AffineTransform();
		xform.translate(BORDER, BORDER);
		xform.scale(scale, scale);
		setMyDimension();
		repaint();
	}
	
	/**
	 * Paint the component to the screen.
	 */
	public void paintComponent(Graphics graphics) {
		super.paintComponent(graphics);
		if (img != null) {
			// Need if as drawImage() takes both
			// Graphics and Graphics2D.
			if (graphics instanceof Graphics2D) {
				((Graphics2D)graphics).drawImage(img, xform, this);
			} else {
				// Without Graphics2D the image is drawn at the origin, unscaled and without the
				// border offset.
				graphics.drawImage(img, 0, 0, this);
			}
			
			graphics.setColor(Color.black);
			// The outline is skipped until a dimension is known. When drawn, it sits one pixel
			// outside the image on every side.
			if (size != null)
				graphics.drawRect(BORDER - 1, BORDER - 1, size.width + 1, size.height + 1);
		}
	}

	/**
	 * Print the image and text given in the string.
	 * Line breaks on the string are honored.
	 * 
	 * print uses member variables size, scale, and img in
	 * order to print.
	 */
	void print(Graphics g, PageFormat format, String text) {
		// This centres across the full page width, not the imageable area. It requires size to be
		// non-null, so an image must be set first.
		int x = (int) (format.getWidth() - size.getWidth()) / 2;
		int y = (int) Math.ceil(format.getImageableY());

		// write out image.
		
		AffineTransform xform = new AffineTransform();
		xform.translate(x, y);
		xform.scale(scale, scale);
		// Need if as drawImage() take both Graphics and Graphics2D
		if (g instanceof Graphics2D) {
			((Graphics2D)g).drawImage(img, xform, this);
		} else {
			g.drawImage(img, 0, 0, this);
		}

		// write out text
		
		y += size.getHeight() + IMG_TEXT_SEP;
		// Text starts at the imageable left edge, with the first baseline IMG_TEXT_SEP below the
		// scaled image.
		x = (int) Math.ceil(format.getImageableX());
		FontMetrics fm = g.getFontMetrics();
		int fontHeight = fm.getHeight();
		// Returning delimiters lets each newline advance one font height, so consecutive newlines
		// leave blank lines.
		StringTokenizer st = new StringTokenizer(text, "\n", true);
		// Text past the page height is silently dropped.
		while (st.hasMoreTokens() && (y < format.getHeight())) {
			String t = st.nextToken();
			if (t.equals("\n")) {
				y += fontHeight;
			} else {
				g.drawString(t, x, y);
			}
		}
	}

	/**
	 * Member variables:
	 * img: The image being stored inside this Canvas for display.
	 * scale: The current scale of the image.
	 * xform: The current transform of the image (border offset and scale).
	 * size: The current dimension of the image in pixels.
	 *       size is scaled by the current scale.
	 * dims: The current dimension of the Canvas. Used when the Canvas
	 *       is being scroll via a JScrollPane as JScrollPane needs to
	 *       know the dimension of the Canvas. This uses size to arrive
	 *       at its dimension.
	 */
	private Image img;
	private double scale = 1.0;
	private AffineTransform xform = new AffineTransform();
	private Dimension size = null;
	private Dimension dims = new Dimension();
}
