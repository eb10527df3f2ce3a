/*
 * Supplies regexes for XML reports built from ReportHost and tag elements: the host name, host-ip
 * and host-fqdn values mark primary devices, while discovery also takes hostname, NetBIOS and
 * traceroute-hop tags, TARGET preference values and CIDR prefixes.
 */
package cz.torvaren.qreflector.anonymizer.scanners;

import java.util.List;
import java.util.regex.Pattern;

public class NessusParser extends AbstractScannerParser {
    @Override
    protected List<Pattern> getPrimaryDevicePatterns() {
        return List.of(
                Pattern.compile("<ReportHost name=\"([^\"]+)\"", Pattern.CASE_INSENSITIVE),
                Pattern.compile("<tag name=\"host-ip\">([^<]+)</tag>", Pattern.CASE_INSENSITIVE),
                Pattern.compile("<tag name=\"host-fqdn\">([^<]+)</tag>", Pattern.CASE_INSENSITIVE)
        );
    }

    @Override
    protected List<Pattern> getAssetDiscoveryPatterns() {
        return List.of(
                Pattern.compile("<ReportHost name=\"([^\"]+)\"", Pattern.CASE_INSENSITIVE),
                Pattern.compile("<tag name=\"host-ip\">([^<]+)</tag>", Pattern.CASE_INSENSITIVE),
                Pattern.compile("<tag name=\"host-fqdn\">([^<]+)</tag>", Pattern.CASE_INSENSITIVE),
                Pattern.compile("<tag name=\"hostname\">([^<]+)</tag>", Pattern.CASE_INSENSITIVE),
                Pattern.compile("<tag name=\"netbios-name\">([^<]+)</tag>", Pattern.CASE_INSENSITIVE),
                Pattern.compile("<tag name=\"traceroute-hop-[0-9]+\">([^<]+)</tag>", Pattern.CASE_INSENSITIVE),
                Pattern.compile("<name>TARGET</name>\\s*<value>([^<]+)</value>", Pattern.CASE_INSENSITIVE),
                Pattern.compile("\\b((?:\\d{1,3}\\.){3}\\d{1,3})/\\d{1,2}\\b", Pattern.CASE_INSENSITIVE)
        );
    }
}
