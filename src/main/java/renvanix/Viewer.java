/*
 * Runs a Swing editor for plain-text PNM images, with editable text in the left pane and a Canvas
 * on the right that receives the image built from that text. Each menu item is a small JMenuItem
 * subclass that listens to itself and acts on the owning Viewer through its fields. They share one
 * JFileChooser, the text area, the canvas and image_text, which is set only after View parses the
 * text without error. Printing and GIF export depend on image_text, so they refuse to run until
 * some text has been viewed successfully.
 */
package renvanix;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.ImageProducer;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;

class Viewer extends JFrame {
  private static class NewMenuItem extends JMenuItem
      implements ActionListener {
    private final Viewer viewer;
    
    NewMenuItem(Viewer viewer) {
      super("New");
      this.viewer = viewer;
      addActionListener(this);
    }
    
    /**
     * Clears only the text area; the canvas image and image_text from the last View stay as they
     * were.
     */
    public void actionPerformed(ActionEvent e) {
      viewer.editor.setText("");
    }
  }
  
  private static class OpenMenuItem extends JMenuItem
      implements ActionListener {
    private final Viewer viewer;
    
    OpenMenuItem(Viewer viewer) {
      super("Open...");
      this.viewer = viewer;
      addActionListener(this);
    }
    
    public void actionPerformed(ActionEvent e) {
      viewer.chooser.setDialogTitle("Open");
      int what = viewer.chooser.showOpenDialog(viewer);
      // Cancelling the dialog returns without touching the editor.
      if (what != JFileChooser.APPROVE_OPTION) return;
      File f = viewer.chooser.getSelectedFile();
      viewer.openFile(f);
    }
  }
  
  private static class ImportMenuItem extends JMenuItem
      implements ActionListener {
    private final Viewer viewer;
    
    ImportMenuItem(Viewer viewer) {
      super("Import...");
      this.viewer = viewer;
      addActionListener(this);
    }
    
    public void actionPerformed(ActionEvent e) {
      viewer.chooser.setDialogTitle("Import");
      int what = viewer.chooser.showOpenDialog(viewer);
      if (what != JFileChooser.APPROVE_OPTION) return;
      String fileName = viewer.chooser.getSelectedFile().getAbsolutePath();
      // createImage loads the file asynchronously, and Pnm.convertToText waits for the pixels. Any
      // failure is shown in a dialog instead of changing the editor text.
      Image img = Toolkit.getDefaultToolkit().createImage(fileName);
      try {
        String txt = Pnm.convertToText(img);
        viewer.editor.setText(txt);
      } catch (Pnm.PnmException ex) {
        JOptionPane.showMessageDialog(viewer, "" + ex.getMessage());
      }
    }
  }
  
  private static class SaveMenuItem extends JMenuItem
      implements ActionListener {
    private final Viewer viewer;
    
    SaveMenuItem(Viewer viewer) {
      super("Save...");
      this.viewer = viewer;
      addActionListener(this);
    }
    
    public void actionPerformed(ActionEvent e) {
      viewer.chooser.setDialogTitle("Save");
      int what = viewer.chooser.showSaveDialog(viewer);
      if (what != JFileChooser.APPROVE_OPTION) return;
      File f = viewer.chooser.getSelectedFile();
      viewer.saveFile(f);
    }
  }
  
  private static class QuitMenuItem extends JMenuItem
      implements ActionListener {
    private final Viewer viewer;
    
    QuitMenuItem(Viewer viewer) {
      super("Quit");
      this.viewer = viewer;
      addActionListener(this);
    }
    
    /**
     * Ends the whole JVM with status 0, the same as closing the window.
     */
    public void actionPerformed(ActionEvent e) {
      System.exit(0);
    }
  }
  
  private static class ViewMenuItem extends JMenuItem
      implements ActionListener {
    private final Viewer viewer;
    
    ViewMenuItem(Viewer viewer) {
      super("View");
      this.viewer = viewer;
      addActionListener(this);
    }
    
    /**
     * Parses the current text. On success the canvas gets the new image and image_text records the
     * exact text that produced it. A parse error leaves both unchanged and shows the message.
     */
    public void actionPerformed(ActionEvent e) {
      String text = viewer.editor.getText();
      try {
        ImageProducer prod = Pnm.convertFromText(text);
        Image img = viewer.editor.createImage(prod);
        viewer.canvas.setImage(img);
        viewer.image_text = text;
      } catch (Pnm.PnmException ex) {
        JOptionPane.showMessageDialog(viewer, "" + ex.getMessage());
      }
    }
  }
  
  private static class MagnifyMenuItem extends JMenuItem
      implements ActionListener {
    private final Viewer viewer;
    
    MagnifyMenuItem(Viewer viewer) {
      super("Set Magnification...");
      this.viewer = viewer;
      addActionListener(this);
    }
    
    public void actionPerformed(ActionEvent e) {
      String ret = JOptionPane.showInputDialog(viewer,
          "What magnification do you want? (1.0 = no scaling)");
      // null means the user cancelled the input dialog.
      if (ret == null) return;
      try {
        // Any value Double.parseDouble accepts is passed to the canvas unchanged.
        double val = Double.parseDouble(ret);
        viewer.canvas.setMagnification(val);
      } catch (NumberFormatException ex) {
        JOptionPane.showMessageDialog(viewer,
            "Not a valid magnification factor: " + ret);
      }
    }
  }
  
  private static class PrintMenuItem extends JMenuItem
      implements ActionListener {
    private final Viewer viewer;
    
    PrintMenuItem(Viewer viewer) {
      super("Print...");
      this.viewer = viewer;
      addActionListener(this);
    }
    
    public void actionPerformed(ActionEvent e) {
      viewer.doPrint();
    }
  }
  
  private static class ExportMenuItem extends JMenuItem
      implements ActionListener {
    private final Viewer viewer;
    
    ExportMenuItem(Viewer viewer) {
      super("Export GIF...");
      this.viewer = viewer;
      addActionListener(this);
    }
    
    public void actionPerformed(ActionEvent e) {
      // image_text stays null until the first successful View, the only place that sets it.
      if (viewer.image_text == null) {
        JOptionPane.showMessageDialog(viewer,
            "You must be viewing an image to export it.");
        return;
      }
      viewer.chooser.setDialogTitle("Export");
      int what = viewer.chooser.showSaveDialog(viewer);
      if (what != JFileChooser.APPROVE_OPTION) return;
      File f = viewer.chooser.getSelectedFile();
      GifEncoder.toFile(viewer.canvas.getImage(), f);
    }
  }
  
  private static class AboutMenuItem extends JMenuItem
      implements ActionListener {
    private final Viewer viewer;
    
    AboutMenuItem(Viewer viewer) {
      super("About...");
      this.viewer = viewer;
      addActionListener(this);
    }
    
    public void actionPerformed(ActionEvent e) {
      JOptionPane.showMessageDialog(viewer,
          "PNM Viewer v0.01, (c) 2002, Alex Sample."
          + "See www.author.example/proj/renvanix for details.");
    }
  }
  
  private static class WindowListener extends WindowAdapter {
    private final Viewer viewer;
    
    private WindowListener(Viewer viewer) {
      this.viewer = viewer;
    }
    
    /**
     * Exits the JVM when the frame's close button is used.
     */
    public void windowClosing(WindowEvent e) {
      System.exit(0);
    }
  }
  
  /**
   * One chooser is shared by Open, Import, Save and Export, so each dialog starts in the directory
   * last used by any of them.
   */
  private JFileChooser chooser = new JFileChooser();
  private Canvas canvas;
  private JTextArea editor;
  /**
   * Text of the last successfully viewed image; null until a View succeeds, and handed to the
   * canvas when printing.
   */
  private String image_text = null;
    
  Viewer() {
    super("PNM Viewer");
    addWindowListener(new WindowListener(this));
    
    canvas = new Canvas();
    canvas.setPreferredSize(new Dimension(200, 200));
    editor = new JTextArea();
    // A monospaced 80-column editor fits the lines convertToText writes, which are kept under 80
    // characters.
    editor.setFont(new Font("Monospaced", Font.PLAIN, 12));
    editor.setColumns(80);
    // Word wrapping affects only the display; the text itself is not changed.
    editor.setLineWrap(true);
    editor.setWrapStyleWord(true);
    JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
        new JScrollPane(editor), new JScrollPane(canvas));
    split.setOneTouchExpandable(true);
    getContentPane().add(split);
    
    JMenuBar menu = new JMenuBar();
    setJMenuBar(menu);
    
    JMenu file = new JMenu("File");
    menu.add(file);
    file.add(new NewMenuItem(this));
    file.add(new OpenMenuItem(this));
    file.add(new ImportMenuItem(this));
    file.add(new SaveMenuItem(this));
    file.add(new JSeparator());
    file.add(new QuitMenuItem(this));
    
    JMenu image = new JMenu("Image");
    menu.add(image);
    image.add(new ViewMenuItem(this));
    image.add(new MagnifyMenuItem(this));
    image.add(new JSeparator());
    image.add(new PrintMenuItem(this));
    image.add(new ExportMenuItem(this));

    JMenu help = new JMenu("Help");
    menu.add(help);
    help.add(new AboutMenuItem(this));
    
    // pack sizes the frame from its children's preferred sizes; it does not make the frame
    // visible.
    pack();
  }

  JTextArea getTextBox() { return editor; }

  Canvas getCanvas() { return canvas; }
  
  void openFile(File toRead) {
    // try-with-resources closes the reader on every path, including read errors.
    try (FileReader fread = new FileReader(toRead)) {
      StringBuffer sb = new StringBuffer();
      char[] data = new char[1024];
      while (true) {
        int num = fread.read(data);
        // read returns -1 at end of file; until then, chunks of up to 1024 characters are
        // appended.
        if (num < 0) break;
        sb.append(data, 0, num);
      }
      // The editor is replaced only after the whole file is read, so a read error leaves the
      // current text intact.
      editor.setText(sb.toString());
    } catch (IOException e) {
      JOptionPane.showMessageDialog(this,
          "Could not open file: " + e);
    }
  }
  
  void saveFile(File saveTo) {
    // FileWriter creates the file or truncates an existing one, so an empty editor yields an empty
    // file.
    try (FileWriter fwrite = new FileWriter(saveTo)) {
      String text = editor.getText();
      char[] data = new char[1024];
      // Writes in chunks of up to 1024 characters; for example 2500 characters go out as 1024,
      // 1024 and 452.
      for (int i = 0; i < text.length(); ) {
        int num = Math.min(data.length, text.length() - i);
        text.getChars(i, i + num, data, 0);
        fwrite.write(data, 0, num);
        i += num;
      }
    } catch (IOException e) {
      JOptionPane.showMessageDialog(this,
          "Could not save file: " + e);
    }
  }

  /**
   * Renders the single page by passing the graphics, page format and image_text to the canvas. It
   * reports PAGE_EXISTS for any index and relies on MyPageable to offer only page 0.
   */
  private class MyPrintable implements Printable {
    public int getNumberOfPages(PageFormat f) { return 1; }
    public int print(Graphics g, PageFormat f, int page) {
      canvas.print(g, f, image_text);
      return PAGE_EXISTS;
    }
  }

  /**
   * Describes a one-page job with a default PageFormat and rejects any page index other than 0
   * with IndexOutOfBoundsException.
   */
  private class MyPageable implements Pageable {
    PageFormat format = new PageFormat();
    Printable printable = new MyPrintable();

    public int getNumberOfPages() { return 1; }
    public PageFormat getPageFormat(int page)
        throws IndexOutOfBoundsException {
      if (page < 0 || page >= getNumberOfPages())
        throw new IndexOutOfBoundsException();
      return format;
    }
    public Printable getPrintable(int page)
        throws IndexOutOfBoundsException {
      if (page < 0 || page >= getNumberOfPages())
        throw new IndexOutOfBoundsException();
      return printable;
    }
  }
	
  public void doPrint() {
    // Checked before the print dialog, so the user is never asked to pick a printer when there is
    // nothing to print.
    if (image_text == null) {
      JOptionPane.showMessageDialog(this,
        "You must be viewing an image to print it.");
      return;
    }
    PrinterJob job = PrinterJob.getPrinterJob();
    // printDialog returns false when the user cancels.
    if (!job.printDialog()) return;

    try {
      job.setPageable(new MyPageable());
      job.print();
    } catch (PrinterException e) {
      // A null parent places the error dialog on the screen rather than over this frame.
      JOptionPane.showMessageDialog(null,
        "Error during printing: " + e.toString());
    }
  }
}
