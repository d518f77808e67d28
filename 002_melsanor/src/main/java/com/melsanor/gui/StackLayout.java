package com.melsanor.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.io.Serializable;

/**
 * A layout manager for a container that arranges multiple components in rows
 * and columns. The total number of columns is given in the constructor. The
 * number of rows depends on the number of components added.<br>
 * <br>
 * The places where components are inserted moves down to the next row as soon
 * as one row is filled.<br>
 * <br>
 * This layout manager respects the preferred X size of components placed
 * into a row, so it can be used simply to arrange rows of JTextFields.<br>
 * <br>
 * Horizontal alignments (LEFT, MIDDLE_X, RIGHT, JUSTIFIED_X) can be combined
 * with vertical alignments (TOP, MIDDLE_Y, BOTTOM, JUSTIFIED_Y).
 */

public class StackLayout implements LayoutManager, Serializable {
    /**
     * This value specifies that components need to be justified to the left
     * horizontally.
     */
    public static final int LEFT = 0;
    /**
     * This value specifies that components need to be centered horizontally.
     */
    public static final int MIDDLE_X = 1;
    /**
     * This value specifies that components need to be justified to the right
     * horizontally.
     */
    public static final int RIGHT = 2;
    /**
     * This value specifies that components need to be justified to both the left
     * and the right horizontally.
     */
    public static final int JUSTIFIED_X = 3;

    /**
     * This value specifies that components need to be justified to the top
     * vertically.
     */
    public static final int TOP = 0;
    /**
     * This value specifies that components need to be centered vertically.
     */
    public static final int MIDDLE_Y = 4;
    /**
     * This value specifies that components need to be justified to the bottom
     * vertically.
     */
    public static final int BOTTOM = 8;
    /**
     * This value specifies that components need to be justified to both the top
     * and the bottom vertically.
     */
    public static final int JUSTIFIED_Y = 3<<2;

    /**
     * This value specifies that components need to be centered horizontally and
     * vertically.
     */
    public static final int CENTER = 5;
    /**
     * This value specifies that components need to be justified to the top
     * vertically and centered horizontally.
     */
    public static final int TOP_CENTER = 1;
    /**
     * This value specifies that components need to be justified to the bottom
     * vertically and centered horizontally.
     */
    public static final int BOTTOM_CENTER = 9;
	/**
	 * Indicates the beginning of the line. This is equivalent to LEFT in
	 * left-to-right orientations and equivalent to RIGHT in right-to-left
	 * orientations.
	 */
	public static final int LINE_START = 16;
	
	/**
	 * Indicates the end of the line. This is equivalent to RIGHT in
	 * left-to-right orientations and equivalent to LEFT in right-to-left
	 * orientations.
	 */
	public static final int LINE_END = 32;

    // alignment for all components
	 protected int alignment;

	 /**
	  * Gaps are added only between cells: a table with n columns gets (n - 1) * hgap, and the same
	  * rule applies to rows with vgap.
	  */
	 protected int hgap, vgap;

    /**
     * The constructor rejects only zero, while setColumns rejects zero and negative values. A
     * negative count passed to the constructor therefore gets through, and the row arithmetic
     * later relies on a positive value.
     */
    protected int columns;

    // give all columns the width of the widest one
    protected boolean uniformSize = false;

    /**
     * These two values select which component size sizeOf returns. Any other value makes sizeOf
     * return null.
     */
    private static final int SIZE_PREFERRED = 0;
    private static final int SIZE_MINIMUM   = 1;

    /**
     * Creates a new instance of StackLayout with values defaulted to 1
     * column, CENTER alignment and no gaps.
     */
    public StackLayout() {
        this(1, CENTER, 0, 0);
    }

    /**
     * Creates a new instance of StackLayout with the supplied number of
     * columns, CENTER alignment and no gaps.
     */
    public StackLayout(int columns) {
        this(columns, CENTER, 0, 0);
    }

    /**
     * Creates a new instance of StackLayout
     *
     * @param columns the number of columns allowed in a table
     * @param align the alignment for components within each row
     * @param hgap the horizontal gap
     * @param vgap the vertical gap
     */
    public StackLayout(int columns, int align, int hgap, int vgap) {
        this(columns, align, hgap, vgap, false);
    }
    public StackLayout(int columns, int align, int hgap, int vgap, boolean uniform_all) {
        // Zero is rejected here because the row count is computed as (count + columns - 1) /
        // columns, which would divide by zero.
        if (columns == 0) {
            throw new IllegalArgumentException("cols cannot be zero");
        }
        this.columns = columns;
        this.alignment = align;
        this.hgap = hgap;
        this.vgap = vgap;
        this.uniformSize = uniform_all;
    }

    /**
     * Get total number of columns allowed in a table
     *
     * @return int
     */
    public int getColumns() {
        return columns;
    }

    /**
     * Set number of columns allowed in a table
     * @param cols the number of columns allowed in a table
     * @throws IllegalArgumentException if <tt>cols</tt> is zero or less
     */
    public void setColumns(int cols) {
        if (cols <= 0) {
            throw new IllegalArgumentException("cols cannot be zero");
        }
        this.columns = cols;
    }

    /**
     * Get horizontal gap
     * @return int
     */
    public int getHgap() {
        return hgap;
    }

    /**
     * Set horizontal gap
     * @param hgap between components.
     */
    public void setHgap(int hgap) {
        this.hgap = hgap;
    }

    /**
     * Get vertical gap
     * @return int
     */
    public int getVgap() {
        return vgap;
    }

    /**
     * Set vertical gap
     * @param vgap between components.
     */
    public void setVgap(int vgap) {
        this.vgap = vgap;
    }

    /**
     * Adds the specified component with the specified name to
     * the layout.
     * @param name the component name
     * @param comp the component to be added
     */
    public void addLayoutComponent(String name, Component comp) {
    }

    /**
     * Removes the specified component from the layout.
     * @param comp the component to be removed
     */
    public void removeLayoutComponent(Component comp) {
    }

    /**
     * Determines the preferred size of the container argument using
     * this layout.
     * <p>
     * If the container has no components, its minimum size is returned.
     * Otherwise the size is computed from the preferred sizes of the visible
     * components, adjusted by the horizontal and vertical gaps and by
     * any insets specified on the container.
     * @param parent the container in which to do the layout.
     * @see java.awt.Container
     * @see java.awt.Container#getPreferredSize
     */
    public Dimension preferredLayoutSize(Container parent) {
        // An empty container reports its own minimum size instead of a computed one. If there are
        // components, the size comes from their preferred sizes.
        Dimension result = null;
        if (parent.getComponentCount() < 1) {
            result = parent.getMinimumSize(); // minimum size if there is nothing
        }
        if (result != null)
            return result;
        else
            return computeLayoutSize(parent, SIZE_PREFERRED);
    }

    /**
     * Returns the requested size of a component.
     *
     * @param component the component for which the size is needed.
     * @param size_type the type of size to be returned, SIZE_PREFERRED or
     * SIZE_MINIMUM.
     */
    private final Dimension sizeOf(Component component, int size_type) {
        Dimension result = null;

        switch (size_type) {
            case SIZE_PREFERRED: result = component.getPreferredSize(); break;
            case SIZE_MINIMUM:   result = component.getMinimumSize();   break;
        }

        return result;
    }

    /**
     * Private method for computing layout size (preferred or minimum).
     *
     * @param target the container associated with this layout manager.
     * @param size_type the type of size to be returned. Can be either
     * SIZE_PREFERRED or SIZE_MINIMUM.
     */
    private final Dimension computeLayoutSize(Container target, int size_type) {
        Dimension size;
        // The tree lock keeps the component list and their sizes stable while the totals are being
        // summed.
        synchronized (target.getTreeLock()) {
            Insets insets = target.getInsets();
            int ncomponents = target.getComponentCount();
            int numCols = this.columns;
            // This is the ceiling of the component count divided by the columns. For example, 7
            // components in 3 columns give 3 rows.
            int numRows = (ncomponents + numCols - 1) / numCols;
            int colWidth = 0;
            int rowHeight[] = new int[numRows];
            for (int col = 0; col < numCols; col++) {
                int c = 0;
                for (int row = 0; row < numRows; row++) {
                    // Components fill the grid row by row, so cell (row, col) holds component col
                    // + row * numCols. Cells past the last component in the final row stay empty.
                    if ((col + (row * numCols)) < ncomponents) {
                        Component comp = target.getComponent(col + (row * numCols));
                        // Invisible components still take a cell, but they add nothing to the
                        // column width or row height.
                        if (comp.isVisible()) {
                            Dimension s = sizeOf(comp, size_type);
                            if (c < s.width) {
                                c = s.width;
                            }
                            if (rowHeight[row] < s.height) {
                                rowHeight[row] = s.height;
                            }
                        }
                    }
                }
                // In uniform mode only the widest column is tracked, and it is later multiplied by
                // the column count. For example, widths 30 and 50 with 2 columns give 100, not 80.
                if (uniformSize) //keep track of max width
                    colWidth = Math.max(colWidth, c);
                else
                    colWidth += c;
            }

            int rowHeightAll = 0;
            for (int row = 0; row < numRows; row++) {
                rowHeightAll += rowHeight[row];
            }
            // make all columns of equal size
            if (uniformSize)
                colWidth = colWidth*this.columns;
            // With zero components numRows is 0, so the vertical gap term becomes -vgap.
            // preferredLayoutSize avoids that case, but minimumLayoutSize does not.
            size = new Dimension(insets.left + insets.right + colWidth + ((numCols - 1) * hgap),
                                 insets.top + insets.bottom + rowHeightAll + ((numRows - 1) * vgap));
        }
        return size;
    }

    /**
     * Determines the minimum size of the container argument using
     * this layout.
     * <p>
     * The size is computed from the minimum sizes of the visible
     * components, adjusted by the horizontal and vertical gaps and by
     * any insets specified on the container.
     * @param target the container in which to do the layout.
     * @see java.awt.Container#getMinimumSize
     */
    public Dimension minimumLayoutSize(Container target) {
        return computeLayoutSize(target, SIZE_MINIMUM);
    }

    /**
     * This is the main algorithm for StackLayout.  It takes the components and lays them out
     * in a column from left to right.  When the limit of columns is reached, it starts a new row.
     *
     * @param container A <code>Container</code> which needs to be laid out
     * @see StackLayout
     */
    public void layoutContainer(Container container) {
        synchronized (container.getTreeLock()) {
            Insets insets = container.getInsets();
            int component_count = container.getComponentCount();

            // Without this early return an empty container would give zero rows, and the
            // justification below would divide by zero.
            if (component_count == 0) { // prevent 0/0 error
                return;
            }

            int num_columns = this.columns;
            int num_rows = (component_count + num_columns - 1) / num_columns;

            int column_size = 0, row_size = 0;

            // check for component orientation - left-to-right or right-to-left
            boolean left_to_right = container.getComponentOrientation().isLeftToRight();
            int align = this.alignment;
            // LINE_START and LINE_END are resolved against the container's orientation here,
            // before any of the bit tests below. Combining them with other flags stops this
            // mapping from happening.
            if (align == LINE_START) {
            	align = left_to_right ? LEFT : RIGHT;
            } else if (align == LINE_END) {
            	align = left_to_right ? RIGHT : LEFT;
            }
            
            int[] column_sizes = new int[num_columns];
            int[] row_sizes = new int[num_rows];

            // Pre-compute component dimensions.
            for (int col = 0; col < num_columns; col++) {
                for (int row = 0; row < num_rows; row++) {
                  int i = col + (row * num_columns);
                  if (i < component_count) {
                    Component component = container.getComponent(i);
                    if (component.isVisible()) {
                        Dimension component_size = sizeOf(component, SIZE_PREFERRED);
                        if (row_sizes[row] < component_size.height) {
                            row_sizes[row] = component_size.height;
                        }
                        if (column_sizes[col] < component_size.width) {
                            column_sizes[col] = component_size.width;
                        }
                    }
                  }
                }
                // This mirrors computeLayoutSize, so that the laid-out grid matches the size that
                // was reported.
                if (uniformSize) //keep track of max width
                    column_size = Math.max(column_size, column_sizes[col]);
                else
                    column_size += column_sizes[col];
            }

            for (int row = 0; row < num_rows; row++)
                row_size += row_sizes[row];

            if (uniformSize) { //now populate all the column sizes
                for (int col = 0; col < num_columns; col++)
                    column_sizes[col] = column_size;
                column_size = column_size*num_columns;
            }

            Dimension size = container.getSize();

            // The excess is the space left over once insets, gaps and the natural cell sizes are
            // subtracted. It is negative when the container is smaller than needed.
            int excessX = size.width - (insets.left + insets.right) - ((num_columns - 1) * hgap) - column_size;
            int excessY = size.height - (insets.top + insets.bottom) - ((num_rows - 1) * vgap) - row_size;

            // Horizontal Justification
            boolean horizontal_justify = false;
            // A shortage always forces justification, so the cells shrink to fit rather than
            // overflowing the container.
            if (excessX < 0)
            	horizontal_justify = true;
            else {
            	// JUSTIFIED_X equals LEFT | MIDDLE_X | RIGHT, which is binary 3. The test passes
            	// only when both low bits are set.
            	if ((align & JUSTIFIED_X) == JUSTIFIED_X) {
            		horizontal_justify = true;
            	}
            }

            if (horizontal_justify) {
                // The excess (or shortage) is spread evenly over the columns
                excessX = (int) Math.floor(((double) excessX / (double) num_columns));
                for (int col = 0; col < num_columns; col++) {
                    column_sizes[col] = column_sizes[col] + excessX;
                }
                // End resizing for JUSTIFY
                excessX = 0;
            }

            // Vertical Justification
            boolean vertical_justify = false;
            if (excessY < 0)
            	vertical_justify = true;
            else {
            	// JUSTIFIED_Y is 12, meaning both vertical bits are set. Because of this, BOTTOM
            	// (8) alone does not trigger vertical justification.
            	if ((align & JUSTIFIED_Y) == JUSTIFIED_Y) {
            		vertical_justify = true;
            	}
            }

            if (vertical_justify) {
                // The excess (or shortage) is spread evenly over the rows
                excessY = (int) Math.floor(((double)excessY / (double) num_rows));
                for (int row = 0; row < num_rows; row++) {
                    row_sizes[row] = row_sizes[row] + excessY;
                }
                // End resizing for JUSTIFY
                excessY = 0;
            }


            // position starts at the left inset, or at the right inset for right-to-left
            int x;
            if (left_to_right)
                x = insets.left;
            else
                x = size.width - insets.right;
            int y = insets.top;

            // The mask isolates the two horizontal bits. If justification ran above, excessX is
            // now 0, so every case leaves x unchanged.
            switch (align & JUSTIFIED_X) {
            case RIGHT: {
                // Right justification
                x = left_to_right ? (x + excessX) : x;
                break;
            }
            case MIDDLE_X: {
                // Center horizontal justification
                x = left_to_right ? (x + (excessX / 2)) : (x - (excessX / 2));
                break;
            }
            case LEFT: {
                // Left justification
                x = left_to_right ? x : (x - excessX);
            }
            break;
            case JUSTIFIED_X: {
                // Do nothing, they're already justified!
            }
            break;
            }


            // The mask isolates the two vertical bits. TOP is 0, so the default alignment value of
            // 0 falls into that case.
            switch (align & JUSTIFIED_Y) {
                case BOTTOM: {
                    // Bottom vertical justification
                    y = y + excessY;
                    break;
                }
                case MIDDLE_Y: {
                    // Center vertical justification
                    y = y + (excessY / 2);
                    break;
                }
                case TOP: {
                    // Top justification
                    break;
                }
                case JUSTIFIED_Y: {
                    // Do nothing, they're already justified!
                }
                    break;
            }

                // Layout the components
                for (int col = 0; col < num_columns; col++) {
                    // Each column restarts at the aligned top. Components are placed one column at
                    // a time, going down through the rows.
                    int tempY = y;

                    for (int row = 0; row < num_rows; row++) {
                        int i = col + (row * num_columns);

                        if (i < component_count) {
                            Component component = container.getComponent(i);
                            if (component.isVisible()) {
                                if (left_to_right)
                                    component.setBounds(x, tempY, column_sizes[col], row_sizes[row]);
                                else
                                    component.setBounds(x - column_sizes[col], tempY, column_sizes[col], row_sizes[row]);
                            }
                        }
                        // tempY advances even when a cell is empty or hidden, which keeps the rows
                        // aligned across columns.
                        tempY += row_sizes[row] + vgap;
                    }
                    if (left_to_right)
                        x += column_sizes[col] + hgap;
                    else
                        x -= column_sizes[col] + hgap;
                }
        } //synchronized
    }

    /**
     * Returns the string representation of this <code>StackLayout</code>'s values.
     * @return the string representation of this <code>StackLayout</code>'s values.
     */
    public String toString() {
        // This output is for diagnostics only; uniformSize is not included.
        return "StackLayout[hgap=" + hgap + ",vgap=" + vgap + ",align=" + alignment + ",cols=" + columns + "]";
    }

}
