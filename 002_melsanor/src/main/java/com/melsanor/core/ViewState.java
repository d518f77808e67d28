package com.melsanor.core;

import java.io.Serializable;

/**
 * The class <code>ViewState</code> holds viewing parameters and is implicitly used
 * to save, restore, or set the "viewState" a file "window" including 
 * things such as angle, zoom extents, flip state, etc.
 */

public class ViewState implements Serializable{

    static final long serialVersionUID = 3456476588528341792L;

    private PAN_CtlRange m_viewExtents = null;
    /**
     * Page -1 means the present page is left unchanged. Pages 0 and up are zero-based.
     */
    private int m_pageIndex = -1; // zero relative page index, -1 is present page


    /*-
     * Construct ViewState.
     * @param extents zoom extents to display.  The range can extend
     * beyond the drawing extents indicating areas that are "blank".
     * @see #setViewExtents
     */
    public ViewState(PAN_CtlRange extents){
	// Null extents are accepted. equals treats two null extents as equal.
	setViewExtents(extents);
    }

    /*-
     * Construct ViewState.
     * @param extents zoom extents to display.  The range can extend
     * beyond the drawing extents indicating areas that are "blank".
     * @param page page number, 0 relative, -1 indicates the page will not be changed.
     * @see #setViewExtents
     * @see #setPage
    */
    public ViewState(PAN_CtlRange extents, int page){
	setViewExtents(extents);
        // No range check, so any int is stored, including values below -1.
        setPage(page);
    }

    /*-
     * Returns the current viewing extents which may be wider than the current drawing extents
     * to create an effect like a zoom out.
     * @return  viewing extents
     * @see #setViewExtents
    */
    public PAN_CtlRange getViewExtents (){
	return m_viewExtents;
    }

    /*-
     * Sets the current viewing extents which may be wider than the current drawing extents
     * to create an effect like a zoom out.
     * @param extents viewing extents
     * @see #getViewExtents
    */
    public void setViewExtents (PAN_CtlRange extents){
	m_viewExtents = extents;
    }

    /*-
     * Returns a 0 relative page number.
     * @return page 0 based page, -1 indicates current page
     * @see #setPage
    */
    public int getPage(){
	return m_pageIndex;
    }

    /*-
     * Defines a 0 relative page number.
     * @param page 0 based page, -1 indicates current page
     * @see #getPage
    */
    public void setPage(int page){
	m_pageIndex = page;
    }

    /**
     * Two states are equal when their pages match and their extents are either both null or equal
     * under PAN_CtlRange.equals. Any ViewState subclass passes the instanceof test here, so only
     * these two fields are compared.
     */
    public boolean equals(Object other){
	if(other == null){
	    return false;
	}
	if(! (other instanceof ViewState)){
	    return false;
	}
	// Pages are compared first because it is the cheaper test. A page mismatch returns before
	// extents are looked at.
	ViewState otherViewState = (ViewState) other;
	// compare pages
	if(this.getPage() != otherViewState.getPage()){
	    return false;
	}
	if ( (this.getViewExtents() == null) &&
	     (otherViewState.getViewExtents() == null) ) {
	    return true;
	} else if ( (this.getViewExtents() == null) ||
		    (otherViewState.getViewExtents() == null) ) {
	    return false;
	} else {
	    return this.getViewExtents().equals(otherViewState.getViewExtents());
	}
    }

}
