/*
 * Builds the mapping as line-based JSON text in memory, then writes it to the output file either
 * as plain UTF-8 or encrypted with a password-derived key. The four maps become four sections in a
 * fixed order, and only the last one closes without a trailing comma. Key derivation and cipher
 * settings come from MappingImporter's constants, so both classes must agree on them for a file to
 * read back.
 */
package cz.torvaren.qreflector.anonymizer.crypto;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Writes the mapping file that MappingImporter reads back, in the same line-based JSON layout and
 * with the importer's own encryption parameters.
 */
public class MappingExporter {
    /**
     * Written with a length prefix in front of it, so the reader takes the salt size from the
     * file.
     */
    private static final int SALT_LENGTH = 16;
    private static final int IV_LENGTH = 12;

    /**
     * A null or whitespace-only password writes plain UTF-8 text. Any other password encrypts it
     * as [salt length][salt][IV length][IV][ciphertext].
     */
    public static void exportMap(Map<String, String> ips, Map<String, String> hostnames,
            Map<String, String> primaryIps, Map<String, String> primaryHostnames,
            File outputFile, String password) throws Exception {
        StringBuilder json = new StringBuilder("{\n");
        appendSection(json, "ips", ips, true);
        appendSection(json, "hostnames", hostnames, true);
        appendSection(json, "primaryIps", primaryIps, true);
        // Only this last section passes false, which leaves no comma before the closing brace of
        // the document.
        appendSection(json, "primaryHostnames", primaryHostnames, false);
        json.append("}\n");
        // The whole text is built before the stream opens, so a failure while building it does not
        // create or empty the output file.
        byte[] plainData = json.toString().getBytes(StandardCharsets.UTF_8);

        try (DataOutputStream dos = new DataOutputStream(new FileOutputStream(outputFile))) {
            // Because of the trim, a password of only spaces such as "  " takes the plain branch.
            if (password != null && !password.trim().isEmpty()) {
                SecureRandom random = new SecureRandom();
                byte[] salt = new byte[SALT_LENGTH];
                random.nextBytes(salt);
                // A new random salt and IV are drawn on every export, so the same mapping and
                // password never give the same bytes twice.
                byte[] iv = new byte[IV_LENGTH];
                random.nextBytes(iv);

                SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256");
                PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt, MappingImporter.ITERATIONS, MappingImporter.KEY_LENGTH);
                // The PBKDF2 output bytes are wrapped as an AES key; decryption re-derives the
                // same key from the salt stored in the header.
                SecretKey secretKey = new SecretKeySpec(factory.generateSecret(spec).getEncoded(), "AES");

                Cipher cipher = Cipher.getInstance(MappingImporter.ALGORITHM);
                cipher.init(Cipher.ENCRYPT_MODE, secretKey, new GCMParameterSpec(MappingImporter.GCM_TAG_LENGTH, iv));

                // writeInt takes four bytes, so the header is 4 + 16 + 4 + 12 = 36 bytes before
                // the ciphertext starts.
                dos.writeInt(salt.length);
                dos.write(salt);
                dos.writeInt(iv.length);
                dos.write(iv);
                // The ciphertext has no length prefix and runs to the end of the file; doFinal
                // appends the GCM tag, so a wrong password fails at the tag check.
                dos.write(cipher.doFinal(plainData));
            } else {
                dos.write(plainData);
            }
        }
    }

    /**
     * Header, entries and closing brace each go on a line of their own, as the importer expects.
     */
    private static void appendSection(StringBuilder json, String name, Map<String, String> map, boolean more) {
        json.append("  \"").append(name).append("\": {\n");
        // Counts down so that only the last entry goes without a comma: with three entries, the
        // first two end in ",\n" and the third in "\n". An empty map writes just the header and
        // the closing brace.
        int left = map.size();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            json.append("    \"").append(entry.getKey()).append("\": \"").append(entry.getValue()).append('"');
            json.append(--left > 0 ? ",\n" : "\n");
        }
        json.append(more ? "  },\n" : "  }\n");
    }
}
