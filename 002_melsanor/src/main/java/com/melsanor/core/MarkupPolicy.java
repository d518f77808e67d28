package com.melsanor.core;

import java.io.Serializable;

/**
 * MarkupPolicy describes whether an action is allowed or not
 */
public class MarkupPolicy implements Serializable {
	static final long serialVersionUID = -4292924044462394469L;

	/** name for default action on new markup*/
	public static final String SAVENEWMARKUP = "SaveNewMarkup";
	/** name for default action on existing markup*/
	public static final String SAVEEXISTINGMARKUP = "SaveExistingMarkup";
	/** name for default action on markup edit*/
	public static final String EDITMARKUP = "EditMarkup";
	/** name for default action on markup delete*/
	public static final String DELETEMARKUP = "DeleteMarkup";
	/** name for default action on markup open*/
	public static final String OPENMARKUP = "OpenMarkup";
	/** name for default action on markup auto-open*/
	public static final String AUTOOPENMARKUP = "AutoOpenMarkup";
	/** name for default action on 'filter attributes from GUI'*/
	public static final String FILTERATTRFROMGUI = "FilterAttrFromGUI";

	private Action[] m_actions;
	private Property m_markupProps;

	/**
	 * create a markup policy object using the action array and a markup prop object
	 * @param actions Action[]
	 * @param markupProps Property
	 */
	public MarkupPolicy( Action[] actions, Property markupProps ) {
		this.m_actions = actions; 
		this.m_markupProps = markupProps;
	}

	/**
	 * check if a specific action is present in the policy or not
	 * 
	 * @param actionName to check for policy applicability
	 * @return boolean
	 */
	public boolean containsAction( String actionName ) {
		return findAction( actionName ) != null;
	}

	/**
	 * create an empty MarkupPolicy object
	 * @return MarkupPolicy
	 */
	public static final MarkupPolicy createEmptyPolicy() {
		return new MarkupPolicy( new Action[0], null);
	}

	/**
	 * @see #isActionAllowed( String, String, boolean ) with defaultValue set to true
	 * @param actionName the action
	 * @param docName the doc name (search string !!!)
	 * @return boolean
	 */
	public boolean isActionAllowed( String actionName, String docName ) {
		return isActionAllowed( actionName, docName, true );
	}


	/** 
	 * get status of action from policy<br>
	 * defaultValue is returned if information for given action is not found
	 * @param actionName the action (see this class for defns)
	 * @param docName the doc name (search string!!)
	 * @param defaultValue the value to return if policy doesn't specify behavior
	 * @return boolean
	 */
	public boolean isActionAllowed( String actionName, String docName, boolean defaultValue ) {
		// Without actions or an action name, the caller's default decides.
		if ((m_actions == null) || (actionName == null)) 
			return defaultValue;
		
		// find action
		Action action = findAction( actionName );
		if (action != null) {
			// The action's own default, flipped when its condition matches, replaces defaultValue.
			return action.matches( m_markupProps, docName );
		}
		return defaultValue;
	}

	// find action in action[]
	private Action findAction( String actionName) {
		Action ret = null;
		// The first action with the name wins; a null m_actions or a null action name throws.
		for (int i=0; i<m_actions.length; i++) {
			if (m_actions[i].getName().equals(actionName)) {
				ret = m_actions[i];
				break;
			}
		}
		return ret;
	}

	/** 
	 * human readable description for policy. Not to be parsed, for informational purposes only
	 * @return String
	 */
	public String toString() {
		String rc = "Actions\n";
		// Throws when m_actions is null.
		for (int i=0; i<m_actions.length; i++)
			rc += m_actions[i].describe("\t") + "\n";
		return rc + m_markupProps;
	}

	/**
	 * Condition tests markup properties of a policy
	 */
	public static class Condition implements Serializable {
		static final long serialVersionUID = -5553050132716128577L;

		/** type id for an 'and' condition*/
		public static final int AND = 0;
		/** type id for an 'not' condition*/
		public static final int NOT = 1;
		/** type id for an 'or' condition*/
		public static final int OR = 2;
		/** type id for an 'any markup file' condition*/
		public static final int ANYMARKUPFILECONDITION = 3;
		/** type id for a 'markup file' condition*/
		public static final int MARKUPFILECONDITION = 4;

		private int type;
		private String testProperty;
		private String requiredValue;
		private Condition[] children;

		/**
		 * create Condition
		 * @param type int
		 * @param testProperty String
		 * @param requiredValue String
		 * @param children Condition[]
		 */
		public Condition( int type, String testProperty, String requiredValue, Condition[] children ) {
			this.type = type;
			this.testProperty = testProperty;
			this.requiredValue = requiredValue;
			this.children = children;
		}
		
		/**
		 * Inquire if the condition matches the given property set
		 * 
		 * @param target Property
		 * @param docName String
		 * @return boolean
		 */
		private boolean matches( Property target, String docName ) {
			boolean result = false;
			switch (type) {
			case AND:
				// An AND with no children is false, not vacuously true.
				if ((children != null) && (children.length > 0)) {
					result = true;
					for (int i=0; i<children.length; i++) {
						if ( ! children[i].matches( target, docName ) ) {
							result = false; 
							break; 
						}
					}
				}
				break;
			case NOT:
				// NOT looks only at the first child; without children it is false.
				result = (children != null) && (children.length > 0) && ( ! children[0].matches( target, docName ) );
				break;

			case OR:
				if ((children != null) && (children.length > 0)) {
					result = false;
					for (int i=0; i<children.length; i++) {
						if ( children[i].matches( target, docName ) ) {
							result = true; 
							break; 
						}
					}
				}
				break;

			case ANYMARKUPFILECONDITION:
				result = false;
				// Matches if any child of target has testProperty equal to requiredValue; a null
				// target throws.
				Property[] markupProps = target.getChildren();
				if (markupProps != null)
					for (int i=0; i<markupProps.length; i++) {
						String val = getSafePropertyValue( markupProps[i], testProperty );
						if ( (val != null) && ( val.equals( requiredValue) ) ) {
							result = true;
							break;
						}
					}
				break;

			case MARKUPFILECONDITION:
				// get property value of the child with the given doc name
				String val = getPropertyValue( target, docName, testProperty );
				// A blank value, after trimming, leaves the result false.
				if (val != null) val = val.trim();
				if ( (val == null) || ( ! val.equals("") ) ) 
					result = (val != null) && ( val.equals( requiredValue ) );
				break;
			} 
			return result;
		}


		// helper to find children by name from target and then return testProperty value
		private static String getPropertyValue( Property target, String docName, String testProperty ) {
			String result = null;
			Property doc = findChildByDocName(target, docName);
			if (doc != null) result = getSafePropertyValue( doc, testProperty );
			return result;
		}


		/**
		 * find first child by given name among Property children[]
		 * 
		 * @param target Property
		 * @param docName String
		 * @return Property
		 */
		private static Property findChildByDocName( Property target, String docName ) {
			if (target == null) return null;
			Property[] propsArr = target.getChildren();
			if (propsArr == null) return null;

			Property result = null;
			for (int i=0; i<propsArr.length; i++) {
				String val = getSafePropertyValue( propsArr[i], "CSI_DocName");
				// Children are matched on their CSI_DocName value; a null docName throws once such
				// a child is found.
				if ( (val != null) && (docName.equals(val)) ) {
					result = propsArr[i];
					break;
				}
			}
			return result;
		}


		private static String getSafePropertyValue( Property target, String key ) {
			String rc = null;
			try {
				// A missing key reported by IllegalArgumentException yields null, so the condition
				// fails instead of throwing.
				rc = target.getSinglePropertyValue( key );
			} catch (IllegalArgumentException ignored) {}
			return rc;
		}

		/** 
		 * get name of condition type
		 * @return String
		 */
		private String getTypeName(int type) {
			switch (type) {
				case AND: return "And";
				case NOT: return "Not";
				case OR: return "Or";
				case ANYMARKUPFILECONDITION: return "AnyMarkupFileCondition";
				case MARKUPFILECONDITION: return "MarkupFileCondition";
			}
			// An unknown type is shown as an empty name.
			return "";
		}

		/** 
		 * returns String
		 * @return String
		 */
		public String toString() {
			return describe("");
		}

		/** 
		 * returns String
		 * @param indent String
		 * @return String
		 */
		private String describe(String indent) {
			String rc = "";
			indent += "\t";
			rc += indent + "condition type: " + getTypeName(type) + "\n";
			rc += indent + "testProperty: " + testProperty + "\n";
			rc += indent + "requiredValue: " + requiredValue + "\n";
			rc += indent + "childCondition" + "\n";
			if (children != null)
				for (int i=0; i<children.length; i++)
					rc += children[i].describe(indent) + "\n";
			return rc;
		}
	}


	/**
	 * Action names a policy action with a default value and an exception condition
	 */
	public static class Action implements Serializable {
		static final long serialVersionUID = 6548134236308746545L;

		/** TRUE */
		public static final String TRUE = "true";
		/** FALSE */
		public static final String FALSE = "false";

		private String name;
		private String defValue;
		private Condition exCondition;

		/**
		 * create new Action
		 * @param name String
		 * @param defValue String
		 * @param condition Condition
		 */
		public Action( String name, String defValue, Condition condition ) {
			this.name = name;
			this.defValue = defValue;
			this.exCondition = condition;
		}

		/**
		 * Inquire if the action is allowed with the given property set
		 * @param prop Property
		 * @param docName String
		 * @return boolean
		 */
		private boolean matches( Property prop, String docName ) {
			// Only the exact string "true" allows the action by default; a null defValue throws.
			boolean result = defValue.equals(TRUE);
			if (exCondition == null) return result;

			// A matching condition inverts the default, making it an exception to the default.
			if ( exCondition.matches(prop, docName) ) result = !result;
			return result;
		}

		/** 
		 * get policy Action name
		 * @return String
		 */
		public String getName() { return name; }


		/** 
		 * get detailed Action description
		 * @return String
		 */
		public String toString() {
			return describe("");
		}


		/** 
		 * get detailed Action description
		 * @param indent String
		 * @return String
		 */
		private String describe(String indent) {
			String rc = indent + "Action" + "\n";
			indent += "\t";
			rc += indent + "name: " + name + "\n";
			rc += indent + "defValue: " + defValue + "\n";
			rc += indent + "condition" + "\n";
			if (exCondition != null) rc += exCondition.describe(indent);
			return rc;
		}
	}
}
