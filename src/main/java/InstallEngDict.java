/*
 * A Swing window that copies the resources named in installList, bundled alongside this class,
 * into a directory the user picks. The constructor builds the layout, detects the operating system
 * and asks firstGuess for a starting directory. Find Dir lets the user replace install_dir through
 * a file chooser. Install runs installAll, which reads every resource into dataFromArchive through
 * fromJAR and totals their sizes. It then writes each one with toFile while drawStatus paints
 * progress against that total. statusStart must run before any toFile call, because it sets
 * status_bar_g, which drawStatus and statusClear draw through.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

class InstallEngDict extends JFrame implements ActionListener{

  /**
   * Holds the window built in main, so the frame stays referenced.
   */
  static InstallEngDict ied;

  private final static int
    width = 360, height = 185; // pixels for the display window

  /**
   * Each name is looked up relative to this class by getResourceAsStream and is also the output
   * file name inside the install directory.
   */
  String[] installList = {
    "dictionary.zip",
    "BuildUserDict.jar"
  };
  /**
   * Indexed like installList; an entry is null where that resource could not be read.
   */
  byte[][] dataFromArchive;
  /**
   * Sum of the lengths of the non-null entries, used as the denominator of the progress fraction.
   */
  int sizeOfInstallEngDict;

  /**
   * UNKNOWN is the field default, kept when os.name starts with neither Linux nor Win; firstGuess
   * then takes its non-Windows branch.
   */
  private final static int UNKNOWN = 0, WIN = 1, LINUX = 2;

  String os;
  int operating_system;
  JFileChooser file_chooser;

  JLabel instruction_label = new JLabel(
   "Use Find Dir to select Simredo4's directory, if");

  JLabel instruction_label2 = new JLabel(
  "it is different from the directory shown below.");

  JPanel instruction_panel = new JPanel(new BorderLayout());

  JButton install_button, cancel_button, choose_dir_button;
  JLabel dir_label;
  String installAt = "Install at:   ";

  String install_dir;
  String file_separator;
  JLabel top_label;
  JPanel status_bar;
  Graphics status_bar_g;
  int status_bar_length;

  // installAll() creates status on the status_bar.
  // status_count tracks bytes written, from 0, so that
  // status_count/sizeOfInstallEngDict will update status_bar.
  int status_count = 0;

  InstallEngDict(){
    super(" Install English dictionary for Simredo 4");
    this.setSize(width, height);
    this.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE); // like Cancel
    Container content = this.getContentPane();
    content.setLayout(new GridBagLayout());

    install_button = new JButton("Install");
    install_button.setActionCommand("install");
    install_button.addActionListener(this);

    cancel_button = new JButton("Cancel");
    cancel_button.setActionCommand("cancel");
    cancel_button.addActionListener(this);

    choose_dir_button = new JButton("Find Dir");
    choose_dir_button.setActionCommand("choose");
    choose_dir_button.addActionListener(this);

    status_bar = new JPanel();

    os = System.getProperty("os.name");
    System.out.println(os);
    if(os.startsWith("Linux")){
      operating_system = LINUX;
    }
    else if(os.startsWith("Win")){
      operating_system = WIN;
    }
    file_separator = System.getProperty("file.separator");

    // This must follow the OS detection and the file_separator lookup, because firstGuess reads
    // both.
    install_dir = firstGuess();
    dir_label = new JLabel(installAt+install_dir);

    file_chooser = new JFileChooser();

    // The grid has four rows: the instructions across three columns, the directory label, the
    // three buttons side by side, and the status bar.
    GridBagConstraints con = new GridBagConstraints();
    con.anchor = GridBagConstraints.CENTER;
    con.insets = new Insets(6, 10, 6, 10); // top, left, bottom, right

    con.gridx = 0;
    con.gridy = 0;
    con.gridwidth = 3;
    instruction_panel.add(BorderLayout.NORTH, instruction_label);
    instruction_panel.add(BorderLayout.SOUTH, instruction_label2);
    content.add(instruction_panel, con);

    con.gridx = 0;
    con.gridy = 1;
    con.gridwidth = 3;
    content.add(dir_label, con);

    con.gridx = 0;
    con.gridy = 2;
    con.gridwidth = 1;
    content.add(choose_dir_button, con);

    con.gridx = 1;
    content.add(install_button, con);

    con.gridx = 2;
    content.add(cancel_button, con);

    con.gridx = 0;
    con.gridy = 3;
    con.gridwidth = 3;
    // fill is set only here, so only the status bar stretches; nothing is added after it with
    // these constraints.
    con.fill = GridBagConstraints.BOTH;
    content.add(status_bar, con);

    showIt();
  } // InstallEngDict()

  public void actionPerformed(ActionEvent e){
    String cmd = e.getActionCommand();
    // The install runs on the event thread and the program exits straight after, so the window
    // never repaints normally. Progress is shown only by drawing directly through status_bar_g.
    // A failed install leaves the window open, so another directory can be chosen.
    if(cmd.equals("install")){
      if(!installAll(install_dir)) return;
      this.setVisible(false);
      System.out.println("Fino");
      System.exit(0); // hard, no questions, all done.
    }
    else if(cmd.equals("cancel")){
      this.setVisible(false);
      System.exit(0);
    }
    else if(cmd.equals("choose")){
      try{
        // The chooser starts at install_dir only when that path is an existing directory.
        if(testDir(install_dir)){
          file_chooser.setCurrentDirectory(new File(install_dir));
        }
        file_chooser.setDialogTitle("Find Simredo4's directory.");
        file_chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        if(file_chooser.showOpenDialog(this) ==
        JFileChooser.APPROVE_OPTION){
          // If getCanonicalPath throws, the catch below swallows it, and install_dir and the label
          // keep their old value.
          install_dir = file_chooser.getSelectedFile()
          .getCanonicalPath();
          dir_label.setText(installAt+install_dir);
        }
      }
      catch(IOException ioe){}
    }
  } // actionPerformed()

  /**
   * A failed read adds 0, so with resources of 1000 and 500 bytes where the second fails, the
   * result is 1000.
   */
  int getDataFromArchive(){
    int sum = 0;
    dataFromArchive = new byte[installList.length][];
    for(int i=0; i<installList.length; ++i){
      dataFromArchive[i] = fromJAR(installList[i]); // may be null
      if(dataFromArchive[i] != null){
        sum += dataFromArchive[i].length;
      }
    }
    return sum;
  } // getDataFromArchive()

  byte[] fromJAR(String fName){
    int read;
    byte[] retval;
    // The resource is read to its end, as available() and one read() may give fewer bytes than
    // it holds. An empty resource or an IOException gives null.
    try(BufferedInputStream bis =
      new BufferedInputStream(this.getClass().getResourceAsStream(fName))){
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      byte[] buffer = new byte[2000];
      while((read = bis.read(buffer, 0, buffer.length)) != -1){
        bos.write(buffer, 0, read);
      }
      retval = bos.toByteArray();
      if(retval.length == 0){
        System.err.println("fromJAR, 0 readable: " + fName);
        return null;
      }
    }
    catch(IOException iox){
      System.err.println("fromJAR - iox: " + fName);
      return null;
    }
    return retval;
  } // fromJAR()

  /**
   * Returns how many bytes were written before any failure, so installAll detects a short write by
   * comparing this count with the array length. status_count is not reset here, so progress
   * carries on from one file into the next.
   */
  int toFile(String outpath, byte[] outdata){
    int putout = 0;
    File outfile = new File(outpath);
    try(FileOutputStream fos = new FileOutputStream(outfile)) // closed on any exit
    {
      for(int l = 0; l < outdata.length; ++l){
          fos.write(outdata[l]);
          ++putout;
          ++status_count;
          // A redraw happens every 2000 bytes; with a 5000-byte total the bar is drawn at 2000 and
          // 4000, and the last partial step is never drawn before statusClear.
          if(status_count % 2000 == 0){
            drawStatus(status_count, sizeOfInstallEngDict);
          }
      }
    }
    catch(IOException e){
        System.err.println("toFile, Couldn't write to "
        + outpath + " .");
        System.err.println("toFile, Ne povas skribi al "
        + outpath + " .");
    }
    return putout;
  } // toFile()

  void showIt(){
    this.setBounds(new Rectangle(150, 180, width, height));
    this.setVisible(true);
    this.validate();
  } // showIt()

  String firstGuess(){
    // On Windows a missing default falls back to "c:"; on every other system a missing home
    // Simredo4 folder falls back to "/".
    String winDefault = "c:\\Program Files\\Simredo4";
    String linuxDefault =
    System.getProperty("user.home")+file_separator+"Simredo4";

    if(operating_system == WIN){
      if(testDir(winDefault)){
        return winDefault;
      }
      else return "c:";
    }
    else{
      if(testDir(linuxDefault)){
        return linuxDefault;
      }
      else{
        return "/";
      }
    }
  } // firstGuess()

  boolean testDir(String s){
    File f = new File(s);
    if(f.exists() && f.isDirectory()){

      return true;
    }
    else return false;
  } // testDir()

  // Gives true only when every file was read from the jar and written in full.
  boolean installAll(String dir){
    boolean done = true;
    sizeOfInstallEngDict = getDataFromArchive(); // also creates dataFromArchive
    System.out.println("Grandeco: " + sizeOfInstallEngDict);
    statusStart();
    // Every file is attempted even after an earlier one fails; a null entry is skipped before
    // toFile, so no empty file is created for it.
    for(int i=0; i<installList.length; ++i){
      if(dataFromArchive[i] == null ||
      toFile(dir + file_separator + installList[i], dataFromArchive[i])
      != dataFromArchive[i].length){
        done = false;
      }
    }
    statusClear();
    return done;
  } // installAll()

  private void statusStart(){
    // The graphics context and width are taken once at install time, so the bar uses the panel's
    // size as laid out then.
    status_bar_g = status_bar.getGraphics();
    status_bar_length = status_bar.getWidth();
    statusClear();
    status_bar_g.setColor(Color.blue);
  } // statusStart()

  private void drawStatus(int stat, int size){
    // The cast to float prevents integer division giving 0; for example stat 2000, size 8000 and
    // width 320 give 0.25 * 320 = 80 pixels filled.
    int current = (int)((float)stat/size*status_bar_length);
    status_bar_g.fillRect(0, 0, current, 10); // blue, 10 pixels hi
  } // drawStatus()

  private void statusClear(){
    // Only the 10-pixel strip used by drawStatus is erased before the repaint request.
    status_bar_g.clearRect(0, 0, status_bar_length, 10); // height 10
    status_bar.repaint();
  } // statusClear()

  public static void main(String[] args){
    System.out.println("Installing English dictionary for Simredo 4.");
    // The constructor itself shows the window, so nothing more is needed here; events then drive
    // the program.
    ied = new InstallEngDict();
  } // main()

} // InstallEngDict class
