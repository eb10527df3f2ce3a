/*
 * Holds the four string maps read from a mapping file and chooses which IP and hostname maps to
 * show, preferring the primary maps whenever they have entries.
 */
package cz.torvaren.qreflector.anonymizer.crypto;

import java.util.Map;

public class MappingData {
    public final Map<String, String> ips;
    public final Map<String, String> hostnames;
    public final Map<String, String> primaryIps;
    public final Map<String, String> primaryHostnames;

    public MappingData(Map<String, String> ips, Map<String, String> hostnames,
            Map<String, String> primaryIps, Map<String, String> primaryHostnames) {
        this.ips = ips;
        this.hostnames = hostnames;
        this.primaryIps = primaryIps;
        this.primaryHostnames = primaryHostnames;
    }

    /**
     * Returns ips when primaryIps is null or empty; getDisplayHostnames below applies the same
     * rule to hostnames.
     */
    public Map<String, String> getDisplayIps() {
        return (primaryIps != null && !primaryIps.isEmpty()) ? primaryIps : ips;
    }

    public Map<String, String> getDisplayHostnames() {
        return (primaryHostnames != null && !primaryHostnames.isEmpty()) ? primaryHostnames : hostnames;
    }
}
