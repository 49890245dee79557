/*
 * Supplies the number lookup, which always returns null; the private constructor means the class
 * is only used through its static method.
 */
package a.b.c;

/**
 * The app's own string hider. The hidden WhatsApp number and the key that unlocks it are not part
 * of this code, so nothing is decoded here and no plain number stands in for it: the number is
 * null. ApiService reads it once and never uses it.
 */
public final class StringDecryptor {

    private StringDecryptor() {
    }

    public static String getWhatsAppNumber() {
        return null;
    }
}
