/*
 * Holds a line style made of a width and one dash pattern, either a 16-bit pixel stipple with a
 * scale or a world-space array of doubles. setPixel and setWorld each replace the single pattern
 * object. The class of that object decides which accessors answer. The pixel and world getters
 * throw NoSuchFieldException when the other kind is held, and isSolid asks the held pattern.
 */
package com.melsanor.core;

public class PAN_Ctl3DLineStyle {

	private interface Pattern{
		public boolean isSolid();
	}
	
	private class PixelPattern implements Pattern{
		public boolean isSolid(){
			// Only the low 16 bits count, so a pattern of 0xffff is solid and any bit cleared
			// makes it dashed.
			return ( ( m_nStipplePattern & 0xffff ) == 0xffff );
		}
		PixelPattern(){}
		
		PixelPattern( short stipplePattern, byte scale ){
			m_nStipplePattern = stipplePattern;
			m_nScale = scale;
		}
		
		final byte getScale(){
			return m_nScale;
		}
		final short getPattern(){
			return m_nStipplePattern;
		}

		private byte m_nScale = 0;
		private short m_nStipplePattern = 0;//16-bit stipplePattern
	}
	
	private class WorldPattern implements Pattern{
		public boolean isSolid(){
			// A missing array counts as not solid, and any negative entry marks a gap, so {5.0,
			// 2.0} is solid and {5.0, -2.0} is dashed.
			if( m_aPattern == null )
				return false;
			
			for( int i = 0; i < m_aPattern.length; ++i ){
				if( m_aPattern[i] < 0.0 )
					return false;
			}
			
			return true;			
		}
		WorldPattern(){}
		
		WorldPattern( double[] pattern ){
			m_aPattern = pattern;
		}		

		final double[] getPattern(){			
			return m_aPattern;
		}
		private double[] m_aPattern = null;
	}
	
	
    public PAN_Ctl3DLineStyle(){    	
    }
    
    public PAN_Ctl3DLineStyle( short pattern, byte scale, byte width ){
    	setPixel( pattern, scale, width );
    }
    public PAN_Ctl3DLineStyle( double[] worldPattern, byte width ){
    	setWorld( worldPattern, width );
    }
    
    public final boolean isWorldSpace(){
    	return ( m_pattern instanceof WorldPattern );
    }
    
    public final boolean isPixelSpace(){
    	return ( m_pattern instanceof PixelPattern );
    }
    
    public final boolean isSolid(){
        return m_pattern.isSolid(); 
    }

    public final byte width(){
    	return m_nWidth;
    }

    /**
     * Always succeeds, and discards any world pattern held before.
     */
    public boolean setPixel( short pattern, byte scale, byte width ){
    	m_pattern = new PixelPattern( pattern, scale );
    	m_nWidth = width;
		return true;
    }

    public final byte pixelScale() throws NoSuchFieldException{
    	// The type is checked before the cast, so asking for the wrong kind gives
    	// NoSuchFieldException instead of ClassCastException.
    	if( !isPixelSpace() )
    		throw new NoSuchFieldException( "Linestyle pattern is not pixel-space!" );
    	return ((PixelPattern)m_pattern).getScale();
    }

    public final short pixelPattern() throws NoSuchFieldException{
    	if( !isPixelSpace() )
    		throw new NoSuchFieldException( "Linestyle pattern is not pixel-space!" );    	
    	return ((PixelPattern)m_pattern).getPattern();
    }

    public boolean setWorld( double[] pattern, byte width ){
    	
    	// A null array is refused with false and leaves the current pattern and width unchanged.
    	if( pattern == null )
    		return false;
    	
    	m_pattern = new WorldPattern( pattern );
    	
        m_nWidth = width;
        return true;
    }

    public final double[] worldPattern() throws NoSuchFieldException{
    	if( !isWorldSpace() )
    		throw new NoSuchFieldException( "Linestyle pattern is not world-space!" );    	
        return ((WorldPattern)m_pattern).getPattern();
    }
    
    /**
     * Null until a setter or a non-default constructor runs; its subclass answers isWorldSpace and
     * isPixelSpace.
     */
    private Pattern m_pattern = null;    

    private byte m_nWidth = 0; 
}
