package com.melsanor.core;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.ColorModel;
import java.awt.image.ImageObserver;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import javax.swing.ImageIcon;

/**
 * A wrapper around the ImageIcon class which allows the underlying image to
 * be serialized.
 */

public class AvImageIcon implements Serializable
{

   /** reference to the contained imageIcon */
   transient ImageIcon icon = null;

   
   static final long serialVersionUID = 3869797066917851459L;

   /**
    * Construct an AvImageIcon with the given image icon
    */
   public AvImageIcon(ImageIcon i)
   {
      icon = i;
   }
   
   /**
    * Return the ImageIcon for this object
    */
   public ImageIcon getImageIcon()
   {
      return icon;
   }
    
   /**
    * Write an image to a stream.  Store the contained pixel ints and
    * some basic metadata.
    */
   private void writeObject(ObjectOutputStream stream) throws IOException
   {
      stream.defaultWriteObject();
      // Pixels stay null for icons larger than 64 by 64, so those are written as width and height
      // only and read back without an image.
      int [] pixels = null;
      
      // With no icon a zero width and height and no pixels are written, since readObject always
      // reads two ints and an object.
      if(icon != null)
      {
         Image img = icon.getImage();
         int width = icon.getIconWidth();
         int height = icon.getIconHeight();
         if(img != null && width <= 64 && height <= 64)
         {
            try
            {
               pixels = new int[width * height];
               PixelGrabber pg = new PixelGrabber(img, 0, 0, width, height,
                                                  pixels, 0, width);
               pg.grabPixels();
               // An aborted grab is reported as a stream failure rather than writing partial
               // pixels.
               if ((pg.getStatus() & ImageObserver.ABORT) != 0) {
                  throw new IOException("failed to load image contents");
               }
            }
            catch (InterruptedException e)
            {
               throw new IOException("image load interrupted");
            }
         }
         // stream out width, height, and pixel int array
         stream.writeInt(width);
         stream.writeInt(height);
         stream.writeObject(pixels);
      }
      else
      {
         stream.writeInt(0);
         stream.writeInt(0);
         stream.writeObject(pixels);
      }
   }

   /**
    * Read an image from a stream.  Use the width, height, and pixel int
    * array to recreate the contained ImageIcon.
    */
   private void readObject(ObjectInputStream stream)
                  throws ClassNotFoundException, IOException
   {
      stream.defaultReadObject();
       // read the width, height and pixelInt array and create the image icon
       int width = stream.readInt();
       int height= stream.readInt();
       int[] pixels = (int[])stream.readObject();
       if(pixels != null)
       {
           Toolkit toolkit = Toolkit.getDefaultToolkit();
           ColorModel colormodel = ColorModel.getRGBdefault();
           // The scan width equals the image width, matching how the pixels were grabbed, e.g. a
           // 16x16 icon has 256 ints.
           Image img = toolkit.createImage(new MemoryImageSource(width, height,
                                                      colormodel, pixels,
                                                               0, width));
           icon = new ImageIcon(img);
       }
   }

}
