package com.melsanor.core;

import java.io.Serializable;

 /**
 * A coordinate system. A coordinate system is represented by a <code>Matrix</code>
 * and an ID number. All transformations done by this class are full 3D transformations.
 * The last column of the <code>Matrix</code> defines the position of the coordinate
 * system. The first, second and third columns define the axis x, y et z respectively.
 * <br>The elements of the matrix M read as follow:
 * <li> For each line (i=0,1,2):
 * <br>&nbsp;&nbsp;M0i = axis x, coordinate i - M1i = axis y, coordinate i
 * <br>&nbsp;&nbsp;M2i = axis z, coordinate i - M3i = position coordinate i
 * <br><li>M33 = 1
 * <br><br>The identity <code>Matrix</code> corresponds to the base coordinate and all the other coordinate systems
 * are defined relative to it.
 * @see HMatrix
 */
public class CoordinateSystem implements Serializable
{
  /**
   * Fixed serialization identifier; changing it makes previously serialized instances unreadable.
   */
  static final long serialVersionUID = 7181564281386756424L;

  /**
   * This is the baseTransform that is applied to the coordinate system
   * whenever its matrices are recomputed.
   */
  private static final HMatrix baseTransform = new HMatrix(new double[] {
    1, 0, 0, 0,
    0, 1, 0, 0,
    0, 0, 1, 0,
    0, 0, 0, 1 });

  /**
   * Two systems are equal and hash alike when this ID matches, whatever their axes, position or
   * name.
   */
  private int m_id;
  private String m_name;
  /**
   * The axes and position as the caller set them; m_matrix and m_matrixInv are derived from it in
   * recomputeMatrices and must not be edited directly.
   */
  private HMatrix m_matrixData;
  /**
   * Derived from m_matrixData on every change; getCoordinate applies it to go from this system's
   * coordinates to base coordinates.
   */
  private HMatrix m_matrix = new HMatrix();
  /**
   * Inverse of m_matrix, refreshed after it; getCoordinate applies it to go from base coordinates
   * into this system.
   */
  private HMatrix m_matrixInv = new HMatrix();
  private boolean m_show;

  /**
   * Creates a <CODE>CoordinateSystem</CODE> with an identity Matrix, not
   * displayed.
   * @param ID the system ID
   * @param name the system name
   */
  public CoordinateSystem(int ID, String name) {
    // Null position and axes leave the identity data from the main constructor in place.
    this(ID, name, null, null, null, null, false);
  }

  /**
   * Create a copy of a <CODE>CoordinateSystem</CODE>.
   * @param sys a <CODE>CoordinateSystem</CODE>.
   */
  public CoordinateSystem(CoordinateSystem sys) {
    // The four points are freshly filled copies, so the new system shares no matrix with sys.
    this(sys.getID(), sys.getName(), sys.getPosition(null), sys.getAxis(0, null),
         sys.getAxis(1, null), sys.getAxis(2, null), sys.isTrihedronDisplayed());
  }

  /**
   * Create a copy of a <CODE>CoordinateSystem</CODE>.
   * @param ID The ID of the coordinate system
   * @param sys a <CODE>CoordinateSystem</CODE>.
   */
  public CoordinateSystem(int ID, CoordinateSystem sys) {
    this(ID, sys.getName(), sys.getPosition(null), sys.getAxis(0, null),
         sys.getAxis(1, null), sys.getAxis(2, null), sys.isTrihedronDisplayed());
  }

  /**
   * Creates a new <code>CoordinateSystem</code>.
   * @param ID - system id
   * @param name - system name
   * @param pos - position coordinates
   * @param mx - x axis direction
   * @param my - y axis direction
   * @param mz - z axis direction
   * @param show - true if the Virtual Trihedron is displayed
   * <br><b>Note:</b> mx my and mz must be orthonormal and direct. Otherwise
   * mx, my, mz ar not normalized and the easiest way is to insert dummy values.
   */
  public CoordinateSystem(int ID, String name, PAN_CtlPoint pos, PAN_CtlPoint mx, PAN_CtlPoint my,
                          PAN_CtlPoint mz, boolean show) {
    m_id = ID;
    m_name = name;
    m_show = show;
    // Starts from identity so that any null argument to set keeps the identity column for that
    // item.
    m_matrixData = HMatrix.IDENTITY();

    // The derived matrices start as plain new HMatrix objects and only become valid once this call
    // recomputes them.
    this.set(pos, mx, my, mz);
  }

  /**
   * Gets this <code>CoordinateSystem</code> ID.
   * @return the ID.
   */
  public int getID() {
    return m_id;
  }

  /**
   * Sets the name of the <code>CoordinateSystem</code>.
   * @param name - the name to set
   */
  public void setName(String name) {
    m_name = name;
  }

  /**
   * Gets this <code>CoordinateSystem</code> name.
   * @return the name
   */
  public String getName() {
    return m_name;
  }


  /**
   * Sets this coordinate system thanks to 4 <code>PAN_CtlPoint</code>
   * corresponding to the position of the origin (pos) and the 3 axis (mx, my and mz).
   * If one of these variables is <CODE>null</CODE>, current value of
   * related item is not modified.
   * <br><b>Note:</b> mx my and mz must be orthonormal and direct. Otherwise
   * mx, my, mz ar not normalized and the easiest way is to insert dummy values.
   * @param pos the position of the origin
   * @param mx the x axis
   * @param my the y axis
   * @param mz the z axis
   */
  public void set(PAN_CtlPoint pos, PAN_CtlPoint mx, PAN_CtlPoint my, PAN_CtlPoint mz)
  {
    // Each setter recomputes on its own; the final call covers the case where every argument is
    // null.
    setPosition(pos);
    setAxis(0, mx);
    setAxis(1, my);
    setAxis(2, mz);
    recomputeMatrices();
  }

  /**
   * This method sets the origin of this <CODE>CoordinateSystem</CODE> accordingly
   * to the parameters
   * If this <code>PAN_CtlPoint</code> is <code>null</null>, the position of the
   * coordinate system is not modified.
   * @param pos on origin coordinates
   */
  public void setPosition(PAN_CtlPoint pos) {
    if (pos != null)
    {
      // The true flag is passed straight to HMatrix.translate; its meaning is defined there.
      m_matrixData.translate(pos, true);
      recomputeMatrices();
    }
  }

  /**
   * Gets the position of the coordiante system.
   * @param pos a <code>PAN_CtlPoint</code> that has to be filled with <CODE>this</CODE>'s coordinates.
   * If <CODE>null</CODE>, a new <CODE>PAN_CtlPoint</CODE> will be created and filled.
   * @return the position coordinates of the <CODE>CoordinateSystem</CODE>
   */
  public PAN_CtlPoint getPosition(PAN_CtlPoint pos) {
    return m_matrixData.getTranslation(pos);
  }


  /**
   * This method sets one of the axis of this <CODE>CoordinateSystem</CODE> accordingly
   * to parameters.
   * If the <code>PAN_CtlPoint</code> is <code>null</null>, the axis of
   * the coordinate system is not modified.
   * <br><b>Note:</b> it's up to the user to check whether
   * the value given by the <CODE>PAN_CtlPoint</CODE> is suitable for an axis.
   * @param axis the id of the axis (0 for x, 1 for y, 2 for z).
   * @param p a <CODE>PAN_CtlPoint</CODE> giving the coordinates of the new axis.
   */
  public void setAxis(int axis, PAN_CtlPoint p) {
    // An axis index outside 0..2 is ignored without error, as is a null point.
    if (p != null && axis <= 2 && axis >= 0)
    {
    // set x, y, z coordinates
      for (int i = 0; i < 3; i++)
        m_matrixData.setElement(i, axis, p.coord(i));

      recomputeMatrices();
    }
  }

  /**
   * Gets the axis of the coordiante system.
   * @param axis the id of the axis (0 for x, 1 for y, 2 for z).
   * @param axisPt a <code>PAN_CtlPoint</code> that has to be filled with the coordinates of the axis.
   * If <CODE>null</CODE>, a new <CODE>PAN_CtlPoint</CODE> will be created and filled.
   * @return the axis of the <CODE>CoordinateSystem</CODE>
   */
  public PAN_CtlPoint getAxis(int axis, PAN_CtlPoint axisPt)
  {
    // Out-of-range axis returns null and leaves axisPt unchanged.
    if (axis > 2 || axis < 0)
      return null;

    if (axisPt == null)
      axisPt = new PAN_CtlPoint();
    for (int i = 0; i < 3; i++)
      axisPt.set(i, m_matrixData.getElement(i,axis));
    return axisPt;
  }

  /**
   * Indicates whether the <CODE>CoordinateSystem</CODE> should be displayed
   * (as trihedron).
   * @param show <code>true</code> if the system is displayed
   */
  public void displayTrihedron(boolean show) {
    m_show = show;
  }

  /**
  * Indicates whether the <CODE>CoordinateSystem</CODE> should be displayed
  * (as trihedron).
  * @return <code>true</code> if the coordinate system is displayed
  */
  public boolean isTrihedronDisplayed() {
    return m_show;
  }

  /**
   * Returns the matrix associated with this coordinate system.
   * @param matrix a <CODE>HMatrix</CODE> that has to be filled with the <CODE>this</CODE> Matrix content.
   * If <CODE>null</CODE>, a new Matrix is created an filled.
   * @return a <CODE>HMatrix</CODE> representing this coordiante system.
   */
  public HMatrix getMatrix(HMatrix matrix) {

      // Returns a copy, so callers cannot alter the cached matrix through the result.
      if (matrix == null)
        matrix = new HMatrix(m_matrix);
      else
        matrix.setMatrix(m_matrix);
      return matrix;
  }

   /**
    * Returns the matrix associated with the transform matrix.
    * @param matrix a <CODE>HMatrix</CODE> that has to be filled with <CODE>this</CODE>'s Matrix content.
    * If null, a new Matrix is created an filled.
    * @return a <CODE>HMatrix</CODE>
    */
   public HMatrix getMatrixData(HMatrix matrix) {

      if (matrix == null)
        matrix = new HMatrix(m_matrixData);
      else
        matrix.setMatrix(m_matrixData);
      return matrix;
  }

   /**
    * Sets the matrixData field of the <CODE>CoordinateSystem</CODE>.
    * Sets the new matrix data and adjust the matrix and inverse matrix
    * accordingly.
    * Generally these values shouldn't be changed with this method.
    * @param matrix - the new matrix data
    */
   public void setMatrixData(HMatrix matrix) {

     // Stores the caller's matrix itself, not a copy; later edits by the caller bypass
     // recomputeMatrices until another setter runs.
     if (null != matrix) {
       m_matrixData = matrix;
       recomputeMatrices();
     }
   }

  /**
   * Gets a <code>PAN_CtlPoint</code> <CODE>pt</CODE> accordingly to <CODE>this</CODE> coordinate sytem.
   *
   * @param pt a <CODE>PAN_CtlPoint</CODE> coresponding to coordinates in this system.
   * @param sys the <CODE>CoordinateSystem</CODE> of reference (<CODE>null</CODE> for the main coordinate system).
   * @param ret a <CODE>PAN_CtlPoint</CODE> that will be filled with the coordinates of the point in <CODE>sys</CODE>'s system.
   * If <CODE>null</CODE>, a new <CODE>PAN_CtlPoint</CODE> will be created and filled.
   * @return then coordinates of the given point in <CODE>sys</CODE>'s system .
   */
  public final static PAN_CtlPoint getCoordinate(PAN_CtlPoint pt, CoordinateSystem sys,
                                                 PAN_CtlPoint ret, CoordinateSystem sysRef)
  {
    // A null point yields null and leaves ret untouched.
    if (pt == null)
    return null;

    if (ret == null)
      ret = new PAN_CtlPoint();
    // Copying first lets pt and ret be the same object without corrupting the input.
    ret.setPoint(pt);
    // Order matters: first out of sys into base coordinates, then into sysRef; a null system skips
    // its step and is treated as the base.
    if (sys != null)
             ret = sys.m_matrixInv.transform(ret, ret);
    if (sysRef != null)
         ret = sysRef.m_matrix.transform(ret, ret);

    return ret;
  }

  /**
   * Returns the name of this coordinate system.
   *
   * @return the name of this coordinate system.
   */
  public String toString() {
    return this.getName();
  }

  /**
   * This matrix recompute both the matrix and the inverse matrix once
   * the matrixData has been changed.
   */
  private void recomputeMatrices() {

    // Works on m_matrix in place: copy the data, invert it, premultiply by baseTransform, then
    // store the inverse of the result.
    m_matrix.setMatrix(m_matrixData);
    m_matrix.invert();
    m_matrix = baseTransform.mult(m_matrix, m_matrix);
    // Must run after m_matrix is final, or m_matrixInv would not be its inverse.
    m_matrix.invert(m_matrixInv);
  }

  /**
   * Returns the hashcode of this coordinate system.
   *
   * @return the id of this coordinate system.
   */
  public int hashCode() {
    return this.getID();
  }

  /**
   * Returns true if object is an instance of CoordinateSystem with the same ID.
   *
   * @return true if object is a CoordinateSystem and its ID matches.
   */
  public boolean equals(Object o) {

    // Uses only the ID, consistent with hashCode.
    if (o instanceof CoordinateSystem) {
      if (((CoordinateSystem)o).getID() == this.getID()) {
        return true;
      }
      return false;
    }
    else
      return false;
 }
}
