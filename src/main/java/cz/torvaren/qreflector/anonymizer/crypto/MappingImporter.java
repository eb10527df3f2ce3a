/*
 * Reads a mapping file, decrypts it when a password is given, and parses the text into a
 * MappingData. Encrypted input is a length-prefixed salt and IV followed by AES-GCM ciphertext,
 * keyed by PBKDF2 from the password. The text is then scanned line by line, with header lines
 * choosing one of four maps and brace lines ending it.
 */
package cz.torvaren.qreflector.anonymizer.crypto;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class MappingImporter {
    static final String ALGORITHM = "AES/GCM/NoPadding";
    static final int GCM_TAG_LENGTH = 128;
    static final int ITERATIONS = 65536;
    static final int KEY_LENGTH = 256;

    public static MappingData importMap(File inputFile, String password) throws Exception {
        byte[] plainData;

        // A whitespace-only password counts as absent and the file is read as plain text, but a
        // non-blank password is used untrimmed for key derivation.
        if (password != null && !password.trim().isEmpty()) {
            // Encrypted Map
            try (DataInputStream dis = new DataInputStream(new FileInputStream(inputFile))) {
                // Formát: [Délka Soli] [Sůl] [Délka IV] [IV] [Šifrovaný obsah...]
                int saltLength = dis.readInt();
                // Lengths are read as big-endian ints, and readFully throws EOFException if the
                // file ends before that many bytes arrive.
                byte[] salt = new byte[saltLength];
                dis.readFully(salt);
                int ivLength = dis.readInt();
                byte[] iv = new byte[ivLength];
                dis.readFully(iv);
                // All remaining bytes are the ciphertext, with the 128-bit GCM tag at its end.
                byte[] cipherText = dis.readAllBytes();

                SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256");
                PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt, ITERATIONS, KEY_LENGTH);
                // The derived key must equal the one the file was encrypted with, so the same
                // salt, 65536 iterations and 256-bit length are needed.
                SecretKey secretKey = new SecretKeySpec(factory.generateSecret(spec).getEncoded(), "AES");

                Cipher cipher = Cipher.getInstance(ALGORITHM);
                cipher.init(Cipher.DECRYPT_MODE, secretKey, new GCMParameterSpec(GCM_TAG_LENGTH, iv));

                // doFinal verifies the GCM tag, so a wrong password or altered file throws here
                // instead of yielding garbled text.
                plainData = cipher.doFinal(cipherText);
            }
        } else {
            // plain mapping
            try (FileInputStream fis = new FileInputStream(inputFile)) {
                plainData = fis.readAllBytes();
            }
        }

        String content = new String(plainData, StandardCharsets.UTF_8);
        Map<String, String> ips = new HashMap<>();
        Map<String, String> hostnames = new HashMap<>();
        Map<String, String> primaryIps = new HashMap<>();
        Map<String, String> primaryHostnames = new HashMap<>();

        int state = 0; // 0=none, 1=ips, 2=hostnames, 3=primaryIps, 4=primaryHostnames

        // Splitting on \n leaves the \r of CRLF lines, which trim removes; headers must match
        // exactly after trimming.
        for (String line : content.split("\n")) {
            line = line.trim();
            if (line.equals("\"ips\": {"))
                state = 1;
            else if (line.equals("\"hostnames\": {"))
                state = 2;
            else if (line.equals("\"primaryIps\": {"))
                state = 3;
            else if (line.equals("\"primaryHostnames\": {"))
                state = 4;
            else if (line.equals("},") || line.equals("}"))
                state = 0;
            else if (line.contains(":") && state >= 1 && state <= 4) {
                // A key may hold colons (IPv6), a pseudonym never does, so the last colon splits.
                String[] parts = line.split(":(?=[^:]*$)", 2);
                // Example: the line "2001:db8::1": "x1", splits at its last colon into key
                // 2001:db8::1 and value x1 once quotes and commas are stripped; a repeated key
                // overwrites the earlier value.
                String key = parts[0].replaceAll("[\",]", "").trim();
                String val = parts[1].replaceAll("[\",]", "").trim();
                if (state == 1)
                    ips.put(key, val);
                if (state == 2)
                    hostnames.put(key, val);
                if (state == 3)
                    primaryIps.put(key, val);
                if (state == 4)
                    primaryHostnames.put(key, val);
            }
        }
        return new MappingData(ips, hostnames, primaryIps, primaryHostnames);
    }
}
