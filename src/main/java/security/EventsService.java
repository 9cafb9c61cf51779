package security;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import core.AppContext;
import logging.ConsoleLog;

/**
 * Opens the encrypted content of push messages: Base64 of a 12-byte IV followed by the AES-GCM
 * ciphertext, under the key that is the SHA-256 of the app's API key.
 */
public final class EventsService {

    public static final EventsService instance = new EventsService();

    public static EventsService getInstance() {
        return instance;
    }

    /**
     * Null when the content is missing or does not open with this app's key.
     */
    public String decrypt(String content) {
        if (content == null) return null;
        try {
            byte[] sealed = Base64.decode(content, Base64.DEFAULT);
            byte[] key = MessageDigest.getInstance("SHA-256")
                    .digest(AppContext.getAppId().getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, sealed, 0, 12));
            return new String(cipher.doFinal(sealed, 12, sealed.length - 12), StandardCharsets.UTF_8);
        } catch (Exception e) {
            ConsoleLog.error("Push content could not be decrypted: " + e.getMessage());
            return null;
        }
    }
}
