package com.ibm.esp.csm.util;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

/**
 * CardEntry.java - A class used to construct data for the various
 *                  connectivity interface tables.
 */
public class CardEntry {

    protected String adaptor = null;
    protected String ipaddress = null;
    protected String netmask = null;
    protected boolean gateway = false;
    protected boolean isAlias = false;
    private Hashtable aliases = null;

    //Do not allow a null constructor
    private CardEntry() {

    }

    /**
     * CardEntry class constructor
     */
    public CardEntry(boolean isAlias) {
        this();
        this.isAlias = isAlias;
        if (!isAlias)
            this.aliases = new Hashtable();
    }

    /**
     * Add an alias to the card entry
     * 
     * return  true if the alias is correctly added
     */
    public boolean addAlias(CardEntry cardEntry) {

        boolean retval = false;

        if ( (!this.isAlias) && (cardEntry.isAlias) ) {

            this.aliases.put(cardEntry.adaptor,cardEntry);
            retval = true;
        }

        return retval;
    }

    /**
     * Construct a vector of card class entries from the output
     * of the device.pl script
     */
    public static Vector buildCardData(HttpServletRequest req, 
                                       StringTokenizer stdout,
                                       String gatewayDevice) {

        Vector cards = new Vector();
        CardEntry card;
        CardEntry masterCard = null;
        String line = null;
        StringTokenizer sl;


		String str_adaptor;

        while(stdout.hasMoreTokens()) {

            line =  stdout.nextToken().trim();
            sl = new StringTokenizer(line, ", ");

            str_adaptor = sl.nextToken().trim();
            if (str_adaptor.indexOf(":") == -1) {
                card = new CardEntry(false);
                masterCard = card;
				card.adaptor = str_adaptor;
                cards.addElement(card);
            } else {
                card = new CardEntry(true);
				card.adaptor = str_adaptor;
                masterCard.addAlias(card);
            }

            card.ipaddress = sl.nextToken().trim();

			card.netmask = sl.nextToken().trim();

            if ( gatewayDevice.compareTo(card.adaptor) == 0) {
                card.gateway = true;
            } else {
                card.gateway = false;
            }
        }

        return cards;
    }

    /**
     * Return the adaptor value
     */
    public String getAdaptor() {

        return this.adaptor;

    }

    /**
     * Return an enumeration of the alises
     */
    public Enumeration getAliases() {

        if(this.aliases.isEmpty() )
            return null;
        else
            return this.aliases.elements();

    }

    /**
     * Return the ipaddress value
     */
    public String getIpaddress() {

        return this.ipaddress;

    }

    /**
     * Return the netmask value
     */
    public String getNetmask() {

        return this.netmask;

    }

    /**
     * Return the gateway value
     */
    public boolean isGateway() {

        return this.gateway;

    }
}
