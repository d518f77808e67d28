package com.melsanor.io;

import com.melsanor.core.HMatrix;
import com.melsanor.core.PAN_CtlPoint;
import com.melsanor.core.PAN_CtlPolygon;
import com.melsanor.core.PAN_CtlRange;

import java.io.DataInput;
import java.io.IOException;
import java.util.Arrays;

/**
 * Data input utility class.
 * 
 * Reads arrays, points, ranges, polygons and matrices from DataInput streams.
 * 
 */
public class DataInputUtil
{
	/** Number of elements allocated before any data has been read; buffers grow as data arrives. */
	private static final int INITIAL_CAPACITY = 1024;
	/**
	 * Reads a new double buffer from the specified stream.
	 * 
	 * @param inputStream
	 * 			  data input
	 * @return newly-allocated double buffer
	 * @throws IOException
	 */
	public static double[] readDoubles (DataInput inputStream) throws IOException
	{
		// The stream carries an int element count before the elements themselves.
		int length = inputStream.readInt ();
		
		// A negative count can only come from a corrupted stream. A count of zero is valid and
		// yields an empty array.
		if (length < 0)
		{
			throw new IndexOutOfBoundsException ("Length out of bounds: corrupted stream.");
		}
		
		// The array starts at no more than INITIAL_CAPACITY and doubles until it reaches the
		// stated length. For example, a length of 5000 gives sizes 1024, 2048, 4096, then 5000. A
		// stream that ends early fails with an exception after reading only what it holds.
		double[] buffer = new double[initialCapacity (length)];
		readDoubles (inputStream, buffer);
		while (buffer.length < length)
		{
			// Elements below count are already filled. Only the slots added by the copy are read
			// into.
			int count = buffer.length;
			buffer = Arrays.copyOf (buffer, grownCapacity (count, length));
			readDoubles (inputStream, buffer, count, buffer.length - count);
		}
		return (buffer);
	}

	/**
	 * Reads doubles from the specified stream into the specified buffer.
	 * 
	 * @param inputStream    data input
	 * @param buffer	     buffer
	 */
	public static void readDoubles (DataInput inputStream, double[] buffer) throws IOException
	{
		// Fills the whole buffer. The stream's count prefix is not read here, so the caller must
		// already be past it.
		readDoubles (inputStream, buffer, 0, buffer.length);
	}

	/**
	 * Reads doubles from the specified stream into the specified buffer.
	 * 
	 * @param inputStream   data input
	 * @param buffer		buffer
	 * @param offset		offset in the buffer
	 * @param length		number of doubles to read
	 */
	public static void readDoubles (DataInput inputStream, double[] buffer, int offset, int length) throws IOException
	{
		// The offset and length overload is the only place that checks arguments. Every other
		// readDoubles form reaches the stream through it.
		if (buffer == null)
		{
			throw new NullPointerException ("Null buffer.");
		}
		
		// The first element is written at index offset. A failed read leaves the earlier slots
		// already overwritten.
		if ((offset < 0) || (length < 0) || (offset + length > buffer.length))
		{
			throw new IndexOutOfBoundsException ("Offset or length out of bounds.");
		}
		
		for (int i = offset; i < offset + length; ++i)
		{
			buffer[i] = inputStream.readDouble ();
		}
	}
	
	/**
	 * Reads a new integer buffer from the specified stream.
	 * 
	 * @param inputStream
	 * 			  data input
	 * @return newly-allocated integer buffer
	 * @throws IOException
	 */
	public static int[] readInts (DataInput inputStream) throws IOException
	{
		// Same count-then-elements layout and growth rule as readDoubles.
		int length = inputStream.readInt ();
		
		if (length < 0)
		{
			throw new IndexOutOfBoundsException ("Length out of bounds: corrupted stream.");
		}
		
		// Capped at 1024 so that an untrusted count does not drive a large allocation up front.
		int[] buffer = new int[initialCapacity (length)];
		readInts (inputStream, buffer);
		while (buffer.length < length)
		{
			int count = buffer.length;
			buffer = Arrays.copyOf (buffer, grownCapacity (count, length));
			readInts (inputStream, buffer, count, buffer.length - count);
		}
		return (buffer);
	}

	/**
	 * Reads integers from the specified stream into the specified buffer.
	 * 
	 * @param inputStream  data input
	 * @param buffer	   buffer
	 */
	public static void readInts (DataInput inputStream, int[] buffer) throws IOException
	{
		// Reads buffer.length values with no count prefix.
		readInts (inputStream, buffer, 0, buffer.length);
	}

	/**
	 * Reads integers from the specified stream into the specified buffer.
	 * 
	 * @param inputStream   data input
	 * @param buffer		buffer
	 * @param offset		offset in the buffer
	 * @param length		number of integers to read
	 */
	public static void readInts (DataInput inputStream, int[] buffer, int offset, int length) throws IOException
	{
		if (buffer == null)
		{
			throw new NullPointerException ("Null buffer.");
		}
		
		if ((offset < 0) || (length < 0) || (offset + length > buffer.length))
		{
			throw new IndexOutOfBoundsException ("Offset or length out of bounds.");
		}
		
		for (int i = offset; i < offset + length; ++i)
		{
			buffer[i] = inputStream.readInt ();
		}
	}
	
	/**
	 * Reads a new long integer buffer from the specified stream.
	 * 
	 * @param inputStream
	 * 			  data input
	 * @return newly-allocated long integer buffer
	 * @throws IOException
	 */
	public static long[] readLongs (DataInput inputStream) throws IOException
	{
		// Same count-then-elements layout and growth rule as readDoubles.
		int length = inputStream.readInt ();
		
		if (length < 0)
		{
			throw new IndexOutOfBoundsException ("Length out of bounds: corrupted stream.");
		}
		
		// Capped at 1024 so that an untrusted count does not drive a large allocation up front.
		long[] buffer = new long[initialCapacity (length)];
		readLongs (inputStream, buffer);
		while (buffer.length < length)
		{
			int count = buffer.length;
			buffer = Arrays.copyOf (buffer, grownCapacity (count, length));
			readLongs (inputStream, buffer, count, buffer.length - count);
		}
		return (buffer);
	}

	/**
	 * Reads long integers from the specified stream into the specified buffer.
	 * 
	 * @param inputStream  data input
	 * @param buffer	   buffer
	 */
	public static void readLongs (DataInput inputStream, long[] buffer) throws IOException
	{
		// Reads buffer.length values with no count prefix.
		readLongs (inputStream, buffer, 0, buffer.length);
	}

	/**
	 * Reads long integers from the specified stream into the specified buffer.
	 * 
	 * @param inputStream   data input
	 * @param buffer		buffer
	 * @param offset		offset in the buffer
	 * @param length		number of longs to read
	 */
	public static void readLongs (DataInput inputStream, long[] buffer, int offset, int length) throws IOException
	{
		if (buffer == null)
		{
			throw new NullPointerException ("Null buffer.");
		}
		
		if ((offset < 0) || (length < 0) || (offset + length > buffer.length))
		{
			throw new IndexOutOfBoundsException ("Offset or length out of bounds.");
		}
		
		for (int i = offset; i < offset + length; ++i)
		{
			buffer[i] = inputStream.readLong ();
		}
	}
	
	/**
	 * Reads a new point from the specified stream.
	 * 
	 * @param inputStream
	 * 			  data input
	 * @return newly-allocated point object
	 * @throws IOException
	 */
	public static PAN_CtlPoint read2DPoint (DataInput inputStream) throws IOException
	{
		return (read2DPoint (inputStream, (PAN_CtlPoint)null));
	}
	
	/**
	 * Reads a new point from the specified stream into the existing point.
	 * 
	 * @param inputStream
	 * 			  data input
	 * @param point
	 * 			  point object to re-use or null
	 * @return re-used or newly-allocated point object
	 * @throws IOException
	 */
	public static PAN_CtlPoint read2DPoint (DataInput inputStream, PAN_CtlPoint point) throws IOException
	{
		// Both coordinates are read before the point is touched. If the stream fails part way, a
		// reused point keeps its old values.
		double x = inputStream.readDouble ();
		double y = inputStream.readDouble ();
		
		// A null point means a new one is allocated. Otherwise the caller's object is updated in
		// place and returned.
		if (point == null)
		{
			point = new PAN_CtlPoint (x, y);
		}
		else
		{
			point.setPoint (x, y);
		}
		
		return (point);
	}
	
	/**
	 * Reads a new array of points from the specified stream.
	 * 
	 * @param inputStream
	 * 			  data input
	 * @return newly-allocated point array
	 * @throws IOException
	 */
	public static PAN_CtlPoint[] read2DPoints (DataInput inputStream) throws IOException
	{
		int length = inputStream.readInt();
		
		if (length < 0)
		{
			throw new IndexOutOfBoundsException("Length out of bounds: corrupted stream.");
		}
		
		// Slots added by Arrays.copyOf are null, so read2DPoint allocates a new point for each of
		// them.
		PAN_CtlPoint[] points = new PAN_CtlPoint[initialCapacity (length)];
		read2DPoints (inputStream, points);
		while (points.length < length)
		{
			int count = points.length;
			points = Arrays.copyOf (points, grownCapacity (count, length));
			read2DPoints (inputStream, points, count, points.length - count);
		}
		return (points);
	}
	
	/**
	 * Reads new points from the specified stream into the specified array.
	 * 
	 * @param inputStream  data input
	 * @param points	   points buffer
	 */
	public static void read2DPoints (DataInput inputStream, PAN_CtlPoint[] points) throws IOException
	{
		// Reads points.length points with no count prefix.
		read2DPoints (inputStream, points, 0, points.length);
	}
	
	/**
	 * Reads new points from the specified stream into the specified buffer.
	 * 
	 * @param inputStream   data input
	 * @param points		points buffer
	 * @param offset		offset in the buffer
	 * @param length		number of points to read
	 */
	public static void read2DPoints (DataInput inputStream, PAN_CtlPoint[] points, int offset, int length) throws IOException
	{
		if (points == null)
		{
			throw new NullPointerException ("Null buffer.");
		}
		
		if ((offset < 0) || (length < 0) || (offset + length > points.length))
		{
			throw new IndexOutOfBoundsException ("Offset or length out of bounds.");
		}
		
		for (int i = offset; i < offset + length; ++i)
		{
			// Non-null entries are reused in place and null entries are replaced with new points.
			// Each point takes two doubles, x then y.
			points[i] = read2DPoint (inputStream, points[i]);
		}
	}
	
	/**
	 * Reads a new point from the specified stream.
	 * 
	 * @param inputStream
	 * 			  data input
	 * @return newly-allocated point object
	 * @throws IOException
	 */
	public static PAN_CtlPoint read3DPoint (DataInput inputStream) throws IOException
	{
		return (read3DPoint(inputStream, (PAN_CtlPoint)null));
	}
	
	/**
	 * Reads a new point from the specified stream into the existing point.
	 * 
	 * @param inputStream
	 * 			  data input
	 * @param point
	 * 			  point object to re-use or null
	 * @return re-used or newly-allocated point object
	 * @throws IOException
	 */
	public static PAN_CtlPoint read3DPoint (DataInput inputStream, PAN_CtlPoint point) throws IOException
	{
		// All three coordinates are read before the point is touched, so a failed read leaves a
		// reused point unchanged.
		double x = inputStream.readDouble ();
		double y = inputStream.readDouble ();
		double z = inputStream.readDouble ();
		
		if (point == null)
		{
			point = new PAN_CtlPoint (x, y, z);
		}
		else
		{
			point.setPoint (x, y, z);
		}
		
		return (point);
	}
	
	/**
	 * Reads a new array of points from the specified stream.
	 * 
	 * @param inputStream
	 * 			  data input
	 * @return newly-allocated point array
	 * @throws IOException
	 */
	public static PAN_CtlPoint[] read3DPoints (DataInput inputStream) throws IOException
	{
		int length = inputStream.readInt ();
		
		if (length < 0)
		{
			throw new IndexOutOfBoundsException ("Length out of bounds: corrupted stream.");
		}
		
		// Same capped start and doubling growth as the other array readers.
		PAN_CtlPoint[] points = new PAN_CtlPoint[initialCapacity (length)];
		read3DPoints (inputStream, points);
		while (points.length < length)
		{
			int count = points.length;
			points = Arrays.copyOf (points, grownCapacity (count, length));
			read3DPoints (inputStream, points, count, points.length - count);
		}
		return (points);
	}
	
	/**
	 * Reads new points from the specified stream into the specified array.
	 * 
	 * @param inputStream  data input
	 * @param points	   points buffer
	 */
	public static void read3DPoints (DataInput inputStream, PAN_CtlPoint[] points) throws IOException
	{
		// Reads points.length points with no count prefix.
		read3DPoints (inputStream, points, 0, points.length);
	}
	
	/**
	 * Reads new points from the specified stream into the specified buffer.
	 * 
	 * @param inputStream   data input
	 * @param points		points buffer
	 * @param offset		offset in the buffer
	 * @param length		number of points to read
	 */
	public static void read3DPoints (DataInput inputStream, PAN_CtlPoint[] points, int offset, int length) throws IOException
	{
		if (points == null)
		{
			throw new NullPointerException ("Null buffer.");
		}
		
		if ((offset < 0) || (length < 0) || (offset + length > points.length))
		{
			throw new IndexOutOfBoundsException ("Offset or length out of bounds.");
		}
		
		for (int i = offset; i < offset + length; ++i)
		{
			// Each point takes three doubles: x, y, z.
			points[i] = read3DPoint (inputStream, points[i]);
		}
	}
	
	/**
	 * Reads a new range from the specified stream.
	 * 
	 * @param inputStream
	 * 			  data input
	 * @return newly-allocated range object
	 * @throws IOException
	 */
	public static PAN_CtlRange read2DRange (DataInput inputStream) throws IOException
	{
		return (read2DRange (inputStream, (PAN_CtlRange)null));
	}
	
	/**
	 * Reads a new range from the specified stream into an existing range.
	 * 
	 * @param inputStream
	 * 			  data input
	 * @param range
	 * 			  existing range or null
	 * @return re-used or newly-allocated range object
	 * @throws IOException
	 */
	public static PAN_CtlRange read2DRange (DataInput inputStream, PAN_CtlRange range) throws IOException
	{
		// The field order is min x, min y, max x, max y, which is the order write2DRange produces.
		double minX = inputStream.readDouble ();
		double minY = inputStream.readDouble ();
		double maxX = inputStream.readDouble ();
		double maxY = inputStream.readDouble ();
		
		if (range == null)
		{
			range = new PAN_CtlRange (minX, minY, maxX, maxY);
		}
		else
		{
			// A reused range is updated through its min and max points rather than being replaced.
			range.min.setPoint (minX, minY);
			range.max.setPoint (maxX, maxY);
		}
		
		return (range);
	}
	
	/**
	 * Reads a new buffer of ranges from the specified stream.
	 * 
	 * @param inputStream
	 * 			  data input
	 * @return newly-allocated range buffer
	 * @throws IOException
	 */
	public static PAN_CtlRange[] read2DRanges (DataInput inputStream) throws IOException
	{
		int length = inputStream.readInt ();
		
		if (length < 0)
		{
			throw new IndexOutOfBoundsException ("Length out of bounds: corrupted stream.");
		}
		
		// Same capped start and doubling growth as the other array readers.
		PAN_CtlRange[] ranges = new PAN_CtlRange[initialCapacity (length)];
		read2DRanges (inputStream, ranges);
		while (ranges.length < length)
		{
			int count = ranges.length;
			ranges = Arrays.copyOf (ranges, grownCapacity (count, length));
			read2DRanges (inputStream, ranges, count, ranges.length - count);
		}
		return (ranges);
	}
	
	/**
	 * Reads new ranges from the specified stream into the specified array.
	 * 
	 * @param inputStream  data input
	 * @param ranges	   ranges buffer
	 */
	public static void read2DRanges (DataInput inputStream, PAN_CtlRange[] ranges) throws IOException
	{
		// Reads ranges.length ranges with no count prefix.
		read2DRanges (inputStream, ranges, 0, ranges.length);
	}
	
	/**
	 * Reads new ranges from the specified stream into the specified buffer.
	 * 
	 * @param inputStream  data input
	 * @param ranges	   range buffer
	 * @param offset	   offset in the buffer
	 * @param length	   number of ranges to read
	 */
	public static void read2DRanges (DataInput inputStream, PAN_CtlRange[] ranges, int offset, int length) throws IOException
	{
		if (ranges == null)
		{
			throw new NullPointerException ("Null buffer.");
		}
		
		if ((offset < 0) || (length < 0) || (offset + length > ranges.length))
		{
			throw new IndexOutOfBoundsException ("Offset or length out of bounds.");
		}
		
		for (int i = offset; i < offset + length; ++i)
		{
			// Each range takes four doubles. Null slots get a new range.
			ranges[i] = read2DRange (inputStream, ranges[i]);
		}
	}
	
	/**
	 * Reads a new range from the specified stream.
	 * 
	 * @param inputStream
	 * 			  data input
	 * @return newly-allocated range object
	 * @throws IOException
	 */
	public static PAN_CtlRange read3DRange (DataInput inputStream) throws IOException
	{
		return (read3DRange (inputStream, (PAN_CtlRange)null));
	}
	
	/**
	 * Reads a new range from the specified stream into an existing range.
	 * 
	 * @param inputStream
	 * 			  data input
	 * @param range
	 * 			  existing range or null
	 * @return re-used or newly-allocated range object
	 * @throws IOException
	 */
	public static PAN_CtlRange read3DRange (DataInput inputStream, PAN_CtlRange range) throws IOException
	{
		// The order is the min corner x, y, z, then the max corner x, y, z, matching write3DRange.
		double minX = inputStream.readDouble ();
		double minY = inputStream.readDouble ();
		double minZ = inputStream.readDouble ();
		double maxX = inputStream.readDouble ();
		double maxY = inputStream.readDouble ();
		double maxZ = inputStream.readDouble ();
		
		if (range == null)
		{
			range = new PAN_CtlRange (minX, minY, minZ, maxX, maxY, maxZ);
		}
		else
		{
			range.min.setPoint (minX, minY, minZ);
			range.max.setPoint (maxX, maxY, maxZ);
		}
		
		return (range);
	}
	
	/**
	 * Reads a new buffer of ranges from the specified stream.
	 * 
	 * @param inputStream
	 * 			  data input
	 * @return newly-allocated range buffer
	 * @throws IOException
	 */
	public static PAN_CtlRange[] read3DRanges (DataInput inputStream) throws IOException
	{
		int length = inputStream.readInt ();
		
		if (length < 0)
		{
			throw new IndexOutOfBoundsException ("Length out of bounds: corrupted stream.");
		}
		
		// Same capped start and doubling growth as the other array readers.
		PAN_CtlRange[] ranges = new PAN_CtlRange[initialCapacity (length)];
		read3DRanges (inputStream, ranges);
		while (ranges.length < length)
		{
			int count = ranges.length;
			ranges = Arrays.copyOf (ranges, grownCapacity (count, length));
			read3DRanges (inputStream, ranges, count, ranges.length - count);
		}
		return (ranges);
	}
	
	/**
	 * Reads new ranges from the specified stream into the specified array.
	 * 
	 * @param inputStream  data input
	 * @param ranges	   ranges buffer
	 */
	public static void read3DRanges (DataInput inputStream, PAN_CtlRange[] ranges) throws IOException
	{
		// Reads ranges.length ranges with no count prefix.
		read3DRanges (inputStream, ranges, 0, ranges.length);
	}
	
	/**
	 * Reads new ranges from the specified stream into the specified buffer.
	 * 
	 * @param inputStream  data input
	 * @param ranges	   range buffer
	 * @param offset	   offset in the buffer
	 * @param length	   number of ranges to read
	 */
	public static void read3DRanges (DataInput inputStream, PAN_CtlRange[] ranges, int offset, int length) throws IOException
	{
		if (ranges == null)
		{
			throw new NullPointerException ("Null buffer.");
		}
		
		if ((offset < 0) || (length < 0) || (offset + length > ranges.length))
		{
			throw new IndexOutOfBoundsException ("Offset or length out of bounds.");
		}
		
		for (int i = offset; i < offset + length; ++i)
		{
			// Each range takes six doubles. Null slots get a new range.
			ranges[i] = read3DRange (inputStream, ranges[i]);
		}
	}
	
	/**
	 * Reads a new polygon from the specified stream.
	 * 
	 * @param inputStream
	 * 			  data input
	 * @return newly-allocated polygon object
	 * @throws IOException
	 */
	public static PAN_CtlPolygon read2DPolygon (DataInput inputStream) throws IOException
	{
		// A polygon is a point count followed by interleaved x, y pairs.
		int length = inputStream.readInt ();
		
		if (length < 0)
		{
			throw new IndexOutOfBoundsException ("Length out of bounds: corrupted stream.");
		}
		
		return (read2DPolygon (inputStream, (PAN_CtlPolygon)null, length));
	}
	
	/**
	 * Reads a new polygon from the specified stream into an existing polygon.
	 * 
	 * @param inputStream
	 * 			  data input
	 * @param polygon
	 * 			  existing polygon or null
	 * @return re-used or newly-allocated polygon object
	 * @throws IOException
	 */
	public static PAN_CtlPolygon read2DPolygon (DataInput inputStream, PAN_CtlPolygon polygon) throws IOException
	{
		// The count is read from the stream before the points.
		int length = inputStream.readInt ();
		
		if (length < 0)
		{
			throw new IndexOutOfBoundsException ("Length out of bounds: corrupted stream.");
		}
		
		return (read2DPolygon (inputStream, polygon, length));
	}
	
	/**
	 * Reads a new polygon from the specified stream into an existing polygon.
	 * 
	 * @param inputStream
	 * 			  data input
	 * @param polygon
	 * 			  existing polygon or null
	 * @param length
	 * 			  number of points to read
	 * @return re-used or newly-allocated polygon object
	 * @throws IOException
	 */
	public static PAN_CtlPolygon read2DPolygon (DataInput inputStream, PAN_CtlPolygon polygon, int length) throws IOException
	{
		// All coordinates are read before the polygon is created or reset. If the stream fails, a
		// reused polygon keeps its previous contents.
		double[][] coordinates = readCoordinates (inputStream, length, 2);
		
		if (polygon == null)
		{
			polygon = new PAN_CtlPolygon (length);
		}
		else
		{
			// reset discards the polygon's old points before the new ones are added.
			polygon.reset (length);
		}
		
		for (int i = 0; i < length; ++i)
		{
			// coordinates[0] holds the x values and coordinates[1] holds the y values, at the same
			// index for each point.
			polygon.addPoint (coordinates[0][i], coordinates[1][i]);
		}
		
		return (polygon);
	}
	
	/**
	 * Reads a new polygon from the specified stream.
	 * 
	 * @param inputStream
	 * 			  data input
	 * @return newly-allocated polygon object
	 * @throws IOException
	 */
	public static PAN_CtlPolygon read3DPolygon (DataInput inputStream) throws IOException
	{
		// A polygon is a point count followed by interleaved x, y, z triples.
		int length = inputStream.readInt ();
		
		if (length < 0)
		{
			throw new IndexOutOfBoundsException ("Length out of bounds: corrupted stream.");
		}
		
		return (read3DPolygon (inputStream, (PAN_CtlPolygon)null, length));
	}
	
	/**
	 * Reads a new polygon from the specified stream into an existing polygon.
	 * 
	 * @param inputStream
	 * 			  data input
	 * @param polygon
	 * 			  existing polygon or null
	 * @return re-used or newly-allocated polygon object
	 * @throws IOException
	 */
	public static PAN_CtlPolygon read3DPolygon (DataInput inputStream, PAN_CtlPolygon polygon) throws IOException
	{
		// The count is read from the stream before the points.
		int length = inputStream.readInt ();
		
		if (length < 0)
		{
			throw new IndexOutOfBoundsException ("Length out of bounds: corrupted stream.");
		}
		
		return (read3DPolygon (inputStream, polygon, length));
	}
	
	/**
	 * Reads a new polygon from the specified stream into an existing polygon.
	 * 
	 * @param inputStream
	 * 			  data input
	 * @param polygon
	 * 			  existing polygon or null
	 * @param length
	 * 			  number of points to read
	 * @return re-used or newly-allocated polygon object
	 * @throws IOException
	 */
	public static PAN_CtlPolygon read3DPolygon (DataInput inputStream, PAN_CtlPolygon polygon, int length) throws IOException
	{
		// Everything is read first, so a failed read leaves a reused polygon untouched.
		double[][] coordinates = readCoordinates (inputStream, length, 3);
		
		if (polygon == null)
		{
			polygon = new PAN_CtlPolygon (length);
		}
		else
		{
			// reset discards the polygon's old points before the new ones are added.
			polygon.reset (length);
		}
		
		for (int i = 0; i < length; ++i)
		{
			polygon.addPoint (coordinates[0][i], coordinates[1][i], coordinates[2][i]);
		}
		
		return (polygon);
	}

	/**
	 * Reads a new homogeneous matrix from the specified stream.
	 * 
	 * @param inputStream
	 * 			  data input
	 * @return newly-allocated homogeneous matrix
	 * @throws IOException
	 */
	public static HMatrix readHMatrix (DataInput inputStream) throws IOException
	{
		return (readHMatrix (inputStream, null));
	}
	
	/**
	 * Reads a new homogeneous matrix from the specified stream into an existing matrix.
	 * 
	 * @param inputStream
	 * 			  data input
	 * @param matrix
	 * 			  existing matrix or null
	 * @return re-used or newly-allocated matrix object
	 * @throws IOException
	 */
	public static HMatrix readHMatrix (DataInput inputStream, HMatrix matrix) throws IOException
	{
		if (matrix == null)
		{
			// Null means a new matrix. Otherwise all 16 elements of the given matrix are
			// overwritten.
			matrix = new HMatrix ();
		}
		
		// 4x4 elements, row by row.
		for (int i = 0; i < 4; ++i)
		{
			for (int j = 0; j < 4; ++j)
			{
				// Reads 16 doubles, with the row index in the outer loop. This matches
				// writeHMatrix exactly.
				matrix.setElement (i, j, inputStream.readDouble ());
			}
		}
		
		return (matrix);
	}
	
	/**
	 * Reads point coordinates, one point after the other, growing the buffers as data arrives.
	 */
	private static double[][] readCoordinates (DataInput inputStream, int length, int dimension) throws IOException
	{
		// The stream holds points one after another, with their coordinates interleaved. This
		// method splits them into one array per axis. For example, with dimension 2 the bytes x0
		// y0 x1 y1 become [[x0, x1], [y0, y1]].
		double[][] coordinates = new double[dimension][initialCapacity (length)];
		
		for (int i = 0; i < length; ++i)
		{
			// All axis arrays always have the same length, so checking axis 0 is enough to know
			// when to grow.
			if (i == coordinates[0].length)
			{
				// Each axis grows to the same capacity so that index i stays valid for all of
				// them.
				int capacity = grownCapacity (i, length);
				for (int d = 0; d < dimension; ++d)
				{
					coordinates[d] = Arrays.copyOf (coordinates[d], capacity);
				}
			}
			
			for (int d = 0; d < dimension; ++d)
			{
				coordinates[d][i] = inputStream.readDouble ();
			}
		}
		
		// Each axis array holds exactly length values: it starts at no more than length and every
		// grow is capped at length.
		return (coordinates);
	}
	
	/**
	 * The result lies between 0 and INITIAL_CAPACITY and never exceeds length. A zero length gives
	 * an empty array.
	 */
	private static int initialCapacity (int length)
	{
		return (Math.max (0, Math.min (length, INITIAL_CAPACITY)));
	}
	
	/**
	 * The doubling is computed in long so that current above 2^30 cannot wrap negative. The result
	 * never exceeds length, so it fits in an int.
	 */
	private static int grownCapacity (int current, int length)
	{
		// For example, current 2048 and length 3000 gives min(4096, 3000) = 3000.
		return ((int)Math.min ((long)current * 2, (long)length));
	}
}
