/*
 * Each test writes a sample report into a temporary directory, runs one scanner parser over it and
 * reads back the anonymized output. The parser's IP and host maps then drive the checks: no
 * original remains, each pseudonym appears as often as its original did, and only the expected
 * values count as primary devices.
 */
package cz.torvaren.qreflector.anonymizer.scanners;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ScannerParserTest {
    @TempDir
    Path dir;

    /** Runs the parser on the report and returns the anonymized text. */
    private String anonymize(AbstractScannerParser parser, String report) throws Exception {
        // Fixed names are enough because each test gets its own temporary directory.
        Path in = dir.resolve("in.xml");
        Path out = dir.resolve("out.xml");
        Files.writeString(in, report);
        parser.parseAndAnonymize(in.toFile(), out.toFile());
        return Files.readString(out);
    }

    /** No original stays, and every occurrence carries the pseudonym of its original. */
    private void assertReplaced(String report, String output, AbstractScannerParser parser) {
        // Both maps are checked the same way, so the raw array lets one loop walk them.
        for (Map<String, String> map : new Map[] { parser.getIpMap(), parser.getHostMap() }) {
            for (Map.Entry<String, String> e : map.entrySet()) {
                assertFalse(output.contains(e.getKey()), e.getKey());
                // Pattern.quote makes dots match literally, and the -1 limit keeps trailing empty
                // pieces, so the number of pieces minus one is the number of matches. For example,
                // splitting "a.b x a.b" gives "", " x ", "", which is 2.
                int count = report.split(java.util.regex.Pattern.quote(e.getKey()), -1).length - 1;
                // The counts differ if a pseudonym was shared by two originals, was missed at some
                // occurrence, or already appeared elsewhere in the text.
                assertEquals(count, output.split(java.util.regex.Pattern.quote(e.getValue()), -1).length - 1, e.getKey());
            }
        }
    }

    @Test
    void nessusReportIsAnonymized() throws Exception {
        String report = """
                <ReportHost name="192.168.1.5"><HostProperties>
                <tag name="host-ip">192.168.1.5</tag>
                <tag name="host-fqdn">srv1.example.org</tag>
                <tag name="netbios-name">SRV1</tag>
                <tag name="traceroute-hop-1">192.168.1.1</tag>
                </HostProperties>
                <plugin_output>srv1.example.org (SRV1) reached via 192.168.1.1; mysrv1 and srv10 stay; localhost too</plugin_output>
                </ReportHost>
                """;
        NessusParser parser = new NessusParser();
        String output = anonymize(parser, report);

        assertReplaced(report, output, parser);
        // Only the host IP and the traceroute hop are collected; the primary map holds just the
        // host IP.
        assertEquals(Set.of("192.168.1.5", "192.168.1.1"), parser.getIpMap().keySet());
        assertEquals(Set.of("192.168.1.5"), parser.getPrimaryIpMap().keySet());
        assertEquals(Set.of("srv1.example.org"), parser.getPrimaryHostMap().keySet());
        // One original gets one pseudonym, whether it is looked up as an address or as a primary
        // device.
        assertEquals(parser.getIpMap().get("192.168.1.5"), parser.getPrimaryIpMap().get("192.168.1.5"));
        // A name inside a longer word and the rejected "localhost" are left alone.
        assertTrue(output.contains("mysrv1 and srv10 stay; localhost too"));
    }

    @Test
    void openVasReportIsAnonymized() throws Exception {
        String report = """
                <result><host>10.20.30.40<asset asset_id="a1"/></host>
                <hostname>scan-target.lan</hostname>
                <description>Port open on 10.20.30.40 (scan-target.lan)</description></result>
                """;
        OpenVasParser parser = new OpenVasParser();
        String output = anonymize(parser, report);

        assertReplaced(report, output, parser);
        // The host address is taken from text that is followed by a nested asset element.
        assertEquals(Set.of("10.20.30.40"), parser.getPrimaryIpMap().keySet());
        assertEquals(Set.of("scan-target.lan"), parser.getPrimaryHostMap().keySet());
    }

    @Test
    void qualysReportIsAnonymizedInBothHostForms() throws Exception {
        String report = """
                <HOST>
                <IP network_id="0">192.168.50.10</IP>
                <DNS><![CDATA[web01.corp.example]]></DNS>
                <NETBIOS><![CDATA[WEB01]]></NETBIOS>
                <RESULT format="table"><![CDATA[Connected from 192.168.50.10 to web01.corp.example as WEB01]]></RESULT>
                </HOST>
                <IP value="192.168.50.11" name="db01.corp.example">
                <RESULT format="table"><![CDATA[192.168.50.11 db01.corp.example]]></RESULT>
                </IP>
                """;
        QualysParser parser = new QualysParser();
        String output = anonymize(parser, report);

        // WEB01 comes only from the NETBIOS element, which QualysParser matches in discovery but
        // not as a primary device.
        for (String original : new String[] { "192.168.50.10", "192.168.50.11", "web01.corp.example", "db01.corp.example", "WEB01" }) {
            assertFalse(output.contains(original), original);
        }
        assertReplaced(report, output, parser);
        // The CDATA wrapper stays in place; only its content is replaced.
        assertTrue(output.contains("<DNS><![CDATA[anon-host-"));
        // The attributes of the IP element are kept while its text becomes a pseudonym starting
        // with "10.".
        assertTrue(output.contains("<IP network_id=\"0\">10."));
        // Both host forms, element text and value or name attributes, count as primary, while the
        // NetBIOS name does not.
        assertEquals(Set.of("192.168.50.10", "192.168.50.11"), parser.getPrimaryIpMap().keySet());
        assertEquals(Set.of("web01.corp.example", "db01.corp.example"), parser.getPrimaryHostMap().keySet());
    }
}
