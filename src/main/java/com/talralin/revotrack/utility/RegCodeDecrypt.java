package com.talralin.revotrack.utility;

/**
 * Turns the 14-digit registration code that the car sends by SMS into the vehicle id the server
 * knows: the code's digits, zero-padded to one AES block, decrypted with the factory key, as 32
 * hex digits.
 */
public class RegCodeDecrypt {

    private final String mCode;

    public RegCodeDecrypt(String code) {
        mCode = code;
    }

    public String decrypt() {
        return AES.decrypt(AES.hexStringToByteArray(AES.asciiStringToHexString(mCode, 16)), AES.FactoryKey);
    }
}
