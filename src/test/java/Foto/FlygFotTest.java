package Foto;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

public class FlygFotTest {
	
	static Form startMIDlet() throws Exception {
		Headless.main(new String[] {"Foto.FlygFot"});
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
		Method getCommands = Displayable.class.getDeclaredMethod("getCommands");
		getCommands.setAccessible(true);
		for (Object c : (Vector<?>)getCommands.invoke(form)) {
			if (((Command)c).getLabel().equals(label)) {
				return (Command)c;
			}
		}
		throw new AssertionError("no command " + label);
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
}
