package com.melsanor.jvueserver.reports;

import com.melsanor.gui.StackLayout;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * The class that defines a dialog box for the users to specify the
 * chart options.  
 * <p>The returned result of this dialog box is: true - users click the
 * "OK" button. false - users cancel or close the dialog box.
 */

class ChartSettingsDialog extends JDialog implements ActionListener {

    /* Object reference to GUI items */
    private JRadioButton m_allButton = null;
    private JRadioButton m_numDaysButton = null;
    private JRadioButton m_customButton = null;
    private JTextField m_daysTextField = null;
    private JTextField m_frmTextField = null;
    private JTextField m_toTextField = null;

    private Color m_asColor = null;
    private Color m_tsColor = null;
    private Color m_olColor = null;

    private JButton m_asButton = null;
    private JButton m_tsButton = null;
    private JButton m_olButton = null;

    private JButton m_okButton = null;
    private JButton m_cancelButton = null;

    private JCheckBox m_showLicChkBox = null;

    private ChartOptions m_chartOptions = null;

    /**
     * Records return result from this dialog. 
     */
    private boolean m_result = false;

    /**
     * Constructs a new ChartSettingDialog object.
     *
     * @param owner - the owner of this dialog box
     * @param chartOptions - the set of chart options to be displayed or changed
     */
    public ChartSettingsDialog(Frame owner, ChartOptions chartOptions) {
        super(owner, "Custom Settings");
        // Window events must be enabled for the processWindowEvent override to receive
        // WINDOW_CLOSING.
        enableEvents(AWTEvent.WINDOW_EVENT_MASK);

        /* Make the dilaog boxl modal */
        this.setModal(true);
 
        /* Do not allow users to resize this ChartSettingDialog */
        this.setResizable(false);

        // This object is edited in place, and only when OK passes validation.
        m_chartOptions = chartOptions;
    }

    /**
     * Builds and shows this dialog box.
     */
    public void show() {
        // The components are rebuilt on every show, so the fields always reflect the current chart
        // options. Any colors picked in an earlier showing stay in m_asColor and the other color
        // fields.
        buildDialog();
        super.show();
    }

    /**
     * Enable custom event processing.
     */
    protected void processWindowEvent(WindowEvent e) {
        switch(e.getID()) {
        case WindowEvent.WINDOW_CLOSING:
            // Closing the window disposes the dialog without setting m_result, so it counts the
            // same as Cancel.
            dispose();
            break;

        default:
            break;
        }
    }

    /**
     * Creates the GUI for this dialog box.
     */
    private void buildDialog() {
        getContentPane().removeAll();
        getContentPane().setLayout(new BorderLayout());
        Point pt = getOwner().getLocation();

        pt.translate(50, 50);
        setLocation(pt);
        this.setSize(new Dimension(380, 380));

        JPanel topPanel = new JPanel(new GridBagLayout());
        GridBagConstraints gc = new GridBagConstraints();

        gc.gridx = 0;
        gc.gridy = 0;
        gc.insets.bottom = 10;
        gc.weightx = 1.0;
        gc.fill = GridBagConstraints.HORIZONTAL;
        topPanel.add(createTimePanel(), gc);
        // This must run after createTimePanel, because it uses the radio buttons and text fields
        // that method creates.
        initTimePanel();

        gc.gridy = 1;
        topPanel.add(createColorPanel(), gc);

        gc.gridy = 2;
        topPanel.add(createShowLicensePanel(), gc);

        gc.gridy = 3;
        topPanel.add(createButtonPanel(), gc);
        
        getContentPane().add("Center", topPanel);
    }

    /**
     * Creates the "time options" panel.
     */
    private JPanel createTimePanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createTitledBorder(
                BorderFactory.createEtchedBorder(), "Time Interval"));

        GridBagConstraints gc = new GridBagConstraints();
        ButtonGroup bgroup = new ButtonGroup();

        /* Display "All" radio button */
        gc.gridx = 0;
        gc.anchor = GridBagConstraints.WEST;
        gc.weightx = 1.0;

        gc.gridy = 0;
        m_allButton = new JRadioButton("All");
        bgroup.add(m_allButton);
        panel.add(m_allButton, gc);

        /* Display "Number of Days" radio button */
        gc.gridy = 1;
        m_numDaysButton = new JRadioButton("Number of Days:");
        bgroup.add(m_numDaysButton);
        panel.add(m_numDaysButton, gc);

        m_daysTextField = new JTextField(8);
        gc.gridx = 1;
        panel.add(m_daysTextField, gc);

        /* Display "Custom ..." radio button and entries */
        gc.gridx = 0;
        gc.gridy = 2;
        m_customButton = new JRadioButton("Custom:");
        bgroup.add(m_customButton);
        panel.add(m_customButton, gc);

        gc.gridy = 3;
        gc.insets.right = 10;
        gc.anchor = GridBagConstraints.EAST;
        JLabel lbl = new JLabel("From (yyyy-mm-dd):");
        gc.gridx = 0;
        panel.add(lbl, gc);

        m_frmTextField = new JTextField(8);
        gc.anchor = GridBagConstraints.WEST;
        gc.gridx = 1;
        panel.add(m_frmTextField, gc);

        gc.gridy = 4;
        JLabel lb2 = new JLabel("To      (yyyy-mm-dd):");
        gc.gridx = 0;
        gc.anchor = GridBagConstraints.EAST;
        panel.add(lb2, gc);

        m_toTextField = new JTextField(8);
        gc.gridx = 1;
        gc.anchor = GridBagConstraints.WEST;
        panel.add(m_toTextField, gc);

        return panel;
    }

    /**
     * Creates the "color option" panel.
     */
    private JPanel createColorPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createTitledBorder(
                BorderFactory.createEtchedBorder(), "Series Color"));

        GridBagConstraints gc = new GridBagConstraints();

        gc.gridy = 0;
        gc.gridx = 0;
        gc.weightx = 1.0;
        gc.anchor = GridBagConstraints.WEST;
        panel.add(new JLabel("Used Licenses: "), gc);

        /* Throw in an empty gap to make alignment easier */
        gc.gridx = 1;

        gc.gridx = 2;
        m_asButton = new JButton("Select...");
        m_asButton.addActionListener(this);
        panel.add(m_asButton, gc);

        gc.gridy = 1;
        gc.gridx = 0;
        panel.add(new JLabel("Available Licenses: "), gc);

        /* Throw in an empty gap to make alignment easier */
        gc.gridx = 1;

        gc.gridx = 2;
        m_tsButton = new JButton("Select...");
        m_tsButton.addActionListener(this);
        panel.add(m_tsButton, gc);

        gc.gridy = 2;
        gc.gridx = 0;
        panel.add(new JLabel("Denied License Requests: "), gc);

        /* Throw in an empty gap to make alignment easier */
        gc.gridx = 1;

        gc.gridx = 2;
        m_olButton = new JButton("Select...");
        m_olButton.addActionListener(this);
        panel.add(m_olButton, gc);

        return panel;
    }

    /**
     * Creates panel for specifying whether to show "Avaialbe Licenses" series
     * or not.
     */
    private JPanel createShowLicensePanel() {
        JPanel panel = new JPanel(new GridBagLayout());

        GridBagConstraints gc = new GridBagConstraints();

        gc.gridy = 0;
        gc.gridx = 0;
        gc.weightx = 1.0;
        gc.anchor = GridBagConstraints.WEST;
        m_showLicChkBox = new JCheckBox("Show Available Licenses");
        m_showLicChkBox.setSelected(m_chartOptions.displayAvailableLicenses());
        panel.add(m_showLicChkBox, gc);
        
        return panel;
    }


    /** 
     * Creates button panel.
     */
    private JPanel createButtonPanel() {
        JPanel bpanel = new JPanel(
            new StackLayout(2, 5, 20, 10, true));

        m_okButton = new JButton("OK");
        m_okButton.addActionListener(this);
        bpanel.add(m_okButton);

        m_cancelButton = new JButton("Cancel");
        m_cancelButton.addActionListener(this);
        bpanel.add(m_cancelButton);

        return bpanel;
    }

    /**
     * Initializes the "time" panel. A chartOptions object is passed in for
     * initialization and storage each time it is shown. 
     */
    private void initTimePanel() {
        switch(m_chartOptions.getTimeType()) {
        case ChartOptions.ALL_THE_TIME:
            m_allButton.setSelected(true);
            break;

        case ChartOptions.NUMBER_DAYS:
            m_numDaysButton.setSelected(true);
            // The day count is shown as it was stored, so a saved zero or negative value appears
            // here and then fails checkInput.
            m_daysTextField.setText(""+m_chartOptions.getNumberOfDays());
            break;

        case ChartOptions.CUSTOM_TIME:
            m_customButton.setSelected(true);
            // Only the date part is shown. An end time stored as 23:59:59 therefore displays as
            // that day, and OK turns it back into 23:59:59.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            m_frmTextField.setText(sdf.format(m_chartOptions.getStartTime()));
            m_toTextField.setText(sdf.format(m_chartOptions.getEndTime()));
            break;

        default:
            break;
        }
    }

    /**
     * Respond to user's actions.
     *
     * @param e - object referece to the ActionEvent
     */
    public void actionPerformed(ActionEvent e) {
        Color color = null;
        Object source = e.getSource();

        if ((source == m_asButton) || (source == m_tsButton) || (source == m_olButton)) {
            // The chooser opens with the color saved in the options, not any color already picked
            // but not yet applied in this session.
            color = JColorChooser.showDialog(this, "Color Chooser",
                (source == m_asButton) ? m_chartOptions.getActiveSessColor() :
                (source == m_tsButton) ? m_chartOptions.getTotalSeatsColor() : 
                m_chartOptions.getOverloadedColor());

            // A null result means the chooser was cancelled, so the earlier choice is kept.
            if (color != null) {
                if (source == m_asButton) {
                    m_asColor = color;
                }
                else if (source == m_tsButton) {
                    m_tsColor = color;
                }
                else {
                    m_olColor = color;
                }
            }
        }
        else if ((source == m_okButton) || (source == m_cancelButton)) {
            if (source == m_okButton) {
                // When validation fails, the dialog stays open and nothing is written to
                // m_chartOptions.
                if (!checkInput()) {
                    return; /* Inform uses and take no other actions */
                }
                else {
                    m_result = true;

                    /* Save the selected color items */
                    if (m_asColor != null) {
                        m_chartOptions.setActiveSessColor(m_asColor);
                    }

                    if (m_tsColor != null) {
                        m_chartOptions.setTotalSeatsColor(m_tsColor);
                    }

                    if (m_olColor != null) {
                        m_chartOptions.setOverloadedColor(m_olColor);
                    }

                    /* Save the selected time interval settings in m_chartOptions */
                    int timeSettings = getTimeSelection();
                    m_chartOptions.setTimeType(timeSettings);

                    if (timeSettings == ChartOptions.NUMBER_DAYS) {
                        m_chartOptions.setNumberOfDays(getNumberOfDays());
                    }
                    else if (timeSettings == ChartOptions.CUSTOM_TIME) {
                        Date sTime = getTime(m_frmTextField);
                        Date eTime = getTime(m_toTextField);

                        /* The end date entered by users includes the whole
                           day, so the end time becomes the last second of
                           that day (eTime 23:59:59). */
                        GregorianCalendar gc = new GregorianCalendar();
                        gc.setTime(eTime);
                        gc.add(Calendar.DAY_OF_MONTH, 1);
                        gc.add(Calendar.SECOND, -1);
                        eTime = gc.getTime();
                        
                        m_chartOptions.setStartTime(sTime);
                        m_chartOptions.setEndTime(eTime);
                    }

                    /* Save the "Show Available Licenses" settings */
                    m_chartOptions.setDisplayAvailableLicenses(
                        m_showLicChkBox.isSelected());
                }
            }

            // Both OK and Cancel reach here, and only OK has set m_result.
            setVisible(false);
            dispose();
        }
    }

    /**
     * Checks whether the input is valid or not.
     *
     * @return true if a valid input; false otherwise
     */
    private boolean checkInput() {
        boolean rvalue = true;
        String text = null;
        JTextField invalidTextField = null;

        if (m_numDaysButton.isSelected()) {
            int numDays = getNumberOfDays();

            // This covers empty text, text that is not a number (both give -1), and zero.
            if (numDays <= 0) {
                rvalue = false;
                text = "Please enter the specified number of days.";
                invalidTextField = m_daysTextField;
            }
        }
        else if (m_customButton.isSelected()) {
            Date sTime = getTime(m_frmTextField);
            if (sTime == null) {
                rvalue = false;
                text = "Please enter the license usage start time in the format of yyyy-mm-dd";
                invalidTextField = m_frmTextField;
            }
            
            Date eTime = getTime(m_toTextField);
            // This check only runs when the start date was valid, so only the first problem is
            // reported. The field is parsed a second time here, but the result is the same as
            // eTime.
            if (rvalue && (getTime(m_toTextField) == null)) {
                rvalue = false;
                text = "Please enter the license usage end time in the format of yyyy-mm-dd";
                invalidTextField = m_toTextField;
            }

            // Both dates were checked non-null above. Equal dates pass, since the end date is
            // later widened to the end of that day.
            if (rvalue && (eTime.compareTo(sTime) < 0)) {
                rvalue = false;
                text = "The license usage start time should be earlier than the end time";
                invalidTextField = m_frmTextField;
            }
        }

        if (!rvalue) {
            JOptionPane.showMessageDialog(this, text, "Warning", 
                                          JOptionPane.ERROR_MESSAGE);
            // invalidTextField is always set whenever rvalue is false, so this never dereferences
            // null.
            invalidTextField.requestFocus();
            invalidTextField.selectAll();
        }

        return rvalue;
    }
    
    /** 
     * Helper method to figure out what the user choose.
     * 
     * @return ALL_THE_TIME, NUMBER_DAYS or CUSTOM_TIME
     */
    private int getTimeSelection() {
        if (m_allButton.isSelected()) {
            return ChartOptions.ALL_THE_TIME;
        }
        else if (m_numDaysButton.isSelected()) {
            return ChartOptions.NUMBER_DAYS;
        }
        else if (m_customButton.isSelected()) {
            return ChartOptions.CUSTOM_TIME;
        }
        else {
            // This is reached only if no radio button is selected, which can happen when the
            // stored time type is not one of the three values.
            return ChartOptions.ALL_THE_TIME;
        }
    }
                
    /**
     * Retrieves and validates the number of days specified by user.
     * @return the number of days if it is a valid integer value;
     *         otherwise, return -1
     */
    private int getNumberOfDays() {
        String text = m_daysTextField.getText();
        if (text == null || text.trim().equals("")) {
            return -1;
        }
        
        text = text.trim();

        int nday = -1;
        try {
            nday = Integer.valueOf(text).intValue();
        } 
        catch (NumberFormatException ex) {
            ;
        }

        return nday;
    }

    /** 
     * Retrieves and validates the time user entered from the specified
     * JTextFild. 
     *
     * @param tf - specifies which JTextField to pick up the time
     * @return a valid Date object if such a Date objects exists; otherwise
     *         null is returned
     */
    private Date getTime(JTextField tf) {
        String text = tf.getText();
        if (text == null || text.trim().equals("")) {
            return null;
        }

        text = text.trim();
        ParsePosition pp = new ParsePosition(0); 

        // The parse is lenient by default, so out-of-range parts roll over instead of failing. For
        // example, 2020-02-30 becomes 2020-03-01.
        Date time = new SimpleDateFormat("yyyy-MM-dd").parse(text, pp);
        if (pp.getIndex() != text.length()) {
            return null;
        }
        else {
            return time;
        }
    }

    /**
     * Returens the result of whether users clicked the "OK" button or not.
     *
     * @return true if users clcik the "OK" buttoni, false otherwise
     */
    public boolean getResult() {
        return m_result;
    }
}
