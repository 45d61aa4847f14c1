/*
 * STAND-IN server's reports: a plain text PDF (one Helvetica line per value), an Excel 2003 XML
 * sheet (.xls) of "name: value" lines, and a PDF form template with its fields filled in.
 */
package standin.server;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Reports {
    private static final int LINES_PER_PAGE = 50;

    private Reports() {
    }

    static byte[] pdf(String title, List<String> lines) {
        List<String> all = new ArrayList<>();
        all.add(title);
        all.add("");
        all.addAll(lines);
        List<String> objects = new ArrayList<>();
        objects.add("<< /Type /Catalog /Pages 2 0 R >>");
        objects.add(null); // pages, written when the page count is known
        objects.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>");
        StringBuilder kids = new StringBuilder();
        for (int first = 0; first < all.size(); first += LINES_PER_PAGE) {
            StringBuilder text = new StringBuilder("BT /F1 11 Tf 14 TL 50 800 Td\n");
            for (String line : all.subList(first, Math.min(first + LINES_PER_PAGE, all.size()))) {
                text.append('(').append(escape(line)).append(") Tj T*\n");
            }
            text.append("ET");
            objects.add("<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream");
            int contentId = objects.size();
            objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 3 0 R >> >> /Contents "
                    + contentId + " 0 R >>");
            kids.append(objects.size()).append(" 0 R ");
        }
        objects.set(1, "<< /Type /Pages /Kids [" + kids + "] /Count " + (all.size() + LINES_PER_PAGE - 1) / LINES_PER_PAGE + " >>");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        write(out, "%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objects.size(); i++) {
            offsets.add(out.size());
            write(out, (i + 1) + " 0 obj\n" + objects.get(i) + "\nendobj\n");
        }
        int xref = out.size();
        StringBuilder table = new StringBuilder("xref\n0 " + (objects.size() + 1) + "\n0000000000 65535 f \n");
        for (int offset : offsets) {
            table.append(String.format("%010d 00000 n \n", offset));
        }
        table.append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        write(out, table.toString());
        return out.toByteArray();
    }

    private static String escape(String line) {
        StringBuilder result = new StringBuilder();
        for (char c : line.toCharArray()) {
            if (c == '(' || c == ')' || c == '\\') {
                result.append('\\').append(c);
            } else {
                result.append(c < 32 || c > 255 ? '?' : c);
            }
        }
        return result.toString();
    }

    private static void write(ByteArrayOutputStream out, String text) {
        out.writeBytes(text.getBytes(StandardCharsets.ISO_8859_1));
    }

    static byte[] xls(List<String> lines) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\"?>\n<Workbook xmlns=\"urn:schemas-microsoft-com:office:spreadsheet\" "
                + "xmlns:ss=\"urn:schemas-microsoft-com:office:spreadsheet\"><Worksheet ss:Name=\"Report\"><Table>");
        for (String line : lines) {
            int colon = line.indexOf(": ");
            xml.append("<Row>").append(cell(colon < 0 ? line : line.substring(0, colon)))
                    .append(cell(colon < 0 ? "" : line.substring(colon + 2))).append("</Row>");
        }
        xml.append("</Table></Worksheet></Workbook>");
        return xml.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static String cell(String text) {
        return "<Cell><Data ss:Type=\"String\">" + Processor.esc(text) + "</Data></Cell>";
    }

    /**
     * The template with the named text fields set (an incremental update that rewrites each field's
     * object with its /V); null when the template has none of the fields in plain objects (e.g.
     * compressed object streams).
     */
    static byte[] fillForm(byte[] template, Map<String, String> values) {
        String pdf = new String(template, StandardCharsets.ISO_8859_1);
        Matcher startXref = Pattern.compile("startxref\\s+(\\d+)\\s+%%EOF\\s*$").matcher(pdf);
        Matcher trailer = Pattern.compile("trailer\\s*<<(.*?)>>\\s*startxref", Pattern.DOTALL).matcher(pdf);
        if (!startXref.find() || !trailer.find()) {
            return null;
        }
        String trailerDict = trailer.group(1);
        Matcher size = Pattern.compile("/Size\\s+(\\d+)").matcher(trailerDict);
        Matcher root = Pattern.compile("/Root\\s+(\\d+\\s+\\d+\\s+R)").matcher(trailerDict);
        if (!size.find() || !root.find()) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(template);
        if (template[template.length - 1] != '\n') {
            write(out, "\n");
        }
        StringBuilder xref = new StringBuilder("xref\n");
        Matcher object = Pattern.compile("(\\d+) (\\d+) obj\\s*(<<(?:(?!endobj|stream).)*>>)\\s*endobj", Pattern.DOTALL).matcher(pdf);
        while (object.find()) {
            String dict = object.group(3);
            if (dict.contains("/AcroForm <<") && !dict.contains("/NeedAppearances")) { // viewers draw the new values
                dict = dict.replace("/AcroForm <<", "/AcroForm << /NeedAppearances true");
                xref.append(object.group(1)).append(" 1\n").append(String.format("%010d %05d n \n", out.size(), Integer.parseInt(object.group(2))));
                write(out, object.group(1) + " " + object.group(2) + " obj\n" + dict + "\nendobj\n");
                continue;
            }
            Matcher name = Pattern.compile("/T\\s*\\(((?:\\\\.|[^\\\\)])*)\\)").matcher(dict);
            if (!name.find() || !values.containsKey(name.group(1))) {
                continue;
            }
            String value = "/V (" + escape(values.get(name.group(1))) + ")";
            Matcher v = Pattern.compile("/V\\s*\\((?:\\\\.|[^\\\\)])*\\)").matcher(dict);
            dict = v.find() ? dict.substring(0, v.start()) + value + dict.substring(v.end())
                    : dict.substring(0, dict.length() - 2) + " " + value + " >>";
            xref.append(object.group(1)).append(" 1\n").append(String.format("%010d %05d n \n", out.size(), Integer.parseInt(object.group(2))));
            write(out, object.group(1) + " " + object.group(2) + " obj\n" + dict + "\nendobj\n");
        }
        if (xref.length() == "xref\n".length()) {
            return null;
        }
        int xrefAt = out.size();
        write(out, xref + "trailer\n<< /Size " + size.group(1) + " /Root " + root.group(1) + " /Prev " + startXref.group(1)
                + " >>\nstartxref\n" + xrefAt + "\n%%EOF\n");
        return out.toByteArray();
    }
}
