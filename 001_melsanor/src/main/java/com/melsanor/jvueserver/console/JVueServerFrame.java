package com.melsanor.jvueserver.console;

import com.melsanor.core.DocID;
import com.melsanor.core.SessionID;
import com.melsanor.gui.StackLayout;
import com.melsanor.jvueserver.AdminManager;
import com.melsanor.jvueserver.event.ServerEvent;
import com.melsanor.jvueserver.event.ServerEventListener;
import com.melsanor.jvueserver.logger.JVueLogger;
import com.melsanor.jvueserver.util.License;
import com.melsanor.jvueserver.util.ServerInfo;
import com.melsanor.jvueserver.util.SessionInfo;
import com.melsanor.util.VueLogger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.rmi.RemoteException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.table.TableColumn;
import javax.swing.text.Document;

public class JVueServerFrame extends JFrame implements VueLogger, ServerEventListener, MouseListener
{
	private static final Color[] PROCESS_STATE_COLOR = 
	{ 
		Color.red, Color.yellow, Color.green, Color.black, 
		Color.gray 
	};

	/** The empty border insets. */
	public static final Insets EMPTY_BORDER_INSETS = new Insets( 5, 5, 5, 5 );

	/** The empty border. */
	public static final Border DEFAULT_EMPTY_BORDER = new EmptyBorder( EMPTY_BORDER_INSETS );

	/** The btn process size. */
	public static final Dimension BTN_PROCESS_SIZE = new Dimension( 20, 20 );

	/** Insets for process buttons. */
	public static final Insets BTN_PROCESS_INS = new Insets( 0, 0, 0, 0 );

	/** The scroll min size. */
	public static final Dimension SCROLL_MIN_SIZE = new Dimension( 100, 100 );

	/** The scroll pref size. */
	public static final Dimension SCROLL_PREF_SIZE = new Dimension( 250, 200 );

	/** The output pref size. */
	public static final Dimension OUTPUT_PREF_SIZE = new Dimension( 150, 200 );

	/** Default size of the frame. */
	public static final Dimension FRAME_SIZE = new Dimension( 250, 300 );

	/** The Constant KEY_SHUTDOWN. */
	public static final String KEY_SHUTDOWN = "Shutdown";

	/** The Constant KEY_LICENCE. */
	public static final String KEY_LICENCE = "License";

	/** The Constant KEY_REFRESH. */
	public static final String KEY_REFRESH = "Refresh";

	public static final String[] BUTTON_LIST =
	{
		KEY_SHUTDOWN, KEY_LICENCE, KEY_REFRESH
	};

	private static final String LIC_NONE = "No license key.";

	private static final String LIC_TOKEN_ZERO = "No more tokens";

	private static final String LIC_CONC_ZERO = "No more seats";

	/** The m_status table model. */
	private final SessionTableModel m_statusModel = new SessionTableModel();

	private final JTable m_statusTable = new JTable( m_statusModel );

	/** Label with the number of open sessions. */
	private final JLabel m_totalSessions = new JLabel( "TotalSessions" );

	/** The m_total handles. */
	private final JLabel m_totalHandles = new JLabel( "TotalHandles" );

	/** The m_total tokens. */
	private final JLabel m_totalTokens = new JLabel( "No license" );

	/** The m_remain tokens. */
	private final JLabel m_remainTokens = new JLabel( "" );

	/** The m_lic count down. */
	private final JLabel m_licCountDown = new JLabel( "" );

	/** Text Area for output. */
	private final JTextArea m_output = new JTextArea( "" );

	/** Process rendering panel. */
	private final JPanel m_processStat = new JPanel( new FlowLayout( FlowLayout.LEFT, 5, 0 ) );

	/** Buttons List, indexed by name. */
	private final Hashtable m_buttons = new Hashtable();

	private final Hashtable m_btnListeners = new Hashtable();

	/** Timer for license updates. */
	private Timer m_licTimer = null;

	/** The m_process updater. */
	private ActionListener m_processUpdater = null;

	private AdminManager m_adminManager = null;

	private boolean m_sessionCloseAllowed = false;

	/** The m_license. */
	private License m_license = null;

	/** The m_license string. */
	private String m_licenseString = "No License";

	/** The m_count string. */
	private String m_countString = "";

	/** The m_host name. */
	private String m_hostName = "";

	/** The local logger. */
	private static final JVueLogger m_logger = JVueLogger.getJVueLogger( JVueServerFrame.class );

	/** When the license timer was last restarted. */
	private long lastCall = 0;

	/**
	 * Class constructor
	 */
	public JVueServerFrame()
	{
		super();
		setTitle( "AutoVue Server" );
		setDefaultCloseOperation( JFrame.EXIT_ON_CLOSE );

		setupFrame();
	}

	/**
	 * Gets the logger.
	 * 
	 * @return the logger
	 */
	private static JVueLogger getLogger()
	{
		return m_logger;
	}

	/**
	 * Sets the admin manager.
	 * 
	 * @param adminManager
	 *            the new admin manager
	 */
	public void setAdminManager( AdminManager adminManager )
	{
		m_adminManager = adminManager;
	}

	/**
	 * Gets the admin manager.
	 * 
	 * @return the admin manager
	 */
	private AdminManager getAdminManager()
	{
		return m_adminManager;
	}

	/**
	 * Sets the session close allowed.
	 * 
	 * @param allow
	 *            the new session close allowed
	 */
	public void setSessionCloseAllowed( boolean allow )
	{
		m_sessionCloseAllowed = allow;
	}

	/**
	 * Checks if is session close allowed.
	 * 
	 * @return true, if is session close allowed
	 */
	private boolean isSessionCloseAllowed()
	{
		return m_sessionCloseAllowed;
	}

	/**
	 * Sets the host name.
	 * 
	 * @param hostName
	 *            the new host name
	 */
	public void setHostName( String hostName )
	{
		m_hostName = hostName;
	}

	/**
	 * Adds <code>child</code> to the <code>container</code> and sets the layout
	 * for that component.
	 * 
	 * @param container
	 *            the container
	 * @param child
	 *            the child component
	 * @param layout
	 *            the layout manager
	 * @param constraints
	 *            the constraints
	 */
	private void addComponent( JComponent container, JComponent child, GridBagLayout layout,
			GridBagConstraints constraints )
	{
		layout.setConstraints( child, constraints );
		container.add( child );
	}

	/**
	 * Creates the stat pane.
	 * 
	 * @return the j panel
	 */
	private JPanel createStatPane()
	{
		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints constraints = new GridBagConstraints();

		JPanel pane = new JPanel( layout );
		pane.setBorder( new EmptyBorder( new Insets( 0, 10, 0, 5 ) ) );

		constraints.fill = GridBagConstraints.BOTH;
		constraints.weightx = 1;
		constraints.weighty = 1;
		constraints.gridheight = 6;
		constraints.gridwidth = GridBagConstraints.REMAINDER;

		constraints.weighty = 0;
		constraints.gridheight = 1;

		constraints.gridwidth = GridBagConstraints.RELATIVE;
		addComponent( pane, m_totalSessions, layout, constraints );

		constraints.gridwidth = GridBagConstraints.REMAINDER;
		addComponent( pane, m_totalHandles, layout, constraints );

		constraints.gridwidth = GridBagConstraints.RELATIVE;
		addComponent( pane, m_totalTokens, layout, constraints );
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		addComponent( pane, m_remainTokens, layout, constraints );
		addComponent( pane, m_licCountDown, layout, constraints );

		m_licCountDown.setHorizontalAlignment( SwingConstants.CENTER );

		return pane;
	}

	/**
	 * Sets the column width.
	 * 
	 * @param table
	 *            the table
	 * @param column
	 *            the column
	 * @param min
	 *            the min
	 * @param pref
	 *            the pref
	 * @param max
	 *            the max
	 */
	public void setColumnWidth( JTable table, int column, int min, int pref, int max )
	{
		TableColumn tableColumn = table.getColumnModel().getColumn( column );

		if ( min > 0 )
		{
			tableColumn.setMinWidth( min );
		}

		if ( pref > 0 )
		{
			tableColumn.setPreferredWidth( pref );
		}

		if ( max > 0 )
		{
			tableColumn.setMaxWidth( max );
		}
	}

	/**
	 * Final setup stage.
	 */
	private void setupFrame()
	{
		Container container = getContentPane();
		container.setLayout( new BorderLayout() );

		if ( container instanceof JComponent )
		{
			( (JComponent) container ).setBorder( DEFAULT_EMPTY_BORDER );
		}

		// *****
		// Now, lets start creating the status table. It's rendered in
		// AUTO_RESIZE_ALL_COLUMNS mode.

		m_statusTable.setAutoResizeMode( JTable.AUTO_RESIZE_ALL_COLUMNS );

		// A value of -1 leaves that width bound at the JTable default.
		setColumnWidth( m_statusTable, 0, -1, 200, -1 );
		setColumnWidth( m_statusTable, 1, 50, 75, -1 );
		setColumnWidth( m_statusTable, 2, 50, 100, -1 );

		JScrollPane tablePane = new JScrollPane( m_statusTable );
		tablePane.setBorder( new TitledBorder( "Server load" ) );
		tablePane.setMinimumSize( SCROLL_MIN_SIZE );
		tablePane.setPreferredSize( SCROLL_PREF_SIZE );

		// The table's parent is its scroll viewport only after the JScrollPane above has been
		// created.
		m_statusTable.getParent().setBackground( Color.white );
		m_statusTable.setShowGrid( false );

		m_statusTable.addMouseListener( this );

		// *****
		// So, now we have the status table. Next, create the totals panel.
		// It includes both labels and the processes graphic rendering.

		// *****
		// Top-level panel. It includes status table on top and statuses &
		// process graphic at bottom.
		JPanel content = new JPanel( new BorderLayout() );
		JPanel totals = createStatPane();

		JPanel statusPanel = new JPanel( new BorderLayout() );

		content.setMinimumSize( SCROLL_PREF_SIZE );

		m_processStat.setBorder( new TitledBorder( "Processes" ) );

		statusPanel.add( totals, BorderLayout.CENTER );
		statusPanel.add( m_processStat, BorderLayout.SOUTH );

		content.add( tablePane, BorderLayout.CENTER );
		content.add( statusPanel, BorderLayout.SOUTH );

		// *****
		// So, at this stage we have the first panel ready. Next would be the
		// output scroll pane.
		m_output.setEditable( false );
		JScrollPane outputPane = new JScrollPane( m_output );
		outputPane.setBorder( new TitledBorder( "Output" ) );
		outputPane.setMinimumSize( SCROLL_MIN_SIZE );
		outputPane.setPreferredSize( OUTPUT_PREF_SIZE );
		outputPane.setHorizontalScrollBarPolicy( JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED );

		JSplitPane split = new JSplitPane( JSplitPane.VERTICAL_SPLIT, true, content, outputPane );

		// *****
		// And, finally, buttons panel. One disabled button is created per
		// entry of the buttons list.

		JPanel buttons = new JPanel();
		buttons.setBorder( new EmptyBorder( new Insets( 10, 5, 5, 5 ) ) );

		JButton btn;
		for ( int i = 0; i < BUTTON_LIST.length; i++ )
		{
			btn = new JButton( BUTTON_LIST[i] );
			btn.setEnabled( false );

			m_buttons.put( BUTTON_LIST[i], btn );

			buttons.add( btn );
		}

		int comps = buttons.getComponentCount();
		if ( comps > 0 )
		{
			// The stack layout is applied only when the panel has buttons, so it is never given a
			// count of zero.
			buttons.setLayout( new StackLayout( comps, 5, 20, 10, true ) );
		}

		container.add( split, BorderLayout.CENTER );
		container.add( buttons, BorderLayout.SOUTH );
	}

	/**
	 * Start license timer.
	 */
	private void startLicenseTimer()
	{
		if ( m_licTimer != null )
		{
			if ( !m_licTimer.isRunning() )
			{
				m_licTimer.start();
			}
			else
			{
				long stamp = System.currentTimeMillis();
				// A running timer is restarted at most once per delay period; e.g. with a 5000 ms
				// delay, calls within 5 s of the last restart are ignored.
				if ( ( stamp - lastCall ) > m_licTimer.getDelay() )
				{
					m_licTimer.restart();
					lastCall = stamp;
				}
			}
		}
	}

	/**
	 * Attaches a process updater Action listener. This listener will be invoked
	 * whenever a process reaches state 12.
	 * 
	 * @param listener
	 *            the listener
	 * @param button
	 *            not used
	 */
	public void setProcessUpdater( ActionListener listener, int button )
	{
		// The button argument is ignored.
		m_processUpdater = listener;
	}

	/**
	 * Sets the primary action listener.
	 * 
	 * @param listener
	 *            the new primary action listener
	 */
	public void setPrimaryActionListener( final ActionListener listener )
	{
		SwingUtilities.invokeLater( new Runnable()
		{
			public void run()
			{
				doSetPrimaryActionListener( listener );
			}
		} );

	}

	/**
	 * Method doSetPrimaryActionListener.
	 * 
	 * @param listener
	 *            ActionListener
	 */
	public void doSetPrimaryActionListener( ActionListener listener )
	{
		// The listener attaches only to the current button 0; a later setProcessState rebuilds the
		// buttons and drops it.
		if ( listener != null && m_processStat.getComponentCount() > 0 )
		{
			Component c = m_processStat.getComponent( 0 );
			if ( c instanceof JButton )
			{
				JButton button = (JButton) c;
				button.addActionListener( listener );
			}
		}
	}

	/**
	 * Sets the license timer action. This method creates a timer for updating
	 * license counts.
	 * 
	 * @param listener
	 *            the new license timer action
	 */
	public void setLicenseTimerAction( ActionListener listener )
	{
		if ( m_licTimer != null )
		{
			m_licTimer.stop();
			m_licTimer = null;
		}

		if ( listener != null )
		{
			int ms = 5000;
			// Demo (type 0) and evaluation licenses poll hourly (3600000 ms); all others poll
			// every 5000 ms. m_license must be set before this call for the hourly rate to apply.
			if ( m_license != null
					&& ( m_license.getType() == 0 || m_license.isEval() ) )
			{
				ms = 3600000;
			}
			m_licTimer = new Timer( ms, listener );
			m_licTimer.setRepeats( true );
			m_licTimer.start();
		}
	}

	/**
	 * Sets ActionListener for the specified button.
	 * 
	 * @param key
	 *            the String identifier of the button
	 * @param listener
	 *            the listener to attach
	 */
	public void setButtonListener( final String key, final ActionListener listener )
	{
		SwingUtilities.invokeLater( new Runnable()
		{
			public void run()
			{
				JButton button = (JButton) m_buttons.get( key );
				if ( button != null )
				{
					ActionListener old = (ActionListener) m_btnListeners.get( key );

					// Replacing a listener disables the button first, so a null listener leaves
					// the button disabled with no action.
					if ( old != null )
					{
						button.removeActionListener( old );
						button.setEnabled( false );
					}

					if ( listener != null )
					{
						button.addActionListener( listener );
						button.setEnabled( true );
						m_btnListeners.put( key, listener );
					}
				}
			}
		} );

	}

	/**
	 * Sets the sessions.
	 * 
	 * @param status
	 *            array of SessionInfo structures.
	 */
	public void setSessions( SessionInfo[] status )
	{
		// The table is cleared first, so passing null or an empty array empties it; null entries
		// are skipped.
		m_statusModel.clearStatusEntries();

		SessionInfo si;
		for ( int i = 0; status != null && i < status.length; i++ )
		{
			si = status[i];
			if ( si != null )
			{
				addSessionEntry( si );
			}
		}

		updateTable();
		startLicenseTimer();
	}

	/**
	 * Creates a small process button. The button has a tooltiptext as well
	 * as text.
	 * 
	 * @return the button
	 */
	private final JButton createProcessButton()
	{
		JButton button = new JButton();
		button.setMargin( BTN_PROCESS_INS );
		button.setPreferredSize( BTN_PROCESS_SIZE );
		button.setHorizontalAlignment( SwingConstants.CENTER );
		button.setVerticalAlignment( SwingConstants.CENTER );

		return button;
	}

	/**
	 * Creates the Process Component.
	 * 
	 * @param index
	 *            the process index
	 * @param listener
	 *            the listener
	 * 
	 * @return the created JButton
	 */
	private final JButton createProcessComponent( int index, ActionListener listener )
	{
		JButton button = createProcessButton();

		if ( listener != null )
		{
			button.addActionListener( listener );
		}

		// *****
		// Index 0 is the primary process.
		if ( index == 0 )
		{
			button.setText( "P" );
			button.setToolTipText( "Primary server" );
		}
		// *****
		// Servlet engine follows the primary
		else if ( index == 1 )
		{
			button.setText( "S" );
			button.setToolTipText( "Servlet engine" );
		}
		// *****
		// The remaining ones are secondaries. Note that these indices
		// are adjusted by 1.
		else
		{
			button.setText( index - 1 + "" );
			button.setToolTipText( "Secondary server #" + ( index - 1 ) );
		}

		return button;
	}

	private final JButton createMetafileProcessComponent( ActionListener listener )
	{
		JButton button = createProcessButton();

		if ( listener != null )
		{
			button.addActionListener( listener );
		}
		button.setText( "M" );
		button.setToolTipText( "Metafile Creator" );

		return button;
	}

	/**
	 * Sets the process states.
	 * 
	 * @param states
	 *            the states
	 * @param metafileProcess
	 *            whether the last process is the metafile creator
	 * @param listeners
	 *            the listeners
	 */
	public void setProcessState( final int[] states, final boolean metafileProcess,
			final ActionListener[] listeners )
	{
		SwingUtilities.invokeLater( new Runnable()
		{
			public void run()
			{
				m_processStat.removeAll();
				if ( states == null || states.length < 1 )
				{
					// With no states, only a primary button is shown and it is set to state 12;
					// since it is also the last button, the updater fires.
					JButton button = createProcessComponent( 0, null );
					m_processStat.add( button );

					doSetProcessState( 0, 12 );
				}
				else
				{
					JButton button;
					for ( int i = 0; i < states.length; i++ )
					{
						// The listeners array must hold at least states.length + 1 entries: one
						// per state plus the trailing one read below.
						button = createProcessComponent( i, listeners[i] );
						m_processStat.add( button );
					}

					if ( metafileProcess )
					{
						button = createMetafileProcessComponent( listeners[listeners.length - 1] );
						m_processStat.add( button );
					}
					else
					{
						// Without a metafile process, the extra trailing button is labelled as a
						// secondary server, numbered states.length - 1.
						button = createProcessComponent( states.length, listeners[listeners.length - 1] );
						m_processStat.add( button );
					}

					// The primary is set to state 11 (yellow) before the other states are applied,
					// so a later state 12 on the last button can turn it green.
					doSetProcessState( 0, 11 );

					for ( int i = 0; i < states.length; i++ )
					{
						// Button i+1 shows states[i]; the primary at button 0 has no entry in
						// states, so states[0] colours button 1.
						doSetProcessState( i + 1, states[i] );
					}

					m_processStat.setVisible( true );
				}
				m_processStat.revalidate();
			}
		} );

	}

	/**
	 * Set the primary process state.
	 * 
	 * @param state
	 *            the new primary state
	 */
	public final void setPrimaryState( int state )
	{
		if ( m_processStat.isVisible() )
		{
			setProcessState( 0, state );

			// State 10 on the primary forces every other process to state 13, which
			// paints them black.
			if ( state == 10 )
			{
				for ( int i = 1; i < m_processStat.getComponentCount(); i++ )
				{
					setProcessState( i, 13 );
				}
			}
		}
		else if ( state == 10 )
		{
			log( "Server down." );
		}
	}

	/**
	 * On server event.
	 * 
	 * @param evt
	 *            the evt
	 */
	public void onServerEvent( ServerEvent evt )
	{
		SessionInfo decoded;
		switch ( evt.getType() )
		{
			case 1:
				ServerInfo info = null;

				int code = evt.getCode();
				if ( code >= 10 && code <= 14
						&& evt.getParameter() instanceof Integer )
				{
					// The parameter holds a zero-based process index, and button 0 is the primary,
					// so it is shifted up by one.
					setProcessState( ( (Integer) evt.getParameter() ).intValue() + 1, code );
				}
				// *****
				// Code 3 carries the server info; add all of its sessions.
				else
				{
					if ( code == 3 )
					{
						info = (ServerInfo) evt.getParameter();
						Iterator sessions = info.getSessions();
						while ( sessions.hasNext() )
						{
							decoded = (SessionInfo) sessions.next();
							addSessionEntry( decoded );
						}

						updateTable();
					}
				}
				break;

			case 2:
				decoded = (SessionInfo) evt.getParameter();
				int proc = decoded.getProcessIndex();
				SessionID sid = decoded.getSessionID();

				switch ( evt.getCode() )
				{
					// *****
					// Add the session entry.
					case 1:
						addSessionEntry( decoded );

						break;

					// *****
					// Remove the session entry once the session has expired.
					case 2:
						if ( decoded.isSessionExpired() )
						{
							// An entry is removed only when the session has actually expired;
							// other close events leave the row.
							m_statusModel.removeStatusEntry( proc, sid );
						}

						break;

					// *****
					// Restart the license timer and add the session entry.
					case 3:
						startLicenseTimer();
						addSessionEntry( decoded );
						break;

					// *****
					// Update the entry only if it is already in the table.
					case 4:
						// Updates are applied only to sessions already shown, so a late update
						// cannot bring back a removed row.
						SessionInfo match = m_statusModel.getStatusEntry( decoded.getProcessIndex(),
								decoded.getSessionID() );

						if ( match != null )
						{
							addSessionEntry( decoded );
						}

						break;
				}

				updateTable();

				break;
		}
	}

	/**
	 * Adds the session entry.
	 * 
	 * @param info
	 *            the info
	 */
	private void addSessionEntry( SessionInfo info )
	{
		// *****
		// Strip everything from ':' on from the host name and mark the
		// entry as local or remote.
		String tmp = info.getServerHostName();
		String name = null;
		int hash = tmp.indexOf( ":" );
		// Everything from the first ':' onward is dropped; a ':' at position 0 is kept, so such a
		// name is left whole.
		if ( hash > 0 )
		{
			tmp = tmp.substring( 0, hash );
		}

		// The local or remote test compares the full name, including any ':' suffix, against the
		// host name.
		if ( m_hostName.equals( info.getServerHostName() ) )
		{
			name = tmp + " (local)";
		}
		else
		{
			name = tmp + " (remote)";
		}

		// This overwrites the host name on the SessionInfo itself, so the same object passed in
		// twice picks up a second suffix.
		info.setServerHostName( name );
		m_statusModel.addStatusEntry( info );

	}

	/**
	 * Updates the total values.
	 */
	private void updateTotals()
	{
		m_totalSessions.setText( "" + m_statusModel.getTotalSessions() + " Sessions Opened" );
		m_totalHandles.setText( "" + m_statusModel.getTotalHandles() + " VCET Connections" );

		// *****
		// Refresh the license counts for license types that depend on the
		// number of sessions.
		if ( needLicenseUpdate() )
		{
			doUpdateLicenseCount();
		}
	}

	/**
	 * Method setProcessState. Set method
	 * 
	 * @param index
	 *            int
	 * @param state
	 *            int
	 */
	private void setProcessState( final int index, final int state )
	{
		if ( index >= 0 && index < m_processStat.getComponentCount() )
		{
			SwingUtilities.invokeLater( new Runnable()
			{
				public void run()
				{
					doSetProcessState( index, state );
				}
			} );

		}
	}

	/**
	 * Do set process state.
	 * 
	 * @param index
	 *            the process index
	 * @param state
	 *            the new process state
	 */
	private final void doSetProcessState( final int index, int state )
	{
		// *****
		// Ignore states outside the known range.
		if ( state < 10 || state > 14 )
		{
			return;
		}

		Component c = m_processStat.getComponent( index );
		// States 10..14 map to PROCESS_STATE_COLOR indices 0..4, so state 12 paints green and
		// state 10 paints red; the range check above keeps this index within the five colours.
		c.setBackground( PROCESS_STATE_COLOR[state - 10] );

		switch ( state )
		{
			// *****
			// Remove the sessions of the process, unless it is at index 1.
			case 10:
				if ( index != 1 )
				{
					// *****
					// Indices above 1 are shifted down by one in the status model.
					int entryIndex = index;
					// Button index 1 is the servlet engine, which has no status entries, so button
					// 2 maps to entry index 1, button 3 to 2, and so on.
					if ( entryIndex > 1 )
					{
						entryIndex--;
					}

					m_statusModel.removeStatusEntries( entryIndex );
				}
				updateTable();
				break;

			// *****
			// If the last process is ready, update the primary process state.
			// And, then invoke process updater (ActionListener) to allow server
			// to update server process tables etc.
			case 12:
				// Only the last button reaching state 12 moves the primary button from yellow
				// (state 11, set by setProcessState) to green; if the primary already has another
				// colour it is left unchanged.
				if ( m_processStat.isVisible() && index == m_processStat.getComponentCount() - 1 )
				{
					c = m_processStat.getComponent( 0 );

					Color current = c.getBackground();
					if ( PROCESS_STATE_COLOR[1].equals( current ) )
					{
						c.setBackground( PROCESS_STATE_COLOR[2] );
						doLog( "Ready." );
					}
				}

				if ( m_processUpdater != null )
				{
					// The updater is called with a null event on every state 12, not only for the
					// last process, so it must not read the event.
					m_processUpdater.actionPerformed( null );
				}
				break;

			// *****
			// Disable the process button.
			case 14:
				c.setEnabled( false );
				break;
		}
	}

	/**
	 * Updates the table.
	 */
	private void updateTable()
	{
		SwingUtilities.invokeLater( new Runnable()
		{
			public void run()
			{
				m_statusTable.revalidate();
				updateTotals();
				m_statusTable.repaint();
			}
		} );
	}

	/** VueLogger: every level goes to the output pane. */
	public void debug( String msg, Throwable e ) { log( msg, e ); }
	public void info( String msg, Throwable e ) { log( msg, e ); }
	public void error( String msg, Throwable e ) { log( msg, e ); }

	/**
	 * Log.
	 * 
	 * @param msg
	 *            the msg
	 * @param e
	 *            the e
	 */
	public void log( String msg, Throwable e )
	{
		if ( e != null )
		{
			StringWriter swr = new StringWriter();
			PrintWriter out = new PrintWriter( swr );

			if ( msg != null )
			{
				out.write( msg );
				out.write( "\n" );
			}
			e.printStackTrace( out );
			out.flush();
			// The message and the stack trace go out as one entry, so they stay together in the
			// output pane.
			log( swr.toString() );
		}
		else
		{
			log( msg );
		}
	}

	/**
	 * Log.
	 * 
	 * @param msg
	 *            the message to log
	 */
	public void log( final String msg )
	{
		// A null message is dropped; everything else is appended on the event dispatch thread.
		if ( msg != null )
		{
			SwingUtilities.invokeLater( new Runnable()
			{
				public void run()
				{
					doLog( msg );
				}
			} );
		}

	}

	/**
	 * Do log to the output pane.
	 * 
	 * @param msg
	 *            text to append to the visual debugger output.
	 */
	private final void doLog( String msg )
	{
		final Document doc = m_output.getDocument();

		try
		{
			// The end offset is one past the document's length, so inserting at offset - 1 appends
			// the text at the end.
			doc.insertString( doc.getEndPosition().getOffset() - 1, msg + "\n", null );
		}
		catch ( Exception e )
		{
			getLogger().error( "Bad output end location", e );
		}
	}

	/**
	 * Gets the license.
	 * 
	 * @return the license
	 */
	public License getLicense()
	{
		return m_license;
	}

	/**
	 * Sets the license.
	 * 
	 * @param license
	 *            the new license
	 */
	public void setLicense( License license )
	{
		m_license = license;

		m_countString = "";
		m_licCountDown.setText( "" );

		if ( m_license == null )
		{
			m_licenseString = LIC_NONE;
		}
		else
		{
			int type = m_license.getType();
			if ( type == 3 || type == 2
					|| type == 4 || type == 5 )
			{
				m_license.getNumberOfSeats();
				switch ( type )
				{
					case 2:
					case 5:
						m_licenseString = "Installed seats :";
						break;

					case 3:
						m_licenseString = "Installed tokens :";
						break;

					case 4:
						m_licenseString = "Installed CPUs :";
						break;
				}

				// *****
				// Update the label
				m_countString = "Remaining: ";
			}
			else if ( type == 1 )
			{
				m_licenseString = "OEM License.";
				m_countString = "";
			}
			else if ( type == 0 )
			{

				m_licenseString = "Demo license seats : ";

				m_countString = "Remaining: ";
			}

			if ( m_license.isEval() )
			{
				m_licenseString = "Evaluation " + m_licenseString;
			}

			if ( m_license.isEval() || m_license.getType() == 0 )
			{
				String str = "demo";
				if ( m_license.isEval() )
				{
					str = "evaluation";
				}

				if ( m_license.expired() )
				{
					m_licCountDown.setText( "License expired" );
				}
				else
				{
					long stamp = m_license.getExpirationDate() - System.currentTimeMillis();
					// Whole days remain after integer division; e.g. 36 hours left shows as 1 day.
					stamp = stamp / ( 1000 * 60 * 60 * 24 );
					m_licCountDown.setText( "This " + str + " license expires in " + stamp + " days" );
				}
			}
		}

		updateLicenseCount();
		m_output.revalidate();
		repaint();
	}

	/**
	 * Need license update.
	 * 
	 * @return true, if successful
	 */
	private final boolean needLicenseUpdate()
	{
		return needLicenseUpdate( m_license );
	}

	/**
	 * Need license update.
	 * 
	 * @param license
	 *            the license
	 * 
	 * @return true, if successful
	 */
	private final boolean needLicenseUpdate( License license )
	{
		if ( license != null )
		{
			int type = license.getType();
			// Only seat types 2 and 5 and demo type 0 depend on the session count, so only these
			// are refreshed on every table update.
			return ( type == 2 || type == 5 || type == 0 );
		}
		return false;
	}

	/**
	 * Update license count.
	 */
	private void updateLicenseCount()
	{
		SwingUtilities.invokeLater( new Runnable()
		{
			public void run()
			{
				doUpdateLicenseCount();
			}
		} );
	}

	/**
	 * Do update license count.
	 */
	private void doUpdateLicenseCount()
	{
		// *****
		// Check for the license tokens. The token count is listed when
		// applicable.
		int type = ( m_license == null ) ? 0 : m_license.getType();

		int countLeft = 0;
		boolean upError = false;

		if ( type == 1 )
		{
			m_totalTokens.setText( m_licenseString );
			m_remainTokens.setText( m_countString );
		}
		else if ( m_license != null )
		{
			int num = m_license.getNumberOfSeats();

			switch ( type )
			{
				case 2:
				case 5:
				case 0:
					m_totalTokens.setText( m_licenseString + num );
					// For seat-based types the remaining count is the seats minus the open
					// sessions in the table; a negative result turns the label red.
					countLeft = num - m_statusModel.getTotalSessions();
					m_remainTokens.setText( m_countString + countLeft );
					upError = countLeft < 0;
					break;

				case 4:
					m_totalTokens.setText( m_licenseString + num );
					// CPU licenses subtract the license's own total seats, not the session count.
					countLeft = num - m_license.getTotalSeats();
					m_remainTokens.setText( m_countString + countLeft );
					upError = countLeft < 0;
					break;

				case 3:
					m_totalTokens.setText( m_licenseString + m_license.getTotalSeats() );
					m_remainTokens.setText( m_countString + num );
					break;

				default:
					m_totalTokens.setText( m_licenseString );
					m_remainTokens.setText( m_countString );
					break;
			}

			if ( upError )
			{
				m_remainTokens.setForeground( Color.red );
			}
			else
			{
				m_remainTokens.setForeground( m_totalTokens.getForeground() );
			}
		}
	}

	/**
	 * Method displaySessionInfo.
	 * 
	 * @param si
	 *            SessionInfo
	 */
	private final void displaySessionInfo( SessionInfo si )
	{
		JDialog dialog = new JDialog();
		dialog.setTitle( "Document Information" );
		Hashtable table = si.getDocuments();
		// The check comes after the dialog is created, so a session with no documents opens
		// nothing.
		if ( table == null || table.isEmpty() )
		{
			return;
		}
		JTable jTable = new JTable( table.size(), 2 );
		jTable.getColumnModel().getColumn( 0 ).setHeaderValue( "Document" );
		jTable.setDefaultEditor( jTable.getColumnClass( 0 ), null );
		setColumnWidth( jTable, 0, -1, 325, -1 );
		setColumnWidth( jTable, 1, -1, 125, -1 );
		jTable.getColumnModel().getColumn( 1 ).setHeaderValue( "Doc Server" );
		jTable.setDefaultEditor( jTable.getColumnClass( 1 ), null );
		int i = 0;
		DocID doc;
		for ( Enumeration e = table.keys(); e.hasMoreElements(); )
		{
			doc = (DocID) e.nextElement();
			jTable.setValueAt( doc.getDocName() != null ? doc.getDocName() : doc.getOriginalUrl(), i, 0 );
			jTable.setValueAt( (String) table.get( doc ), i, 1 );
			i++;
		}

		JScrollPane scroll = new JScrollPane( jTable );

		Container c = dialog.getContentPane();
		c.add( scroll );

		dialog.setModal( true );
		// The height grows with the number of rows, from 75 pixels of chrome, and is capped at
		// 400; e.g. 10 rows of 16 pixels give 235.
		int height = Math.min( 400, 75 + jTable.getRowHeight() * table.size() );
		dialog.setSize( new Dimension( 450, height ) );
		dialog.setLocationRelativeTo( this );
		dialog.show();

	}

	/**
	 * Method createSessionPopupMenu.
	 * 
	 * @return JPopupMenu
	 */
	private JPopupMenu createSessionPopupMenu()
	{
		JPopupMenu popup = new JPopupMenu();
		JMenuItem menuItem = new JMenuItem( "End Session" );

		int row = m_statusTable.getSelectedRow();

		// This uses the selected row at the time the menu is built, so the session ID is fixed
		// when the popup opens, not when the item is clicked.
		final SessionID sessionID = m_statusModel.getStatusEntry( row ).getSessionID();
		menuItem.addActionListener( new ActionListener()
		{
			public void actionPerformed( ActionEvent e )
			{
				try
				{
					getAdminManager().closeSession( sessionID );
				}
				catch ( RemoteException ex )
				{
					getLogger().error( "Failed to close session: " + sessionID, ex );
				}
			}
		} );
		popup.add( menuItem );

		return popup;
	}

	/**
	 * Mouse clicked.
	 * 
	 * @param e
	 *            the e
	 */
	public void mouseClicked( MouseEvent e )
	{
		// The right button opens the end-session menu only when session closing is allowed; a
		// double click with any other button shows the documents of the selected session.
		if ( ( e.getModifiers() & InputEvent.BUTTON3_MASK ) != 0 )
		{
			if ( isSessionCloseAllowed() )
			{
				// A right click does not select in a JTable; select the row under the pointer.
				m_statusTable.changeSelection( m_statusTable.rowAtPoint( e.getPoint() ), 0, false, false );
				int x = e.getX();
				int y = e.getY();
				Component comp = (Component) e.getSource();
				JPopupMenu popup = createSessionPopupMenu();

				popup.show( comp, x, y );
			}
		}
		else if ( e.getClickCount() == 2 )
		{
			int row = m_statusTable.getSelectedRow();
			displaySessionInfo( m_statusModel.getStatusEntry( row ) );
		}
	}

	/**
	 * Mouse entered.
	 * 
	 * @param e
	 *            the e
	 */
	public void mouseEntered( MouseEvent e )
	{
	}

	/**
	 * Mouse exited.
	 * 
	 * @param e
	 *            the e
	 */
	public void mouseExited( MouseEvent e )
	{
	}

	/**
	 * Mouse released.
	 * 
	 * @param e
	 *            the e
	 */
	public void mouseReleased( MouseEvent e )
	{
	}

	/**
	 * Mouse pressed.
	 * 
	 * @param e
	 *            the e
	 */
	public void mousePressed( MouseEvent e )
	{
	}
}
