package com.melsanor.core;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

 /**
 * Contain the <code>DMSInfo</code> object definition.
 * The purpose of the class is to hold DMS Integration information.
 * DMS Intergration requires DMS information,
 * such as the URL, the name, the seed documemt URL,
 * and any DMS arguments.
 */
public class DMSInfo implements DMSContext, Serializable
{
   /**
    * Fixed serialization identifier; changing it makes previously serialized instances unreadable.
    */
   static final long serialVersionUID = -1127815628528415749L;

   //XML String Tags Into Which DMS Information is Written
   public static final String tagVuelink = "vuelink";
   public static final String tagName = "name";
   public static final String tagDMSArgs = "DMSArgs";
   public static final String tagDMSArg = "DMSArg";
   public static final String tagSeed = "seed";

   //XML String Attribute Strings
   public static final String attrUrl = "url";
   public static final String attrName = "name";
   public static final String attrValue = "value";
   /**
    * Placed between and after the attributes of each DMSArg element.
    */
   private static final String attrSeparator = " ";

/******************************************************************************/
   /**
    * The name associated with the URL
    */
   private String m_name;

   /**
    * The URL where the model document resides.
    */
   private String m_url;

   /**
    * An array of DMS related name-value pairs
    */
   private Property[] m_dmsArguments;

   /**
    * The URL for the seed document
    */
   private String m_seedUrl;

/******************************************************************************/
/*****************************   CONSTRUCTORS   *******************************/
   /**
    * Creates a <code>DMSInfo</code> object given that the base URL
    * is provided. All other fields will be initialized to null.
    * @param u - URL for the DMS document
    * @see #DMSInfo(String, String, Property[], String)
    */
   public DMSInfo(String u)
   {
       // Throws IllegalArgumentException when u is null, like the main constructor.
       this(u,null,null,null);
   }

   /**
    * Creates a <code>DMSInfo</code> object
    * @param u the URL to identify the document, must not be null
    * @param n the name
    * @param args the pairs of attributes and values
    * @param seedUrl the URL of the seed file
    * @exception IllegalArgumentException if the first argument is null
    */
   public DMSInfo(String u, String n, Property[] args, String seedUrl)
   {
      super();
      // The URL is the one required field; hashCode depends on it not being null.
      if (null == u)
         throw new IllegalArgumentException("URL cannot be null");
      m_url = u;
      m_name = n;
      m_dmsArguments = args;
      m_seedUrl = seedUrl;
   }

/******************************************************************************/
/****************************   PUBLIC METHODS   ******************************/

/******************************************************************************/
/*********************************   GETTERS   ********************************/
   /**
    * Gets the name.
    * @return the name
    */
   public String getName()
   {
      return m_name;
   }

   /**
    * Sets the name.
    * @param n the name to set
    */
   public void setName(String n)
   {
      m_name = n;
   }

   /**
    * Gets the URL for the DMS document
    * @return the URL
    */
   public String getUrl()
   {
      return m_url;
   }

   /**
    * Sets the URL for the DMS document
    * @param u the URL
    * @exception IllegalArgumentException if the argument is null
    */
   public void setUrl(String u)
   {
      if (null == u)
         throw new IllegalArgumentException("URL cannot be null");
      m_url = u;
   }

   /**
    * Gets the DMS arguments for the DMS document
    * @return the DMS arguments
    */
   public Property[] getDMSArguments()
   {
      return m_dmsArguments;
   }

   /**
    * Sets the DMS arguments for the DMS document
    * @param args an array of properties to set
    */
   public void setDMSArguments(Property[] args)
   {
      m_dmsArguments = args;
   }

   /**
    * Returns the URL of the seed file
    * @return URL of Seed
    */
   public String getSeedUrl ()
   {
     return m_seedUrl;
   }

   /**
    * Sets the URL of the seed file
    * @param seedUrl the URL of a seed document
    */
   public void setSeedUrl(String seedUrl)
   {
      m_seedUrl = seedUrl;
   }

/******************************************************************************/
/******************************   DMS CONTEXT   *******************************/
   /**
    * Checks if this Object is DMS Information
    * @return <CODE>true</CODE> if it is DMS Information
    */
   public boolean isDMS()
   {
      return true;
   }

   /**
    * Gets the DMS Information
    * @return a Reference to this class
    */
   public DMSInfo getDMSInfo()
   {
      return this;
   }

   /**
    * Gets the DMS index
    * @return the URL of this DMS Information
    */
   public String getDMSIndex()
   {
      return m_url;
   }

/******************************************************************************/
/*************************   OBJECT OVERRIDDEN METHODS   **********************/
   /**
    * Returns a hash code for this object of <code>DMSInfo</code>.
    * @return a hash code value for this object.
    */
   public int hashCode()
   {
      // Uses only the URL, while equals compares every field, so equal objects always share a
      // hash.
      return m_url.hashCode();
   }

   /**
    * Compares this object against the specified object of <code>DMSInfo</code>.
    * @param o the object to compare with
    * @return <code>true</code> if the objects are the same;
    *         <code>false</code> otherwise.
    * @see #hashCode
    */
   public boolean equals(Object o)
   {
      if (o instanceof DMSInfo)
         return equals((DMSInfo)o);
      else
         return false;

   }

   /**
    * Compares this object against the specified object of <code>DMSInfo</code>.
    * @param di the DSMInfo to compare with
    * @return <code>true</code> if the objects are the same;
    *         <code>false</code> otherwise.
    */
   public boolean equals(DMSInfo di)
   {
      //Equal if all of the contents are equal
      return (objectsEqual(m_name,di.getName())) &&
             (objectsEqual(m_url,di.getUrl())) &&
             (Arrays.equals(m_dmsArguments,di.getDMSArguments())) &&
             (objectsEqual(m_seedUrl,di.getSeedUrl()));
   }

   /**
    * Compares two objects for equality; two nulls are equal, otherwise
    * it returns the result of the comparison.
    */
   private boolean objectsEqual(Object obj1, Object obj2)
   {
      // Null-tolerant comparison, so missing name or seed URL values can still be compared.
      if (null == obj1)
         return ((null == obj2) ? true : false);
      else
         return obj1.equals(obj2);
   }

   /**
    * Returns an empty string for a null or empty name; a null value is written out as the text
    * null inside the quotes.
    */
   private static String formatAttribute(String attrName, String attrValue)
   {
      String attr = "";

      //Check that we have something to do!
      if ((null != attrName) && (attrName.length() > 0))
         attr = attrName + "=" + "\"" + attrValue + "\"";

      return attr;
   }

   /**
    * Converts a DMSInfo object to a DMS Information string
    * @param i DMSInfo object to convert
    * @return String containg the DMS information
    */
   public static String toDmsInfoString (DMSInfo i)
   {
      //Check that we have successfully been given something valid
      if ((null == i) || (null == i.getUrl()) || (0 == i.getUrl().length()))
         return null;

      //Convert the DMS Information to a string of XML
      StringBuffer result = new StringBuffer();

      //Add the vuelink tag
      result.append("<" + tagVuelink +
                    " " + formatAttribute(attrUrl,i.getUrl()) + ">");

      //Add the name tag
      if ((null != i.getName()) && (0 != i.getName().length()))
         result.append("<" + tagName + ">" + i.getName() +
                       "</" + tagName + ">");

      //Add the arguments tag and its children
      result.append("<" + tagDMSArgs + ">");
      Property[] p = i.getDMSArguments();
      if (null != p)
      {
         for (int j = 0; j < p.length; j++)
         {
            String propName = p[j].getName();
            String propVal = p[j].getValue();
            // Arguments with a null or empty name are dropped; values are not escaped, so quotes
            // in them break parsing.
            if (null != propName && propName.length() > 0)
               result.append("<" + tagDMSArg +
                             " " + formatAttribute(attrName,propName) + attrSeparator +
                             formatAttribute(attrValue,propVal) + attrSeparator + "/>");
         }
      }
      result.append("</" + tagDMSArgs + ">");

      //Add the seed tag
      String seedUrl = i.getSeedUrl();
      if (null != seedUrl)
         result.append("<" + tagSeed +
                      ">" + seedUrl +
                      "</" + tagSeed + ">");

      //Add the closing vuelink tag
      result.append("</" + tagVuelink + ">");

      return result.toString();
   }

   /**
    * Creates a DMSInfo Object from information in the given String
    * @param dmsInfoString String of DMS information to parse
    * @return the DMS Information or <CODE>null</CODE> if it can not be parsed
    */
   public static DMSInfo parseDMSInfo (String dmsInfoString)
   {
      //Check that we have successfully been given something valid
      int iVuelinkStart = dmsInfoString.indexOf("<" + tagVuelink);
      // The whole vuelink element is required; otherwise the string cannot be parsed and null is
      // returned.
      int iVuelinkEnd = dmsInfoString.indexOf("</" + tagVuelink + ">");
      if ((iVuelinkStart < 0) || (iVuelinkEnd < 0) ||
          (iVuelinkStart >= iVuelinkEnd))
          return null;

      //Create Some String Segments to Hold DMS Information
      String entirePart = null;
      String name = null;
      Property[] args = null;
      String allArgs = null;
      String seedUrl = null;
      String url = null;

      String tempArgs = null;
      String propName = null;
      String propVal = null;
      int start = 0;
      int end = 0;

      //Save each piece of new content
      //Use indexOf to extract the segments from the string

      /*************************    URL    *************************/
      start = dmsInfoString.indexOf("<" + tagVuelink);
      end = dmsInfoString.indexOf(">",start);
      if ((start >= 0) && (end >= 0) && (start < end))
      {
         entirePart = dmsInfoString.substring(start,end + 1);
         // If the url attribute is missing, url stays null and null is returned at the end.
         url = extractAttribute(entirePart,attrUrl);
      }

      /*************************    Name    *************************/
      start = dmsInfoString.indexOf("<" + tagName + ">");
      end = dmsInfoString.indexOf("</" + tagName + ">");
      // Uses > 0 rather than >= 0, which works because vuelink always comes first; a name at index
      // 0 is skipped.
      if ((start > 0) && (end > 0) && (start < end))
         name = dmsInfoString.substring(start + tagName.length() + 2,end);

      /********************    User Arguments    *******************/
      start = dmsInfoString.indexOf("<" + tagDMSArgs + ">");
      end = dmsInfoString.indexOf("</" + tagDMSArgs + ">");
      if ((start >= 0) && (end >= 0) && (start < end))
         allArgs = dmsInfoString.substring(start + tagDMSArgs.length() + 2,end);

      //Tokenize the arguments from their delims
      //start is the start of arg
      //end is the end of the tag
      if (null != allArgs)
      {
         tempArgs = allArgs;
         boolean parseDone = false;
         ArrayList vArgs = new ArrayList();
         while (!parseDone)
         {
            start = tempArgs.indexOf("<" + tagDMSArg);
            // Looks for the self-closing end after this argument's start, so a later "/>" cannot
            // be taken by mistake.
            end = tempArgs.indexOf("/>",start);
            if ((start >= 0) && (end >= 0) && (start < end))
            {
               //Adjust to the closing tag
               end += 2;
               entirePart = tempArgs.substring(start,end);
               propName = extractAttribute(entirePart,attrName);
               propVal = extractAttribute(entirePart,attrValue);
               // Arguments missing either attribute are skipped silently.
               if ((null != propName) && (null != propVal))
                  vArgs.add(new Property(propName,propVal));
               // Moves past the consumed element so the next iteration finds the following
               // argument; the loop ends when none is left.
               tempArgs = tempArgs.substring(end);
            }
            else
            {
               parseDone = true;
            }
         }

         //Put together all of the arguments
         if (!vArgs.isEmpty())
         {
            Property[] props = new Property[vArgs.size()];
            vArgs.toArray(props);
            args = props;
         }
      }

      /*************************    Seed    *************************/
      start = dmsInfoString.indexOf("<" + tagSeed + ">");
      end = dmsInfoString.indexOf("</" + tagSeed + ">");
      // Uses > 0 like the name check; the seed tag never starts a well-formed string.
      if ((start > 0) && (end > 0) && (start < end))
         seedUrl = dmsInfoString.substring(start + tagSeed.length() + 2,end);

      //Return the result we created
      if (null == url)
         return null;
      return new DMSInfo(url,name,args,seedUrl);
   }

   /**
    * Retrieves the string enclosed by quotes following the attribute name.
    * @param tagText String to examine for the attribute
    * @param attr the attribute to find in the string
    * @return the value associated with the attribute
    */
   private static String extractAttribute(String tagText, String attr)
   {
       String retString = null;
       int start = tagText.indexOf(attr + "=\"");
       int end = 0;
       if (start >= 0)
       {
           // Skips the attribute name, the equals sign and the opening quote, e.g. url=" moves
           // ahead 3 + 2 characters.
           start += attr.length() + 2;
           end = tagText.indexOf("\"",start);
           // An empty quoted value gives null, so an argument with value "" is dropped on reparse.
           if ((end >= 0) && (start < end))
               retString = tagText.substring(start,end);
       }
       return retString;
   }

   /**
    * Returns a string representation of this dmsInfo.
    *
    * @return  a string representation of this <CODE>DMSInfo</CODE>.
    */
   public String toString()
   {
      return toDmsInfoString(this);
   }
}
