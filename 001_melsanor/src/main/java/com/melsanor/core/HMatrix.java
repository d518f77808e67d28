/*
 * Holds a 4×4 double matrix in a 16-element row-major array and provides the operations of a 3D
 * homogeneous transform: building it from arrays, axes, axis-angle rotations, projection volumes
 * and viewports; combining, transposing and inverting it; and applying it to points and 4-vectors.
 * Every element access goes through getElement/setElement with index 4*row+col, so column 3 of
 * rows 0–2 holds the translation. The upper 3×3 block is treated as a rotation whose rows carry
 * per-axis scale: getScales measures row lengths, scale multiplies rows, and invert, slerp and
 * getEulerAnglesXYZ divide those lengths back out before working on the rotation. Several mutators
 * return this or a caller-supplied result so calls can be chained, and methods taking a result
 * argument allocate a new matrix when it is null.
 */
package com.melsanor.core;

import java.io.Serializable;

/**
 * Instances are mutable: the setters and the in-place scale, translate, transpose and invert
 * change m_matrix directly, so every holder of a shared instance sees the change.
 */
public class HMatrix implements Serializable, Cloneable, Transform {

    /**
     * Bound applied to each component of the vector in create_vmatrix before it is normalized.
     */
    private static final double LARGE = 1000000.0;

    /**
     * Tolerance for the smallest angle setMatrix(axis, rad) will apply, for isScale, and for the
     * near-+z test in create_vmatrix.
     */
    private static final double VERYSMALL = 1.0E-4;
    /**
     * Tolerance used in create_vmatrix for treating a component or a whole vector as zero.
     */
    private static final double EXTREMELYVERYSMALL = 1.0E-12;
    /**
     * Compared with the x and y of the normalized vector in create_vmatrix to decide whether it
     * lies close enough to the z axis that the Y axis must be used for the cross product.
     */
    private static final double THRESHOLD_VALUE = 0.015625;

    private static final int MATRIX_SIZE = 4;
    /**
     * Stride between diagonal entries in the row-major array: indices 0, 5, 10 and 15 are exactly
     * the ones with index % 5 == 0.
     */
    private static final int MATRIX_DIAG = MATRIX_SIZE + 1;
    private static final int MATRIX_LEN = MATRIX_SIZE * MATRIX_SIZE;

    /**
     * Returns a fresh matrix on each call, so the caller may modify it without affecting anyone
     * else.
     */
    public static final HMatrix IDENTITY() { return new HMatrix(); }

    /**
     * Row-major storage: element (row, col) is at 4*row + col; rows 0–2 of column 3 hold the
     * translation and row 3 is the homogeneous row.
     */
    private final double[] m_matrix = new double[MATRIX_LEN];

    public HMatrix() {
        loadIdentity();
    }

    /**
     * The size argument is not read; the 2D array must still have at least four rows of at least
     * four values each.
     */
    public HMatrix(double[][] p_mat, final long p_size) {
        this(p_mat);
    }

    public HMatrix(double[][] p_mat) {
        this();
        setMatrix(p_mat);
    }

    /**
     * If the array has fewer than 16 values, setMatrix refuses it and the new matrix stays
     * identity.
     */
    public HMatrix(double[] p_mat) {
        this();
        setMatrix(p_mat);
    }

    /**
     * Copies the values, so later changes to either matrix do not affect the other.
     */
    public HMatrix(final HMatrix copy) {
        this(copy.m_matrix);
    }

    /**
     * If the angle magnitude is below VERYSMALL or the axis is null, the rotation is skipped and
     * the result is identity.
     */
    public HMatrix(final PAN_CtlPoint axis, final double rad) {
        this();
        setMatrix(axis, rad);
    }

    /**
     * Does not call loadIdentity; the array starts as all zeros, so the translation and the first
     * three entries of row 3 stay 0 and only (3,3) is set to 1.
     */
    public HMatrix(final PAN_CtlPoint xAxis, final PAN_CtlPoint yAxis, final PAN_CtlPoint zAxis) {
        setMatrix(xAxis, yAxis, zAxis);
    }

    /**
     * Starts from identity because each projection builder writes only the entries it needs;
     * throws IllegalStateException when the builder reports a degenerate volume.
     */
    public HMatrix(final PAN_CtlRange range, final boolean perspective, final boolean invert) {
        loadIdentity();
        boolean result;
        if (perspective) {
            result = invert ? toFrustumInverse(range) : toFrustum(range);
        } else {
            result = invert ? toOrthographicInverse(range) : toOrthographic(range);
        }
        if (!result) {
            throw new IllegalStateException(
                    "Failed to create projection matrix: invalid volume");
        }
    }

    /**
     * viewport is indexed as {x, y, width, height}; only the inverse mapping can fail, when the
     * width or height is near zero.
     */
    public HMatrix(final double[] viewport, final boolean invert) {
        loadIdentity();
        if (!(invert ? toViewportInverseMapping(viewport) : toViewportMapping(viewport))) {
            throw new IllegalStateException("Failed to create viewport matrix: invalid viewport");
        }
    }

    /**
     * There is no bounds check: a pair outside 0–3 either lands on another element (for example
     * (0,4) reads (1,0)) or throws ArrayIndexOutOfBoundsException.
     */
    public final double getElement(final int row, final int col) {
        final int index = MATRIX_SIZE * row + col;
        return m_matrix[index];
    }

    public void setElement(final int row, final int col, final double elem) {
        final int index = MATRIX_SIZE * row + col;
        m_matrix[index] = elem;
    }

    public boolean setMatrix(double[][] newMatrix, final long p_size) {
        return setMatrix(newMatrix);
    }

    /**
     * Copies four values from each of the first four rows; extra rows or columns are ignored,
     * shorter ones make System.arraycopy throw, and the method reports true whenever it returns.
     */
    public boolean setMatrix(double[][] newMatrix) {
        for (int index = 0; index < MATRIX_SIZE; ++index) {
            System.arraycopy(newMatrix[index], 0, m_matrix, MATRIX_SIZE * index, 4);
        }
        return true;
    }

    /**
     * The axes become the columns of the 3×3 block, so transform maps (1,0,0) to xAxis plus the
     * translation; column 3 and the rest of row 3 keep their previous values.
     */
    public boolean setMatrix(final PAN_CtlPoint xAxis, final PAN_CtlPoint yAxis, final PAN_CtlPoint zAxis) {
        setElement(0, 0, xAxis.x); setElement(1, 0, xAxis.y); setElement(2, 0, xAxis.z);
        setElement(0, 1, yAxis.x); setElement(1, 1, yAxis.y); setElement(2, 1, yAxis.z);
        setElement(0, 2, zAxis.x); setElement(1, 2, zAxis.y); setElement(2, 2, zAxis.z);
        setElement(3, 3, 1.0);
        return true;
    }

    /**
     * Returns false without copying for null or for this matrix itself.
     */
    public boolean setMatrix(final HMatrix newMatrix) {
        return newMatrix != null && newMatrix != this && setMatrix(newMatrix.m_matrix);
    }

    /**
     * An array shorter than 16 leaves the matrix untouched and returns false; entries past the
     * sixteenth are ignored.
     */
    public final boolean setMatrix(final double[] newMatrix) {
        if (newMatrix.length >= MATRIX_LEN) {
            System.arraycopy(newMatrix, 0, m_matrix, 0, MATRIX_LEN);
            return true;
        }
        return false;
    }

    /**
     * Writes only the 3×3 block, using the axis-angle rotation formula for a unit axis, and leaves
     * the translation and row 3 unchanged. Example: axis (0,0,1) and rad π/2 give cos 0 and sin 1,
     * so (0,1) = -1, (1,0) = 1 and (2,2) = 1, and (1,0,0) maps to (0,1,0).
     */
    public void setMatrix(final PAN_CtlPoint axis, final double rad) {
        // An angle magnitude below VERYSMALL leaves the matrix untouched rather than writing a
        // near-identity rotation.
        if (!(Math.abs(rad) < VERYSMALL) && axis != null) {
            final double cosRad = Math.cos(rad);
            final double sinRad = Math.sin(rad);
            double tempValue = axis.x * axis.x;
            setElement(0, 0, tempValue + cosRad * (1.0D - tempValue));
            tempValue = axis.y * axis.y;
            setElement(1, 1, tempValue + cosRad * (1.0D - tempValue));
            tempValue = axis.z * axis.z;
            setElement(2, 2, tempValue + cosRad * (1.0D - tempValue));
            tempValue = axis.x * axis.y * (1.0D - cosRad);
            double tempValue2 = axis.z * sinRad;
            setElement(0, 1, tempValue - tempValue2);
            setElement(1, 0, tempValue + tempValue2);
            tempValue = axis.x * axis.z * (1.0D - cosRad);
            tempValue2 = axis.y * sinRad;
            setElement(0, 2, tempValue + tempValue2);
            setElement(2, 0, tempValue - tempValue2);
            tempValue = axis.y * axis.z * (1.0D - cosRad);
            tempValue2 = axis.x * sinRad;
            setElement(1, 2, tempValue - tempValue2);
            setElement(2, 1, tempValue + tempValue2);
        }
    }

    /**
     * Overloads rather than overrides Object.equals, so it is chosen only when the argument's
     * static type is HMatrix; entries are compared exactly, with no tolerance.
     */
    public boolean equals(final HMatrix obj) {

        if (obj == null) {
            return false;
        }

        double[] mat = m_matrix;
        double[] objMat = obj.m_matrix;
        for (int index = 0; index < MATRIX_LEN; ++index) {
            if (mat[index] != objMat[index]) {
                return false;
            }
        }

        return true;
    }

    /**
     * Exact test: a matrix that differs only by rounding error fails it, whereas
     * isIdentity(double) accepts it.
     */
    public boolean isIdentity() {
        double[] mat = m_matrix;
        for (int index = 0; index < MATRIX_LEN; ++index) {
            final boolean isOnDiag = index % MATRIX_DIAG == 0;
            if (isOnDiag && mat[index] != 1.0 || !isOnDiag && mat[index] != 0.0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Each entry may differ from the identity entry by at most epsilon.
     */
    public boolean isIdentity(final double epsilon) {
        double[] mat = m_matrix;
        for (int index = 0; index < MATRIX_LEN; ++index) {
            final boolean isOnDiag = index % MATRIX_DIAG == 0;
            if (isOnDiag && Math.abs(mat[index] - 1.0) > epsilon
                    || !isOnDiag && Math.abs(mat[index]) > epsilon) {
                return false;
            }
        }
        return true;
    }

    public void loadIdentity() {
        double[] mat = m_matrix;
        for (int index = 0; index < MATRIX_LEN; ++index) {
            if (index % MATRIX_DIAG == 0) {
                mat[index] = 1.0;
            } else {
                mat[index] = 0.0;
            }
        }
    }

    /**
     * Returns this × mult in a new matrix; this is the left operand.
     */
    public HMatrix mult(final HMatrix mult) {
        return mult(mult, null);
    }

    /**
     * Computes this × mult (rows of this times columns of mult) into result, allocating one when
     * result is null, and returns null when mult is null.
     */
    public HMatrix mult(HMatrix mult,
        HMatrix result) {

        if (mult == null) {
            return null;
        }
        if (result == null) {
            result = new HMatrix();
        }
        HMatrix me = this;
        // When result aliases an operand, that operand is copied first: writing (row, col) into
        // this would otherwise change values that the same row still has to read for later
        // columns.
        if (result == this) {
            me = new HMatrix(this);
        }
        if (result == mult) {
            mult = new HMatrix(mult);
        }

        for (int row = 0; row < MATRIX_SIZE; ++row) {
            for (int col = 0; col < MATRIX_SIZE; ++col) {
                double sum = 0.0;
                for (int index = 0; index < MATRIX_SIZE; ++index) {
                    sum += me.getElement(row, index) * mult.getElement(index, col);
                }
                result.setElement(row, col, sum);
            }
        }

        return result;
    }

    /**
     * Applies rows 0–2 as an affine map, p → 3×3·p + column 3; row 3 is ignored, so no perspective
     * divide is done.
     */
    public PAN_CtlPoint transform(final PAN_CtlPoint sourcePoint,
            PAN_CtlPoint destPoint) {
        if (sourcePoint == null) {
            return null;
        }
        if (destPoint == null) {
            destPoint = new PAN_CtlPoint(sourcePoint);
        }

        double x = getElement(0, 3);
        double y = getElement(1, 3);
        double z = getElement(2, 3);
        // Sums build up in locals and are written only by setPoint at the end, so destPoint may be
        // the same object as sourcePoint.
        for (int index = 0; index < 3; ++index) {
            x += getElement(0, index) * sourcePoint.coord(index);
            y += getElement(1, index) * sourcePoint.coord(index);
            z += getElement(2, index) * sourcePoint.coord(index);
        }

        destPoint.setPoint(x, y, z);
        return destPoint;
    }

    /**
     * Like transform but without the translation column, so it maps directions and offsets rather
     * than positions.
     */
    public PAN_CtlPoint transformRelative(final PAN_CtlPoint sourcePoint,
            PAN_CtlPoint destPoint) {
        if (sourcePoint == null) {
            return null;
        }
        if (destPoint == null) {
            destPoint = new PAN_CtlPoint(sourcePoint);
        }

        double x = 0.0;
        double y = 0.0;
        double z = 0.0;
        for (int index = 0; index < 3; ++index) {
            x += getElement(0, index) * sourcePoint.coord(index);
            y += getElement(1, index) * sourcePoint.coord(index);
            z += getElement(2, index) * sourcePoint.coord(index);
        }

        destPoint.setPoint(x, y, z);
        return destPoint;
    }

    /**
     * Reads column 3 of rows 0–2, filling result when it is given and creating a new point
     * otherwise.
     */
    public PAN_CtlPoint getTranslation(PAN_CtlPoint result) {
        if (result == null) {
            result = new PAN_CtlPoint(getElement(0, 3),
                    getElement(1, 3), getElement(2, 3));
        } else {
            result.setPoint(getElement(0, 3),
                    getElement(1, 3), getElement(2, 3));
        }
        return result;
    }

    public PAN_CtlPoint getTranslation() {
        return getTranslation(null);
    }

    /**
     * Writes only column 3: fReset replaces the translation, otherwise the vector is added, so the
     * offset is in output space and is not rotated or scaled by the 3×3 block. Example: adding
     * (1,2,3) to a translation of (5,0,0) gives (6,2,3); with fReset it gives (1,2,3).
     */
    public HMatrix translate(final PAN_CtlPoint translation, final boolean fReset) {

        for (int index = 0; index < 3; ++index) {
            final double oldVal = fReset ? 0.0 : getElement(index, 3);
            setElement(index, 3, translation.coord(index) + oldVal);
        }
        return this;
    }

    /**
     * Sets column 3 to the coordinates of a default-constructed point, replacing any existing
     * offset.
     */
    public HMatrix removeTranslation() {
        return translate(new PAN_CtlPoint(), true);
    }

    public PAN_CtlPoint getScales() {
        return getScales(null);
    }

    /**
     * The scale of each axis is the length of the matching row of the 3×3 block; for example, rows
     * scaled by 2, 3 and 4 from identity give (2, 3, 4).
     */
    public PAN_CtlPoint getScales(PAN_CtlPoint result) {

        if (result == null) {
            result = new PAN_CtlPoint();
        }

        for (int row = 0; row < 3; ++row) {
            double sumSqrs = 0.0;
            for (int col = 0; col < 3; ++col) {
                final double elem = getElement(row, col);
                sumSqrs = sumSqrs + elem * elem;
            }
            result.set(row, Math.sqrt(sumSqrs));
        }
        return result;
    }

    //get average scale value.
    public double getScale() {

       // Mean of the three row lengths; for example, scales (1, 2, 3) give 2.
       PAN_CtlPoint scales= getScales();
       return (scales.x + scales.y + scales.z)/3.0;
    }

    /**
     * Multiplies row i of the 3×3 block by scale[i]. With fUnscaleFirst, each factor is first
     * divided by the current row length so the row ends at that length: rows of length 2 and a
     * target of 1 give a factor of 0.5. That division writes into the caller's point, and an axis
     * whose current length is 0 keeps the raw factor.
     */
    public HMatrix scale(final PAN_CtlPoint scale, final boolean fUnscaleFirst) {

        if (fUnscaleFirst) {
            final PAN_CtlPoint currScales = getScales();
            if (currScales.x != 0.0) {
                scale.x = scale.x / currScales.x;
            }
            if (currScales.y != 0.0) {
                scale.y = scale.y / currScales.y;
            }
            if (currScales.z != 0.0) {
                scale.z = scale.z / currScales.z;
            }
        }

        for (int row = 0; row < 3; ++row) {
            for (int col = 0; col < 3; ++col) {
                setElement(row, col, getElement(row, col) * scale.coord(row));
            }
        }

        return this;
    }

    public HMatrix scale(final double scale, final boolean fUnscaleFirst) {

        return scale(new PAN_CtlPoint(scale, scale, scale), fUnscaleFirst);
    }

    /**
     * Brings each row of the 3×3 block to length 1; a row of length 0 is multiplied by 1 and stays
     * zero.
     */
    public HMatrix removeScale() {

        return scale(1.0, true);
    }

    /**
     * True when every row length of the 3×3 block is within VERYSMALL of 1, that is, when the
     * matrix carries no scaling.
     */
    public boolean isScale() {

        final PAN_CtlPoint scales = getScales();
        for (int index = 0; index < 3; ++index) {
            if (Math.abs(scales.coord(index) - 1.0) > VERYSMALL) {
                return false;
            }
        }
        return true;
    }

    /**
     * The images of the unit axes are the columns of the 3×3 block, and (col0 × col1)·col2 is its
     * determinant; a negative value means the map flips handedness. Each axis point is overwritten
     * in place by transformRelative.
     */
    public boolean isReflection() {
        //test for reflections
        final PAN_CtlPoint xAxis = new PAN_CtlPoint(1.0, 0, 0);
        final PAN_CtlPoint yAxis = new PAN_CtlPoint(0, 1.0, 0);
        final PAN_CtlPoint zAxis = new PAN_CtlPoint(0, 0, 1.0);
        final PAN_CtlPoint rotatedXAxis = transformRelative(xAxis, xAxis);
        final PAN_CtlPoint rotatedYAxis = transformRelative(yAxis, yAxis);
        final PAN_CtlPoint rotatedZAxis = transformRelative(zAxis, zAxis);
        final PAN_CtlPoint crossProd = rotatedXAxis.cross(rotatedYAxis);
        return crossProd.dot(rotatedZAxis) < 0.0;
    }

    /**
     * Transposes only the 3×3 block into result; column 3 and row 3 are copied unchanged, so the
     * translation stays where it was. A null result allocates a new matrix.
     */
    public HMatrix transpose(final HMatrix result) {
        if (result == null) {
            return transpose(new HMatrix());
        }
        
        // The transpose of identity is identity, so in that case only a separate result needs
        // loading.
        if (!isIdentity()) {

            //first set the rotation elements of matrix
            for (int row = 0; row < 3; ++row) {
                //set diagonal
                result.setElement(row, row, getElement(row, row));

                // Each off-diagonal pair is visited once, and the old (row, col) is saved in elem
                // before being written, so the swap also works when result is this.
                for (int col = 0; col < row; ++col) {
                    double elem = getElement(row, col);
                    result.setElement(row, col, getElement(col, row));
                    result.setElement(col, row, elem);
                }
            }
            
            //set translation and padding in 4th row and column
            for (int row = 0; row < 3; ++row) {
                result.setElement(row, 3, getElement(row, 3));
                result.setElement(3, row, getElement(3, row));
            }
            result.setElement(3, 3, getElement(3, 3));
        } else if (result != this) {
            result.loadIdentity();
        }
        return result;
    }

    public HMatrix transpose() {
        return transpose(this);
    }

    /**
     * Builds the inverse of M = [A | t] as [A⁻¹ | -A⁻¹t], finding A⁻¹ from row scales and a
     * transpose; this equals the true inverse only when the rows of A are mutually orthogonal, as
     * for a rotation with per-row scale. Example: A = 2I and t = (5,0,0) give A⁻¹ = 0.5I and a
     * translation of (-2.5,0,0), which inverts x' = 2x + 5 to x = 0.5x' - 2.5.
     */
    public HMatrix invert(final HMatrix result) {
        if (result == null) {
            return invert(new HMatrix());
        }
        
        if (!isIdentity()) {

            //first extract translation vector
            PAN_CtlPoint translation = getTranslation();

            //take our tranformation matrix and remove the translation (replace with 0)
            result.setMatrix(this);
            // Column 3 is reset so the later transform of t applies only the inverted block; the
            // copy just above is skipped when result is this, since setMatrix refuses to copy a
            // matrix onto itself, and result already holds the values.
            result.removeTranslation();

            //get scale vector of matrix and convert to inverse values
            PAN_CtlPoint scales = getScales();
            // Row scales become reciprocals, and a zero scale stays 0. Because scale(scales, true)
            // then divides by the current length again, row i is multiplied by 1/s², turning s·r
            // into r/s; the transpose then places r/s in column i, which gives R⁻¹S⁻¹.
            for (int index = 0; index < 3; ++index) {
                final double element = scales.coord(index);
                if (element > 0.0) {
                    scales.set(index, 1.0 / element);
                }
            }

            //apply the inverse scales, then transpose the rotation
            result.scale(scales, true).transpose();

            //reset the bottom row
            for (int i = 0; i < 4; i++) {
                // transpose copied the old row 3 back, so it is forced to 0 0 0 1 here; any
                // projective part of the source is dropped.
                result.setElement(3, i, i == 3 ? 1.0 : 0.0);
            }

            //premultiply the inverted scale & rotation matrix by the negative of the transformed translation
            //vector to generate inverted final matrix
            result.translate(result.transform(translation, translation).scale(-1.0), true);
        } else if (result != this) {
            result.loadIdentity();
        }
          
        return result;
    }

    /**
     * Inverts in place.
     */
    public HMatrix invert() {
        return invert(this);
    }

    /*
     * create an orthogonal transformation to align with view vector. this
     * basically just makes up orthogonal vectors for the right and up vector
     * based on the view vector. the view vector is passed in and becomes the w
     * row of the matrix. the right and up vectors fill out the u & v row of the
     * matrix.
     */
    public void create_vmatrix(double vup_x, double vup_y, double vup_z,
            double vup_w) {
        // The rows of the result are u, v and w = normalized vup, with zero translation. Because u
        // = axis × w and v = w × u, the rows are orthonormal and u × v = w.
        double x, y, z, d;
        double ux, uy, uz, vx, vy, vz, wx, wy, wz;

        // Each component is clamped to ±LARGE separately, which changes the direction when only
        // some components are clamped: (2e6, 1, 0) becomes (1e6, 1, 0).
        if (vup_x > LARGE) {
            vup_x = LARGE;
        }
        if (vup_x < -LARGE) {
            vup_x = -LARGE;
        }
        if (vup_y > LARGE) {
            vup_y = LARGE;
        }
        if (vup_y < -LARGE) {
            vup_y = -LARGE;
        }
        if (vup_z > LARGE) {
            vup_z = LARGE;
        }
        if (vup_z < -LARGE) {
            vup_z = -LARGE;
        }

        //special cases
        if (Math.abs(vup_x) < EXTREMELYVERYSMALL
                && Math.abs(vup_y) < EXTREMELYVERYSMALL
                && Math.abs(vup_z - 1.0) < EXTREMELYVERYSMALL) {
            // A vector within EXTREMELYVERYSMALL of ±z is snapped to exactly (0,0,±1).
            vup_x = 0;
            vup_y = 0;
            vup_z = 1;
        } else if (Math.abs(vup_x) < EXTREMELYVERYSMALL
                && Math.abs(vup_y) < EXTREMELYVERYSMALL
                && Math.abs(vup_z + 1) < EXTREMELYVERYSMALL) {
            vup_x = 0;
            vup_y = 0;
            vup_z = -1;
        }

        if (Math.abs(vup_x) < EXTREMELYVERYSMALL
                && Math.abs(vup_y) < EXTREMELYVERYSMALL
                && Math.abs(vup_z) < EXTREMELYVERYSMALL) {
            // A zero vector falls back to +z, so the length d below is positive.
            vup_x = 0;
            vup_y = 0;
            vup_z = 1;
        }
        // Example: vup (0,0,5) normalizes to (0,0,1), takes the Y-axis branch with u = (1,0,0),
        // then gets v = (0,1,0), which produces identity.
        d = Math.sqrt(vup_x * vup_x + vup_y * vup_y + vup_z * vup_z);

        vup_x = vup_x / d;
        vup_y = vup_y / d;
        vup_z = vup_z / d;

        //create right vector as the y or z axis crossed with vup
        x = vup_x;
        y = vup_y;
        z = vup_z;
        // Near the z axis (|x| and |y| below THRESHOLD_VALUE), the Y axis is crossed with w,
        // giving u = (z, 0, -x); otherwise the Z axis is used, giving u = (-y, x, 0). Either way
        // the cross product stays away from zero length.
        if (Math.abs(x) < THRESHOLD_VALUE && Math.abs(y) < THRESHOLD_VALUE) {
            // Within the near-z case, a vector with some x or y and with z within VERYSMALL of 1
            // may still use the Z axis, but only when x and y are both positive, |y/x| or |x/y|
            // exceeds 1, the two ratios differ by more than VERYSMALL, and (z-1)² is below
            // EXTREMELYVERYSMALL.
            if (((Math.abs(x) > EXTREMELYVERYSMALL || Math.abs(y) > EXTREMELYVERYSMALL) && Math
                    .abs(z - 1.0) < VERYSMALL)) {
                double y_comp = 0;
                double z_comp = 0;
                if (Math.abs(x) > EXTREMELYVERYSMALL) {
                    y_comp = Math.abs(y / x);
                }
                if (Math.abs(y) > EXTREMELYVERYSMALL) {
                    z_comp = Math.abs(x / y);
                }

                if ((y_comp > 1.0 && y_comp != 0.0 || z_comp != 0.0
                        && z_comp > 1.0)
                        && (z - 1.0) * (z - 1.0) < EXTREMELYVERYSMALL
                        && Math.abs(y_comp - z_comp) > VERYSMALL && x > 0.0
                        && y > 0.0) {
                    ux = 0 * z - 1 * y;
                    uy = 1 * x - 0 * z;
                    uz = 0 * y - 0 * x;
                } else {
                    ux = 1 * z - 0 * y;
                    uy = 0 * x - 0 * z;
                    uz = 0 * y - 1 * x;
                }
            } else {
                ux = 1 * z - 0 * y;
                uy = 0 * x - 0 * z;
                uz = 0 * y - 1 * x;
            }
        } else {
            ux = 0 * z - 1 * y;
            uy = 1 * x - 0 * z;
            uz = 0 * y - 0 * x;
        }

        // A degenerate u falls back to the X axis before it is normalized.
        if (Math.abs(ux) < EXTREMELYVERYSMALL
                && Math.abs(uy) < EXTREMELYVERYSMALL
                && Math.abs(uz) < EXTREMELYVERYSMALL) {
            ux = 1;
            uy = 0;
            uz = 0;
        }

        // After normalizing, u is unit length and orthogonal to the unit vector w, so v = w × u,
        // computed next, is already unit length.
        d = Math.sqrt(ux * ux + uy * uy + uz * uz);
        ux = ux / d;
        uy = uy / d;
        uz = uz / d;

        //create vector which is vup cross u
        vx = y * uz - z * uy;
        vy = z * ux - x * uz;
        vz = x * uy - y * ux;

        wx = vup_x;
        wy = vup_y;
        wz = vup_z;

        //set elements of matrix
        setElement(0, 0, ux);
        setElement(0, 1, uy);
        setElement(0, 2, uz);
        setElement(0, 3, 0.0);

        setElement(1, 0, vx);
        setElement(1, 1, vy);
        setElement(1, 2, vz);
        setElement(1, 3, 0.0);

        setElement(2, 0, wx);
        setElement(2, 1, wy);
        setElement(2, 2, wz);
        setElement(2, 3, 0.0);

        // Row 3 and column 3 are reset, so any earlier translation or projective part is
        // discarded.
        setElement(3, 0, 0.0);
        setElement(3, 1, 0.0);
        setElement(3, 2, 0.0);
        setElement(3, 3, 1.0);
    }

    /**
     * Returns an independent copy through the copy constructor.
     */
    public Object clone() {
        return new HMatrix(this);
    }

    /**
     * Rows are written in order, each in brackets with space-prefixed values; for example,
     * identity starts "[[ 1.0 0.0 0.0 0.0][ 0.0 1.0".
     */
    public String toString() {

        String result = "[";

        for (int index = 0; index < MATRIX_SIZE; ++index) {
            result += "[";
            for (int elem = 0; elem < MATRIX_SIZE; ++elem) {
                result += " " + getElement(index, elem);
            }
            result += "]";
        }
        return result + "]";
    }

    /**
     * Full 4×4 product with a homogeneous 4-vector, without dividing by w; source needs at least
     * four entries. The inputs are read into locals first, so dest may be the same array as
     * source.
     */
    public double[] transform(final double[] source, double[] dest) {
        if (source == null) {
            return null;
        }
        if (dest == null) {
            dest = new double[MATRIX_SIZE];
        }

        final double src0 = source[0];
        final double src1 = source[1];
        final double src2 = source[2];
        final double src3 = source[3];
        for (int index = 0; index < MATRIX_SIZE; ++index) {
            dest[index] = getElement(index, 0) * src0;
            dest[index] += getElement(index, 1) * src1;
            dest[index] += getElement(index, 2) * src2;
            dest[index] += getElement(index, 3) * src3;
        }

        return dest;
    }

    /**
     * Fills the standard OpenGL orthographic form from the range bounds, mapping x and y from
     * [min, max] to [-1, 1], and z = -near to -1 and z = -far to 1. Example: an x range of -2..2
     * gives (0,0) = 0.5 and (0,3) = 0, so x = 2 maps to 1.
     */
    private boolean toOrthographic(final PAN_CtlRange range) {

        final double left = range.getMinX();
        final double right = range.getMaxX();
        final double bottom = range.getMinY();
        final double top = range.getMaxY();
        final double zNear = range.getMinZ();
        final double zFar = range.getMaxZ();
        // Any extent below 1e-07 is rejected because each extent is used as a divisor.
        if (Math.abs(right - left) < 1e-07
                || Math.abs(bottom - top) < 1e-07
                || Math.abs(zNear - zFar) < 1e-07) {

            return false;
        }
        setElement(0, 0, 2.0 / (right - left));
        setElement(0, 3, -(right + left) / (right - left));
        setElement(1, 1, 2.0 / (top - bottom));
        setElement(1, 3, -(top + bottom) / (top - bottom));
        setElement(2, 2, -2.0 / (zFar - zNear));
        setElement(2, 3, -(zFar + zNear) / (zFar - zNear));

        setElement(3, 3, 1);
        return true;
    }

    /**
     * Writes the inverse of toOrthographic's scale and offset entry by entry; it has no
     * degenerate-volume check and always reports success.
     */
    private boolean toOrthographicInverse(final PAN_CtlRange range) {

        final double left = range.getMinX();
        final double right = range.getMaxX();
        final double bottom = range.getMinY();
        final double top = range.getMaxY();
        final double zNear = range.getMinZ();
        final double zFar = range.getMaxZ();
        setElement(0, 0, (right - left) / 2);
        setElement(0, 3, (right + left) / 2);
        setElement(1, 1, (top - bottom) / 2);
        setElement(1, 3, (top + bottom) / 2);
        setElement(2, 2, (zFar - zNear) / -2);
        setElement(2, 3, (zFar + zNear) / -2);
        setElement(3, 3, 1);
        return true;
    }

    /**
     * Standard OpenGL frustum form: row 3 becomes (0, 0, -1, 0), so w' = -z, and dividing by w'
     * yields the perspective projection.
     */
    private boolean toFrustum(final PAN_CtlRange range) {

        final double left = range.getMinX();
        final double right = range.getMaxX();
        final double bottom = range.getMinY();
        final double top = range.getMaxY();
        final double zNear = range.getMinZ();
        final double zFar = range.getMaxZ();

        if (Math.abs(right - left) < 1e-07
                || Math.abs(bottom - top) < 1e-07
                || Math.abs(zNear - zFar) < 1e-07) {

            return false;
        }
        setElement(0, 0, 2.0 * zNear / (right - left));
        setElement(0, 2, (right + left) / (right - left));
        setElement(1, 1, 2.0 * zNear / (top - bottom));
        setElement(1, 2, (top + bottom) / (top - bottom));
        setElement(2, 2, -(zFar + zNear) / (zFar - zNear));
        setElement(2, 3, -2.0 * zFar * zNear / (zFar - zNear));
        setElement(3, 2, -1.0);
        setElement(3, 3, 0.0);
        return true;
    }

    /**
     * Inverse of toFrustum written out directly: row 2 gives z' = -w and row 3 rebuilds w' from z
     * and w. The guard rejects a zero far plane and, through zNear*zFar, a zero near plane, since
     * both are divisors.
     */
    private boolean toFrustumInverse(final PAN_CtlRange range) {
        final double left = range.getMinX();
        final double right = range.getMaxX();
        final double bottom = range.getMinY();
        final double top = range.getMaxY();
        final double zNear = range.getMinZ();
        final double zFar = range.getMaxZ();
        if (Math.abs(zFar) < 1e-07 || Math.abs(zNear * zFar) < 1e-07) {
            return false;
        }

        setElement(0, 0, (right - left) / (2.0 * zNear));
        setElement(0, 3, (right + left) / (2.0 * zNear));
        setElement(1, 1, (top - bottom) / (2.0 * zNear));
        setElement(1, 3, (top + bottom) / (2.0 * zNear));
        setElement(2, 2, 0.0);
        setElement(2, 3, -1.0);
        setElement(3, 2, -(zFar - zNear) / (2.0 * zFar * zNear));
        setElement(3, 3, (zFar + zNear) / (2.0 * zFar * zNear));
        return true;
    }

    /**
     * Maps normalized device coordinates to window coordinates with viewport = {x, y, width,
     * height}, flipping y. Example: {0, 0, 800, 600} sends x from -1..1 to 0..800, y = 1 to 0 and
     * y = -1 to 600, and z from -1..1 to 0..1. It never fails.
     */
    private boolean toViewportMapping(final double[] viewport) {
        setElement(0, 0, 0.5 * viewport[2]);
        setElement(0, 3, 0.5 * viewport[2] + viewport[0]);
        setElement(1, 1, -0.5 * viewport[3]);
        setElement(1, 3, 1.0 * viewport[3] - 0.5 * viewport[3] - viewport[1]);
        setElement(2, 2, 0.5);
        setElement(2, 3, 0.5);

        return true;
    }

    /**
     * Inverse of toViewportMapping, refusing a near-zero width or height since both are divisors.
     * Example: {0, 0, 800, 600} sends window x 0 to -1 and 800 to 1, y 0 to 1 and 600 to -1, and z
     * from 0..1 to -1..1.
     */
    private boolean toViewportInverseMapping(final double[] viewport) {
        if (Math.abs(viewport[2]) < 0.000001 || Math.abs(viewport[3]) < 0.000001) {
            return false;
        }

        setElement(0, 0, 2.0 / viewport[2]);
        setElement(0, 3, -2.0 * (viewport[0] / viewport[2]) - 1.0);
        setElement(1, 1, -2.0 / viewport[3]);
        setElement(1, 3, -2.0 * (viewport[1] / viewport[3]) + 1.0);
        setElement(2, 2, 2.0);
        setElement(2, 3, -1.0);

        return true;
    }

    /**
     * Writes into endMatrix a transform part of the way from identity toward this matrix: a
     * rotation about the same axis by fraction times the angle, plus a scale and translation
     * adjusted by fraction. This matrix is left unchanged and endMatrix must not be null; a
     * fraction outside [0, 1] returns false without writing anything.
     */
    public boolean slerp(final double fraction, final HMatrix endMatrix) {

        if (fraction < 0.0 || fraction > 1.0) {
            return false;
        }

        //start orientation
        final HMatrix matrix = new HMatrix();
        
        //get row scales to remove from the rotation portion
        PAN_CtlPoint scale = getScales();
        
        //create normalized matrix to calculate the rotation
        HMatrix rotMatrix = new HMatrix();

        // Dividing each row by its length leaves the pure rotation when the rows form an
        // orthogonal set scaled per row.
        for (int row = 0; row < 3; ++row) {
            for (int col = 0; col < 3; ++col) {
                rotMatrix.setElement(row, col, getElement(row, col)/scale.coord(row));
            }
            
        }
        
        //rotation relative to the start orientation
        HMatrix relMatrix = new HMatrix();

        // relMatrix = matrixᵀ·rotMatrix over the 3×3 block; since matrix is the identity, this is
        // a copy of rotMatrix.
        for (int row = 0; row < 3; ++row) {
            for (int col = 0; col < 3; ++col) {
                double sum = 0.0;
                for (int index = 0; index < 3; ++index) {
                    sum += (matrix.getElement(index, row) *
                             rotMatrix.getElement(index, col));
                }
                relMatrix.setElement(row, col,sum);
            }
            
        }
        
        // find the positive angle between these two matrix in range [0,PI]
        // and the axis which this angle is rotated by
        
        double sourceT = relMatrix.getPositiveRotateAngleInRangePI();
        // Example: a 90° turn about z has trace 1, which gives angle π/2 and axis (0,0,1);
        // fraction 0.5 then builds a 45° turn about z, and fraction 0 leaves the identity because
        // the angle is below VERYSMALL.
        PAN_CtlPoint vectorA = relMatrix.getRotateAxis();
        
        // build the interpolated rotation
        HMatrix quat_xa_to_xb = new HMatrix(vectorA , fraction * sourceT);
        
        // do interpolation for scale
        PAN_CtlPoint unitPoint = new PAN_CtlPoint(1.0, 1.0, 1.0);
        scale.offset(unitPoint);
        scale.scale(fraction);
        scale.translate(unitPoint);
        
        //interpolate for translation
        PAN_CtlPoint translation = getTranslation();
        translation.scale(fraction);
        //Set return value to identity matrix
        endMatrix.loadIdentity();
        
        // calculate the result
        for (int row = 0; row < 3; ++row) {
            for (int col = 0; col < 3; ++col) {
               // Only the 3×3 block is copied from the rotation; endMatrix was reset to identity
               // just before, so its row 3 is 0 0 0 1.
               endMatrix.setElement(row, col,quat_xa_to_xb.getElement(row, col));
            }
        }
        
        // Rows are scaled without unscaling first, because the rotation rows are already unit
        // length for a unit axis; the translation then replaces column 3.
        endMatrix.scale(scale,false);
        endMatrix.translate(translation,true);
        return true;
    }
    
    //pre-condition: self is a rotation matrix
    //return the positive rotation angle in range [0,PI]
    private double getPositiveRotateAngleInRangePI() {
        
        // For a rotation, trace = 1 + 2cos θ, so θ = acos((trace - 1)/2), which lies in [0, π].
        return Math.acos(0.5 * (getElement(0, 0) + getElement(1,1) +
        	getElement(2, 2) - 1.0));
    }
    
    /**
     * Axis of a rotation matrix: for 0 < θ < π it is the normalized antisymmetric part, which
     * equals 2 sin θ times the axis; at θ = π that part vanishes and the axis is rebuilt from the
     * diagonal; for θ = 0 any axis works and (1,0,0) is returned.
     */
    private PAN_CtlPoint getRotateAxis() {

        //pre-condition: positive-rotation angle should be in range [0,PI]

        //get the positive rotation angle
        double theta = getPositiveRotateAngleInRangePI();

        //create point
        PAN_CtlPoint result = new PAN_CtlPoint();

        // A NaN angle also fails this test and takes the θ = 0 branch.
        if (theta > 0) 
        {
            //default case of theta != 0 or PI

            if ( theta < Math.PI ) {
                // Example: 90° about z has (1,0) = 1 and (0,1) = -1, giving (0, 0, 2) before
                // normalizing to (0,0,1).
                result.x = getElement(2, 1) - getElement(1, 2);
                result.y = getElement(0, 2) - getElement(2, 0);
                result.z = getElement(1, 0) - getElement(0, 1);
                result.normalize();

            }
            
            //special case of theta == PI
        	else
        	{
        	    // Reached only when the computed angle is not below Math.PI. There the matrix is
        	    // 2aaᵀ - I, so a_i = 0.5·sqrt(R_ii - R_jj - R_kk + 1); the largest diagonal entry
        	    // is chosen so the divisor in x4 = 0.5/a_i is not tiny, and the off-diagonal
        	    // entries R_ij = 2a_i·a_j give the other components.
        	    if (getElement(0, 0) >= getElement(1, 1)) {
        	        
        	        if (getElement(0, 0) >= getElement(2, 2)) {
        	            result.x = 0.5 * Math.sqrt(getElement(0, 0) - getElement(1, 1) -
        	                getElement(2, 2) + 1.0);
        	            final double x4 = 0.5 / result.x;
        	            result.y = x4 * getElement(0, 1);
        	            result.z = x4 * getElement(0, 2);
        	            
        	        } else {
        	            result.z = 0.5 * Math.sqrt(getElement(2, 2) - getElement(0, 0) -
        	                getElement(1, 1) + 1.0);        	            
        	            final double x4 = 0.5 / result.z;	    
        	            result.x = x4 * getElement(0,2);
        	            result.y = x4 * getElement(1,2);
        	        }
        	        
        	    } else { /* if (getElement(0, 0) < getElement(1, 1)) */
        	        
        	        if (getElement(1, 1) >= getElement(2, 2)) {
        	            result.y = 0.5 * Math.sqrt(getElement(1, 1) - getElement(0, 0) -
        	                getElement(2, 2) + 1.0);               
        	            final double x4 = 0.5 / result.y;
        	            result.x = x4 * getElement(0, 1);
        	            result.z = x4 * getElement(1, 2);
        	            
        	        } else {
        	            result.z = 0.5 * Math.sqrt(getElement(2, 2) - getElement(0, 0) -
        	                getElement(1, 1) + 1.0);
        	            final double x4 = 0.5 / result.z;
        	            result.x = x4 * getElement(0,2);
        	            result.y = x4 * getElement(1,2);
        	        }
        	    }
            }
        	        
        } else {
        	//special case for theta == 0
        	result.x = 1.0;
        	result.y = 0.0;
        	result.z = 0.0;
        }
        
        return result;
    }
    
    /**
     * Decomposes the rotation as Rx(x)·Ry(y)·Rz(z) after dividing out the row scales, writing the
     * angles into the given point: (0,2) = sin y, (1,2) = -sin x cos y, (2,2) = cos x cos y, (0,1)
     * = -cos y sin z and (0,0) = cos y cos z. Returns false for a null point and in the
     * gimbal-lock case.
     */
    public boolean getEulerAnglesXYZ(PAN_CtlPoint angles) {
        
        if(angles == null) {
            return false;
        }
        PAN_CtlPoint scale = getScales();
        
        HMatrix rotMatrix = IDENTITY();

        for (int row = 0; row < 3; ++row) {
            for (int col = 0; col < 3; ++col) {
                rotMatrix.setElement(row, col, getElement(row, col)/scale.coord(row));
            }
            
        }
        // Math.asin gives y in [-π/2, π/2]; the ±π/2 branches are taken only when it returns
        // exactly one of those values.
        angles.y = Math.asin(rotMatrix.getElement(0,2));
        if (angles.y   < Math.PI/2.0) 
        {
            if (angles.y   > -Math.PI/2.0)
            {

            	// Example: a 90° turn about z has (0,2) = 0, (0,1) = -1 and (0,0) = 0, so y = 0, z
            	// = atan2(1, 0) = π/2, and x = 0.
            	angles.x = Math.atan2(-rotMatrix.getElement(1,2), rotMatrix.getElement(2,2));
            	angles.z = Math.atan2(-rotMatrix.getElement(0,1), rotMatrix.getElement(0,0));
	           return true;
            }

            else // r02 == -1
            {
            	// With cos y = 0, only a combination of x and z can be recovered, so z is fixed at
            	// 0, the combined angle goes into x, and the false return signals the lock.
            	angles.x = -Math.atan2(rotMatrix.getElement(1,0), rotMatrix.getElement(1,1));
            	angles.z = 0.0;
            	return false;
            }
        }
        else //r02 == 1
        {
        	angles.x = Math.atan2(rotMatrix.getElement(1,0),rotMatrix.getElement(1,1));
        	angles.z = 0.0;
        	return false;
        }
       	
    }

}
