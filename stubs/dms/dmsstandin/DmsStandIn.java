/*
 * A stand-in for the outside DMS server (the DMS servlet/cgi that com.melsanor.dms.DMSClient posts
 * to), which cannot be had here. Written from what DMSClient and the DMSRequest* classes send and
 * what the DMSResponse* classes read; it is not the real server and knows nothing beyond that.
 *
 * It serves one folder of documents on 127.0.0.1:
 *   <folder>/<name>        a document; its dms doc id is its path in the folder
 *   <folder>/<name>.props  the document's stored properties (several values one per line)
 *   <folder>/.dms          settings, read on every request (java properties):
 *                            user, password - credentials the request's Authorization must carry
 *                                             (none set: every request is allowed)
 *                            ticket         - a redirect Ticket taken instead of user/password
 *                            mimetypes      - comma list reported as CSI_MIMETypes (transfer modes)
 *   <folder>/<base>.props also lists the base's renditions (CSI_Rendition.<type>=<doc id>) and
 *                         markups (CSI_Markup.<doc id>=<name>; a new document saved with a
 *                         CSI_BaseDocID), reported as CSI_Renditions and CSI_Markups
 * A document whose properties hold CSI_Redirected=true lives elsewhere: a Download, or a Save
 * without data and without a Receipt, is answered with a Redirect to CSI_RedirectServer,
 * CSI_RedirectDocID, with Ticket CSI_RedirectTicket.
 *
 * Run: java -cp <classes> dmsstandin.DmsStandIn <port> <folder>    (port 0 = any free port)
 * Tests: DmsStandIn.start(0, folder) and server.stop(0).
 */
package dmsstandin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.zip.GZIPInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class DmsStandIn {

    /** An answer that ends the request early (an ERROR or FAIL reply). */
    static class Answer extends Exception {
        final String xml;
        Answer(String xml) { super(xml); this.xml = xml; }
    }

    private final File folder;
    private final Set<String> sessions = Collections.synchronizedSet(new HashSet<String>());

    private DmsStandIn(File folder) throws IOException {
        this.folder = folder.getCanonicalFile();
    }

    public static HttpServer start(int port, File folder) throws IOException {
        final DmsStandIn dms = new DmsStandIn(folder);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", dms::handle);
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("DMS stand-in on http://127.0.0.1:" + server.getAddress().getPort() + "/dms for " + args[1]);
    }

    // ---------------------------------------------------------------- request

    private void handle(HttpExchange ex) throws IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-type");
        byte[] reply;
        String replyType = "text/xml; charset=UTF-8";
        try {
            byte[] xml = body;
            Map<String, byte[]> parts = new HashMap<>();
            Map<String, String> partTypes = new HashMap<>();
            if (type != null && type.startsWith("multipart/form-data")) {
                parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), parts, partTypes);
                xml = parts.get("xml");
            }
            Element request = child(DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(xml)).getDocumentElement(), "Request");
            Properties settings = load(new File(folder, ".dms"));
            String cookie = authorize(request, settings, ex.getRequestHeaders().getFirst("Cookie"));
            if (cookie != null) {
                ex.getResponseHeaders().add("Set-Cookie", cookie + "; Path=/");
            }
            Element command = lastElement(request);
            String name = command.getNodeName();
            Object out;
            if ("Open".equals(name)) out = open(request);
            else if ("Download".equals(name)) out = download(request);
            else if ("GetProperties".equals(name)) out = getProperties(request, command, settings);
            else if ("SetProperties".equals(name)) out = setProperties(request, command);
            else if ("Save".equals(name)) out = save(request, command, parts.get("file"), partTypes.get("file"));
            else if ("Delete".equals(name)) out = delete(request);
            else throw new Answer(error("ERROR", "400", "Unknown request " + name, ""));
            if (out instanceof byte[]) {
                reply = (byte[]) out;
                replyType = "application/octet-stream";
            } else {
                reply = frame("<SUCCEED/>" + out);
            }
        } catch (Answer a) {
            reply = frame(a.xml);
        } catch (Exception e) {
            reply = frame(error("ERROR", "500", String.valueOf(e), ""));
        }
        ex.getResponseHeaders().set("Content-Type", replyType);
        ex.sendResponseHeaders(200, reply.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(reply);
        }
    }

    /**
     * Checks the credentials against the folder's settings. Returns a new session cookie after a
     * login with user and password, null otherwise; throws the FAIL answer (with the login fields
     * to fill in) when refused.
     */
    private String authorize(Element request, Properties settings, String cookieHeader) throws Answer {
        String user = settings.getProperty("user");
        if (user == null) {
            return null;
        }
        Map<String, String> entries = new HashMap<>();
        Element auth = child(request, "Authorization");
        for (Element p : children(auth, "Property")) {
            entries.put(p.getAttribute("name"), p.getAttribute("value"));
        }
        String ticket = settings.getProperty("ticket");
        if (ticket != null && ticket.equals(entries.get("Ticket"))) {
            return null;
        }
        if (user.equals(entries.get("user")) && settings.getProperty("password", "").equals(entries.get("password"))) {
            String id = UUID.randomUUID().toString();
            sessions.add(id);
            return "DMSSESSION=" + id;
        }
        if (cookieHeader != null) {
            for (String c : cookieHeader.split(";")) {
                c = c.trim();
                if (c.startsWith("DMSSESSION=") && sessions.contains(c.substring(11))) {
                    return null;
                }
            }
        }
        throw new Answer(error("FAIL", "401", "Authorization refused",
                "<EDIT id=\"user\" name=\"User name\"/><EDIT id=\"password\" name=\"Password\" hidden=\"true\"/>"));
    }

    // ---------------------------------------------------------------- commands

    private String open(Element request) throws Exception {
        String url = text(child(request, "OriginalURL"));
        File f = resolve(url);
        if (f == null || !f.isFile()) {
            throw new Answer(error("ERROR", "404", "No document " + url, ""));
        }
        return "<CSI_DocID><![CDATA[" + id(f) + "]]></CSI_DocID>";
    }

    private Object download(Element request) throws Exception {
        File f = document(request, true);
        Properties props = load(propsFile(f));
        if ("true".equals(props.getProperty("CSI_Redirected"))) {
            return redirect(props);
        }
        return Files.readAllBytes(f.toPath());
    }

    private String getProperties(Element request, Element command, Properties settings) throws Exception {
        File f = document(request, false);
        Properties stored = f == null ? new Properties() : load(propsFile(f));
        StringBuilder sb = new StringBuilder();
        for (Element p : children(command, "Property")) {
            String name = p.getAttribute("name");
            List<String> values = new ArrayList<>();
            List<String[]> kids = new ArrayList<>();
            if ("CSI_MIMETypes".equals(name)) {
                for (String t : settings.getProperty("mimetypes", "text/plain").split(",")) {
                    values.add(t.trim());
                }
            } else if (f == null) {
                continue;
            } else if ("CSI_DocID".equals(name)) {
                values.add(id(f));
            } else if ("CSI_DocName".equals(name)) {
                values.add(f.getName());
            } else if ("CSI_DocSize".equals(name)) {
                values.add(String.valueOf(f.length()));
            } else if ("CSI_DocDateLastModified".equals(name)) {
                values.add(httpDate(f.lastModified()));
            } else if ("CSI_IsMultiContent".equals(name)) {
                values.add("1");
            } else if ("CSI_Renditions".equals(name)) {
                for (String key : stored.stringPropertyNames()) {
                    if (key.startsWith("CSI_Rendition.")) {
                        values.add(key.substring(14));
                        kids.add(new String[] { "CSI_DocID", stored.getProperty(key) });
                    }
                }
            } else if ("CSI_Markups".equals(name)) {
                sb.append("<Property name=\"CSI_Markups\">");
                for (String key : stored.stringPropertyNames()) {
                    File m = key.startsWith("CSI_Markup.") ? resolve(key.substring(11)) : null;
                    if (m != null && m.isFile()) {
                        sb.append("<Property name=\"Markup\">").append(property("CSI_DocID", id(m)))
                                .append(property("CSI_DocName", stored.getProperty(key))).append("</Property>");
                    }
                }
                sb.append("</Property>");
                continue;
            } else if (stored.getProperty(name) != null) {
                Collections.addAll(values, stored.getProperty(name).split("\n", -1));
            } else {
                continue;
            }
            sb.append(property(name, values, kids));
        }
        return sb.toString();
    }

    private String setProperties(Element request, Element command) throws Exception {
        File f = document(request, true);
        Properties props = load(propsFile(f));
        for (Element p : children(command, "Property")) {
            List<String> values = new ArrayList<>();
            if (p.hasAttribute("value")) {
                values.add(p.getAttribute("value"));
            }
            for (Element v : children(p, "Value")) {
                values.add(v.getAttribute("value"));
            }
            props.setProperty(p.getAttribute("name"), String.join("\n", values));
        }
        store(props, propsFile(f));
        return "";
    }

    private String save(Element request, Element command, byte[] part, String partType) throws Exception {
        Map<String, String> props = new HashMap<>();
        for (Element p : children(child(request, "Properties"), "Property")) {
            props.put(p.getAttribute("name"), text(p));
        }
        // The data: base64 in the Save element, or the "file" part (base64 text or raw octets).
        byte[] data = null;
        if (part != null) {
            data = "application/octet-stream".equals(partType) ? part : Base64.getMimeDecoder().decode(part);
        } else if (text(command).length() > 0) {
            data = Base64.getMimeDecoder().decode(text(command));
        }
        if (data != null && "true".equalsIgnoreCase(props.get("CSI_Compression"))) {
            try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(data))) {
                data = in.readAllBytes();
            }
        }

        File f;
        String docId = text(child(request, "CSI_DocID"));
        if (docId.length() > 0) {
            f = document(request, true);
            if (data == null) {
                Properties stored = load(propsFile(f));
                if (props.get("Receipt") != null) {
                    stored.setProperty("Receipt", props.get("Receipt"));
                    store(stored, propsFile(f));
                } else if ("true".equals(stored.getProperty("CSI_Redirected"))) {
                    return redirect(stored);
                }
                return savedProperty(f);
            }
        } else if (props.get("CSI_RenditionType") != null && props.get("CSI_BaseDocID") != null) {
            File base = resolve(props.get("CSI_BaseDocID"));
            if (base == null || !base.isFile()) {
                throw new Answer(error("ERROR", "404", "No document " + props.get("CSI_BaseDocID"), ""));
            }
            String type = props.get("CSI_RenditionType");
            f = new File(base.getPath() + "." + type);
            Properties stored = load(propsFile(base));
            stored.setProperty("CSI_Rendition." + type, id(f));
            store(stored, propsFile(base));
        } else {
            String name = props.get("CSI_DocName");
            if (name == null) {
                name = new File(text(child(request, "OriginalURL"))).getName();
            }
            f = unique(name.length() > 0 ? name : "document");
            File base = props.get("CSI_BaseDocID") != null ? resolve(props.get("CSI_BaseDocID")) : null;
            if (base != null && base.isFile()) { // a markup of the base document
                Properties stored = load(propsFile(base));
                stored.setProperty("CSI_Markup." + id(f), name);
                store(stored, propsFile(base));
            }
        }
        if (data == null) {
            throw new Answer(error("ERROR", "400", "Nothing to save", ""));
        }
        Files.write(f.toPath(), data);
        return savedProperty(f);
    }

    private String delete(Element request) throws Exception {
        File f = document(request, true);
        Files.delete(f.toPath());
        propsFile(f).delete();
        return "";
    }

    // ---------------------------------------------------------------- replies

    private static byte[] frame(String inner) {
        return ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<CSIDATA><Response>" + inner
                + "</Response></CSIDATA>\n").getBytes(StandardCharsets.UTF_8);
    }

    private static String error(String tag, String code, String message, String gui) {
        return "<" + tag + " code=\"" + code + "\" message=\"" + esc(message) + "\">" + gui + "</" + tag + ">";
    }

    private static String redirect(Properties props) {
        String doc = props.getProperty("CSI_RedirectDocID");
        return "<Redirect>" + property("Server", props.getProperty("CSI_RedirectServer"))
                + property("OriginalURL", doc) + property("CSI_DocID", doc)
                + property("Ticket", props.getProperty("CSI_RedirectTicket")) + "</Redirect>";
    }

    /** The reply to a save: the doc id, with its size and date as children. */
    private String savedProperty(File f) {
        return "<Property name=\"CSI_DocID\" value=\"" + esc(id(f)) + "\">"
                + property("CSI_DocSize", String.valueOf(f.length()))
                + property("CSI_DocDateLastModified", httpDate(f.lastModified())) + "</Property>";
    }

    private static String property(String name, String value) {
        return property(name, value == null ? Collections.<String>emptyList() : Collections.singletonList(value),
                Collections.<String[]>emptyList());
    }

    private static String property(String name, List<String> values, List<String[]> kids) {
        StringBuilder sb = new StringBuilder("<Property name=\"" + esc(name) + "\"");
        if (values.size() == 1) {
            sb.append(" value=\"").append(esc(values.get(0))).append("\"");
        }
        sb.append(">");
        if (values.size() > 1) {
            for (String v : values) {
                sb.append("<Value value=\"").append(esc(v)).append("\"/>");
            }
        }
        for (String[] kid : kids) {
            sb.append(property(kid[0], kid[1]));
        }
        return sb.append("</Property>").toString();
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
                .replace("\n", "&#10;");
    }

    private static String httpDate(long time) {
        SimpleDateFormat f = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        return f.format(new Date(time));
    }

    // ---------------------------------------------------------------- documents

    /** The request's document: CSI_DocID, else OriginalURL. Missing is an ERROR where required. */
    private File document(Element request, boolean required) throws Answer, IOException {
        String docId = text(child(request, "CSI_DocID"));
        String name = docId.length() > 0 ? docId : text(child(request, "OriginalURL"));
        File f = name.length() > 0 ? resolve(name) : null;
        if (f != null && f.isFile()) {
            return f;
        }
        if (required || docId.length() > 0) {
            throw new Answer(error("ERROR", "404", "No document " + name, ""));
        }
        return null;
    }

    /** A path inside the folder, or null for one that leaves it. */
    private File resolve(String name) throws IOException {
        File f = new File(folder, name).getCanonicalFile();
        return f.getPath().startsWith(folder.getPath() + File.separator) ? f : null;
    }

    private String id(File f) {
        return f.getPath().substring(folder.getPath().length() + 1).replace(File.separatorChar, '/');
    }

    private File unique(String name) throws IOException {
        File f = resolve(new File(name).getName());
        int dot = f.getName().lastIndexOf('.');
        String stem = dot > 0 ? f.getName().substring(0, dot) : f.getName();
        String ext = dot > 0 ? f.getName().substring(dot) : "";
        for (int i = 1; f.exists(); i++) {
            f = new File(folder, stem + "-" + i + ext);
        }
        return f;
    }

    private static File propsFile(File doc) {
        return new File(doc.getPath() + ".props");
    }

    private static Properties load(File f) throws IOException {
        Properties p = new Properties();
        if (f.isFile()) {
            try (InputStream in = new FileInputStream(f)) {
                p.load(in);
            }
        }
        return p;
    }

    private static void store(Properties p, File f) throws IOException {
        try (OutputStream out = new FileOutputStream(f)) {
            p.store(out, null);
        }
    }

    // ---------------------------------------------------------------- xml and multipart

    private static Element child(Element parent, String name) {
        List<Element> l = children(parent, name);
        return l.isEmpty() ? null : l.get(0);
    }

    private static List<Element> children(Element parent, String name) {
        List<Element> l = new ArrayList<>();
        for (Node n = parent == null ? null : parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && (name == null || name.equals(n.getNodeName()))) {
                l.add((Element) n);
            }
        }
        return l;
    }

    private static Element lastElement(Element parent) throws Answer {
        List<Element> l = children(parent, null);
        if (l.isEmpty()) {
            throw new Answer(error("ERROR", "400", "Empty request", ""));
        }
        return l.get(l.size() - 1);
    }

    private static String text(Element e) {
        StringBuilder sb = new StringBuilder();
        for (Node n = e == null ? null : e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE) {
                sb.append(n.getNodeValue());
            }
        }
        return sb.toString().trim();
    }

    /**
     * Splits a multipart body as DMSClient writes it: "--boundary" lines, part headers ending in a
     * blank line, the data (Content-Length bytes when given, else up to "\n--boundary").
     */
    private static void parseMultipart(byte[] body, String boundary, Map<String, byte[]> parts,
            Map<String, String> types) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] end = ("\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            pos += delim.length;
            if (pos + 1 < body.length && body[pos] == '-' && body[pos + 1] == '-') {
                break;
            }
            pos = indexOf(body, new byte[] { '\n' }, pos) + 1;
            Map<String, String> headers = new HashMap<>();
            while (true) {
                int eol = indexOf(body, new byte[] { '\n' }, pos);
                String line = new String(body, pos, eol - pos, StandardCharsets.ISO_8859_1).trim();
                pos = eol + 1;
                if (line.isEmpty()) {
                    break;
                }
                int colon = line.indexOf(':');
                headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
            }
            String disposition = headers.getOrDefault("content-disposition", "");
            String name = disposition.replaceAll(".*name=\"([^\"]*)\".*", "$1");
            int stop;
            if (headers.containsKey("content-length")) {
                stop = pos + Integer.parseInt(headers.get("content-length"));
            } else {
                stop = indexOf(body, end, pos);
            }
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            data.write(body, pos, stop - pos);
            parts.put(name, data.toByteArray());
            types.put(name, headers.get("content-type"));
            pos = indexOf(body, delim, stop);
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
