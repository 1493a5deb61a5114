// Build step run by Maven (exec-maven-plugin, generate-sources): does what the Android Gradle plugin
// would for this app. It unpacks each AAR's classes into target/classes, filters each AAR's res so that
// Debian's aapt (v1, API 29 framework) can read it, packs all resources with aapt into target/resources.ap_,
// writes R for the app and for each library package, merges the libraries' manifests into the app's,
// and tells Robolectric where these are (com/android/tools/test_config.properties).
// Usage: java tools/AndroidBuild.java <basedir> <targetdir>

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;
import javax.xml.parsers.*;
import javax.xml.transform.*;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.*;

public class AndroidBuild {
    /**
     * Framework resource package used twice: as aapt's include (-I) and as the source of the
     * attribute names that the filters keep.
     */
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";
    static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
    static Path base, target;
    /**
     * Attribute names read from aapt's dump of the framework. They are filled in main before any
     * AAR is filtered, because filterValues and filterXml read this set.
     */
    static Set<String> frameworkAttrs = new HashSet<>();
    /**
     * Maps "type name" from each library's R.txt to its first field ("int" or "int[]"). writeR
     * uses it to give a zero or empty-array default to a symbol that aapt did not output.
     */
    static Map<String, String> kinds = new HashMap<>();

    public static void main(String[] args) throws Exception {
        base = Paths.get(args[0]).toAbsolutePath();
        target = Paths.get(args[1]).toAbsolutePath();
        Path manifest = base.resolve("src/main/AndroidManifest.xml");
        Path res = base.resolve("src/main/res");
        Path assets = base.resolve("src/main/assets");
        List<Path> aars = new ArrayList<>();
        // aars.txt holds the AAR paths joined with the platform path separator; blank pieces, such
        // as one left by a trailing separator, are skipped.
        for (String p : Files.readString(target.resolve("aars.txt")).trim().split(File.pathSeparator)) {
            if (!p.isBlank()) aars.add(Paths.get(p.trim()));
        }
        Path stamp = target.resolve("android-build.stamp");
        String inputs = inputsDigest(aars, manifest, res, assets);
        // Returns early only when the inputs text equals the last successful run's stamp and an
        // unpacked class still exists. The class check catches a cleaned classes directory that
        // the stamp alone would not show.
        if (Files.exists(stamp) && Files.readString(stamp).equals(inputs)
                && Files.exists(target.resolve("classes/androidx/appcompat/app/AppCompatActivity.class"))) {
            return;
        }
        // Each dump line that names android:attr/X adds X; only the first match on a line counts.
        for (String line : run(List.of("aapt", "dump", "resources", FRAMEWORK)).split("\n")) {
            Matcher m = Pattern.compile("android:attr/([A-Za-z0-9_]+)").matcher(line);
            if (m.find()) frameworkAttrs.add(m.group(1));
        }
        Path classes = target.resolve("classes");
        Files.createDirectories(classes);
        Map<String, Path> libRes = new LinkedHashMap<>();
        Map<String, Set<String>> libSymbols = new TreeMap<>();
        List<Document> libManifests = new ArrayList<>();
        for (Path aar : aars) {
            // The AAR file name without ".aar" names its unpack and filtered-res directories, so
            // "lib.aar" becomes aar/lib and aar-res/lib.
            String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
            Path dir = target.resolve("aar/" + name);
            // Cleared first so that files from an earlier unpack of the same name do not linger.
            deleteTree(dir);
            unzip(aar, dir);
            // Every jar unpacks into the one classes directory, so a later jar overwrites a
            // same-named class from an earlier one.
            for (Path jar : listJars(dir)) unzipClasses(jar, classes);
            Document doc = parse(dir.resolve("AndroidManifest.xml"));
            libManifests.add(doc);
            String pkg = doc.getDocumentElement().getAttribute("package");
            if (Files.isDirectory(dir.resolve("res"))) {
                Path out = target.resolve("aar-res/" + name);
                deleteTree(out);
                filterRes(dir.resolve("res"), out);
                libRes.put(name, out);
            }
            // R.txt lines read "kind type name value". Only type and name are kept as the symbol,
            // with kind remembered in kinds. The library's own values are dropped because the
            // numbers come from the single aapt run below.
            if (Files.exists(dir.resolve("R.txt")) && !pkg.isEmpty()) {
                // Libraries that declare the same package share one symbol set.
                Set<String> syms = libSymbols.computeIfAbsent(pkg, k -> new TreeSet<>());
                for (String l : Files.readAllLines(dir.resolve("R.txt"))) {
                    String[] f = l.split(" ");
                    if (f.length >= 3) { syms.add(f[1] + " " + f[2]); kinds.put(f[1] + " " + f[2], f[0]); }
                }
            }
        }
        String appPkg = parse(manifest).getDocumentElement().getAttribute("package");
        Path merged = target.resolve("AndroidManifest.xml");
        // The merged manifest goes only to Robolectric through the properties file; aapt below is
        // given the app's own manifest.
        mergeManifests(manifest, libManifests, appPkg, merged);

        Path symbolsDir = target.resolve("aapt");
        Path aaptJava = target.resolve("aapt/java");
        Files.createDirectories(aaptJava);
        Path apk = target.resolve("resources.ap_");
        // --auto-add-overlay lets the library -S directories add resources that the app's tree
        // lacks. --output-text-symbols makes aapt write aapt/R.txt, which is read back below.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "--auto-add-overlay",
                "--no-version-vectors", "-M", manifest.toString(), "-I", FRAMEWORK, "-F", apk.toString(),
                "-J", aaptJava.toString(), "--output-text-symbols", symbolsDir.toString()));
        if (Files.isDirectory(res)) { cmd.add("-S"); cmd.add(res.toString()); }
        for (Path p : libRes.values()) { cmd.add("-S"); cmd.add(p.toString()); }
        if (Files.isDirectory(assets)) { cmd.add("-A"); cmd.add(assets.toString()); }
        run(cmd);

        // R for the app (every symbol) and for each library package (its own symbols, the app's ids)
        Map<String, String> values = new LinkedHashMap<>();
        // The split is limited to four fields so that an int[] value such as "{ 0x7f010000,
        // 0x7f010001 }" stays whole in f[3]. Each "type name" key maps to "kind value".
        for (String l : Files.readAllLines(symbolsDir.resolve("R.txt"))) {
            String[] f = l.split(" ", 4);
            values.put(f[1] + " " + f[2], f[0] + " " + f[3]);
        }
        Path gen = target.resolve("generated-sources/r");
        deleteTree(gen);
        // The app's R declares every symbol aapt produced.
        writeR(gen, appPkg, values, values.keySet());
        for (Map.Entry<String, Set<String>> e : libSymbols.entrySet()) {
            // A library whose package is the app's own is skipped, because its symbols are already
            // in the app's R.
            if (!e.getKey().equals(appPkg)) writeR(gen, e.getKey(), values, e.getValue());
        }

        // Robolectric looks for this file on the test classpath under com/android/tools; its three
        // keys point at the merged manifest, the resource package and the app package.
        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_merged_manifest=" + merged + "\nandroid_resource_apk=" + apk
                + "\nandroid_custom_package=" + appPkg + "\n");
        // The stamp is written last, so a run that throws earlier leaves the old stamp, or none,
        // and the next run does the work again.
        Files.writeString(stamp, inputs);
    }

    /**
     * Builds a text of the AAR paths, then the path, modification time and size of this script and
     * of every regular file under the given trees, walked in sorted order so the text is stable.
     * The result is the text's hashCode in hex plus its length, e.g. "1a2b3c 4210".
     */
    static String inputsDigest(List<Path> aars, Path... trees) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (Path a : aars) sb.append(a).append('\n');
        List<Path> all = new ArrayList<>(List.of(base.resolve("tools/AndroidBuild.java")));
        for (Path t : trees) {
            if (Files.isDirectory(t)) try (Stream<Path> s = Files.walk(t)) { s.sorted().forEach(all::add); }
            else all.add(t);
        }
        for (Path p : all) {
            if (Files.isRegularFile(p)) sb.append(p).append(' ').append(Files.getLastModifiedTime(p).toMillis())
                    .append(' ').append(Files.size(p)).append('\n');
        }
        return Integer.toHexString(sb.toString().hashCode()) + " " + sb.length();
    }

    // ---- resources ----

    static void filterRes(Path in, Path out) throws IOException {
        // Macros are collected from every values* directory before any file is written, so a
        // @macro/ reference in any directory can be replaced.
        Map<String, String> macros = new HashMap<>();
        Pattern macro = Pattern.compile("<macro name=\"([^\"]+)\">([^<]*)</macro>");
        List<Path> dirs;
        try (Stream<Path> s = Files.list(in)) { dirs = s.filter(Files::isDirectory).sorted().collect(Collectors.toList()); }
        for (Path d : dirs) {
            if (!d.getFileName().toString().startsWith("values")) continue;
            for (Path f : listFiles(d)) {
                Matcher m = macro.matcher(Files.readString(f));
                while (m.find()) macros.put(m.group(1), m.group(2).trim());
            }
        }
        Files.createDirectories(out);
        // Directories qualified for API 30 or above are skipped: "values-v31" and "drawable-v30"
        // are dropped, while "values-v21" and "values-night-v8" are kept.
        Pattern version = Pattern.compile("-v(\\d+)(-|$)");
        for (Path d : dirs) {
            String dn = d.getFileName().toString();
            Matcher v = version.matcher(dn);
            if (v.find() && Integer.parseInt(v.group(1)) >= 30) continue;
            Path od = out.resolve(dn);
            Files.createDirectories(od);
            for (Path f : listFiles(d)) {
                Path of = od.resolve(f.getFileName().toString());
                // Files other than XML are copied unchanged.
                if (!f.toString().endsWith(".xml")) { Files.copy(f, of); continue; }
                String x = Files.readString(f);
                // A reference is replaced only where it ends an attribute value (followed by a
                // quote) or element text (followed by "<"). For example, a macro named m with
                // value "@string/x" turns "@macro/m\"" into "@string/x\"".
                for (Map.Entry<String, String> e : macros.entrySet()) {
                    x = x.replace("@macro/" + e.getKey() + "\"", e.getValue() + "\"")
                            .replace("@macro/" + e.getKey() + "<", e.getValue() + "<");
                }
                // Files in values directories get the value rewrites; all other XML, such as
                // layouts and drawables, only has its framework attributes filtered.
                x = dn.startsWith("values") ? filterValues(x) : filterXml(x);
                Files.writeString(of, x);
            }
        }
    }

    static String filterValues(String x) {
        // The macro definitions are removed, since their uses were replaced in filterRes.
        x = x.replaceAll("<macro name=\"[^\"]+\">[^<]*</macro>", "");
        // Both <id name="a"/> and <id name="a"></id> become <item type="id" name="a"/>.
        x = x.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
        x = x.replaceAll("<id name=\"([^\"]+)\"\\s*>\\s*</id>", "<item type=\"id\" name=\"$1\"/>");
        // A dimen whose text ends in "%" becomes a fraction item, e.g. <dimen name="w">50%</dimen>
        // becomes <item type="dimen" format="fraction" name="w">50%</item>.
        x = x.replaceAll("<dimen name=\"([^\"]+)\">([^<]*%)</dimen>",
                "<item type=\"dimen\" format=\"fraction\" name=\"$1\">$2</item>");
        // framework attrs inside styleables: no format; those newer than the framework become private attrs
        Matcher m = Pattern.compile("<attr (?:format=\"[^\"]*\" )?name=\"android:([A-Za-z0-9_]+)\"[^>]*?/>").matcher(x);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            // A known framework attribute keeps only its name and loses any format. An unknown
            // one, e.g. android:foo, becomes a local attr android_foo declared as float, so the
            // styleable keeps an entry with that name.
            String a = m.group(1);
            String rep = frameworkAttrs.contains(a) ? "<attr name=\"android:" + a + "\"/>"
                    : "<attr name=\"android_" + a + "\" format=\"float\"/>";
            m.appendReplacement(sb, Matcher.quoteReplacement(rep));
        }
        m.appendTail(sb);
        x = sb.toString();
        // style items naming framework attrs newer than the framework
        m = Pattern.compile("<item name=\"android:([A-Za-z0-9_]+)\"[^>]*>[^<]*</item>").matcher(x);
        sb = new StringBuffer();
        while (m.find()) {
            // Style items for known framework attributes stay as they are; items for any other
            // android: attribute are removed with their value.
            m.appendReplacement(sb, Matcher.quoteReplacement(frameworkAttrs.contains(m.group(1)) ? m.group() : ""));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    static String filterXml(String x) {
        // Turns "@id/" references into "@+id/" so that aapt creates an id that is referenced but
        // not declared in any values file.
        x = x.replace("\"@id/", "\"@+id/");
        // Strips every android: attribute the framework set lacks, together with its leading
        // whitespace, so aapt does not meet an unknown attribute.
        Matcher m = Pattern.compile("\\s+android:([A-Za-z0-9_]+)=\"[^\"]*\"").matcher(x);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            m.appendReplacement(sb, Matcher.quoteReplacement(frameworkAttrs.contains(m.group(1)) ? m.group() : ""));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    /**
     * Writes one R.java for pkg, with a nested class per resource type in sorted order. Each
     * symbol takes its value from the app-wide aapt output.
     */
    static void writeR(Path gen, String pkg, Map<String, String> values, Collection<String> symbols) throws IOException {
        Map<String, StringBuilder> types = new TreeMap<>();
        for (String s : symbols) {
            String[] tn = s.split(" ");
            String v = values.get(s);
            String decl;
            // The symbol is listed in a library's R.txt but aapt did not produce it, for example
            // because its directory was filtered out. It gets "= 0", or "= {}" when kinds records
            // int[].
            if (v == null) {
                decl = "int[]".equals(kinds.get(s)) ? "int[] " + tn[1] + " = {}" : "int " + tn[1] + " = 0";
            } else {
                String[] kv = v.split(" ", 2);
                // For example, the value "int 0x7f040001" for "attr colorA" becomes "int colorA =
                // 0x7f040001".
                decl = kv[0].equals("int[]") ? "int[] " + tn[1] + " = " + kv[1] : "int " + tn[1] + " = " + kv[1];
            }
            types.computeIfAbsent(tn[0], k -> new StringBuilder())
                    .append("    public static final ").append(decl).append(";\n");
        }
        StringBuilder sb = new StringBuilder("package " + pkg + ";\n\npublic final class R {\n");
        for (Map.Entry<String, StringBuilder> e : types.entrySet()) {
            sb.append("  public static final class ").append(e.getKey()).append(" {\n").append(e.getValue()).append("  }\n");
        }
        sb.append("}\n");
        Path f = gen.resolve(pkg.replace('.', '/') + "/R.java");
        Files.createDirectories(f.getParent());
        Files.writeString(f, sb.toString());
    }

    // ---- manifest ----

    static void mergeManifests(Path app, List<Document> libs, String appPkg, Path out) throws Exception {
        Document doc = parse(app);
        Element root = doc.getDocumentElement();
        // getElementsByTagName searches all descendants, so this is the first application element
        // in document order, or null if there is none.
        Element application = child(root, "application");
        for (Document lib : libs) {
            Element lr = lib.getDocumentElement();
            for (Node n = lr.getFirstChild(); n != null; n = n.getNextSibling()) {
                // Only uses-permission and permission elements directly under a library's root
                // reach the app's root; the library's other top-level elements are not copied.
                if (n instanceof Element && ((Element) n).getTagName().matches("uses-permission|permission")) {
                    mergeInto(doc, root, (Element) n);
                }
            }
            Element la = child(lr, "application");
            if (la == null) continue;
            for (Node n = la.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n instanceof Element) mergeInto(doc, application, (Element) n);
            }
        }
        Transformer t = TransformerFactory.newInstance().newTransformer();
        StringWriter w = new StringWriter();
        t.transform(new DOMSource(doc), new StreamResult(w));
        // ${applicationId} is replaced in the serialized text, so it is filled in wherever it
        // appears in attribute values.
        Files.writeString(out, w.toString().replace("${applicationId}", appPkg));
    }

    static void mergeInto(Document doc, Element parent, Element e) {
        // An element matches an existing sibling when both the tag and a non-empty android:name
        // agree. On a match, only the children merge, recursively, and the existing element keeps
        // its own attributes. Otherwise a deep copy is appended, so elements without android:name
        // are always added.
        String name = e.getAttributeNS(ANDROID_NS, "name");
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && ((Element) n).getTagName().equals(e.getTagName())
                    && ((Element) n).getAttributeNS(ANDROID_NS, "name").equals(name) && !name.isEmpty()) {
                for (Node c = e.getFirstChild(); c != null; c = c.getNextSibling()) {
                    if (c instanceof Element) mergeInto(doc, (Element) n, (Element) c);
                }
                return;
            }
        }
        parent.appendChild(doc.importNode(e, true));
    }

    static Element child(Element e, String tag) {
        NodeList l = e.getElementsByTagName(tag);
        return l.getLength() > 0 ? (Element) l.item(0) : null;
    }

    static Document parse(Path p) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        // Namespace awareness is required for getAttributeNS to find android:name and the manifest
        // attributes.
        f.setNamespaceAware(true);
        // External entities and external DTD loading are turned off, so parsing reads only the
        // given file.
        f.setFeature("http://xml.org/sax/features/external-general-entities", false);
        f.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        f.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        f.setExpandEntityReferences(false);
        return f.newDocumentBuilder().parse(p.toFile());
    }

    // ---- files ----

    static String run(List<String> cmd) throws Exception {
        // Stderr is merged into stdout, so reading one stream to its end cannot stall on the
        // other. Output is read fully before waitFor.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) {
            System.err.println(out);
            // The message names only the first two words of the command, e.g. "failed: aapt
            // package"; the full output goes to stderr first.
            throw new IllegalStateException("failed: " + String.join(" ", cmd.subList(0, 2)));
        }
        return out;
    }

    static List<Path> listFiles(Path d) throws IOException {
        try (Stream<Path> s = Files.list(d)) { return s.filter(Files::isRegularFile).sorted().collect(Collectors.toList()); }
    }

    static List<Path> listJars(Path dir) throws IOException {
        List<Path> jars = new ArrayList<>();
        if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
        if (Files.isDirectory(dir.resolve("libs"))) {
            for (Path p : listFiles(dir.resolve("libs"))) if (p.toString().endsWith(".jar")) jars.add(p);
        }
        return jars;
    }

    static void unzip(Path zip, Path dir) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                // Each entry path is normalized and must stay under dir, so an entry such as
                // "../x" throws instead of writing elsewhere.
                Path p = dir.resolve(e.getName()).normalize();
                if (!p.startsWith(dir.normalize())) throw new IOException("entry outside target directory: " + e.getName());
                if (e.isDirectory()) { Files.createDirectories(p); continue; }
                Files.createDirectories(p.getParent());
                Files.copy(in, p, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void unzipClasses(Path jar, Path dir) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(jar))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                String n = e.getName();
                // Skips META-INF and module-info.class entries, which every jar could carry into
                // the one shared classes directory.
                if (e.isDirectory() || n.startsWith("META-INF/") || n.endsWith("module-info.class")) continue;
                Path p = dir.resolve(n).normalize();
                Files.createDirectories(p.getParent());
                Files.copy(in, p, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (Stream<Path> s = Files.walk(p)) {
            // Reverse order puts children before their parents, so each directory is empty by the
            // time it is deleted.
            for (Path q : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(q);
        }
    }
}
