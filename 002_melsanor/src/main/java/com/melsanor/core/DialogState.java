package com.melsanor.core;

import java.io.Serializable;

/**
 * Describe and contains a message sent from a dialog.
 */

public class DialogState implements Serializable {

/**
 * Fixed serialization identifier; changing it breaks compatibility with previously serialized
 * instances.
 */
static final long serialVersionUID = -975138563106854990L;

// dialogs
public static final int UNDEFINED_DLG = -1;
public static final int COLLISION_DETECT_3D_DLG  = 0;
public static final int ENTITY_PROPERTIES_3D_DLG = 1;
public static final int BOM_3D_DLG = 2;
public static final int TRANSFORM_3D_DLG = 3;
public static final int DRC_REPORT_DLG = 4;
public static final int EXPLODE_DLG = 5;
public static final int SEARCH_3D_DLG = 6;
public static final int ENTITY_PROPERTIES_ECAD_DLG = 7;
public static final int BOM_ECAD_DLG = 8;
public static final int CROSS_PROBING_DLG = 9;


// commands
public static final int UNDEFINED_CMD = -1;
/**
 * Command codes overlap dialog codes numerically, so each must be read through its own getter.
 */
public static final int OPEN_CMD  = 0;
public static final int CLOSE_CMD = 1;

// the poperty for this class
private int m_dlg   = UNDEFINED_DLG;
private int m_cmd   = UNDEFINED_CMD;
private Object m_state = null;

/**
 * Constructs a new <code>DialogState</code>.
 * @param dlg - the index of the Dialog
 * @param cmd - the command to do on the dialog
 * @param state - the state associated with the dialog command.
 */
public DialogState(int dlg, int cmd, Object state)
{
  m_dlg = dlg;
  m_cmd = cmd;
  // The state may be any object, or null; its meaning depends on the dialog and command.
  m_state = state;
}

/**
 * Gets the index of the dialog.
 * @return the index of the dialog
 */
public int getDialogIndex()
{
  return m_dlg;
}

/**
 * Gets the command to do on the dialog.
 * @return the command to do on the dialog
 */
public int getCommand()
{
  return m_cmd;
}

/**
 * Gets the state associated with the dialog command.
 * @return the state associated with the dialog command
 */
public Object getState()
{
  return m_state;
}

}
