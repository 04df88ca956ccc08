package com.zentevo.rde.sacomm;

import java.applet.Applet;
import java.awt.BorderLayout;

/**
 * The applet that the device's web page loads: the editor for the device that serves it (its code
 * base), with the page parameters FTP_ROOT and GET_RELOAD.
 */
public class RdeApplet extends Applet {
	private Rde rde;

	public void init() {
		rde = new Rde(this);
		setLayout(new BorderLayout());
		add(rde, BorderLayout.CENTER);
		rde.init();
	}

	public void destroy() {
		rde.destroy();
	}
}
