/*
 * Drives a real installer window under JUnit with the user's home redirected to a fresh temporary
 * folder, so each test starts from an empty home. Setup saves and overrides the home property
 * before building the window, and teardown restores it and disposes the window. The tests cover
 * the default install label, picking a folder through the chooser, copying bundled files, and
 * failing installs.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

// Runs the real window, so it needs a display (xvfb-run, see README).
public class InstallEngDictTest {

  /**
   * Gives each test its own scratch folders, deleted after the test.
   */
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  InstallEngDict ied;
  String home;

  @Before public void open() throws Exception {
    // Saved first so that close can put the real home back.
    home = System.getProperty("user.home");
    System.setProperty("user.home", tmp.newFolder("home").getPath());
    // Built only after the override, so the window sees the temporary home.
    ied = new InstallEngDict();
  }

  @After public void close(){
    System.setProperty("user.home", home);
    ied.dispose();
  }

  @Test public void startShowsWindowAndLinuxFallback(){
    assertTrue(ied.isShowing());
    assertEquals("Install at:   /", ied.dir_label.getText());
  }

  @Test public void findDirTakesTheChosenFolder() throws Exception {
    final File chosen = tmp.newFolder("chosen");
    // The chooser is modal, so a second thread polls until it shows and then picks the folder on
    // the event thread.
    new Thread(() -> {
      try{
        while(!ied.file_chooser.isShowing()) Thread.sleep(50);
        SwingUtilities.invokeAndWait(() -> {
          ied.file_chooser.setSelectedFile(chosen);
          ied.file_chooser.approveSelection();
        });
      }
      catch(Exception e){ throw new RuntimeException(e); }
    }).start();
    ied.choose_dir_button.doClick(); // returns once the modal chooser closes
    assertEquals(JFileChooser.DIRECTORIES_ONLY, ied.file_chooser.getFileSelectionMode());
    // Compared by canonical path, so the stored folder must already be canonical.
    assertEquals(chosen.getCanonicalPath(), ied.install_dir);
    assertEquals("Install at:   " + chosen.getCanonicalPath(), ied.dir_label.getText());
  }

  @Test public void installWritesBothFilesFromTheJar() throws Exception {
    File dir = tmp.newFolder("install");
    assertTrue(ied.installAll(dir.getPath()));
    // Reference copies are read relative to the working directory, so the tests must run from the
    // project root.
    byte[] dict = Files.readAllBytes(Paths.get("src/main/resources/dictionary.zip"));
    byte[] builder = Files.readAllBytes(Paths.get("stubs/BuildUserDict.jar"));
    assertArrayEquals(dict, Files.readAllBytes(new File(dir, "dictionary.zip").toPath()));
    assertArrayEquals(builder, Files.readAllBytes(new File(dir, "BuildUserDict.jar").toPath()));
    assertEquals(dict.length + builder.length, ied.sizeOfInstallEngDict);
  }

  @Test public void installWithMissingResourceWritesTheRestAndFails() throws Exception {
    File dir = tmp.newFolder("install");
    // dictionary.zip comes first, so it is written before the missing entry makes the install
    // report failure.
    ied.installList = new String[]{"dictionary.zip", "missing.bin"};
    assertFalse(ied.installAll(dir.getPath()));
    assertTrue(new File(dir, "dictionary.zip").exists());
    assertFalse(new File(dir, "missing.bin").exists());
  }

  @Test public void installIntoMissingFolderWritesNothingAndStaysOpen(){
    File missing = new File(tmp.getRoot(), "missing");
    // Points the install at a folder that does not exist, and the test expects it not to be
    // created.
    ied.install_dir = missing.getPath();
    ied.install_button.doClick(); // before the mend this exited the test JVM
    assertTrue(ied.isShowing());
    assertFalse(missing.exists());
  }
}
