/*
 * Round-trips fixed mappings through MappingExporter and MappingImporter, once as plain text and
 * once encrypted, and checks that every section comes back unchanged. It also checks that a wrong
 * password is rejected.
 */
package cz.torvaren.qreflector.anonymizer.crypto;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.nio.file.Path;
import java.util.Map;

import javax.crypto.AEADBadTagException;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MappingExporterTest {
    /**
     * Three entries, one of them an IPv6 key with colons, so the section is written with several
     * commas.
     */
    private static final Map<String, String> IPS = Map.of("192.168.1.5", "10.1.2.3", "192.168.1.1", "10.4.5.6", "fe80::1", "10.7.8.9");
    private static final Map<String, String> HOSTS = Map.of("srv1.example.org", "anon-host-0a1b2c3d", "SRV1", "anon-host-11223344");
    private static final Map<String, String> PRIMARY_IPS = Map.of("192.168.1.5", "10.1.2.3");
    private static final Map<String, String> PRIMARY_HOSTS = Map.of("srv1.example.org", "anon-host-0a1b2c3d");

    @TempDir
    Path dir;

    /**
     * Each call writes to the same file name, so a later export overwrites the earlier one.
     */
    private void assertRoundTrip(String password) throws Exception {
        File file = dir.resolve("map.json").toFile();
        MappingExporter.exportMap(IPS, HOSTS, PRIMARY_IPS, PRIMARY_HOSTS, file, password);
        MappingData data = MappingImporter.importMap(file, password);

        assertEquals(IPS, data.ips);
        assertEquals(HOSTS, data.hostnames);
        assertEquals(PRIMARY_IPS, data.primaryIps);
        assertEquals(PRIMARY_HOSTS, data.primaryHostnames);
        // For this data the display maps are expected to equal the primary maps.
        assertEquals(PRIMARY_IPS, data.getDisplayIps());
        assertEquals(PRIMARY_HOSTS, data.getDisplayHostnames());
    }

    @Test
    void plainMappingReadsBack() throws Exception {
        // A whitespace-only password exercises the plain, unencrypted path.
        assertRoundTrip("  ");
    }

    @Test
    void encryptedMappingReadsBackOnlyWithItsPassword() throws Exception {
        assertRoundTrip("s3cret!Pass");
        File file = dir.resolve("map.json").toFile();
        // Reads the file just written with the correct password; a different password fails GCM
        // authentication with AEADBadTagException.
        assertThrows(AEADBadTagException.class, () -> MappingImporter.importMap(file, "wrong"));
    }
}
