package com.melsanor.jvueserver;

import com.melsanor.core.ChannelRequest;
import com.melsanor.core.ObjectID;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.StringTokenizer;

import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSocket;

public class SSLServerProxy extends ServerProxy implements Runnable
{
   private SSLServerSocket serverSocket;

   private static final int BUFFER_SIZE = 65536; /* 64k */

   public SSLServerProxy(JVueServer jvueServer)
      throws IOException
   {
      super(jvueServer);

      int port = jvueServer.getSettings().getSocketPort();

      SSLServerSocketFactory factory =
         (SSLServerSocketFactory)SSLServerSocketFactory.getDefault();

      serverSocket = (SSLServerSocket)factory.createServerSocket(port);

      String[] ciphers = null;
      String prop =
         jvueServer.getSettings().getStringProperty("jvueserver.ssl.ciphersuites", null);
      if (prop != null)
      {
         // set the cipher suites to enable
         if (prop.trim().equals("*")) /* special character - enable all */
            ciphers = serverSocket.getSupportedCipherSuites();
         else
         {
            StringTokenizer toker = new StringTokenizer(prop, ",");
            int n = toker.countTokens();
            if (n > 0)
            {
               ciphers = new String[n];
               n = 0;
               while (n < ciphers.length && toker.hasMoreTokens())
                  ciphers[n++] = toker.nextToken();
            }
         }
      }
      if (ciphers != null)
      {
         // we will enable these suites
         if (getLogger().isInfoEnabled())
         {
            StringBuffer buf = new StringBuffer();
            buf.append("List of enabled cipher suites (" + ciphers.length + " total):");
            for (int i = 0; i < ciphers.length; i++)
            {
               buf.append((i + 1) < 10 ? "\n   " : "\n  ");
               buf.append((i + 1) + ". " + ciphers[i]);
            }
            getLogger().info(buf.toString());
         }

         serverSocket.setEnabledCipherSuites(ciphers);
      }

      getLogger().info("Opened SSL socket on port: " + port);

      Thread t = new Thread(this, "SSLServerProxy thread on port " + port);
      t.start();
   }

   public void run()
   {
      SSLSocket socket;

      for (;;)
      {
         try
         {
            socket = (SSLSocket)serverSocket.accept();
            ClientWorker cw = new ClientWorker(socket);

            Thread t = new Thread(cw);
            t.start();
         }
         catch (IOException e)
         {
            // A failed accept drops that connection only; the loop ends once the socket is closed
            if (serverSocket.isClosed())
               break;
            getLogger().error("Error accepting connection", e);
         }
         catch (Throwable t)
         {
            getLogger().error("Stopped accepting connections on port " + serverSocket.getLocalPort(), t);
            break;
         }
      }
   }

   protected void finalize()
   {
      try {serverSocket.close();} catch (Exception e) {}
   }

   private class ClientWorker implements Runnable
   {
      private SSLSocket client;

      /**
       * Constructor for the ClientWorker
       *
       * @param client The SSLSocket that we are connecting to.
       */
      ClientWorker(SSLSocket client)
      {
         this.client = client;
      }

      /**
       * This is the method that we will call to process the socket connections
       * from the sockets.
       */
      public void run()
      {
         ChannelRequest cr[] = null;
         Object req = null;
         Object res = null;
         InputStream     inputFromClient = null;
         InputStream     bufferedInputStream = null;
         OutputStream    outputToClient = null;
         OutputStream    bufferedOutputStream = null;

         ByteArrayOutputStream baos = new ByteArrayOutputStream();

         // Create the channel threads for this client
         createChannelThreads();

         try
         {
            // Buffer the I/O streams to and from the socket
            outputToClient = client.getOutputStream();
            bufferedOutputStream = new BufferedOutputStream(outputToClient, BUFFER_SIZE);
            bufferedOutputStream.flush();

            inputFromClient = client.getInputStream();
            bufferedInputStream = new BufferedInputStream(inputFromClient, BUFFER_SIZE);

            // Read requests until the connection fails
            for (;;)
            {
               req = null;
               res = null;

               try
               {
                  // skip the 4-byte length prefix of the message
                  bufferedInputStream.skip(4);
                  ObjectInputStream ois = new ObjectInputStream(bufferedInputStream);
                  ois.setObjectInputFilter(REQUEST_FILTER);
                  req = ois.readObject();

                  cr = null;
                  if (req instanceof ChannelRequest [])
                  {
                     try
                     {
                        cr = (ChannelRequest[])req;
                        res = SSLServerProxy.this.exec(cr);
                     }
                     catch (Throwable t)
                     {
                        res = t;
                     }
                  }
                  else
                  {
                     ObjectID objid = (ObjectID)req;
                     String method = (String)ois.readObject();
                     Object[] args = (Object[])ois.readObject();
                     res = safeInvokeMethod(method, args,objid);
                  }

                  // Write return object to buffered output stream
                  baos = null;
                  try
                  {
                     baos = new ByteArrayOutputStream();
                     ObjectOutputStream oos = new ObjectOutputStream(baos);
                     oos.writeObject(res);
                     oos.flush();
                     oos.close();
                  }
                  catch (IOException e)
                  {
                     baos = new ByteArrayOutputStream();
                     getLogger().error("Failed to get bytes from object", e);
                  }

                  // write the int size
                  bufferedOutputStream.write(bytesFromInt(baos.size()));
                  baos.writeTo(bufferedOutputStream);
                  bufferedOutputStream.flush();
               }
               catch(ClassNotFoundException ce)
               {
                  getLogger().error("Could not find class while reading from socket", ce);
                  break;
               }
               catch(IOException ioe)
               {
                  getLogger().error("IOException while listening on socket", ioe);
                  break;
               }
            }
         }
         catch(IOException ioe)
         {
            getLogger().error("IOException while opening socket streams", ioe);
         }
         finally
         {
            destroyChannelThreads();

            if(client!=null)
            {
               try
               {
                  client.close();
               }
               catch(IOException ioe2)
               {
                  getLogger().error("IOException while closing  socket", ioe2);
               }
            }

            client = null;
            req = null;
            res = null;
            cr = null;
            bufferedInputStream = null;
            inputFromClient = null;
            bufferedOutputStream = null;
            outputToClient = null;
         }
      }

      /*************************************************************************************
       * This method safely invokes the named method for the object with the given id.
       *
       * @param  methodName  The method name
       * @param  paramObjects The methods parameters as objects
       * @param  id The id of the object the method is invoked for
       *
       * @return The object that was returned, or the Throwable if an error occured.
       *************************************************************************************/
      private Object safeInvokeMethod(String methodName, Object[] paramObjects, ObjectID id)
      {
         Object retObject = null;

         try
         {
            retObject = exec(methodName, paramObjects, id);
         }
         catch(Throwable t)
         {
            retObject = t;
         }

         // return the result
         return retObject;
      }

      // utility functions
      /*********************************************************************************
      * This method is used to get a byte array from a given integer. Java does not
      * do any type of casting from an int to a byte array so we must perform this
      * operation to write a byte array to a stream.
      *
      * @param  aInteger The integer that we want to cast to the byte array.
      *
      * @return A byte array that represents the number of bytes to read from the
      * stream.
      */
      private byte [] bytesFromInt(int aInteger)
      {
         // create the return array with a size of 4
         byte[] retBA = new byte[4];

         // parse the integer and place one byte at a time
         // at the given location
         long bitMask = 0xff; // lower bit mask

         // for 4 bytes get the value
         for(int loop=0; loop<4; loop++)
         {
            // get the lower byte
            retBA[3-loop] = (byte)(aInteger & bitMask);

            // shift the inter >> 8 for the next byte
            aInteger = aInteger>>8;
         }

         // return the converted byte array
         return retBA;
      }
   }
}
