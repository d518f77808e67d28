package com.melsanor.core;

import java.io.Serializable;

/**
 * Attribute as parameters in command string.
 */
public class PanAttribute implements Serializable {
    static final long serialVersionUID = -132678917166628360L;

    /**
     * Values may be of any type, and callers must know the type from the name.
     */
    private String m_name = null;
    private Object m_value = null;

    /***
     * Constructor.
     * @param name    attribute name in command string
     * @param value   attribute value
     */
    public PanAttribute(String name, Object value) {
        // Name and value are fixed after construction; there are no setters.
        m_name = name;
        m_value = value;
    }

    /**
     * Get name.
     * @return name
     */
    public String getName() {
        return m_name;
    }

    /**
     * Get value.
     * @return value
     */
    public Object getValue() {
        return m_value;
    }
}
