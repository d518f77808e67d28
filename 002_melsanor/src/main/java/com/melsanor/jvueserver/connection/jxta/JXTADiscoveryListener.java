package com.melsanor.jvueserver.connection.jxta;

import java.io.ByteArrayInputStream;
import java.util.Enumeration;

import net.jxta.discovery.DiscoveryEvent;
import net.jxta.discovery.DiscoveryListener;
import net.jxta.document.Advertisement;
import net.jxta.document.AdvertisementFactory;
import net.jxta.document.MimeMediaType;
import net.jxta.protocol.DiscoveryResponseMsg;
import net.jxta.protocol.PeerAdvertisement;

/**
 * Listens for advertisements that we have just discovered from somewhere. When an advertisement
 * comes in via discoveryEvent(DiscoveryEvent), we call bind(), which creates a pipe if necessary.
 */
class JXTADiscoveryListener implements DiscoveryListener {
    /**
     * Hosts list from vueserver.ini.
     */
    final String[] hosts;

    /**
     * Rendezvous list from vueserver.ini.
     */
    final String[] rendezVous;

    /**
     * Our JXTAConfiguration object.
     */
    final JXTAConfiguration configuration;

    /**
     * Sole constructor. Ensures all instance data is properly initialized.
     *
     * @param config our JXTAConfiguration object
     * @param hostList hosts list from vueserver.ini
     * @param rendevousList rendezvous list from vueserver.ini
     */
    JXTADiscoveryListener(JXTAConfiguration config, String[] hostList, String[] rendevousList) {
        this.configuration = config;
        this.hosts = hostList;
        this.rendezVous = rendevousList;
    }

    /**
     * Called when the JXTA system notifies us that advertisements have been discovered. Every
     * peer advertisement in the response is passed to our bind method, which may choose to
     * create a pipe.
     *
     * @param discoveryEvent the JXTA event that has been discovered
     */
    public void discoveryEvent(DiscoveryEvent discoveryEvent) {
        JXTAConfiguration.getLogger().debug("GOT DISCOVERY RESPONSE " + discoveryEvent);
        try {
            DiscoveryResponseMsg response = discoveryEvent.getResponse();
            Advertisement adv;
            Enumeration en = response.getResponses();
            while (en.hasMoreElements()) {
                String advString = (String) en.nextElement();
                // Each response is a string and is decoded with getBytes in the platform charset
                // before being parsed as XML.
                adv = AdvertisementFactory.newAdvertisement(new MimeMediaType("text/xml"), new ByteArrayInputStream(advString.getBytes()));
                if (adv instanceof PeerAdvertisement) {
                    // Only peer advertisements are passed on; bind then filters for names with the
                    // primary-server prefix and skips duplicates.
                    configuration.bind((PeerAdvertisement) adv, hosts, rendezVous);
                }
            }
        } catch (Exception e) {
            JXTAConfiguration.getLogger().error("Error while processing discovery event", e);
        }
    }
}
