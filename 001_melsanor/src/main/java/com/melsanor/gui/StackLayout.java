package com.melsanor.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.io.Serializable;

/**
 * Lays out components in a grid filled row by row: component i goes to row i / cols and column i %
 * cols, so with cols 1 it stacks them vertically.
 */
public class StackLayout
implements LayoutManager, Serializable
{

	/**
	 * Horizontal alignment occupies bits 0-1 of align, read back with align & 0x03.
	 */
	public static final int LEFT = 0;
	public static final int MIDDLE_X = 1;
	public static final int RIGHT = 2;
	public static final int JUSTIFIED_X = 3;

	/**
	 * Vertical alignment occupies bits 2-3 of align, read back with align & 0x0C, so one
	 * horizontal and one vertical constant can be OR-ed together.
	 */
	public static final int TOP = 0 << 2;
	public static final int MIDDLE_Y = 1 << 2;
	public static final int BOTTOM = 2 << 2;
	public static final int JUSTIFIED_Y = 3 << 2;

	/**
	 * CENTER is 1 | 4 = 5; TOP_CENTER is 1 and BOTTOM_CENTER is 9.
	 */
	public static final int CENTER = MIDDLE_X | MIDDLE_Y;
	public static final int TOP_CENTER = TOP | MIDDLE_X;
	public static final int BOTTOM_CENTER = BOTTOM | MIDDLE_X;


	/*
	 * @serial The horizontal and vertical alignment of the layout.
	 */
	protected int align;


        /**
         * The horizontal gap between components.
         * The default value is 0.
         */
        protected int hgap;

        /**
         * The vertical gap between components.
         * The default value is 0.
         */
        protected int vgap;

	/**
	 * Column count; the constructor rejects zero and setColumns rejects zero and negatives,
	 * because the row count divides by it.
	 */
	protected int cols;


        /**
         * Flag for all absolutely egal components.
         */
	protected boolean identical = false;


        /**
         * Constant for self-explanatory reuse...
         */
        private static final int PREFERRED = 0;


        /**
         * Constant for self-explanatory reuse...
         */
        private static final int MINIMUM = 1;


	public StackLayout()
	{
		this(1, CENTER, 0, 0);
	}


	public StackLayout(int cols)
	{
		this(cols, CENTER, 0, 0);
	}


	public StackLayout(
		int cols,
		int align,
		int hgap,
		int vgap
	)
	{
		this(cols, align, hgap, vgap, false);
	}


	/**
	 * Creates a new StackLayout object.
	 *
	 * @param cols  Number of columns; must not be zero.
	 * @param align  Horizontal and vertical alignment eg. StackLayout.CENTER
	 *               or StackLayout.LEFT.
	 * @param hgap  Horizontal gap between columns.
	 * @param vgap  Vertical gap between rows.
	 * @param identical If true ensures all components are equal width
	 *                  (not just column by column). Defaults to false.
	 */
	public StackLayout(
		int cols,
		int align,
		int hgap,
		int vgap,
		boolean identical
	)
	{
		// Only zero is rejected here, so a negative count gets through this constructor although
		// setColumns would refuse it.
		if ( cols == 0 )
		{
			throw new IllegalArgumentException("cols cannot be zero");
		}
		else
		{
			this.cols = cols;
		}

		this.align = align;
		this.hgap = hgap;
		this.vgap = vgap;
		this.identical = identical;
	}


	/**
	 * Gets the number of columns in this layout.
	 *
	 * @return  The number of columns in this layout.
	 */
	public int getColumns()
	{
		return cols;
	}


	/**
	 * Sets the number of columns in this layout.  Positive integers only.
	 *
	 * @param cols  The number of columns in this layout.
	 */
	public void setColumns(int cols)
	{
		if ( cols <= 0 )
		{
			throw new IllegalArgumentException("cols cannot be zero");
		}

		this.cols = cols;
	}


	/**
	 * Gets the horizontal gap between components.
	 *
	 * @return  The horizontal gap between components.
	 */
	public int getHgap()
	{
		return hgap;
	}


	/**
	 * Sets the horizontal gap bewteen components to the specified value.
	 *
	 * @param hgap  The horizontal gap bewteen components.
	 */
	public void setHgap(int hgap)
	{
		this.hgap = hgap;
	}


	/**
	 * Gets the vertical gap between components.
	 *
	 * @return  The vertical gap between components.
	 */
	public int getVgap()
	{
		return vgap;
	}


	/**
	 * Sets the vertical gap between components to the specified value.
	 *
	 * @param vgap  The vertical gap between components.
	 */
	public void setVgap(int vgap)
	{
		this.vgap = vgap;
	}


	/**
	 * Not used by this class.
	 *
	 * @param dummy  Unused.
	 * @param dummy2  Unused.
	 */
	public void addLayoutComponent(String dummy, Component dummy2)
	{
		// NOOP
	}


	/**
	 * Not used by this class.
	 *
	 * @param dummy  Unused.
	 */
	public void removeLayoutComponent(Component dummy)
	{
		// NOOP
	}


	/**
	 * Returns the preferred dimensions for this layout given the components in the
	 * specified container. An empty container reports its minimum size, otherwise
	 * getLayoutSize(target, PREFERRED) is used.
	 *
	 * @param target  The container used to calculate the preferred layout size.
	 *
	 * @return the dimensions
	 */
	public Dimension preferredLayoutSize(Container target)
	{
		// An empty container reports its own minimum size; anything else is measured from its
		// components.
		Dimension ps = null;

		if( target.getComponentCount() < 1 )
		{
			ps = target.getMinimumSize();
		}

		if ( ps != null ){
			return ps;
		}
		else{
			return getLayoutSize(target, PREFERRED);
		}
	}

	/*
	 * Convenience method to determine absolute component dimensions.
	 */
	private final Dimension getComponentSize( Component c, int sizeType )
	{
		Dimension size = null;
		switch ( sizeType )
		{
			case PREFERRED: {
				size = c.getPreferredSize();
				break;
			}
			case MINIMUM: {
				size = c.getMinimumSize();
				break;
			}
		}

		return size;
	}


	/**
	 *  Does the work for preferredLayoutSize and minimumLayoutSize.
	 *
	 *@param  target  The container to measure.
	 *@param  flag    PREFERRED or MINIMUM component sizes.
	 *@return         The size needed to lay out the container.
	 */
	private final Dimension getLayoutSize(Container target, int flag)
	{
		synchronized ( target.getTreeLock() )
		{
			Insets insets = target.getInsets();
			Dimension dim = null;
			int nc = target.getComponentCount();
			int cols = this.cols;
			// Rounds up, e.g. 7 components in 3 columns give 3 rows.
			int rows = (nc + this.cols - 1) / this.cols;
			int height = 0;
			int width = 0;

			//  get sizes of all components
			//  go acros first - done by col, by row

			int rowHeights[] = new int[rows];
			for ( int c = 0; c < cols; c++ )
			{
				int colWidth = 0;
				for ( int r = 0; r < rows; r++ )
				{
					int i = r * cols + c;
					// The last row may be partly filled; indexes past the component count are
					// skipped.
					if (i < nc)
					{
						Component m = target.getComponent(i);
						// Invisible components add no size, but their cell and its gaps still
						// count in the total.
						if (m.isVisible())
						{
							dim = getComponentSize( m, flag );

							if ( colWidth < dim.width )
							{
								colWidth = dim.width;
							}

							if ( rowHeights[ r ] < dim.height )
							{
								rowHeights[ r ] = dim.height;
							}
						}
					}
				}

				if ( this.identical )
				{
					width = Math.max( width, colWidth );
				}
				else
				{
					width += colWidth;
				}
			}

			for ( int r= 0; r < rows; r++ )
			{
				height += rowHeights[r];
			}


			if ( this.identical )
			{
				width *= cols;
			}

			return new Dimension(
							insets.left + insets.right + width + (cols - 1) * hgap,
							insets.top + insets.bottom + height + (rows - 1) * vgap
			);
		}
	}


	/**
	 * Returns the minimum dimensions needed to layout the components contained in
	 * the specified target container.
	 *
	 * @param target  the container that needs to be laid out
	 *
	 * @return the minimum dimensions required to lay out the subcomponents of the
	 *      specified container
	 *
	 * @see #preferredLayoutSize
	 */
	public Dimension minimumLayoutSize(Container target)
	{
		return getLayoutSize(target, MINIMUM);
	}


	/**
	 * Lays out the specified container.
	 *
	 * @param target  The container to be laid out.
	 */
	public void layoutContainer(Container target)
	{
		synchronized ( target.getTreeLock() )
		{
			Insets insets = target.getInsets();
			Dimension dim = null;
			int nc = target.getComponentCount();
			int cols = this.cols;

			if ( nc == 0 )
			{
				return;
			}

			int rows = (nc + this.cols - 1) / this.cols;
			int j = 0;
			int totalRowHeight = 0;
			int totalColWidth = 0;
			
			int [] colWidths = new int[ cols ];
			int [] rowHeights = new int[ rows ];

			// get sizes of all components
			for (int c = 0; c < cols; ++c)
			{
				for (int r = 0; r < rows; ++r)
				{
					int index = r * cols + c;
					if (index < nc)
					{
						Component component = target.getComponent(index);
						if (component.isVisible())
						{
							// use preferred when providing actual preferred size
							dim = getComponentSize(component, PREFERRED);
							
							if ( rowHeights[ r ] < dim.height )
							{
								rowHeights[ r ] = dim.height;
							}

							if ( colWidths[ c ] < dim.width )
							{
								colWidths[ c ] = dim.width;
							}
						}
					}
				}

				if ( identical )
				{
					totalColWidth = Math.max( totalColWidth, colWidths[ c ] );
				}
				else
				{
					totalColWidth += colWidths[ c ];
				}
			}

			for ( int r= 0; r < rows; r++ )
			{
				totalRowHeight += rowHeights[r];
			}

			//  if identical == true, set col width to match
			//  greatest column width
			if ( identical )
			{
				for ( int c = 0; c < cols; c++ )
				{
					colWidths[ c ] = totalColWidth;
				}

				// Every column now has the widest width, so the total is that width times cols.
				totalColWidth *= cols;
			}



			Dimension size = target.getSize();
			//  determine actual availbale dim within component
			int DW = size.width - ( insets.left + insets.right );
			int DH = size.height - ( insets.top + insets.bottom );

			//  calculate space available for grid (dim space minus grid gap)
			int W = DW - ( cols - 1 ) * hgap;
			int H = DH - ( rows - 1 ) * vgap;

			//  caluclate difference between display space and required space
			int DS_DIFFW = W - totalColWidth;
			// Negative means too little room; positive means slack for alignment.
			int DS_DIFFH = H - totalRowHeight;


			// width:- if available space < required space OR horizontal justfied, then
			// get dif and spread pixels over all cols
			// calculation for heights follows appropriately
			if ( DS_DIFFW < 0 || ( align & 0x03) == JUSTIFIED_X )
			{
				double dv = DS_DIFFW / (double)cols;
				//  round down
				int val = (int)Math.floor( dv );

				for ( int c = 0; c < cols; ++c )
				{
					colWidths[ c ] += val;
				}

				// The difference has been given to the cells, so alignment below adds no offset.
				DS_DIFFW = 0;
			}

			if ( DS_DIFFH < 0 || (align & 0x0C ) == JUSTIFIED_Y )
			{
				double dv = DS_DIFFH / (double)rows;
				//  round down
				int val = (int)Math.floor( dv );

				for ( int r = 0; r < rows; ++r )
				{
					rowHeights[ r ] += val;
				}

				DS_DIFFH = 0;
			}

			// LEFT and TOP add no offset, so they need no case in the switches below.
			int x = insets.left, y = insets.top;

            // DS_DIFF values have possibly been set to 0!
			// width
			switch ( align & 0x03 )
			{
				case MIDDLE_X:{
					x += DS_DIFFW / 2;
					break;
				}
				case RIGHT: {
				
					x += DS_DIFFW;
					break;
				}
				
			}

			// height
			switch ( (align & 0x0C) )
			{
				case MIDDLE_Y:
				{
					y += DS_DIFFH / 2;
					break;
				}
				case BOTTOM: {
				
					y += DS_DIFFH;
					break;
				}
	
			}

			for ( int c = 0; c < cols; ++c )
			{
				// Each column starts again at the top; rows step by their own height plus vgap
				// even when a cell is empty or invisible.
				j = y;
				for ( int r = 0; r < rows; ++r )
				{
					int i = r * cols + c;
					if (i < nc)
					{
						Component m = target.getComponent(i);
						if (m.isVisible())
						{
							m.setBounds
							(
								x,
								j,
								colWidths[ c ],
								rowHeights[ r ]
							);
						}
					}

					j += rowHeights[ r ] + vgap;
				}

				x += colWidths[ c ] + hgap;
			}
		}
	}


	/**
	 *  Gets the string representation of this object.
	 *
	 *@return    The string representation of this object.
	 */
	public String toString()
	{
		return "StackLayout[hgap=" + hgap + ",vgap=" + vgap
						 + ",align=" + align
						 + ",cols=" + cols + "]";

	}

}
