/*
 * Modal dialog that shows a summary of the current license and takes a new license key. The
 * constructor builds the content through setup. setup adds the current-license panel only for a
 * non-null key, then the entry field and the buttons. getLicenseDecsription parses the key with
 * License and turns its numeric codes into readable lines through getProductName and
 * getLicenseTypeString. After the modal dialog closes, getNewLicenseKey returns the typed text
 * only if OK was pressed.
 */
package com.melsanor.jvueserver.console;

import com.melsanor.jvueserver.util.License;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

public class LicenseDialog extends JDialog implements ActionListener
{
	public static final Border DEFAULT_EMPTY_BORDER = JVueServerFrame.DEFAULT_EMPTY_BORDER;
	public static final String KEY_OK = "Ok";
	public static final String KEY_CANCEL = "Cancel";

	private final JTextField m_enterNewLicenseKeyTextField;
	private final JButton m_okButton;
	private final JButton m_cancelButton;
	/**
	 * Only the OK button sets this flag; Cancel and a frame close leave it false.
	 */
	private boolean m_inputAccepted;

	public LicenseDialog(JVueServerFrame jvuServerFrame, String currentLicenseKey)
	{
		// The true argument makes the dialog modal, so showing it blocks the caller until
		// actionPerformed or a frame close disposes it.
		super(jvuServerFrame, "License", true);
		m_enterNewLicenseKeyTextField = new JTextField();
		m_okButton = new JButton(KEY_OK);
		m_cancelButton = new JButton(KEY_CANCEL);
		m_inputAccepted = false;
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setup(currentLicenseKey);
		pack();
		setLocationRelativeTo(jvuServerFrame);
		m_enterNewLicenseKeyTextField.requestFocus();
	}

	private JPanel createCurrentLicensePanel(String currentLicenseKey)
	{
		// The same key appears twice: decoded into a readable summary in the text area, and raw in
		// the read-only field below it.
		String mesg = "Current license:\n" + getLicenseDecsription(currentLicenseKey)
				+ "\n\nCurrent license key:";
		JTextArea jtextarea = new JTextArea(mesg);
		jtextarea.setEditable(false);
		jtextarea.setBackground(getBackground());
		JTextField jtextfield = new JTextField(currentLicenseKey);
		jtextfield.setEditable(false);
		// Fixes the width at 400 pixels and keeps the field's natural height.
		jtextfield.setPreferredSize(new Dimension(400, jtextfield.getPreferredSize().height));
		// Placing the caret at 0 makes a long key show its beginning.
		jtextfield.setCaretPosition(0);
		JPanel jpanel = new JPanel(new BorderLayout());
		jpanel.setBorder(new EmptyBorder(new Insets(10, 5, 5, 5)));
		jpanel.add(jtextarea, BorderLayout.NORTH);
		jpanel.add(jtextfield, BorderLayout.SOUTH);
		return jpanel;
	}

	private JPanel createNewLicensePanel()
	{
		JLabel jlabel = new JLabel("Enter new license key:");
		JPanel jpanel = new JPanel(new BorderLayout());
		jpanel.setBorder(new EmptyBorder(new Insets(10, 5, 5, 5)));
		jpanel.add(jlabel, BorderLayout.NORTH);
		m_enterNewLicenseKeyTextField.setPreferredSize(new Dimension(400, m_enterNewLicenseKeyTextField
				.getPreferredSize().height));
		jpanel.add(m_enterNewLicenseKeyTextField, BorderLayout.SOUTH);
		return jpanel;
	}

	private JPanel createButtonPanel()
	{
		m_okButton.addActionListener(this);
		m_cancelButton.addActionListener(this);
		m_okButton.setPreferredSize(m_cancelButton.getPreferredSize());
		JPanel jpanel = new JPanel();
		jpanel.setBorder(new EmptyBorder(new Insets(10, 5, 5, 5)));
		jpanel.add(m_okButton);
		jpanel.add(m_cancelButton);
		return jpanel;
	}

	/**
	 * Builds the summary line by line: product, license type with seat or CPU count, evaluation
	 * marker, expiry date, server type, then any links.
	 */
	private static String getLicenseDecsription(String licenseKey)
	{
		License license = new License(licenseKey);
		StringBuffer stringbuffer = new StringBuffer();
		stringbuffer.append("Product Name: " + getProductName(license));
		stringbuffer.append("\nLicense Type: " + getLicenseTypeString(license));
		// Types 2, 5 and 0 append a seat count, type 4 appends a CPU count, and other types append
		// nothing.
		if (license.getType() == 2 || license.getType() == 5 || license.getType() == 0)
		{
			stringbuffer.append(" - " + license.getNumberOfSeats() + " seats");
		}
		else if (license.getType() == 4)
		{
			stringbuffer.append(" - for " + license.getNumberOfSeats() + " CPUs");
		}
		if (license.isEval())
		{
			stringbuffer.append(" (Evaluation)");
		}
		// Both type 0 and any evaluation license get an expiry line. Example: a type 2 evaluation
		// with 10 seats yields "License Type: Concurrent - 10 seats (Evaluation)" (or "Named")
		// followed by an "Expires:" line.
		if (license.getType() == 0 || license.isEval())
		{
			Calendar calendar = Calendar.getInstance();
			// setTimeInMillis reads the expiration value as milliseconds since the epoch.
			calendar.setTimeInMillis(license.getExpirationDate());
			SimpleDateFormat simpledateformat = new SimpleDateFormat("yyyy/MM/dd");
			stringbuffer.append("\nExpires: " + simpledateformat.format(calendar.getTime()));
		}
		// Server types other than 1 and 2 add no line.
		switch (license.getServerType())
		{
		case 1:
			stringbuffer.append("\nServer Type: Load Balancing");
			break;

		case 2:
			stringbuffer.append("\nServer Type: Fail Over");
			break;
		}
		String stringsvaluelinks[] = license.getVueLinks();
		// A null or empty array adds no line; otherwise the first link is followed by the rest,
		// each after a comma.
		if (stringsvaluelinks != null && stringsvaluelinks.length > 0)
		{
			stringbuffer.append("\nVueLink(s): " + stringsvaluelinks[0]);
			for (int i = 1; i < stringsvaluelinks.length; i++)
			{
				stringbuffer.append(", " + stringsvaluelinks[i]);
			}

		}
		return stringbuffer.toString();
	}

	/**
	 * Maps product codes 0 through 11 to fixed names; any other code gives "Unknown".
	 */
	private static String getProductName(License license)
	{
		switch (license.getProductType())
		{
		case 0:
			return "AutoVue Office";

		case 1:
			return "AutoVue Lite";

		case 2:
			return "AutoVue Lite Professional";

		case 3:
			return "AutoVue 2D";

		case 4:
			return "AutoVue 2D Professional";

		case 5:
			return "AutoVue SolidModel";

		case 6:
			return "AutoVue SolidModel Professional";

		case 7:
			return "AutoVue EDA Professional";

		case 8:
			return "AutoVue 3D Professional - SME";

		case 9:
			return "AutoVue 3D Advanced";

		case 10:
			return "AutoVue 3D Professional Advanced";

		case 11:
			return "AutoVue Electro-Mechanical Professional";
		}
		return "Unknown";
	}

	private static String getLicenseTypeString(License license)
	{
		switch (license.getType())
		{
		case 0:
			return "Demo";

		case 1:
			return "OEM";

		case 2:
			// Integer division by 60000 decides between the two labels. Example: a timeout of
			// 72,000,000 gives 1200, so "Named"; 72,060,000 gives 1201, so "Concurrent".
			if (license.getTimeOut() / 60000 == 1200)
			{
				return "Named";
			}
			else
			{
				return "Concurrent";
			}

		case 4:
			return "CPU";

		case 5:
			return "Server";

		// Code 3 shares the default branch, so it also prints "Unknown".
		case 3:
		default:
			return "Unknown";
		}
	}

	/**
	 * Any action from either button closes the dialog; only the OK button sets the accepted flag
	 * first.
	 */
	public void actionPerformed(ActionEvent actionevent)
	{
		if (actionevent.getSource() == m_okButton)
		{
			m_inputAccepted = true;
		}
		setVisible(false);
		dispose();
	}

	/**
	 * After OK this may return an empty string if nothing was typed; after Cancel or a frame close
	 * it returns null.
	 */
	public String getNewLicenseKey()
	{
		if (m_inputAccepted)
		{
			return m_enterNewLicenseKeyTextField.getText();
		}
		else
		{
			return null;
		}
	}

	private void setup(String currentLicenseKey)
	{
		Container container = getContentPane();
		container.setLayout(new BorderLayout());
		// The border is applied only when the content pane is a JComponent, since plain AWT
		// containers have no setBorder.
		if (container instanceof JComponent)
		{
			((JComponent) container).setBorder(DEFAULT_EMPTY_BORDER);
		}
		// With a null key, only the entry field and buttons are shown.
		if (currentLicenseKey != null)
		{
			container.add(createCurrentLicensePanel(currentLicenseKey), BorderLayout.NORTH);
		}
		container.add(createNewLicensePanel(), BorderLayout.CENTER);
		container.add(createButtonPanel(), BorderLayout.SOUTH);
	}
}
