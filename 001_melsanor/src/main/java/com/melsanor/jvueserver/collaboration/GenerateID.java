/*
 * Command-line tool that prints newly generated JXTA IDs: a peer group ID, a pipe ID created in
 * that group, and optionally a module class ID with a module spec ID derived from it. main first
 * lets processArguments set the static flags, then prints the chosen IDs, each with a
 * property-style key prefix unless -short is given.
 */
package com.melsanor.jvueserver.collaboration;

import net.jxta.id.IDFactory;
import net.jxta.peergroup.PeerGroupID;
import net.jxta.pipe.PipeID;
import net.jxta.platform.ModuleClassID;
import net.jxta.platform.ModuleSpecID;

public class GenerateID
{
    private static boolean bShortName = false;
    private static boolean bGeneratePipeID = false;
    private static boolean bGenerateGroupID = false;
    private static boolean bGenerateModuleID = false;

    /**
     * Main method for GenerateID
     *
     * @param args - input arguments
     */
    public static void main(String[] args)
    {
        // Must run first, because everything printed below depends on the flags it sets.
        processArguments(args);

        PeerGroupID pgid =(PeerGroupID)IDFactory.newPeerGroupID();
        // The pipe ID is created within the new group, so the printed pair belongs together.
        PipeID pid = (PipeID)IDFactory.newPipeID(pgid);

        String pipename = "";
        String groupname = "";
        if (!bShortName)
        {
            pipename =  "jvueserver.collaboration.pipe.id=";
            groupname =  "jvueserver.collaboration.group.id=";
        }

        String pipeString = pipename + pid.toString();
        String groupString = groupname + pgid.toString();

        if (bGenerateGroupID )
        {
            System.out.print( groupString);
        }

        if (bGeneratePipeID)
        {
            // A line break is printed only between group and pipe; neither ends with a newline,
            // which is why the module block starts with println.
            if (bGenerateGroupID )
            {
                System.out.println( );
            }
            System.out.print( pipeString);
        }

        if (bGenerateModuleID )
        {

          ModuleClassID mcID = IDFactory.newModuleClassID();
          ModuleSpecID msID = IDFactory.newModuleSpecID(mcID);

          System.out.println();
          System.out.println("classid=" + mcID );
          System.out.println("specid="+ msID);
        }
    }

    private static void processArguments(String[] args)
    {
        // Unrecognized arguments are ignored, and repeating a flag has no further effect.
        for (int i = 0; i < args.length; i++)
        {
            if (args[i].equals("-short"))
            {
                bShortName = true;
            }
            else if (args[i].equals("-pipe"))
            {
                bGeneratePipeID = true;
            }
            else if (args[i].equals("-group"))
            {
                bGenerateGroupID = true;
            }
            else if (args[i].equals("-module"))
            {
                bGenerateModuleID = true;
            }
        }
        //if not specify any of the above two option, set both pid and gid be true.
        if (!bGenerateGroupID && !bGeneratePipeID)
        {
            // With neither -pipe nor -group given, both are printed, so -module alone also yields
            // group and pipe IDs.
            bGeneratePipeID = true;
            bGenerateGroupID = true;
        }
    }
}
