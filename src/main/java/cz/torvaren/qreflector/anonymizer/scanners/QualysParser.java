package cz.torvaren.qreflector.anonymizer.scanners;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Primary devices are the host IP (element text or value attribute) and its DNS name (element
 * text or name attribute). Discovery adds the NetBIOS name. DNS and NETBIOS values may sit inside
 * CDATA.
 */
public class QualysParser extends AbstractScannerParser {
    @Override
    protected List<Pattern> getPrimaryDevicePatterns() {
        return List.of(
                Pattern.compile("<IP(?:\\s[^>]*)?>([^<]+)</IP>", Pattern.CASE_INSENSITIVE),
                Pattern.compile("<IP\\s[^>]*\\bvalue=\"([^\"]+)\"", Pattern.CASE_INSENSITIVE),
                Pattern.compile("<IP\\s[^>]*\\bname=\"([^\"]+)\"", Pattern.CASE_INSENSITIVE),
                Pattern.compile("<DNS>(?:<!\\[CDATA\\[)?([^<\\]]+)(?:\\]\\]>)?</DNS>", Pattern.CASE_INSENSITIVE)
        );
    }

    @Override
    protected List<Pattern> getAssetDiscoveryPatterns() {
        List<Pattern> patterns = new ArrayList<>(getPrimaryDevicePatterns());
        patterns.add(Pattern.compile("<NETBIOS>(?:<!\\[CDATA\\[)?([^<\\]]+)(?:\\]\\]>)?</NETBIOS>", Pattern.CASE_INSENSITIVE));
        return patterns;
    }
}
