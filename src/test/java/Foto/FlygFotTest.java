package Foto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

public class FlygFotTest {
	// The tests run in target/, where the MIDlet's memory card path lands.
	static final File DIR = new File("e:/DCIM/100MSDCF");
	
	@Before
	public void emptyTheCard() {
		// listFiles gives null when DIR is missing or is a plain file, and the loop guard skips
		// both cases. The final delete removes the emptied directory or a file left by
		// startShowsTheSaveError.
		File[] pictures = DIR.listFiles();
		for (int i = 0; pictures != null && i < pictures.length; i++) {
			pictures[i].delete();
		}
		DIR.delete();
	}
	
	@After
	public void exit() throws Exception {
		Displayable current = Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
		if ("FlygFoto".equals(current.getTitle())) {
			press((Form)current, "Exit");
		}
	}
	
	static Form startMIDlet() throws Exception {
		Headless.main(new String[] {"Foto.FlygFot"});
		// Polls up to 100 times, 100 ms apart, so about 10 s, for the MIDlet to show a Form before
		// failing.
		for (int i = 0; i < 100; i++) {
			MIDlet midlet = MIDletBridge.getCurrentMIDlet();
			if (midlet != null && Display.getDisplay(midlet).getCurrent() instanceof Form) {
				return (Form)Display.getDisplay(midlet).getCurrent();
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no form");
	}
	
	static Command command(Form form, String label) throws Exception {
		// getCommands is not public on Displayable, so it is reached by reflection and its Vector
		// holds the form's Command objects.
		Method getCommands = Displayable.class.getDeclaredMethod("getCommands");
		getCommands.setAccessible(true);
		for (Object c : (Vector<?>)getCommands.invoke(form)) {
			if (((Command)c).getLabel().equals(label)) {
				return (Command)c;
			}
		}
		throw new AssertionError("no command " + label);
	}
	
	/**
	 * This works only because the MIDlet is its own CommandListener; the cast fails otherwise.
	 */
	static void press(Form form, String label) throws Exception {
		((CommandListener)MIDletBridge.getCurrentMIDlet()).commandAction(command(form, label), form);
	}
	
	/**
	 * Field 0 is the wait before the first picture and field 1 the pause between pictures, as
	 * startShowsTheForm checks.
	 */
	static Form startWithDelays(String first, String pause) throws Exception {
		Form form = startMIDlet();
		((TextField)form.get(0)).setString(first);
		((TextField)form.get(1)).setString(pause);
		press(form, "start");
		return form;
	}
	
	static void waitForPicture(int n) throws Exception {
		// Gives up silently after about 10 s, so the caller's later assertions report a missing
		// picture.
		for (int i = 0; i < 100 && !new File(DIR, "flyg-" + n + ".jpg").exists(); i++) {
			Thread.sleep(100);
		}
	}
	
	@Test
	public void startShowsTheForm() throws Exception {
		Form form = startMIDlet();
		assertEquals("FlygFoto", form.getTitle());
		assertEquals(4, form.size());
		assertEquals("väntan före första bild", form.get(0).getLabel());
		assertEquals("25", ((TextField)form.get(0)).getString());
		assertEquals("paus mellan bilder", form.get(1).getLabel());
		assertEquals("5", ((TextField)form.get(1)).getString());
		ChoiceGroup resolution = (ChoiceGroup)form.get(2);
		assertEquals("upplösning", resolution.getLabel());
		assertEquals(5, resolution.size());
		assertEquals(4, resolution.getSelectedIndex());
		assertEquals("status", form.get(3).getLabel());
		command(form, "Exit");
		command(form, "start");
	}
	
	@Test
	public void startTakesAPictureAfterEveryPause() throws Exception {
		Form form = startWithDelays("1.5", "1");
		waitForPicture(2);
		Thread.sleep(300);
		for (int n = 1; n <= 2; n++) {
			BufferedImage picture = ImageIO.read(new File(DIR, "flyg-" + n + ".jpg"));
			// Index 4 picks stub pair entries 8 and 9, which are 2048 and 1536.
			assertEquals(2048, picture.getWidth());
			assertEquals(1536, picture.getHeight());
		}
		ChoiceGroup resolution = (ChoiceGroup)form.get(2);
		assertEquals("640 x 480", resolution.getString(0));
		assertEquals("2048 x 1536", resolution.getString(4));
		assertEquals(4, resolution.getSelectedIndex());
		assertEquals("Pause0s  1536 x 2048", ((TextField)form.get(3)).getString());
		// A blank pause shows the error and the capture goes on.
		((TextField)form.get(1)).setString("");
		// The stub numbers files from the lowest free number, so with two files this waits for
		// flyg-4.jpg, which needs two more captures after the pause was blanked.
		waitForPicture(DIR.list().length + 2);
		assertEquals("empty String", ((TextField)form.get(3)).getString());
	}
	
	@Test
	public void startShowsTheSaveError() throws Exception {
		DIR.getParentFile().mkdirs();
		// A plain file at DIR makes the stub's isDirectory check and mkdirs both fail, so saving
		// throws.
		new FileOutputStream(DIR).close();
		TextField status = (TextField)startWithDelays("1", "1").get(3);
		for (int i = 0; i < 100 && !status.getString().startsWith("can't save"); i++) {
			Thread.sleep(50);
		}
		String error = "can't save " + new File(DIR, "flyg-1.jpg").getAbsolutePath()
				+ ": e:/DCIM/100MSDCF is not a directory";
		// The status field is expected to hold only the first 59 characters of the full message.
		assertEquals(error.substring(0, 59), status.getString());
		// After 600 ms, more than the 1 s settings would need for another attempt to start, the
		// status still shows the same error.
		Thread.sleep(600);
		assertEquals(error.substring(0, 59), status.getString());
		assertTrue(DIR.isFile());
		DIR.delete();
	}
	
	@Test
	public void exitEndsTheCapture() throws Exception {
		Form form = startWithDelays("1", "1");
		MIDlet midlet = MIDletBridge.getCurrentMIDlet();
		waitForPicture(1);
		press(form, "Exit");
		assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
		int pictures = DIR.list().length;
		// This waits 2.5 s, longer than two 1 s pauses, so an unchanged count shows that no
		// picture was taken after Exit.
		Thread.sleep(2500);
		assertEquals(pictures, DIR.list().length);
	}
}
