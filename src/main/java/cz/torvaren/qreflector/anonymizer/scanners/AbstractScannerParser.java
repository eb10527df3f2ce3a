/*
 * Anonymizes a scanner report in two passes over the same input file. The first pass runs a
 * subclass's regexes over each line, sorts each captured value into an IP or a host name, and
 * gives it a random pseudonym. The second pass builds one regex from every discovered value and
 * rewrites each line into the output file. The maps belong to the instance and are never cleared,
 * so one parser keeps and extends its pseudonyms across calls.
 */
package cz.torvaren.qreflector.anonymizer.scanners;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class AbstractScannerParser implements ScannerParser {

    /**
     * Original to pseudonym, keyed case-insensitively so "HOST1" and "host1" share one pseudonym
     * and phase two finds text matched in any case.
     */
    protected final Map<String, String> ipMap = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    protected final Map<String, String> hostMap = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    /**
     * Subsets of ipMap and hostMap for primary-pattern hits, holding the same pseudonyms because
     * values come from getOrGeneratePseudoIp and getOrGeneratePseudoHost.
     */
    protected final Map<String, String> primaryIpMap = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    protected final Map<String, String> primaryHostMap = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    /**
     * Pseudonyms already handed out, so two originals never get the same one.
     */
    private final Set<String> usedPseudoIps = new HashSet<>();
    private final Set<String> usedPseudoHosts = new HashSet<>();
    private final SecureRandom random = new SecureRandom();

    /**
     * Whole-string dotted-quad test that decides whether an asset goes to the IP or the host maps.
     */
    protected final Pattern STRICT_IP_PATTERN = Pattern.compile("^(?:[0-9]{1,3}\\.){3}[0-9]{1,3}$");

    /**
     * Each pattern must put the asset in capture group 1; it is trimmed and filtered by
     * isValidAsset.
     */
    protected abstract List<Pattern> getAssetDiscoveryPatterns();

    protected abstract List<Pattern> getPrimaryDevicePatterns();

    @Override
    public void parseAndAnonymize(File input, File output) throws Exception {
        // Discovery must finish first because the replacement regex is built from everything
        // found; the input is opened twice, so it must be a rereadable file.
        runPhaseOneDiscovery(input);
        runPhaseTwoReplacement(input, output);
    }

    protected void runPhaseOneDiscovery(File input) throws IOException {
        List<Pattern> allPatterns = getAssetDiscoveryPatterns();
        List<Pattern> primaryPatterns = getPrimaryDevicePatterns();

        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(input), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {

                // Primary hits also enter ipMap and hostMap, so the general loop below finds them
                // already mapped and keeps the same pseudonym.
                for (Pattern pattern : primaryPatterns) {
                    Matcher matcher = pattern.matcher(line);
                    while (matcher.find()) {
                        String asset = matcher.group(1).trim();
                        if (!isValidAsset(asset)) {
                            continue;
                        }

                        if (STRICT_IP_PATTERN.matcher(asset).matches()) {
                            String pseudo = getOrGeneratePseudoIp(asset);
                            primaryIpMap.put(asset, pseudo);
                        } else {
                            String pseudo = getOrGeneratePseudoHost(asset);
                            primaryHostMap.put(asset, pseudo);
                        }
                    }
                }

                for (Pattern pattern : allPatterns) {
                    Matcher matcher = pattern.matcher(line);
                    while (matcher.find()) {
                        String asset = matcher.group(1).trim();
                        if (!isValidAsset(asset)) {
                            continue;
                        }

                        if (STRICT_IP_PATTERN.matcher(asset).matches()) {
                            getOrGeneratePseudoIp(asset);
                        } else {
                            getOrGeneratePseudoHost(asset);
                        }
                    }
                }
            }
        }
    }

    /**
     * One-character values and "Unknown" or "localhost" in any case are skipped, so they stay
     * unchanged in the output.
     */
    private boolean isValidAsset(String asset) {
        return asset.length() >= 2
                && !asset.equalsIgnoreCase("Unknown")
                && !asset.equalsIgnoreCase("localhost");
    }

    protected void runPhaseTwoReplacement(File input, File output) throws IOException {
        // Null when nothing was discovered; lines are then copied unchanged.
        Pattern globalPattern = buildGlobalReplacementPattern();

        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(input), StandardCharsets.UTF_8));
             BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(output), StandardCharsets.UTF_8))) {

            String line;
            while ((line = reader.readLine()) != null) {
                if (globalPattern != null) {
                    Matcher m = globalPattern.matcher(line);
                    StringBuilder sb = new StringBuilder();

                    while (m.find()) {
                        String original = m.group(1);
                        // The else branch writes the matched text back unchanged.
                        String replacement = ipMap.getOrDefault(original, hostMap.get(original));

                        if (replacement != null) {
                            // quoteReplacement keeps any '$' or '\' literal instead of being read
                            // as a group reference.
                            m.appendReplacement(sb, Matcher.quoteReplacement(replacement));
                        } else {
                            m.appendReplacement(sb, Matcher.quoteReplacement(original));
                        }
                    }
                    m.appendTail(sb);
                    line = sb.toString();
                }
                writer.write(line);
                // readLine strips terminators, so every output line, the last included, ends with
                // the platform line separator.
                writer.newLine();
            }
        }
    }

    private Pattern buildGlobalReplacementPattern() {
        Set<String> allTargets = new HashSet<>();
        allTargets.addAll(ipMap.keySet());
        allTargets.addAll(hostMap.keySet());

        if (allTargets.isEmpty()) {
            return null;
        }

        List<String> sortedTargets = new ArrayList<>(allTargets);
        // Longest first so the alternation tries "web-01" before "web"; a hyphen passes the
        // boundary checks, so "web" would otherwise match inside "web-01" and leave "-01" behind.
        sortedTargets.sort((a, b) -> Integer.compare(b.length(), a.length()));

        // No letter, digit or dot may touch a target, so "host" isn't replaced inside "myhost",
        // "host2" or "host.example".
        StringBuilder regexBuilder = new StringBuilder("(?<![a-zA-Z0-9.])(");
        boolean first = true;
        for (String target : sortedTargets) {
            if (!first) {
                regexBuilder.append("|");
            }
            regexBuilder.append(Pattern.quote(target));
            first = false;
        }
        regexBuilder.append(")(?![a-zA-Z0-9.])");

        return Pattern.compile(regexBuilder.toString(), Pattern.CASE_INSENSITIVE);
    }

    protected String getOrGeneratePseudoIp(String originalIp) {
        return ipMap.computeIfAbsent(originalIp, k -> {
            String pseudoIp;
            do {
                pseudoIp = String.format("10.%d.%d.%d",
                        random.nextInt(256), random.nextInt(256), random.nextInt(254) + 1);
            } while (usedPseudoIps.contains(pseudoIp));
            usedPseudoIps.add(pseudoIp);
            return pseudoIp;
        });
    }

    protected String getOrGeneratePseudoHost(String originalHost) {
        return hostMap.computeIfAbsent(originalHost, k -> {
            String pseudoHost;
            do {
                // Four random bytes give eight lowercase hex digits, e.g. 1a ff 00 05 gives
                // "anon-host-1aff0005"; %02x prints a negative byte as two unsigned digits.
                byte[] bytes = new byte[4];
                random.nextBytes(bytes);
                StringBuilder sb = new StringBuilder("anon-host-");
                for (byte b : bytes) {
                    sb.append(String.format("%02x", b));
                }
                pseudoHost = sb.toString();
            } while (usedPseudoHosts.contains(pseudoHost));
            usedPseudoHosts.add(pseudoHost);
            return pseudoHost;
        });
    }

    @Override
    public Map<String, String> getIpMap() {
        // Returns the live map, so callers see later additions and their changes affect
        // replacement.
        return ipMap;
    }

    @Override
    public Map<String, String> getHostMap() {
        return hostMap;
    }

    public Map<String, String> getPrimaryIpMap() {
        return primaryIpMap;
    }

    public Map<String, String> getPrimaryHostMap() {
        return primaryHostMap;
    }
}
