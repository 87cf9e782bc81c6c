/*
 * Builds and shows the app's modal alerts. Callers use show, which hands the alert from
 * createAlert to the display and then plays the alert type's sound. createAlert picks an icon and
 * a fallback title from the alert type. It also fixes the timeout and attaches any extra commands
 * and listener.
 */
package gui;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

final class Alerts {

	/**
	 * Shows the alert now; with a non-null next, the display switches to next when the alert is
	 * dismissed, otherwise back to the screen that was current. A null type shows the alert
	 * silently.
	 */
	protected final static void show(final String title,
			final AlertType type, final String text, final Display display,
			final Command[] command, final CommandListener c,
			final int seconds, final Displayable next) {

		if (null != next)
			display.setCurrent(createAlert(title, type, text, command, c,
					seconds), next);
		else
			display
					.setCurrent(createAlert(title, type, text, command, c,
							seconds));

		if (null != type)
			type.playSound(display);
	}

	/**
	 * A timeout of 0 means "keep the type's choice". ALARM, ERROR, INFO and WARNING then stay
	 * until dismissed, while CONFIRMATION keeps the device default. Any other value replaces it,
	 * e.g. 3000 closes the alert after three seconds.
	 */
	protected final static Alert createAlert(String title, AlertType type,
			String text, Command[] command, CommandListener c, int timeout) 
	{
		Image img = null;
		String type_name = null;

		Alert alert = new Alert(title);
		alert.setType(type);
                
		if (type == AlertType.ALARM) {
			img = VokTrainerMIDlet.imageLoader.loadScaledImage("/Warning",
					(byte) 2);
			type_name = "Meldung";
			alert.setTimeout(Alert.FOREVER);
		}
		else if (type == AlertType.CONFIRMATION) {
			// CONFIRMATION is the only listed type that leaves the timeout unset, so confirmations
			// vanish by themselves unless the caller passes a timeout.
			img = VokTrainerMIDlet.imageLoader.loadScaledImage("/okay",
					(byte) 2);
			type_name = "Bestätigung";
		}
		else if (type == AlertType.ERROR) {
			img = VokTrainerMIDlet.imageLoader.loadScaledImage("/error",
					(byte) 2);
			type_name = "Fehler";
			
			alert.setTimeout(Alert.FOREVER);
		}
		else if (type == AlertType.INFO) {
			img = VokTrainerMIDlet.imageLoader.loadScaledImage("/information",
					(byte) 2);
			type_name = "Information";
			
			alert.setTimeout(Alert.FOREVER);
		}
		else if (type == AlertType.WARNING) {
			img = VokTrainerMIDlet.imageLoader.loadScaledImage("/error_fuck",
					(byte) 2);
			type_name = "Warnung";
			
			alert.setTimeout(Alert.FOREVER);
		}

		
		// Applied after the type branches so that an explicit caller timeout always wins over the
		// FOREVER set above.
		if ( 0 != timeout ) 
			alert.setTimeout(timeout);
		
		// A null title falls back to the type's German name. With a null or unlisted type,
		// type_name is still null, so the title stays null.
		if ( null == title ) 
			title = type_name;
		
		alert.setTitle(title);
		
		if ( null != img ) 
			alert.setImage(img);
		
		if ( null != text ) 
			alert.setString(text);

		if ( null != command ) {
			for (int i = 0; i < command.length; i++) {
				alert.addCommand(command[i]);
			}
		}

		if ( null != c )
			alert.setCommandListener(c);

		return alert;
	}
}
