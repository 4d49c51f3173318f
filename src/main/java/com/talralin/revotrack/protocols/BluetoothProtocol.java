/*
 * Holds the string codes exchanged with the vehicle hardware over BLE, plus the service and
 * characteristic UUIDs used to reach it. Request codes start with G, command codes with C and
 * reply codes with T. Several command codes end in one of the parameter digits ON, OFF, MOMENTARY
 * or TOGGLE. The only behaviour is lookup, which maps a UUID to a display name through a private
 * map.
 */
package com.talralin.revotrack.protocols;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class BluetoothProtocol {
    
    /** Define the BLE message format for main command identifiers **/
    public static final String LOGIN = "L";
    /**
     * A one-letter prefix: every SAVE_ code below starts with S, followed by what is saved.
     */
    public static final String SAVE = "S";
    public static final String GET_LOCK = "GL";
    public static final String GET_TRUNK = "GT";
    public static final String GET_SPEED = "GS";
    public static final String GET_DOOR = "GD";
    public static final String GET_TEMPERATURE = "GC";
    public static final String GET_VOLTAGE = "GV";
    public static final String GET_ALL = "GA";
    public static final String FIND_CAR = "CF";
    /**
     * Single-character replies; UNKNOWN is '-', a character that no other code in this class
     * starts with.
     */
    public static final String ACK = "A";
    public static final String NACK = "N";
    public static final String UNKNOWN = "-";
    
    public static final String SAVE_NEW_NAME = "SL";
    public static final String SAVE_NEW_PASS = "SP";
    /**
     * Autolock is saved as SA plus the ON or OFF digit, so SA1 is SA followed by ON.
     */
    public static final String SAVE_AUTOLOCK_ON = "SA1";
    public static final String SAVE_AUTOLOCK_OFF = "SA0";
    
    /** Define the BLE message format for each command identifiers **/
    public static final String SILENT_LOCK = "CS1";
    public static final String SILENT_UNLOCK = "CS0";
    public static final String LOCK = "CL1";
    public static final String UNLOCK = "CL0";
    /**
     * The test codes do not follow the letter-plus-digit layout of the other C codes: C22 and C32
     * have a digit in second place.
     */
    public static final String TEST_LOCK = "C22";
    public static final String TEST_UNLOCK = "C32";
    public static final String TRUNK_OPEN = "CT1";
    public static final String TRUNK_CLOSE =  "CT0";
    /**
     * Momentary trunk uses digit 2, matching MOMENTARY, beside 1 for open and 0 for close.
     */
    public static final String TRUNK_MOMENTARY = "CT2";
    public static final String REMOTE_START_ON = "CE1";
    public static final String REMOTE_START_OFF = "CE0";
    /**
     * Remote start toggle ends in 3, matching TOGGLE; digit 2 is not used for remote start.
     */
    public static final String REMOTE_START_TOGGLE = "CE3";
    /**
     * Proximity pings reuse the OFF and ON digits: CP0 for out of proximity, CP1 for in proximity.
     */
    public static final String PING_OUT_PROXIMITY = "CP0";
    public static final String PING_IN_PROXIMITY = "CP1";

    /** Define the BLE message format for each reply identifiers **/
    public static final String REPLY_LOCK = "TL";
    /**
     * Each reply shares its second letter with the request it answers; for example, GET_TRUNK (GT)
     * is answered by TT.
     */
    public static final String REPLY_TRUNK = "TT";
    public static final String REPLY_SPEED = "TS";
    public static final String REPLY_DOOR = "TD";
    public static final String REPLY_TEMPERATURE = "TC";
    public static final String REPLY_VOLTAGE = "TV";
    public static final String REPLY_ENGINE = "TE";
    public static final String REPLY_ALL = "TA";
    /**
     * Despite its GET_ name and its place among the replies, GE matches REPLY_ENGINE (TE) by the
     * same second-letter rule.
     */
    public static final String GET_KEY_ON = "GE";

    /** Special parameter values **/
    public static final String ON = "1";
    /**
     * These digits are the last characters of many command codes above; for instance, LOCK is CL
     * plus ON.
     */
    public static final String OFF = "0";
    public static final String MOMENTARY = "2";
    public static final String TOGGLE = "3";

    /** List of main command for toast displaying **/
    public static List<String> mainCommandToast = new ArrayList<>(
            Arrays.asList(LOCK, UNLOCK, TRUNK_CLOSE, TRUNK_OPEN, TRUNK_MOMENTARY,
                    REMOTE_START_OFF, REMOTE_START_ON, REMOTE_START_TOGGLE));

    /** Define the UUID of service after connecting to the hardware **/
    public static String WRITE_SERVICE = "0000cbbb-0000-1000-8000-00805f9b34fb";
    /**
     * These UUID fields are not final, so any code can reassign them at run time.
     */
    public static String NOTIFICATION_SERVICE = "0000cab5-0000-1000-8000-00805f9b34fb";
    
    /** Define the UUID of service charateristics after connecting to the hardware **/
    public static String WRITE_CHARACTERISTICS = "0000cbb1-0000-1000-8000-00805f9b34fb";
    public static String NOTIFICATION_CHARACTERISTICS = "0000caa2-0000-1000-8000-00805f9b34fb";

    /** Known UUID names for lookup **/
    private static HashMap<String, String> attributes = new HashMap<>();

    /**
     * Returns the name stored for uuid, or defaultName when the private map holds none; lookups
     * match keys exactly, letter case included.
     */
    public static String lookup(String uuid, String defaultName) {
        String name = attributes.get(uuid);
        // A key mapped to null also yields defaultName, because get cannot tell such a key from a
        // missing one.
        return name == null ? defaultName : name;
    }
}
