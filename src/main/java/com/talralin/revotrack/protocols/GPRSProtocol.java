/*
 * Lists the command words sent to the tracking device over GPRS and the event words it reports
 * back. Each value is identical to its constant name.
 */
package com.talralin.revotrack.protocols;

public class GPRSProtocol {

    /** Define the GPRS message format for each command identifiers **/
    public static final String LOCATION = "LOCATION";
    public static final String LOCK = "LOCK";
    public static final String UNLOCK = "UNLOCK";
    public static final String TRUNKOPEN = "TRUNKOPEN";
    public static final String FORCEIMMOBILIZE = "FORCEIMMOBILIZE";
    public static final String CANCELIMMOBILIZE = "CANCELIMMOBILIZE";
    /**
     * Silent lock and unlock have their own words here; EventBusProtocol defines no silent event.
     */
    public static final String SILENTLOCK = "SILENTLOCK";
    public static final String SILENTUNLOCK = "SILENTUNLOCK";
    public static final String SAFEIMMOBILIZE = "SAFEIMMOBILIZE";
    public static final String STATUS = "STATUS";

    /** Define reply identifiers from the device **/
    public static final String BATLOW = "BATLOW";
    /**
     * Several reply words come in opposite pairs, such as BATLOW and BATOK or KEYON and KEYOFF.
     * ALARMTRIGGER, ALARMCURFEW, ALARMTOWING, HIJACKPANIC, HIJACKDETECT and KEYTOGGLE have no
     * counterpart.
     */
    public static final String BATOK = "BATOK";
    public static final String MAINPOWERFAIL = "MAINPOWERFAIL";
    public static final String MAINPOWEROK = "MAINPOWEROK";
    public static final String KEYON = "KEYON";
    public static final String KEYOFF = "KEYOFF";
    public static final String ALARMTRIGGER = "ALARMTRIGGER";
    public static final String ALARMARM = "ALARMARM";
    public static final String ALARMDISARM = "ALARMDISARM";
    public static final String ALARMCURFEW = "ALARMCURFEW";
    public static final String ALARMTOWING = "ALARMTOWING";
    public static final String HIJACKPANIC = "HIJACKPANIC";
    public static final String HIJACKDETECT = "HIJACKDETECT";
    public static final String HIJACKARM = "HIJACKARM";
    public static final String HIJACKDISARM = "HIJACKDISARM";
    public static final String KEYTOGGLE = "KEYTOGGLE";

}
