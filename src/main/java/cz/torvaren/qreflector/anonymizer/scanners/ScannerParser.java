package cz.torvaren.qreflector.anonymizer.scanners;

import java.io.File;
import java.util.Map;

/**
 * Both maps are filled by parseAndAnonymize and are empty before it runs.
 */
public interface ScannerParser {

    /**
     * Analyzes input file to extract assets, generates pseudo-identities,
     * and creates an anonymized output file.
     */
    void parseAndAnonymize(File input, File output) throws Exception;

    /**
     * Returns the map of IP addresses (Original IP -> Pseudo IP)
     */
    Map<String, String> getIpMap();

    /**
     * Returns the map of Hostnames (Original Host -> Pseudo Host)
     */
    Map<String, String> getHostMap();
}
