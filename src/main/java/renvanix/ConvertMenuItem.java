/*
 * Converts the viewer's text box contents through Pnm into an image and shows it on the viewer's
 * canvas when the menu item is chosen.
 */
package renvanix;

import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

class ConvertMenuItem extends JMenuItem implements ActionListener {
	private final Viewer viewer;
	ConvertMenuItem(Viewer viewer) {
		super("Convert...");
		this.viewer = viewer;
		addActionListener(this);
	}
	public void actionPerformed(ActionEvent e) {
		String s = viewer.getTextBox().getText();
		try {
			Image img = viewer.getTextBox().createImage(Pnm.convertFromText(s));
			viewer.getCanvas().setImage(img);
		} catch (Pnm.PnmException p) {
			// On a conversion error the canvas keeps its previous image, and the exception's
			// string form is shown as the dialog message.
			JOptionPane.showMessageDialog(viewer, "" + p);
		}
	}
}
