// Stands in for the app's backend (its catalogue side): loads the small catalogue data file
// served by BackendServer and makes the files it hands out (a tiny PDF per issue page, library
// resource PDFs, ad creative zips).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lowagie.text.Document;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfAction;
import com.lowagie.text.pdf.PdfAnnotation;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.imageio.ImageIO;

/**
 * Loads a JSON catalogue (class path first, else the relative resources file, else the path in the
 * backend.catalogue property) and answers lookups by scanning arrays for the first entry whose
 * field, read as text by s, equals the id, or null. Issue lookup searches each magazine's issues;
 * latestIssue skips entries whose isSpecialIssue reads "1" and keeps the greatest editionPublished
 * by string order. The static helpers build bytes in memory: a 300 by 400 point PDF page with link
 * bands stepping down 120 points, a solid 60 by 80 JPEG, and a one-entry zip.
 */
final class Catalogue {

    final JsonObject data;

    Catalogue(JsonObject data) {
        this.data = data;
    }

    /** Reads catalogue.json from the class path, else from stubs/server/resources/. */
    static Catalogue load() throws IOException {
        InputStream in = Catalogue.class.getResourceAsStream("/catalogue.json");
        if (in == null) {
            Path p = Paths.get("stubs/server/resources/catalogue.json");
            if (!Files.exists(p)) {
                p = Paths.get(System.getProperty("backend.catalogue", "catalogue.json"));
            }
            in = Files.newInputStream(p);
        }
        try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return new Catalogue(JsonParser.parseReader(r).getAsJsonObject());
        }
    }

    List<JsonObject> list(String key) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray(key)) {
            out.add(e.getAsJsonObject());
        }
        return out;
    }

    JsonObject find(String key, String idField, String id) {
        for (JsonObject o : list(key)) {
            if (s(o, idField).equals(id)) {
                return o;
            }
        }
        return null;
    }

    JsonObject magazine(String mid) {
        return find("magazines", "objectID", mid);
    }

    JsonObject library(String libid) {
        return find("libraries", "libid", libid);
    }

    /** Returns {magazine, issue} for an issue id, or null. */
    JsonObject[] issue(String issid) {
        for (JsonObject m : list("magazines")) {
            for (JsonElement e : m.getAsJsonArray("issues")) {
                if (s(e.getAsJsonObject(), "editionId").equals(issid)) {
                    return new JsonObject[]{m, e.getAsJsonObject()};
                }
            }
        }
        return null;
    }

    /** The newest regular issue of a magazine. */
    JsonObject latestIssue(JsonObject mag) {
        JsonObject best = null;
        for (JsonElement e : mag.getAsJsonArray("issues")) {
            JsonObject i = e.getAsJsonObject();
            if (s(i, "isSpecialIssue").equals("1")) continue;
            if (best == null || s(i, "editionPublished").compareTo(s(best, "editionPublished")) > 0) best = i;
        }
        return best;
    }

    JsonObject article(String artid) {
        return find("articles", "artid", artid);
    }

    static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static List<String> strings(JsonObject o, String k) {
        List<String> out = new ArrayList<>();
        JsonElement e = o.get(k);
        if (e != null && e.isJsonArray()) {
            for (JsonElement x : (JsonArray) e) out.add(x.getAsString());
        }
        return out;
    }

    /** One page of an issue as a small PDF, its text naming magazine, issue and page. */
    static byte[] pagePdf(String title, String line) {
        return pagePdf(title, line, new ArrayList<>());
    }

    /** The same page, with a band 40 points high across it linking to each address given, the first at the top. */
    static byte[] pagePdf(String title, String line, List<String> links) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Document doc = new Document(new Rectangle(300, 400));
        PdfWriter writer = PdfWriter.getInstance(doc, out);
        doc.open();
        doc.add(new Paragraph(title));
        doc.add(new Paragraph(line));
        for (int i = 0; i < links.size(); i++) {
            doc.add(new Paragraph(links.get(i)));
            writer.addAnnotation(PdfAnnotation.createLink(writer, new Rectangle(0, 260 - 120 * i, 300, 300 - 120 * i),
                    PdfAnnotation.HIGHLIGHT_INVERT, new PdfAction(links.get(i))));
        }
        doc.close();
        return out.toByteArray();
    }

    /** A cover: a small JPEG of one solid colour. */
    static byte[] cover() throws IOException {
        BufferedImage image = new BufferedImage(60, 80, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0x1253b5));
        g.fillRect(0, 0, 60, 80);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    static byte[] zip(String name, String content) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(out)) {
            z.putNextEntry(new ZipEntry(name));
            z.write(content.getBytes(StandardCharsets.UTF_8));
            z.closeEntry();
        }
        return out.toByteArray();
    }
}
