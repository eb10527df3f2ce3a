/*
 * Both lists hold the same two patterns, so every discovered asset also lands in the primary maps.
 */
package cz.torvaren.qreflector.anonymizer.scanners;

import java.util.List;
import java.util.regex.Pattern;

public class OpenVasParser extends AbstractScannerParser {

    @Override
    protected List<Pattern> getPrimaryDevicePatterns() {
        // The host pattern is case-sensitive and needs no closing tag, taking text up to the next
        // '<' or line end.
        return List.of(
                Pattern.compile("<host>([^<]+)"),
                Pattern.compile("<hostname>([^<]+)</hostname>", Pattern.CASE_INSENSITIVE)
        );
    }

    @Override
    protected List<Pattern> getAssetDiscoveryPatterns() {
        return List.of(
                Pattern.compile("<host>([^<]+)"),
                Pattern.compile("<hostname>([^<]+)</hostname>", Pattern.CASE_INSENSITIVE)
        );
    }
}
