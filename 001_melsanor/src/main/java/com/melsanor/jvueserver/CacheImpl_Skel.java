/*
 * Serves the cache service over Java RMI. An incoming RemoteCall is matched to one of thirty-one
 * operations, its arguments are read from the call's input stream, the matching CacheImpl method
 * is called, and any return value is written back. The operation table, the hash-to-number chain
 * in dispatch and the switch cases share one numbering, so table entry N, the hash that yields N
 * and case N must all describe the same method. Each case reads its arguments, releases the input
 * stream, calls the implementation, then opens the result stream and writes the return value if
 * there is one.
 */
package com.melsanor.jvueserver;

import com.melsanor.core.ObjectID;
import com.melsanor.io.VueBaOutputStream;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.rmi.MarshalException;
import java.rmi.Remote;
import java.rmi.UnmarshalException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.Skeleton;
import java.rmi.server.SkeletonMismatchException;

/**
 * Implements the Skeleton contract: the RMI runtime calls dispatch once for each incoming call on
 * the exported object, and calls getOperations to get the method descriptors.
 */
public final class CacheImpl_Skel implements Skeleton {
   /**
    * Method descriptors, ordered so that each index is the operation number handled by the switch
    * case of the same number. For example, indexes 11 and 12 are the two getFileCacheName
    * overloads and 29 and 30 are the two write overloads, told apart only by position. Inserting
    * or reordering an entry shifts every later number and misroutes callers that send numbers.
    */
   private static final Operation[] operations = new Operation[]{
      new Operation("void clearCache()"),
      new Operation("void close(com.melsanor.core.ObjectID)"),
      new Operation("void closeInputStream(com.melsanor.core.ObjectID)"),
      new Operation("java.lang.Object createFileLock(java.lang.String)"),
      new Operation("com.melsanor.core.ObjectID createInputStream(java.lang.String, boolean, boolean)"),
      new Operation("com.melsanor.core.ObjectID createOutputStream(java.lang.String, long)"),
      new Operation("int deleteCacheFile(java.lang.String)"),
      new Operation("java.lang.String directoryFileSearch(java.lang.String, java.lang.String)"),
      new Operation("boolean fileExists(java.lang.String, int)"),
      new Operation("void flush(com.melsanor.core.ObjectID)"),
      new Operation("java.lang.String getExtractionDir(java.lang.String, boolean)"),
      new Operation("java.lang.String getFileCacheName(java.lang.String, long, int, java.lang.String)"),
      new Operation("java.lang.String getFileCacheName(java.lang.String, java.lang.String, java.lang.String, long, int)"),
      new Operation("java.lang.Object getFileLock(java.lang.String)"),
      new Operation("java.lang.String getHost()"),
      new Operation("long getLocalFileLength(java.lang.String)"),
      new Operation("java.lang.String getLocalName(java.lang.String)"),
      new Operation("java.lang.String getRemoteName(java.lang.String)"),
      new Operation("boolean isCached(java.lang.String, long, int)"),
      new Operation("boolean isTooBigToBeCached(int)"),
      new Operation("void mark(com.melsanor.core.ObjectID, int)"),
      new Operation("boolean markSupported(com.melsanor.core.ObjectID)"),
      new Operation("com.melsanor.io.VueBaOutputStream read(com.melsanor.core.ObjectID, int)"),
      new Operation("void removeFileLock(java.lang.String)"),
      new Operation("void reset(com.melsanor.core.ObjectID)"),
      new Operation("java.lang.String searchXRefDirectories(java.lang.String, java.lang.String)"),
      new Operation("void setDeleteThreshold(double)"),
      new Operation("void setMaximumSize(int)"),
      new Operation("void waitForFileInUse(java.lang.String)"),
      new Operation("void write(com.melsanor.core.ObjectID, int)"),
      new Operation("void write(com.melsanor.core.ObjectID, byte[], int, int)")};
   /**
    * Hash that identifies the whole remote interface; a caller that sends a non-negative operation
    * number must send this same value, which dispatch compares as a literal.
    */
   private static final long interfaceHash = 3628947809351979192L;

   /**
    * Returns a fresh array on each call, so a caller that changes its copy cannot alter the shared
    * static table that defines the numbering.
    */
   public Operation[] getOperations() {
      return (Operation[])operations.clone();
   }

   /**
    * Only stream failures are wrapped here, into UnmarshalException or MarshalException.
    * Exceptions thrown by the CacheImpl methods themselves are not caught and leave dispatch
    * unchanged.
    */
   public void dispatch(Remote remote, RemoteCall call, int opnum, long hash) throws Exception {
      // A negative operation number means the method is identified by its hash
      if(opnum < 0) {
         // Each method hash maps to the table index of the same method. The chain is tested from
         // top to bottom and any hash with no match falls through to the final else.
         if(hash == 8178369660667551995L) {
            // Worked trace: a call with opnum -1 and hash 8178369660667551995 becomes opnum 0 and
            // runs clearCache; the same method sent by number arrives as opnum 0 together with the
            // interface hash.
            opnum = 0;
         } else if(hash == -776827412651519732L) {
            opnum = 1;
         } else if(hash == 8614064183005857781L) {
            opnum = 2;
         } else if(hash == 4956539731247179153L) {
            opnum = 3;
         } else if(hash == -4733998884022519180L) {
            opnum = 4;
         } else if(hash == -7004969752339546468L) {
            opnum = 5;
         } else if(hash == -7698049272660794106L) {
            opnum = 6;
         } else if(hash == -7512203285726221795L) {
            opnum = 7;
         } else if(hash == -7118192263230064373L) {
            opnum = 8;
         } else if(hash == 8405606305494332409L) {
            opnum = 9;
         } else if(hash == -6723033500773115210L) {
            opnum = 10;
         } else if(hash == 254414356492490105L) {
            opnum = 11;
         } else if(hash == -2230754773310560994L) {
            opnum = 12;
         } else if(hash == 2654333490858597378L) {
            opnum = 13;
         } else if(hash == 6303500972804249791L) {
            opnum = 14;
         } else if(hash == 3010951011016766659L) {
            opnum = 15;
         } else if(hash == 4915341816010485849L) {
            opnum = 16;
         } else if(hash == -6359154541060030127L) {
            opnum = 17;
         } else if(hash == 5873066201093694090L) {
            opnum = 18;
         } else if(hash == -5139201036923918540L) {
            opnum = 19;
         } else if(hash == -7977285612547624766L) {
            opnum = 20;
         } else if(hash == -5257265084442661130L) {
            opnum = 21;
         } else if(hash == 3525650904963795837L) {
            opnum = 22;
         } else if(hash == -2564140313722421185L) {
            opnum = 23;
         } else if(hash == -6579980008392898368L) {
            opnum = 24;
         } else if(hash == -7779550394688750945L) {
            opnum = 25;
         } else if(hash == 6386319282398132777L) {
            opnum = 26;
         } else if(hash == 7702797624923717056L) {
            opnum = 27;
         } else if(hash == -3014215711166440265L) {
            opnum = 28;
         } else if(hash == -729642281666196702L) {
            opnum = 29;
         } else {
            // The last known hash is tested negated, so an unrecognised hash is rejected before
            // opnum is set; a caller built against another interface gets UnmarshalException and
            // no method runs.
            if(hash != -6861795304718653301L) {
               throw new UnmarshalException("invalid method hash");
            }

            opnum = 30;
         }
      } else {
         // Calls by number are only meaningful if the caller shares this interface, because
         // otherwise the numbers may name different methods. A mismatch fails with
         // SkeletonMismatchException before any argument is read.
         if(hash != 3628947809351979192L) {
            throw new SkeletonMismatchException("interface hash mismatch");
         }

      }
      // The cast throws ClassCastException if the runtime passes an object that is not a
      // CacheImpl, and every case below depends on it.
      CacheImpl impl = (CacheImpl)remote;
      // Each case releases the input stream in a finally block, so it is freed even when reading
      // fails. Arguments must be read in exactly the order and types of the matching table
      // signature, because the stream carries values in sequence with no names.
      switch(opnum) {
         case 0:
            // clearCache takes no arguments, so the input stream is released at once without
            // reading anything.
            call.releaseInputStream();
            impl.clearCache();

            try {
               // getResultStream(true) is still called for a void method because it writes the
               // normal-return header the client waits for. Its returned stream is ignored since
               // there is nothing more to send.
               call.getResultStream(true);
               break;
            } catch (IOException e) {
               // A failure here happens after the implementation has already run, so the effects
               // of clearCache stay in place even though the client sees a MarshalException.
               throw new MarshalException("error marshalling return", e);
            }
         case 1: {
            ObjectID id;
            try {
               ObjectInput in = call.getInputStream();
               // readObject may yield null, which the cast lets through, so close can receive a
               // null id. A stream holding another type throws ClassCastException, which is
               // outside the catch blocks and is not wrapped.
               id = (ObjectID)in.readObject();
            } catch (IOException e) {
               // Both read failures, a broken stream and an unknown class, become the same
               // UnmarshalException, with the original cause kept.
               throw new UnmarshalException("error unmarshalling arguments", e);
            } catch (ClassNotFoundException e) {
               throw new UnmarshalException("error unmarshalling arguments", e);
            } finally {
               call.releaseInputStream();
            }

            impl.close(id);

            try {
               call.getResultStream(true);
               break;
            } catch (IOException e) {
               throw new MarshalException("error marshalling return", e);
            }
         }
         case 2: {
            ObjectID id;
            try {
               ObjectInput in = call.getInputStream();
               id = (ObjectID)in.readObject();
            } catch (IOException e) {
               throw new UnmarshalException("error unmarshalling arguments", e);
            } catch (ClassNotFoundException e) {
               throw new UnmarshalException("error unmarshalling arguments", e);
            } finally {
               call.releaseInputStream();
            }

            impl.closeInputStream(id);

            try {
               call.getResultStream(true);
               break;
            } catch (IOException e) {
               throw new MarshalException("error marshalling return", e);
            }
         }
         case 3: {
            String fileName;
            try {
               ObjectInput in = call.getInputStream();
               fileName = (String)in.readObject();
            } catch (IOException e) {
               throw new UnmarshalException("error unmarshalling arguments", e);
            } catch (ClassNotFoundException e) {
               throw new UnmarshalException("error unmarshalling arguments", e);
            } finally {
               call.releaseInputStream();
            }

            // The lock is sent back with writeObject, so it must be serializable or remote.
            // Otherwise the IOException becomes a MarshalException, after the lock has already
            // been created by the implementation.
            Object lock = impl.createFileLock(fileName);

            try {
               ObjectOutput out = call.getResultStream(true);
               out.writeObject(lock);
               break;
            } catch (IOException e) {
               throw new MarshalException("error marshalling return", e);
            }
         }
         case 4: {
            String fileName;
            boolean flag1;
            boolean flag2;
            try {
               ObjectInput in = call.getInputStream();
               fileName = (String)in.readObject();
               // The two booleans are read in signature order, first into flag1 and then into
               // flag2. Since both have the same type, reading them in the other order would
               // silently swap their meaning.
               flag1 = in.readBoolean();
               flag2 = in.readBoolean();
            } catch (IOException e) {
               throw new UnmarshalException("error unmarshalling arguments", e);
            } catch (ClassNotFoundException e) {
               throw new UnmarshalException("error unmarshalling arguments", e);
            } finally {
               call.releaseInputStream();
            }

            // The result is an ObjectID, not a stream. In the table, read, mark, reset,
            // markSupported, flush, write, close and closeInputStream all take an ObjectID as
            // their first argument, so a client needs a value of this kind to address them.
            ObjectID id = impl.createInputStream(fileName, flag1, flag2);

            try {
               ObjectOutput out = call.getResultStream(true);
               out.writeObject(id);
               break;
            } catch (IOException e) {
               throw new MarshalException("error marshalling return", e);
            }
         }
         case 5: {
            String fileName;
            long length;
            try {
               ObjectInput in = call.getInputStream();
               fileName = (String)in.readObject();
               // The length is read with readLong to match the primitive long in the signature;
               // reading it any other way would consume the wrong bytes and misalign every later
               // read.
               length = in.readLong();
            } catch (IOException e) {
               throw new UnmarshalException("error unmarshalling arguments", e);
            } catch (ClassNotFoundException e) {
               throw new UnmarshalException("error unmarshalling arguments", e);
            } finally {
               call.releaseInputStream();
            }

            // This result is also an ObjectID, which is the first-argument type that the write
            // overloads and flush expect.
            ObjectID id = impl.createOutputStream(fileName, length);

            try {
               ObjectOutput out = call.getResultStream(true);
               out.writeObject(id);
               break;
            } catch (IOException e) {
               throw new MarshalException("error marshalling return", e);
            }
         }
         case 6: {
            String fileName;
            try {
               ObjectInput in = call.getInputStream();
               fileName = (String)in.readObject();
            } catch (IOException e) {
               throw new UnmarshalException("error unmarshalling arguments", e);
            } catch (ClassNotFoundException e) {
               throw new UnmarshalException("error unmarshalling arguments", e);
            } finally {
               call.releaseInputStream();
            }

            int result = impl.deleteCacheFile(fileName);

            try {
               ObjectOutput out = call.getResultStream(true);
               // The int result is written as a primitive with writeInt, matching the descriptor's
               // int return type; a result of 3, for example, goes out as four bytes rather than
               // as a boxed Integer.
               out.writeInt(result);
               break;
            } catch (IOException e) {
               throw new MarshalException("error marshalling return", e);
            }
         }
         case 7: {
            String first;
            String second;
            try {
               ObjectInput in = call.getInputStream();
               first = (String)in.readObject();
               // Both arguments are Strings, so only the order in which the sender wrote them
               // tells them apart; they are passed to directoryFileSearch in the order they were
               // read.
               second = (String)in.readObject();
            } catch (IOException e) {
               throw new UnmarshalException("error unmarshalling arguments", e);
            } catch (ClassNotFoundException e) {
               throw new UnmarshalException("error unmarshalling arguments", e);
            } finally {
               call.releaseInputStream();
            }

            String result = impl.directoryFileSearch(first, second);

            try {
               ObjectOutput out = call.getResultStream(true);
               // A null result is written as a null reference, which writeObject accepts, so the
               // client can receive null.
               out.writeObject(result);
               break;
            } catch (IOException e) {
               throw new MarshalException("error marshalling return", e);
            }
         }
         case 8: {
            String fileName;
            int value;
            try {
               ObjectInput in = call.getInputStream();
               fileName = (String)in.readObject();
               // The int after the file name is read as a primitive and passed on unchecked; any
               // range rule for it belongs to fileExists.
               value = in.readInt();
            } catch (IOException e) {
               throw new UnmarshalException("error unmarshalling arguments", e);
            } catch (ClassNotFoundException e) {
               throw new UnmarshalException("error unmarshalling arguments", e);
            } finally {
               call.releaseInputStream();
            }

            boolean exists = impl.fileExists(fileName, value);

            try {
               ObjectOutput out = call.getResultStream(true);
               out.writeBoolean(exists);
               break;
            } catch (IOException e) {
               throw new MarshalException("error marshalling return", e);
            }
         }
         case 9: {
            ObjectID id;
            try {
               ObjectInput in = call.getInputStream();
               id = (ObjectID)in.readObject();
            } catch (IOException e) {
               throw new UnmarshalException("error unmarshalling arguments", e);
            } catch (ClassNotFoundException e) {
               throw new UnmarshalException("error unmarshalling arguments", e);
            } finally {
               call.releaseInputStream();
            }

            impl.flush(id);

            try {
               call.getResultStream(true);
               break;
            } catch (IOException e) {
               throw new MarshalException("error marshalling return", e);
            }
         }
         case 10: {
            String fileName;
            boolean flag;
            try {
               ObjectInput in = call.getInputStream();
               fileName = (String)in.readObject();
               flag = in.readBoolean();
            } catch (IOException e) {
               throw new UnmarshalException("error unmarshalling arguments", e);
            } catch (ClassNotFoundException e) {
               throw new UnmarshalException("error unmarshalling arguments", e);
            } finally {
               call.releaseInputStream();
            }

            String extractionDir = impl.getExtractionDir(fileName, flag);

            try {
               ObjectOutput out = call.getResultStream(true);
               out.writeObject(extractionDir);
               break;
            } catch (IOException e) {
               throw new MarshalException("error marshalling return", e);
            }
         }
         case 11: {
            String fileName;
            long length;
            int value;
            String extra;
            try {
               ObjectInput in = call.getInputStream();
               // This overload's order is String, long, int, String, matching descriptor 11, with
               // its second String read after the primitives.
               fileName = (String)in.readObject();
               length = in.readLong();
               value = in.readInt();
               extra = (String)in.readObject();
            } catch (IOException e) {
               throw new UnmarshalException("error unmarshalling arguments", e);
            } catch (ClassNotFoundException e) {
               throw new UnmarshalException("error unmarshalling arguments", e);
            } finally {
               call.releaseInputStream();
            }

            String fileCacheName = impl.getFileCacheName(fileName, length, value, extra);

            try {
               ObjectOutput out = call.getResultStream(true);
               out.writeObject(fileCacheName);
               break;
            } catch (IOException e) {
               throw new MarshalException("error marshalling return", e);
            }
         }
         case 12: {
            String first;
            String second;
            String third;
            long length;
            int value;
            try {
               ObjectInput in = call.getInputStream();
               // Overload 12 sends three Strings first, then the long and the int. Reading it in
               // the order of case 11 would misalign the stream, since readLong would land on
               // serialized object data.
               first = (String)in.readObject();
               second = (String)in.readObject();
               third = (String)in.readObject();
               length = in.readLong();
               value = in.readInt();
            } catch (IOException e) {
               throw new UnmarshalException("error unmarshalling arguments", e);
            } catch (ClassNotFoundException e) {
               throw new UnmarshalException("error unmarshalling arguments", e);
            } finally {
               call.releaseInputStream();
            }

            // Both overloads share the name getFileCacheName, and Java overload resolution picks
            // the implementation method from the argument types here, so cases 11 and 12 cannot
            // cross over.
            String fileCacheName = impl.getFileCacheName(first, second, third, length, value);

            try {
               ObjectOutput out = call.getResultStream(true);
               out.writeObject(fileCacheName);
               break;
            } catch (IOException e) {
               throw new MarshalException("error marshalling return", e);
            }
         }
         case 13: {
            String fileName;
            try {
               ObjectInput in = call.getInputStream();
               fileName = (String)in.readObject();
            } catch (IOException e) {
               throw new UnmarshalException("error unmarshalling arguments", e);
            } catch (ClassNotFoundException e) {
               throw new UnmarshalException("error unmarshalling arguments", e);
            } finally {
               call.releaseInputStream();
            }

            // Same wire format as createFileLock, one String in and one object out; the two cases
            // differ only in which implementation method runs.
            Object lock = impl.getFileLock(fileName);

            try {
               ObjectOutput out = call.getResultStream(true);
               out.writeObject(lock);
               break;
            } catch (IOException e) {
               throw new MarshalException("error marshalling return", e);
            }
         }
         case 14: {
            String host;
            // getHost takes no arguments, so the input stream is released before the call and the
            // transport may reclaim the input side while the implementation runs.
            call.releaseInputStream();
            host = impl.getHost();

            try {
               ObjectOutput out = call.getResultStream(true);
               out.writeObject(host);
               break;
            } catch (IOException e) {
               throw new MarshalException("error marshalling return", e);
            }
         }
         case 15: {
            String fileName;
            try {
               ObjectInput in = call.getInputStream();
               fileName = (String)in.readObject();
            } catch (IOException e) {
               throw new UnmarshalException("error unmarshalling arguments", e);
            } catch (ClassNotFoundException e) {
               throw new UnmarshalException("error unmarshalling arguments", e);
            } finally {
               call.releaseInputStream();
            }

            long length = impl.getLocalFileLength(fileName);

            try {
               ObjectOutput out = call.getResultStream(true);
               // writeLong sends all 64 bits, so a length above 2147483647 survives the trip
               // unchanged, for example 5000000000 bytes.
               out.writeLong(length);
               break;
            } catch (IOException e) {
               throw new MarshalException("error marshalling return", e);
            }
         }
         case 16: {
            String fileName;
            try {
               ObjectInput in = call.getInputStream();
               fileName = (String)in.readObject();
            } catch (IOException e) {
               throw new UnmarshalException("error unmarshalling arguments", e);
            } catch (ClassNotFoundException e) {
               throw new UnmarshalException("error unmarshalling arguments", e);
            } finally {
               call.releaseInputStream();
            }

            String localName = impl.getLocalName(fileName);

            try {
               ObjectOutput out = call.getResultStream(true);
               out.writeObject(localName);
               break;
            } catch (IOException e) {
               throw new MarshalException("error marshalling return", e);
            }
         }
         case 17: {
            String fileName;
            try {
               ObjectInput in = call.getInputStream();
               fileName = (String)in.readObject();
            } catch (IOException e) {
               throw new UnmarshalException("error unmarshalling arguments", e);
            } catch (ClassNotFoundException e) {
               throw new UnmarshalException("error unmarshalling arguments", e);
            } finally {
               call.releaseInputStream();
            }

            // getLocalName and getRemoteName use the same one-String-in, one-String-out format and
            // differ only in the implementation method called.
            String remoteName = impl.getRemoteName(fileName);

            try {
               ObjectOutput out = call.getResultStream(true);
               out.writeObject(remoteName);
               break;
            } catch (IOException e) {
               throw new MarshalException("error marshalling return", e);
            }
         }
         case 18: {
            String fileName;
            long length;
            int value;
            try {
               ObjectInput in = call.getInputStream();
               fileName = (String)in.readObject();
               length = in.readLong();
               value = in.readInt();
            } catch (IOException e) {
               throw new UnmarshalException("error unmarshalling arguments", e);
            } catch (ClassNotFoundException e) {
               throw new UnmarshalException("error unmarshalling arguments", e);
            } finally {
               call.releaseInputStream();
            }

            // isCached reads the same String, long, int sequence that begins overload 11, but
            // without the trailing String.
            boolean cached = impl.isCached(fileName, length, value);

            try {
               ObjectOutput out = call.getResultStream(true);
               out.writeBoolean(cached);
               break;
            } catch (IOException e) {
               throw new MarshalException("error marshalling return", e);
            }
         }
         case 19: {
            int size;
            // Only a primitive is read, so ClassNotFoundException cannot occur and only
            // IOException is caught. The size reaches isTooBigToBeCached unchecked, including zero
            // or negative values.
            try {
               ObjectInput in = call.getInputStream();
               size = in.readInt();
            } catch (IOException e) {
               throw new UnmarshalException("error unmarshalling arguments", e);
            } finally {
               call.releaseInputStream();
            }

            boolean tooBig = impl.isTooBigToBeCached(size);

            try {
               ObjectOutput out = call.getResultStream(true);
               out.writeBoolean(tooBig);
               break;
            } catch (IOException e) {
               throw new MarshalException("error marshalling return", e);
            }
         }
         case 20: {
            ObjectID id;
            int readLimit;
            try {
               ObjectInput in = call.getInputStream();
               id = (ObjectID)in.readObject();
               // readLimit is passed to mark as received; negative values are not filtered here.
               readLimit = in.readInt();
            } catch (IOException e) {
               throw new UnmarshalException("error unmarshalling arguments", e);
            } catch (ClassNotFoundException e) {
               throw new UnmarshalException("error unmarshalling arguments", e);
            } finally {
               call.releaseInputStream();
            }

            impl.mark(id, readLimit);

            try {
               call.getResultStream(true);
               break;
            } catch (IOException e) {
               throw new MarshalException("error marshalling return", e);
            }
         }
         case 21: {
            ObjectID id;
            try {
               ObjectInput in = call.getInputStream();
               id = (ObjectID)in.readObject();
            } catch (IOException e) {
               throw new UnmarshalException("error unmarshalling arguments", e);
            } catch (ClassNotFoundException e) {
               throw new UnmarshalException("error unmarshalling arguments", e);
            } finally {
               call.releaseInputStream();
            }

            boolean markSupported = impl.markSupported(id);

            try {
               ObjectOutput out = call.getResultStream(true);
               out.writeBoolean(markSupported);
               break;
            } catch (IOException e) {
               throw new MarshalException("error marshalling return", e);
            }
         }
         case 22: {
            ObjectID id;
            int length;
            try {
               ObjectInput in = call.getInputStream();
               id = (ObjectID)in.readObject();
               length = in.readInt();
            } catch (IOException e) {
               throw new UnmarshalException("error unmarshalling arguments", e);
            } catch (ClassNotFoundException e) {
               throw new UnmarshalException("error unmarshalling arguments", e);
            } finally {
               call.releaseInputStream();
            }

            // The VueBaOutputStream returned by read is serialized whole into the reply. If it
            // cannot be serialized, the client gets a MarshalException after read has already run
            // on the server.
            VueBaOutputStream stream = impl.read(id, length);

            try {
               ObjectOutput out = call.getResultStream(true);
               out.writeObject(stream);
               break;
            } catch (IOException e) {
               throw new MarshalException("error marshalling return", e);
            }
         }
         case 23: {
            String fileName;
            try {
               ObjectInput in = call.getInputStream();
               fileName = (String)in.readObject();
            } catch (IOException e) {
               throw new UnmarshalException("error unmarshalling arguments", e);
            } catch (ClassNotFoundException e) {
               throw new UnmarshalException("error unmarshalling arguments", e);
            } finally {
               call.releaseInputStream();
            }

            impl.removeFileLock(fileName);

            try {
               call.getResultStream(true);
               break;
            } catch (IOException e) {
               throw new MarshalException("error marshalling return", e);
            }
         }
         case 24: {
            ObjectID id;
            try {
               ObjectInput in = call.getInputStream();
               id = (ObjectID)in.readObject();
            } catch (IOException e) {
               throw new UnmarshalException("error unmarshalling arguments", e);
            } catch (ClassNotFoundException e) {
               throw new UnmarshalException("error unmarshalling arguments", e);
            } finally {
               call.releaseInputStream();
            }

            impl.reset(id);

            try {
               call.getResultStream(true);
               break;
            } catch (IOException e) {
               throw new MarshalException("error marshalling return", e);
            }
         }
         case 25: {
            String first;
            String second;
            try {
               ObjectInput in = call.getInputStream();
               first = (String)in.readObject();
               second = (String)in.readObject();
            } catch (IOException e) {
               throw new UnmarshalException("error unmarshalling arguments", e);
            } catch (ClassNotFoundException e) {
               throw new UnmarshalException("error unmarshalling arguments", e);
            } finally {
               call.releaseInputStream();
            }

            String result = impl.searchXRefDirectories(first, second);

            try {
               ObjectOutput out = call.getResultStream(true);
               out.writeObject(result);
               break;
            } catch (IOException e) {
               throw new MarshalException("error marshalling return", e);
            }
         }
         case 26: {
            double threshold;
            try {
               ObjectInput in = call.getInputStream();
               // readDouble reads an 8-byte IEEE 754 value, so NaN or an infinity reaches
               // setDeleteThreshold unchanged.
               threshold = in.readDouble();
            } catch (IOException e) {
               throw new UnmarshalException("error unmarshalling arguments", e);
            } finally {
               call.releaseInputStream();
            }

            impl.setDeleteThreshold(threshold);

            try {
               call.getResultStream(true);
               break;
            } catch (IOException e) {
               throw new MarshalException("error marshalling return", e);
            }
         }
         case 27: {
            int maximumSize;
            try {
               ObjectInput in = call.getInputStream();
               // Like case 19 only a primitive is read, so only IOException is caught, and any
               // int, including zero or a negative value, goes to setMaximumSize.
               maximumSize = in.readInt();
            } catch (IOException e) {
               throw new UnmarshalException("error unmarshalling arguments", e);
            } finally {
               call.releaseInputStream();
            }

            impl.setMaximumSize(maximumSize);

            try {
               call.getResultStream(true);
               break;
            } catch (IOException e) {
               throw new MarshalException("error marshalling return", e);
            }
         }
         case 28: {
            String fileName;
            try {
               ObjectInput in = call.getInputStream();
               fileName = (String)in.readObject();
            } catch (IOException e) {
               throw new UnmarshalException("error unmarshalling arguments", e);
            } catch (ClassNotFoundException e) {
               throw new UnmarshalException("error unmarshalling arguments", e);
            } finally {
               call.releaseInputStream();
            }

            // The reply header is written only after waitForFileInUse returns, so the client's
            // call stays open for as long as that method takes.
            impl.waitForFileInUse(fileName);

            try {
               call.getResultStream(true);
               break;
            } catch (IOException e) {
               throw new MarshalException("error marshalling return", e);
            }
         }
         case 29: {
            ObjectID id;
            int value;
            try {
               ObjectInput in = call.getInputStream();
               id = (ObjectID)in.readObject();
               // In this overload the int is the second argument; it differs from case 30 only
               // through the method number or hash, and both select by table position.
               value = in.readInt();
            } catch (IOException e) {
               throw new UnmarshalException("error unmarshalling arguments", e);
            } catch (ClassNotFoundException e) {
               throw new UnmarshalException("error unmarshalling arguments", e);
            } finally {
               call.releaseInputStream();
            }

            impl.write(id, value);

            try {
               call.getResultStream(true);
               break;
            } catch (IOException e) {
               throw new MarshalException("error marshalling return", e);
            }
         }
         case 30: {
            ObjectID id;
            byte[] buffer;
            int offset;
            int length;
            try {
               ObjectInput in = call.getInputStream();
               id = (ObjectID)in.readObject();
               // The byte array arrives as one serialized object, so the whole array crosses the
               // wire even if offset and length select only part of it; a 4096-byte buffer with
               // offset 0 and length 10 still sends all 4096 bytes.
               buffer = (byte[])in.readObject();
               offset = in.readInt();
               length = in.readInt();
            } catch (IOException e) {
               throw new UnmarshalException("error unmarshalling arguments", e);
            } catch (ClassNotFoundException e) {
               throw new UnmarshalException("error unmarshalling arguments", e);
            } finally {
               call.releaseInputStream();
            }

            // offset and length are passed unchecked, and any bounds check against buffer.length,
            // as well as handling of a null buffer, is left to write.
            impl.write(id, buffer, offset, length);

            try {
               call.getResultStream(true);
               break;
            } catch (IOException e) {
               throw new MarshalException("error marshalling return", e);
            }
         }
         default:
            // Reached only by a non-negative opnum above 30 that passed the interface hash check;
            // the hash path cannot reach it because it only assigns numbers 0 through 30.
            throw new UnmarshalException("invalid method number");
      }

   }
}
