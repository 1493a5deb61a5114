// Stand-in for Bungie.net: the made-up Destiny 2 definitions (bungie-definitions.json) and the manifest built from them,
// a zip holding one SQLite database with a Destiny...Definition table (id INTEGER = signed 32-bit hash, json BLOB) per kind.
package net.bungie.standin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import org.json.JSONObject;

final class Manifest {
    private final JSONObject tables;
    private final Map<String, Map<Long, JSONObject>> byHash = new HashMap<>();
    private byte[] zip, json;

    Manifest() throws Exception {
        tables = new JSONObject(resource("bungie-definitions.json"));
        tables.remove("_comment");
        for (Iterator<String> t = tables.keys(); t.hasNext(); ) {
            String table = t.next();
            Map<Long, JSONObject> m = new HashMap<>();
            JSONObject rows = tables.getJSONObject(table);
            for (Iterator<String> h = rows.keys(); h.hasNext(); ) {
                String hash = h.next();
                m.put(Long.parseLong(hash), rows.getJSONObject(hash));
            }
            byHash.put(table, m);
        }
    }

    /** A data file from stubs/bungie/data: on the test class path, or read from the work tree. */
    static String resource(String name) throws Exception {
        return new String(bytes(name), StandardCharsets.UTF_8);
    }

    /** A data file's bytes (bungie-*.json, images/*.png). */
    static byte[] bytes(String name) throws Exception {
        try (InputStream in = Manifest.class.getResourceAsStream("/" + name)) {
            if (in != null) return in.readAllBytes();
        }
        File f = new File(System.getProperty("bungie.standin.data", "stubs/bungie/data"), name);
        return Files.readAllBytes(f.toPath());
    }

    /** The definition of this hash in Destiny{kind}Definition, or null. */
    JSONObject get(String kind, long hash) {
        Map<Long, JSONObject> m = byHash.get("Destiny" + kind + "Definition");
        return m == null ? null : m.get(hash);
    }

    JSONObject item(long hash) {
        return get("InventoryItem", hash);
    }

    /** The manifest zip (built once). */
    synchronized byte[] zip() throws Exception {
        if (zip != null) return zip;
        File db = File.createTempFile("bungie-standin-world", ".content");
        try {
            Properties props = new Properties();
            try (Connection c = new org.sqlite.JDBC().connect("jdbc:sqlite:" + db.getAbsolutePath(), props)) {
                c.setAutoCommit(false);
                for (Iterator<String> t = tables.keys(); t.hasNext(); ) {
                    String table = t.next();
                    try (Statement s = c.createStatement()) {
                        s.execute("CREATE TABLE " + table + " (id INTEGER PRIMARY KEY NOT NULL, json BLOB)");
                    }
                    try (PreparedStatement ps = c.prepareStatement("INSERT INTO " + table + " (id, json) VALUES (?, ?)")) {
                        for (Map.Entry<Long, JSONObject> e : byHash.get(table).entrySet()) {
                            ps.setInt(1, (int) (long) e.getKey());
                            ps.setBytes(2, text(e.getValue()).getBytes(StandardCharsets.UTF_8));
                            ps.addBatch();
                        }
                        ps.executeBatch();
                    }
                }
                c.commit();
            }
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            try (ZipOutputStream z = new ZipOutputStream(b)) {
                z.putNextEntry(new ZipEntry("world_sql_content_" + md5("standin-world") + ".content"));
                z.write(Files.readAllBytes(db.toPath()));
                z.closeEntry();
            }
            return zip = b.toByteArray();
        } finally {
            db.delete();
        }
    }

    /** The same definitions as one JSON document (what jsonWorldContentPaths points at). */
    synchronized byte[] json() {
        if (json == null) json = text(tables).getBytes(StandardCharsets.UTF_8);
        return json;
    }

    /** JSON text without org.json's escaped slashes. */
    static String text(JSONObject o) {
        return o.toString().replace("\\/", "/");
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", x));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
