/*
 * Hex-string helpers around raw AES. encrypt and decrypt take the key and the plaintext as hex,
 * run AES/ECB with no padding, and decrypt returns its result as upper-case hex. The conversion
 * methods move between ASCII text, hex text and bytes, and isKey checks a 32-hex-digit string. Any
 * error in either cipher call is logged and turned into a null return.
 */
package com.talralin.revotrack.utility;

import android.util.Log;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AES {

    public static String UserKey = "2B7E151628AED2A6ABF7158809CF4F3C";
    public static String FactoryKey = "2B7E151628AED2A6ABF7158809CF4F3C";

    private static final String TAG = AES.class.getSimpleName();

    public static byte[] encrypt(String src, String key) {

        Log.d(TAG, "encrypt: " + src);
        try {
            // With NoPadding, the decoded input must be a whole number of 16-byte blocks and the
            // key must decode to a valid AES key length; otherwise init or doFinal throws and null
            // is returned.
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(hexStringToByteArray(key), "AES"));
            return cipher.doFinal(hexStringToByteArray(src));
        } catch (Exception e) {
            Log.e(TAG, "encrypt " + e.toString());
            return null;
        }
    }

    public static String decrypt(byte[] encrypted, String key) {
        byte[] result;

        Log.d(TAG, "decrypt: " + byteArrayToHexString(encrypted));

        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(hexStringToByteArray(key), "AES"));
            result = cipher.doFinal(encrypted);
            return byteArrayToHexString(result);
        } catch (Exception e) {
            Log.e(TAG, "decrypt " + e.toString());
            return null;
        }
    }

    public static byte[] hexStringToByteArray(String stringHex) {
        Log.d(TAG, "hexStringToByteArray: length " + stringHex.length());
        stringHex = stringHex.toUpperCase();
        int len = stringHex.length();
        // Two hex digits form one byte, so "0A1F" gives {0x0A, 0x1F}; an odd length makes charAt
        // run past the end and throw.
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(stringHex.charAt(i), 16) << 4)
                    + Character.digit(stringHex.charAt(i + 1), 16));
        }
        return data;
    }


    protected static final char[] hexArray = "0123456789ABCDEF".toCharArray();

    public static String byteArrayToHexString(byte[] bytes) {
        // Null or empty input is logged and gives an empty string instead of throwing.
        if (bytes != null && bytes.length != 0) {
            char[] hexChars = new char[bytes.length * 2];
            for (int j = 0; j < bytes.length; j++) {
                // Masking with 0xFF stops negative bytes from sign-extending, so (byte)0xFF
                // becomes "FF"; the digits come out upper case.
                int v = bytes[j] & 0xFF;
                hexChars[j * 2] = hexArray[v >>> 4];
                hexChars[j * 2 + 1] = hexArray[v & 0x0F];
            }
            return new String(hexChars).toUpperCase();
        }

        Log.e(TAG, "byteArrayToHexString: " + bytes);
        return "";
    }

    public static String asciiStringToHexString(String str){

        str = str.toUpperCase();
        char [] inputArray = str.toCharArray();

        String hexString = "";
        for (char aInputArray : inputArray) {
            // A NUL char maps to "00", which pairs with padZero's NUL padding; any other char
            // gives its code in hex, so "AB" gives "4142".
            if (aInputArray == 0)
                hexString += "00";
            else
                hexString += Integer.toHexString(aInputArray);
        }

        Log.d(TAG, "asciiStringToHexString: " + str + " hex: "+hexString.toUpperCase());

        return hexString.toUpperCase();
    }

    public static String asciiStringToHexString(String str, int length){

        Log.d(TAG, "asciiStringToHexString: "+str+" "+length);
        str = str.toUpperCase();
        char [] inputArray = str.toCharArray();

        String hexString = "";
        for (char aInputArray : inputArray) {
            hexString += Integer.toHexString(aInputArray);
        }

        // Pad with zero bytes up to the requested length
        for(int i=0;i< length-str.length();i++){
            hexString += "00";
        }

        return hexString.toUpperCase();
    }


    public static String hexStringToAscii(String hex){
        Log.d(TAG, "hexStringToAscii: "+hex);
        StringBuilder ascii = new StringBuilder();
        hex = hex.toUpperCase();

        // Each pair of hex digits becomes one char, so "4142" gives "AB"; an odd length throws at
        // the last substring.
        for(int i=0;i<hex.length();i+=2){
            ascii.append((char)Integer.parseInt(hex.substring(i,i+2),16));
        }

        return ascii.toString();
    }

    private static boolean isHex(String hex){
        hex = hex.toUpperCase();
        for(int i=0;i<hex.length();i++){
            if(!contains(hex.charAt(i), hexArray)){
                return false;
            }
        }
        return true;
    }

    public static boolean isKey(String hex){
        hex = hex.toUpperCase();
        Log.d(TAG, "isKey: length " + hex.length());
        if(hex.length()!=32){
            Log.e(TAG, "isKey: hex length not equal to 32 " + hex.length() );
            return false;
        }
        if(!isHex(hex)){
            Log.e(TAG, "isKey: hex format incorrect");
            return false;
        }

        // Hex digits 24 to 27 being "0000" rejects the string on the first pass. The loop reads
        // byte pairs at indexes 0 to 26, which are the first 14 bytes. Any of those that is
        // non-zero and below 32 or above 122 makes the string a key. Example: a string starting
        // "1F" passes, while one whose bytes are all zero or within 32..122 does not.
        for(int i=0;i<hex.length()-5;i+=2){
            if(hex.substring(24,28).equals("0000")){
                return false;
            }
            int value= Integer.parseInt(hex.substring(i,i+2),16);
            if(value != 0 && (value<32 || value >122))
                return true;
        }
        return false;
    }

    private static boolean contains(char ch, char[] hexArray) {
        for(int i=0;i<hexArray.length;i++){
            if(ch == hexArray[i]){
                return true;
            }
        }
        return false;
    }

    public static String padZero(String str, int length){
        // Appends NUL chars until str reaches length; a string already that long or longer is
        // returned as is.
        int len = length - str.length();
        while(len>0){
            str = str + "\0";
            len--;
        }
        return str;
    }
}
