package cz.torvaren.qreflector.anonymizer.crypto;

/**
 * Holds the four tables read by MappingImporter. The fields refer to the maps passed in.
 */
public class MappingData {
    public final java.util.Map<String, String> ips;
    public final java.util.Map<String, String> hostnames;
    public final java.util.Map<String, String> primaryIps;
    public final java.util.Map<String, String> primaryHostnames;

    public MappingData(java.util.Map<String, String> ips, java.util.Map<String, String> hostnames,
            java.util.Map<String, String> primaryIps, java.util.Map<String, String> primaryHostnames) {
        this.ips = ips;
        this.hostnames = hostnames;
        this.primaryIps = primaryIps;
        this.primaryHostnames = primaryHostnames;
    }

    /**
     * Primary tables take precedence only when they are non-null and non-empty. Otherwise the full
     * tables are returned.
     */
    public java.util.Map<String, String> getDisplayIps() {
        return (primaryIps != null && !primaryIps.isEmpty()) ? primaryIps : ips;
    }

    public java.util.Map<String, String> getDisplayHostnames() {
        return (primaryHostnames != null && !primaryHostnames.isEmpty()) ? primaryHostnames : hostnames;
    }
}
