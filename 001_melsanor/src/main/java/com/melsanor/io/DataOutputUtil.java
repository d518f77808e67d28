package com.melsanor.io;

import com.melsanor.core.HMatrix;
import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.core.PAN_CtlPolygon;
import com.melsanor.core.PAN_CtlRange;

import java.io.DataOutput;
import java.io.IOException;

/**
 * Data output utility class.
 * 
 * Writes arrays, points, ranges, polygons and matrices to DataOutput streams.
 * 
 */
public class DataOutputUtil
{
	/**
	 * Writes a buffer of doubles to the specified output stream.
	 * 
	 * Writes an integer describing the length followed by the data.
	 * 
	 * @param outputStream
	 * 			  data output
	 * @param buffer
	 * 			  buffer to write
	 * @throws IOException
	 */
	public static void writeDoubles (DataOutput outputStream,
									 double[] buffer)
									 throws IOException
	{
		// Uses the whole array. The count prefix equals buffer.length.
		writeDoubles (outputStream, buffer, 0, buffer.length);
	}

	/**
	 * Writes a buffer of doubles to the specified output stream.
	 * 
	 * Writes an integer describing the length followed by the data.
	 * 
	 * @param outputStream
	 * 			  data output
	 * @param buffer
	 * 			  buffer to write
	 * @param offset
	 * 			  offset in buffer to start writing
	 * @param length
	 * 			  number of doubles to write
	 * @throws IOException
	 */
	public static void writeDoubles (DataOutput outputStream,
									 double[] buffer,
									 int offset,
									 int length)
									 throws IOException
	{
		// Arguments are checked before anything is written, so a bad call leaves the stream
		// unchanged.
		if (buffer == null)
		{
			throw new NullPointerException ("Null buffer.");
		}
		
		if ((offset < 0) || (length < 0) || (offset + length > buffer.length))
		{
			throw new IndexOutOfBoundsException ("Offset or length out of bounds.");
		}
		
		// Only the count is written, not the offset. The reader sees a plain array of length
		// elements.
		outputStream.writeInt (length);
		
		// Write the data.
		for (int i = offset; i < offset + length; ++i)
		{
			outputStream.writeDouble (buffer[i]);
		}
	}
	
	/**
	 * Writes a buffer of integers to the specified output stream.
	 * 
	 * Writes an integer describing the length followed by the data.
	 * 
	 * @param outputStream
	 * 			  data output
	 * @param buffer
	 * 			  buffer to write
	 * @throws IOException
	 */
	public static void writeInts (DataOutput outputStream,
								  int[] buffer)
								  throws IOException
	{
		// Uses the whole array. The count prefix equals buffer.length.
		writeInts (outputStream, buffer, 0, buffer.length);
	}

	/**
	 * Writes a buffer of integers to the specified output stream.
	 * 
	 * Writes an integer describing the length followed by the data.
	 * 
	 * @param outputStream
	 * 			  data output
	 * @param buffer
	 * 			  buffer to write
	 * @param offset
	 * 			  offset in buffer to start writing
	 * @param length
	 * 			  number of integers to write
	 * @throws IOException
	 */
	public static void writeInts (DataOutput outputStream,
								  int[] buffer,
								  int offset,
								  int length)
								  throws IOException
	{
		if (buffer == null)
		{
			throw new NullPointerException ("Null buffer.");
		}
		
		if ((offset < 0) || (length < 0) || (offset + length > buffer.length))
		{
			throw new IndexOutOfBoundsException ("Offset or length out of bounds.");
		}
		
		// Only the count is written, not the offset. The reader sees a plain array of length
		// elements.
		outputStream.writeInt (length);
		
		// Write the data.
		for (int i = offset; i < offset + length; ++i)
		{
			outputStream.writeInt (buffer[i]);
		}
	}
	
	/**
	 * Writes a buffer of long integers to the specified output stream.
	 * 
	 * Writes an integer describing the length followed by the data.
	 * 
	 * @param outputStream
	 * 			  data output
	 * @param buffer
	 * 			  buffer to write
	 * @throws IOException
	 */
	public static void writeLongs (DataOutput outputStream,
								   long[] buffer)
								   throws IOException
	{
		// Uses the whole array. The count prefix equals buffer.length.
		writeLongs (outputStream, buffer, 0, buffer.length);
	}

	/**
	 * Writes a buffer of long integers to the specified output stream.
	 * 
	 * Writes an integer describing the length followed by the data.
	 * 
	 * @param outputStream
	 * 			  data output
	 * @param buffer
	 * 			  buffer to write
	 * @param offset
	 * 			  offset in buffer to start writing
	 * @param length
	 * 			  number of long integers to write
	 * @throws IOException
	 */
	public static void writeLongs (DataOutput outputStream,
								   long[] buffer,
								   int offset,
								   int length)
								   throws IOException
	{
		if (buffer == null)
		{
			throw new NullPointerException ("Null buffer.");
		}
		
		if ((offset < 0) || (length < 0) || (offset + length > buffer.length))
		{
			throw new IndexOutOfBoundsException ("Offset or length out of bounds.");
		}
		
		// Only the count is written, not the offset. The reader sees a plain array of length
		// elements.
		outputStream.writeInt (length);
		
		// Write the data.
		for (int i = offset; i < offset + length; ++i)
		{
			outputStream.writeLong (buffer[i]);
		}
	}
	
	/**
	 * Writes a 2D point to the specified output stream.
	 * 
	 * @param outputStream
	 * 			  data output
	 * @param point
	 * 			  point to write
	 * @throws IOException
	 */
	public static void write2DPoint (DataOutput outputStream,
								 	 PAN_CtlPoint point)
								 	 throws IOException
	{
		// Only x and y are written. Any z value of the point is not part of the 2D format.
		outputStream.writeDouble (point.x);
		outputStream.writeDouble (point.y);
	}
	
	/**
	 * Writes a buffer of 2D points to the specified output stream.
	 * 
	 * Writes an integer describing the length followed by the data.
	 * 
	 * @param outputStream
	 * 			  data output
	 * @param buffer
	 * 			  buffer to write
	 * @throws IOException
	 */
	public static void write2DPoints (DataOutput outputStream,
								 	  PAN_CtlPoint[] buffer)
								 	  throws IOException
	{
		// Uses the whole array. The count prefix equals buffer.length.
		write2DPoints (outputStream, buffer, 0, buffer.length);
	}

	/**
	 * Writes a buffer of 2D points to the specified output stream.
	 * 
	 * Writes an integer describing the length followed by the data.
	 * 
	 * @param outputStream
	 * 			  data output
	 * @param buffer
	 * 			  buffer to write
	 * @param offset
	 * 			  offset in buffer to start writing
	 * @param length
	 * 			  number of points to write
	 * @throws IOException
	 */
	public static void write2DPoints (DataOutput outputStream,
									  PAN_CtlPoint[] buffer,
									  int offset,
									  int length)
									  throws IOException
	{
		if (buffer == null)
		{
			throw new NullPointerException ("Null buffer.");
		}
		
		if ((offset < 0) || (length < 0) || (offset + length > buffer.length))
		{
			throw new IndexOutOfBoundsException ("Offset or length out of bounds.");
		}
		
		// The count comes first, then two doubles per point, which is what read2DPoints expects.
		outputStream.writeInt (length);
		
		// Write the data.
		for (int i = offset; i < offset + length; ++i)
		{
			// Every element in the range must be non-null, because write2DPoint dereferences it.
			write2DPoint (outputStream, buffer[i]);
		}
	}

	/**
	 * Writes a 3D point to the specified output stream.
	 * 
	 * @param outputStream
	 * 			  data output
	 * @param point
	 * 			  point to write
	 * @throws IOException
	 */
	public static void write3DPoint (DataOutput outputStream,
								 	 PAN_CtlPoint point)
								 	 throws IOException
	{
		// Three doubles in x, y, z order, as read3DPoint reads them.
		outputStream.writeDouble (point.x);
		outputStream.writeDouble (point.y);
		outputStream.writeDouble (point.z);
	}
	
	/**
	 * Writes a buffer of 3D points to the specified output stream.
	 * 
	 * Writes an integer describing the length followed by the data.
	 * 
	 * @param outputStream
	 * 			  data output
	 * @param buffer
	 * 			  buffer to write
	 * @throws IOException
	 */
	public static void write3DPoints (DataOutput outputStream,
								 	  PAN_CtlPoint[] buffer)
								 	  throws IOException
	{
		// Uses the whole array. The count prefix equals buffer.length.
		write3DPoints (outputStream, buffer, 0, buffer.length);
	}

	/**
	 * Writes a buffer of 3D points to the specified output stream.
	 * 
	 * Writes an integer describing the length followed by the data.
	 * 
	 * @param outputStream
	 * 			  data output
	 * @param buffer
	 * 			  buffer to write
	 * @param offset
	 * 			  offset in buffer to start writing
	 * @param length
	 * 			  number of points to write
	 * @throws IOException
	 */
	public static void write3DPoints (DataOutput outputStream,
									  PAN_CtlPoint[] buffer,
									  int offset,
									  int length)
									  throws IOException
	{
		if (buffer == null)
		{
			throw new NullPointerException ("Null buffer.");
		}
		
		if ((offset < 0) || (length < 0) || (offset + length > buffer.length))
		{
			throw new IndexOutOfBoundsException ("Offset or length out of bounds.");
		}
		
		// The count comes first, then three doubles per point.
		outputStream.writeInt (length);
		
		// Write the data.
		for (int i = offset; i < offset + length; ++i)
		{
			// Every element in the range must be non-null, because write3DPoint dereferences it.
			write3DPoint (outputStream, buffer[i]);
		}
	}
	
	/**
	 * Writes a 2D range to the specified output stream.
	 * 
	 * @param outputStream
	 * 			  data output
	 * @param range
	 * 			  range to write
	 * @throws IOException
	 */
	public static void write2DRange (DataOutput outputStream,
							  		 PAN_CtlRange range)
							  		 throws IOException
	{
		// The min corner is written before the max corner. read2DRange depends on this order.
		outputStream.writeDouble (range.getMinX ());
		outputStream.writeDouble (range.getMinY ());
		outputStream.writeDouble (range.getMaxX ());
		outputStream.writeDouble (range.getMaxY ());
	}

	/**
	 * Writes a buffer of 2D ranges to the specified output stream.
	 * 
	 * Writes an integer describing the length followed by the data.
	 * 
	 * @param outputStream
	 * 			  data output
	 * @param buffer
	 * 			  buffer to write
	 * @throws IOException
	 */
	public static void write2DRanges (DataOutput outputStream,
							  		  PAN_CtlRange[] buffer)
							  		  throws IOException
	{
		// Uses the whole array. The count prefix equals buffer.length.
		write2DRanges (outputStream, buffer, 0, buffer.length);
	}

	/**
	 * Writes a buffer of 2D ranges to the specified output stream.
	 * 
	 * Writes an integer describing the length followed by the data.
	 * 
	 * @param outputStream
	 * 			  data output
	 * @param buffer
	 * 			  buffer to write
	 * @param offset
	 * 			  offset in buffer to start writing
	 * @param length
	 * 			  number of ranges to write
	 * @throws IOException
	 */
	public static void write2DRanges (DataOutput outputStream,
									  PAN_CtlRange[] buffer,
									  int offset,
									  int length)
									  throws IOException
	{
		if (buffer == null)
		{
			throw new NullPointerException ("Null buffer.");
		}
		
		if ((offset < 0) || (length < 0) || (offset + length > buffer.length))
		{
			throw new IndexOutOfBoundsException ("Offset or length out of bounds.");
		}
		
		// The count comes first, then four doubles per range.
		outputStream.writeInt (length);
		
		// Write the data.
		for (int i = offset; i < offset + length; ++i)
		{
			// Every element in the range must be non-null.
			write2DRange (outputStream, buffer[i]);
		}
	}
	
	/**
	 * Writes a 3D range to the specified output stream.
	 * 
	 * @param outputStream
	 * 			  data output
	 * @param range
	 * 			  range to write
	 * @throws IOException
	 */
	public static void write3DRange (DataOutput outputStream,
							  		 PAN_CtlRange range)
							  		 throws IOException
	{
		// The order is the min corner x, y, z, then the max corner x, y, z, matching read3DRange.
		outputStream.writeDouble (range.getMinX ());
		outputStream.writeDouble (range.getMinY ());
		outputStream.writeDouble (range.getMinZ ());
		outputStream.writeDouble (range.getMaxX ());
		outputStream.writeDouble (range.getMaxY ());
		outputStream.writeDouble (range.getMaxZ ());
	}

	/**
	 * Writes a buffer of 3D ranges to the specified output stream.
	 * 
	 * Writes an integer describing the length followed by the data.
	 * 
	 * @param outputStream
	 * 			  data output
	 * @param buffer
	 * 			  buffer to write
	 * @throws IOException
	 */
	public static void write3DRanges (DataOutput outputStream,
							  		  PAN_CtlRange[] buffer)
							  		  throws IOException
	{
		// Uses the whole array. The count prefix equals buffer.length.
		write3DRanges (outputStream, buffer, 0, buffer.length);
	}

	/**
	 * Writes a buffer of 3D ranges to the specified output stream.
	 * 
	 * Writes an integer describing the length followed by the data.
	 * 
	 * @param outputStream
	 * 			  data output
	 * @param buffer
	 * 			  buffer to write
	 * @param offset
	 * 			  offset in buffer to start writing
	 * @param length
	 * 			  number of ranges to write
	 * @throws IOException
	 */
	public static void write3DRanges (DataOutput outputStream,
									  PAN_CtlRange[] buffer,
									  int offset,
									  int length)
									  throws IOException
	{
		if (buffer == null)
		{
			throw new NullPointerException ("Null buffer.");
		}
		
		if ((offset < 0) || (length < 0) || (offset + length > buffer.length))
		{
			throw new IndexOutOfBoundsException ("Offset or length out of bounds.");
		}
		
		// The count comes first, then six doubles per range.
		outputStream.writeInt (length);
		
		// Write the data.
		for (int i = offset; i < offset + length; ++i)
		{
			write3DRange (outputStream, buffer[i]);
		}
	}

	/**
	 * Writes a 2D polygon to the specified output stream.
	 * 
	 * Writes an integer describing the length followed by the data.
	 * 
	 * @param outputStream
	 * 			  data output
	 * @param polygon
	 * 			  polygon to write
	 * @throws IOException
	 */
	public static void write2DPolygon (DataOutput outputStream,
							  		   PAN_CtlPolygon polygon)
							  		   throws IOException
	{
		// Writes the polygon's npoints points. This call dereferences polygon before the null
		// check in the overload it calls.
		write2DPolygon (outputStream, polygon, polygon.npoints);
	}

	/**
	 * Writes a 2D polygon to the specified output stream.
	 * 
	 * Writes an integer describing the length followed by the data.
	 * 
	 * @param outputStream
	 * 			  data output
	 * @param polygon
	 * 			  polygon to write
	 * @param length
	 * 			  number of points to write
	 * @throws IOException
	 */
	public static void write2DPolygon (DataOutput outputStream,
							  		   PAN_CtlPolygon polygon,
							  		   int length)
							  		   throws IOException
	{
		if (polygon == null)
		{
			throw new NullPointerException ("Null polygon.");
		}
		
		// The count matches what read2DPolygon reads before the coordinates.
		outputStream.writeInt (length);
		
		// Write the data.
		for (int i = 0; i < length; ++i)
		{
			// The points are interleaved x, y, as readCoordinates splits them with dimension 2.
			outputStream.writeDouble (polygon.points[i].x);
			outputStream.writeDouble (polygon.points[i].y);
		}
	}

	/**
	 * Writes a 3D polygon to the specified output stream.
	 * 
	 * Writes an integer describing the length followed by the data.
	 * 
	 * @param outputStream
	 * 			  data output
	 * @param polygon
	 * 			  polygon to write
	 * @throws IOException
	 */
	public static void write3DPolygon (DataOutput outputStream,
							  		   PAN_CtlPolygon polygon)
							  		   throws IOException
	{
		// Writes the polygon's npoints points. This call dereferences polygon before the null
		// check in the overload it calls.
		write3DPolygon (outputStream, polygon, polygon.npoints);
	}

	/**
	 * Writes a 3D polygon to the specified output stream.
	 * 
	 * Writes an integer describing the length followed by the data.
	 * 
	 * @param outputStream
	 * 			  data output
	 * @param polygon
	 * 			  polygon to write
	 * @param length
	 * 			  number of points to write
	 * @throws IOException
	 */
	public static void write3DPolygon (DataOutput outputStream,
							  		   PAN_CtlPolygon polygon,
							  		   int length)
							  		   throws IOException
	{
		if (polygon == null)
		{
			throw new NullPointerException ("Null polygon.");
		}
		
		// The count matches what read3DPolygon reads before the coordinates.
		outputStream.writeInt (length);
		
		// Write the data.
		for (int i = 0; i < length; ++i)
		{
			// The points are interleaved x, y, z, as readCoordinates splits them with dimension 3.
			outputStream.writeDouble (polygon.points[i].x);
			outputStream.writeDouble (polygon.points[i].y);
			outputStream.writeDouble (polygon.points[i].z);
		}
	}

	/**
	 * Writes a homogeneous matrix to the specified output stream.
	 * 
	 * @param outputStream
	 * 			  data output
	 * @param matrix
	 * 			  matrix to write
	 * @throws IOException
	 */
	public static void writeHMatrix (DataOutput outputStream,
									 HMatrix matrix)
									 throws IOException
	{
		if (matrix == null)
		{
			throw new NullPointerException ("Null matrix.");
		}
		
		// 4x4 elements, row by row.
		for (int i = 0; i < 4; ++i)
		{
			for (int j = 0; j < 4; ++j)
			{
				// Row-major, with 16 doubles and no count prefix. readHMatrix reads the same fixed
				// size.
				outputStream.writeDouble (matrix.getElement (i, j));
			}
		}
	}
}
