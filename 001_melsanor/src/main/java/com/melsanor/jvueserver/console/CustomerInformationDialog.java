/*
 * Modal dialog that collects a user name, a company name and a serial number, and hands them back
 * as a three-element array only if the user pressed OK. The constructor builds the panels, sizes
 * the window and centres it on the parent frame. Callers may then pre-fill the fields with
 * setCustomerInformation, make the dialog visible, and read getCustomerInformation once it
 * returns. Each keystroke and each pre-fill schedules setOKButtonState, which keeps OK enabled
 * only while all three fields hold non-blank text. The button handler records the outcome in
 * m_accepted before disposing the window.
 */
package com.melsanor.jvueserver.console;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

/**
 * The Customer Information dialog is used to collect the information about the customer, user and
 * the serial number.
 */
public class CustomerInformationDialog extends JDialog implements ActionListener
{
	private static final String DLG_TITLE = "Customer Information";
	private static final String LABEL_MESSAGE = "Please enter your name, the name of the company for which you work\nand the product serial number.";
	private static final String LABEL_USERNAME = "User Name:";
	private static final String LABEL_COMPANYNAME = "Company Name:";
	private static final String LABEL_SERIALNUMBER = "Serial Number:";
	private static final String BUTTON_OK = "OK";
	private static final String BUTTON_CANCEL = "Cancel";
	private final JTextArea m_textAreaMessage = new JTextArea(LABEL_MESSAGE);
	private final JLabel m_labelUserName = new JLabel(LABEL_USERNAME);
	private final JLabel m_labelCompanyName = new JLabel(LABEL_COMPANYNAME);
	private final JLabel m_labelSerialNumber = new JLabel(LABEL_SERIALNUMBER);
	private final JTextField m_textFieldUserName = new JTextField();
	private final JTextField m_textFieldCompanyName = new JTextField();
	private final JTextField m_textFieldSerialNumber = new JTextField();
	private final JButton m_buttonOK = new JButton(BUTTON_OK);
	private final JButton m_buttonCancel = new JButton(BUTTON_CANCEL);
	/**
	 * Outcome read by getCustomerInformation; only the OK and Cancel buttons change it, so closing
	 * through the window frame leaves it false.
	 */
	private boolean m_accepted;

	/**
	 * Creates an instance of the Customer Information dialog.
	 * 
	 * @param frame
	 *            the parent frame.
	 */
	public CustomerInformationDialog(JFrame frame)
	{
		// The true argument makes the dialog modal, so setVisible(true) blocks the caller until
		// close() hides the window.
		super(frame, DLG_TITLE, true);
		m_accepted = false;

		// Closing through the window frame disposes the dialog without touching m_accepted, so
		// that path counts as not accepted.
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		buildDialog();
		// Packing first gives the dialog its real size, which setLocationRelativeTo needs in order
		// to centre it on the frame.
		pack();
		setLocationRelativeTo(frame);
	}

	private void buildDialog()
	{
		getContentPane().add(createMainPanel());
	}

	private JPanel createMainPanel()
	{
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		panel.setBorder(new EmptyBorder(4, 4, 4, 4));
		panel.add(createMessagePanel());
		panel.add(createInfoPanel(m_labelUserName, m_textFieldUserName));
		panel.add(createInfoPanel(m_labelCompanyName, m_textFieldCompanyName));
		panel.add(createInfoPanel(m_labelSerialNumber, m_textFieldSerialNumber));
		panel.add(createButtonPanel());
		return panel;
	}

	private JPanel createMessagePanel()
	{
		JPanel panel = new JPanel();
		panel.setBorder(new EmptyBorder(6, 4, 6, 4));
		m_textAreaMessage.setEditable(false);
		// A null background makes the text area use its parent's colour, so the read-only message
		// reads like a label rather than an input box.
		m_textAreaMessage.setBackground(null);
		panel.add(m_textAreaMessage);
		return panel;
	}

	private JPanel createInfoPanel(JLabel label, JTextField textField)
	{
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout(0, 2));
		panel.setBorder(new EmptyBorder(6, 4, 6, 4));
		panel.add(label, BorderLayout.NORTH);

		// The typed character is not yet in the field when keyTyped runs, which is why
		// setOKButtonState defers its check with invokeLater.
		textField.addKeyListener(new KeyAdapter()
		{
			public void keyTyped(KeyEvent e)
			{
				setOKButtonState();
			}

		});
		panel.add(textField, BorderLayout.SOUTH);
		return panel;
	}

	private JPanel createButtonPanel()
	{
		JPanel panel = new JPanel();
		panel.setLayout(new FlowLayout(FlowLayout.CENTER, 12, 0));
		panel.setBorder(new EmptyBorder(8, 4, 4, 4));
		// OK copies Cancel's preferred size so both buttons have the same width.
		m_buttonOK.setPreferredSize(m_buttonCancel.getPreferredSize());
		m_buttonOK.addActionListener(this);
		m_buttonCancel.addActionListener(this);
		// Sets the starting state; with all three fields empty, OK begins disabled.
		setOKButtonState();
		panel.add(m_buttonOK);
		panel.add(m_buttonCancel);
		return panel;
	}

	/**
	 * Processes the OK and Cancel button press events. Closes the dialog in the case.
	 */
	public void actionPerformed(ActionEvent e)
	{
		Object source = e.getSource();
		if (source == m_buttonOK)
		{
			setAccepted(true);
			close();
		}
		else if (source == m_buttonCancel)
		{
			setAccepted(false);
			close();
		}
	}

	private void close()
	{
		setVisible(false);
		dispose();
	}

	/**
	 * Initializes the data in the dialog with previously collected information.
	 * 
	 * @param customerInfo
	 *            data to be used to initialize the dialog.
	 */
	public void setCustomerInformation(String[] customerInfo)
	{
		// Exactly three entries are required, in the order user name, company name, serial number;
		// any other shape throws before any field is changed.
		if (customerInfo == null || customerInfo.length != 3)
		{
			throw new IllegalArgumentException("Wrong customer info format");
		}
		m_textFieldUserName.setText(customerInfo[0]);
		m_textFieldCompanyName.setText(customerInfo[1]);
		m_textFieldSerialNumber.setText(customerInfo[2]);
		// Setting text in code fires no key events, so the OK state must be recomputed here.
		setOKButtonState();
	}

	/**
	 * Retrieves the information entered in the dialog.
	 * 
	 * @return the user data, or null if the dialog was not accepted.
	 */
	public String[] getCustomerInformation()
	{
		// Returns null after Cancel and after a frame close; otherwise each call builds a new
		// array from the current field text, untrimmed.
		if (!isAccepted())
		{
			return null;
		}
		String[] customerInfo = new String[3];
		customerInfo[0] = m_textFieldUserName.getText();
		customerInfo[1] = m_textFieldCompanyName.getText();
		customerInfo[2] = m_textFieldSerialNumber.getText();
		return customerInfo;
	}

	private void setAccepted(boolean accepted)
	{
		m_accepted = accepted;
	}

	private boolean isAccepted()
	{
		return m_accepted;
	}

	/**
	 * Runs the check on the event thread after pending input is applied. A field counts as filled
	 * only if its trimmed text is non-empty. Example: "Ann", "  ", "123" trim to lengths 3, 0 and
	 * 3, so OK is disabled.
	 */
	final void setOKButtonState()
	{
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				String userName = m_textFieldUserName.getText();
				String companyName = m_textFieldCompanyName.getText();
				String serialNumber = m_textFieldSerialNumber.getText();
				boolean enabled = userName.trim().length() > 0 && companyName.trim().length() > 0
						&& serialNumber.trim().length() > 0;
				// setEnabled is called only when the state actually changes.
				if (m_buttonOK.isEnabled() != enabled)
				{
					m_buttonOK.setEnabled(enabled);
				}
			}
		});
	}

}
