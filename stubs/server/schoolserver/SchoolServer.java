// Stand-in for the school server of the app (the real server cannot be had). It is a small HTTP
// server on 127.0.0.1 that serves the URL scheme of uk.co.syrodex.myschoolapp.app.MSAApi. It reads
// its data from the JSON files in stubs/server/data/ when it starts, keeps every change in memory,
// and serves the media in stubs/server/data/files/ under /files/.
// In data files, a text "{D+7:dd/MM/yyyy}" stands for a date 7 days after today in that pattern.
// Start: java -cp <gson jar> stubs/server/schoolserver/SchoolServer.java [port] [data dir]
package schoolserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SchoolServer {

    private static final Pattern DATE_TOKEN = Pattern.compile("\\{D([+-]\\d+):([^}]+)}");
    private static HttpServer server;
    private static Path dataDir;
    private static String base;
    /** File name without ".json" (schools, users, news, ...) to its list of records. */
    private static final Map<String, JsonArray> tables = new HashMap<>();
    /** Uploaded video files, by their path under /files/. */
    private static final Map<String, byte[]> uploads = new HashMap<>();

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8765, Paths.get(args.length > 1 ? args[1] : "stubs/server/data"));
        System.out.println("School server stand-in on " + base);
    }

    public static void start(int port) throws IOException {
        start(port, Paths.get("stubs/server/data"));
    }

    /**
     * Starts with the data as the files hold it; a server already running is left as it is.
     */
    public static synchronized void start(int port, Path data) throws IOException {
        if (server != null) {
            return;
        }
        dataDir = data;
        base = "http://127.0.0.1:" + port + "/";
        tables.clear();
        uploads.clear();
        try (DirectoryStream<Path> files = Files.newDirectoryStream(data, "*.json")) {
            for (Path file : files) {
                String name = file.getFileName().toString().replace(".json", "");
                tables.put(name, JsonParser.parseString(resolveDates(new String(Files.readAllBytes(file), StandardCharsets.UTF_8))).getAsJsonArray());
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", SchoolServer::handle);
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private static String resolveDates(String text) {
        Matcher m = DATE_TOKEN.matcher(text);
        StringBuffer out = new StringBuffer();
        while (m.find()) {
            Calendar day = Calendar.getInstance();
            day.add(Calendar.DAY_OF_MONTH, Integer.parseInt(m.group(1)));
            m.appendReplacement(out, new SimpleDateFormat(m.group(2), Locale.UK).format(day.getTime()));
        }
        return m.appendTail(out).toString();
    }

    // ---- HTTP ----

    private static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "");
        byte[] body = readAll(ex.getRequestBody());
        if (path.startsWith("files/")) {
            serveFile(ex, path.substring(6));
            return;
        }
        JsonObject reply;
        int code = 200;
        try {
            Map<String, String> q = params(ex.getRequestURI().getRawQuery());
            Map<String, byte[]> files = new HashMap<>();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/form-data")) {
                multipart(body, type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"), q, files);
            } else if (body.length > 0) {
                q.putAll(params(new String(body, StandardCharsets.UTF_8)));
            }
            synchronized (SchoolServer.class) {
                reply = route(ex.getRequestMethod(), path.split("/"), q, files);
            }
        } catch (Fail f) {
            reply = f.reply();
            code = f.code;
        } catch (RuntimeException e) {
            reply = new Fail("Server error: " + e).reply();
            code = 500;
        }
        send(ex, code, "application/json; charset=utf-8", new Gson().toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    private static void serveFile(HttpExchange ex, String name) throws IOException {
        byte[] bytes = uploads.get(name);
        Path root = dataDir.resolve("files").toAbsolutePath().normalize();
        Path file = root.resolve(name).normalize();
        if (bytes == null && file.startsWith(root) && Files.isRegularFile(file)) {
            bytes = Files.readAllBytes(file);
        }
        if (bytes == null) {
            send(ex, 404, "application/json", new Gson().toJson(new Fail("No such file: " + name).reply()).getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = name.endsWith(".png") ? "image/png" : name.endsWith(".pdf") ? "application/pdf" : "application/octet-stream";
        send(ex, 200, type, bytes);
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> params(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw != null && !raw.isEmpty()) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                map.put(decode(key), eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }
        return map;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Text parts go to fields; file parts go to files, their file name to fields as name + "_name".
     */
    private static void multipart(byte[] body, String boundary, Map<String, String> fields, Map<String, byte[]> files) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length + 2;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = headEnd < 0 ? -1 : indexOf(body, delimiter, headEnd);
            if (next < 0) {
                break;
            }
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headEnd + 4, next - 2);
            Matcher name = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(head);
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            if (name.find()) {
                if (file.find()) {
                    files.put(name.group(1), content);
                    fields.put(name.group(1) + "_name", file.group(1));
                } else {
                    fields.put(name.group(1), new String(content, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] data, byte[] part, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - part.length; i++) {
            for (int j = 0; j < part.length; j++) {
                if (data[i + j] != part[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[16 * 1024];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    // ---- requests ----

    private static JsonObject route(String method, String[] p, Map<String, String> q, Map<String, byte[]> files) {
        boolean post = method.equals("POST");
        String what = method + " " + String.join("/", p);
        switch (p[0]) {
            case "login":
                if (post) return ok(login(q));
                break;
            case "register":
                if (post) return ok(register(q));
                break;
            case "password":
                if (post && p.length == 2 && p[1].equals("forgotten")) return ok(forgottenPin(q));
                break;
            case "users":
                if (post && p.length >= 2) return ok(changeUser(user(p[1]), p.length > 2 ? p[2] : "", q));
                break;
            case "account":
                if (post && p.length == 2 && p[1].equals("remove")) return ok(removeAccount(q));
                break;
            case "push-groups":
                return ok(post ? savePushGroups(q) : pushGroups(q));
            case "postcodes":
                return ok(!matchingSchools(need(q, "postcode", "Please enter a postcode")).isEmpty());
            case "schools":
                if (p.length == 1) return ok(schoolBriefs(q));
                if (p.length == 2) return ok(schoolInfo(school(p[1])));
                if (p.length == 3) return schoolContent(school(p[1]), p[2], q);
                break;
            case "children":
                return ok(children(school(q.get("school_id")), user(q.get("user_id"))));
            case "consents":
                return ok(post && p.length == 2 ? answerConsent(p[1], q) : consents(q));
            case "absences":
                if (post) return absence(q);
                break;
            case "videos":
                if (post) return ok(uploadVideo(q, files.get("file")));
                break;
            case "messages":
                return ok(sorted(content("messages", school(q.get("school_id")), q), "created_at", true));
            case "translations":
                return ok(filter(table("translations"), "language_code", q.get("lang")));
        }
        throw new Fail("Unknown request: " + what, 404);
    }

    private static JsonObject schoolContent(JsonObject school, String kind, Map<String, String> q) {
        switch (kind) {
            case "contacts":
                for (JsonObject c : records("contacts")) {
                    if (same(c, "school_id", str(school, "school_id"))) return ok(c);
                }
                throw new Fail("This school has no contact details");
            case "links":
                String type = q.get("type");
                if (!"useful_links".equals(type) && !"childcare".equals(type)) throw new Fail("Unknown link type: " + type);
                return ok(filter(content("links", school, q), "type", type));
            case "upload-check":
                return ok(uploadAllowed(school));
            case "documents":
                JsonArray folders = content("documents", school, q);
                for (JsonElement folder : folders) {
                    for (JsonElement f : folder.getAsJsonObject().getAsJsonArray("files")) {
                        JsonObject file = f.getAsJsonObject();
                        if (file.has("file") && !str(file, "file").startsWith("http")) file.addProperty("file", base + "files/" + str(file, "file"));
                    }
                }
                return ok(folders);
            case "calendar":
                return ok(sorted(content("calendar", school, q), "dateStart", false));
            case "news":
                return ok(sorted(content("news", school, q), "dateReal", true));
            case "videos":
            case "gallery":
            case "products":
                return ok(content(kind, school, q));
        }
        throw new Fail("Unknown request: GET schools/" + str(school, "school_id") + "/" + kind, 404);
    }

    // ---- account ----

    private static JsonObject login(Map<String, String> q) {
        JsonObject school = school(q.get("school_id"));
        String entry = q.get("school_password");
        if (entry != null && bool(school, "has_entry_password") && !entry.equals(str(school, "entry_password"))) {
            throw new Fail("The school password is incorrect");
        }
        JsonObject user = userByEmail(need(q, "email", "Please enter your email address"));
        if (user == null || !str(user, "pin").equals(need(q, "pin", "Please enter your PIN"))) {
            throw new Fail("The email address or PIN is incorrect");
        }
        JsonObject flags = new JsonObject();
        flags.add("user_id", user.get("user_id"));
        for (String flag : new String[]{"has_confirmed_terms", "requires_new_password", "has_verified_email"}) {
            flags.addProperty(flag, bool(user, flag));
        }
        if (!bool(user, "has_confirmed_terms")) throw new Fail("You must accept the terms and conditions", flags, null);
        if (bool(user, "requires_new_password")) throw new Fail("You must change your password", flags, null);
        if (!bool(user, "has_verified_email")) {
            String text = "Please verify your email address using the link we sent to " + str(user, "email");
            throw new Fail(text, flags, text);
        }
        if (!contains(user.getAsJsonArray("schools"), str(school, "school_id"))) {
            user.getAsJsonArray("schools").add(school.get("school_id"));
        }
        if (q.get("token") != null) user.addProperty("token", q.get("token"));
        return userReply(user);
    }

    private static JsonObject register(Map<String, String> q) {
        JsonObject school = school(q.get("school_id"));
        if (!bool(school, "self_registered_enabled") && !bool(school, "invited_enabled")) {
            throw new Fail("This school does not accept registrations");
        }
        String email = email(q);
        if (userByEmail(email) != null) throw new Fail("An account with this email address already exists");
        String type = q.get("user_type_id");
        if (type != null && !contains(ids(school.getAsJsonArray("user_types"), "id"), type)) throw new Fail("Unknown user type");
        JsonObject user = new JsonObject();
        user.addProperty("user_id", nextId(table("users"), "user_id"));
        user.addProperty("email", email);
        user.addProperty("pin", need(q, "pin", "Please create a PIN"));
        user.addProperty("forename", need(q, "forename", "Please enter your forename"));
        user.addProperty("surname", need(q, "surname", "Please enter your surname"));
        user.addProperty("contact_number", q.get("contact_number"));
        user.addProperty("user_type_id", type);
        user.addProperty("token", q.get("token"));
        user.addProperty("has_verified_email", true);
        user.addProperty("has_confirmed_terms", true);
        user.addProperty("requires_new_password", false);
        user.addProperty("should_update_notification_groups", true);
        JsonArray schools = new JsonArray();
        schools.add(school.get("school_id"));
        user.add("schools", schools);
        user.add("groups", new JsonObject());
        table("users").add(user);
        return userReply(user);
    }

    private static JsonObject forgottenPin(Map<String, String> q) {
        String email = need(q, "email", "Please enter your email address");
        JsonObject user = userByEmail(email);
        if (user == null || (q.get("school_id") != null && !contains(user.getAsJsonArray("schools"), q.get("school_id")))) {
            throw new Fail("No account with this email address was found at this school");
        }
        JsonObject sent = new JsonObject();
        sent.addProperty("sent", true);
        sent.addProperty("email", email);
        return sent;
    }

    /**
     * action: "" updates the details, "password", "terms" or "schools" (remove one).
     */
    private static JsonElement changeUser(JsonObject user, String action, Map<String, String> q) {
        JsonObject done = new JsonObject();
        done.add("user_id", user.get("user_id"));
        switch (action) {
            case "":
                String email = email(q);
                JsonObject other = userByEmail(email);
                if (other != null && other != user) throw new Fail("This email address is used by another account");
                user.addProperty("forename", need(q, "forename", "Please enter your forename"));
                user.addProperty("surname", need(q, "surname", "Please enter your surname"));
                user.addProperty("email", email);
                user.addProperty("contact_number", q.get("contact_number"));
                return userReply(user);
            case "password":
                if (!str(user, "pin").equals(q.get("old_password"))) throw new Fail("Your old password is incorrect");
                String pin = need(q, "new_password", "Please enter a new password");
                if (pin.length() < 6 || !pin.matches(".*\\d.*") || !pin.matches(".*[a-z].*") || !pin.matches(".*[A-Z].*")) {
                    throw new Fail("The new password needs at least 6 characters with an upper case letter, a lower case letter and a digit");
                }
                user.addProperty("pin", pin);
                user.addProperty("requires_new_password", false);
                return done;
            case "terms":
                user.addProperty("has_confirmed_terms", true);
                done.addProperty("has_confirmed_terms", true);
                return done;
            case "schools":
                String schoolId = need(q, "school_id", "No school given");
                if (!user.getAsJsonArray("schools").remove(school(schoolId).get("school_id"))) {
                    throw new Fail("You are not signed in to this school");
                }
                user.getAsJsonObject("groups").remove(schoolId);
                return userReply(user);
        }
        throw new Fail("Unknown request: POST users/" + str(user, "user_id") + "/" + action, 404);
    }

    private static JsonObject removeAccount(Map<String, String> q) {
        JsonObject user = user(q.get("user_id"));
        if (!contains(user.getAsJsonArray("schools"), q.get("school_id"))) throw new Fail("You are not signed in to this school");
        table("users").remove(user);
        JsonObject done = new JsonObject();
        done.add("user_id", user.get("user_id"));
        return done;
    }

    private static JsonArray pushGroups(Map<String, String> q) {
        JsonObject school = school(q.get("school_id"));
        JsonArray member = groupsOf(user(q.get("user_id")), str(school, "school_id"));
        JsonArray out = new JsonArray();
        for (JsonObject group : records("groups")) {
            if (same(group, "school_id", str(school, "school_id"))) {
                JsonObject g = group.deepCopy();
                g.addProperty("group_member", contains(member, str(group, "group_id")));
                out.add(g);
            }
        }
        return sorted(out, "group_order", false);
    }

    private static JsonObject savePushGroups(Map<String, String> q) {
        JsonObject user = user(q.get("user_id"));
        String schoolId = str(school(q.get("school_id")), "school_id");
        JsonArray chosen = new JsonArray();
        String list = q.get("group_ids");
        for (String id : list == null || list.isEmpty() ? new String[0] : list.split(",")) {
            boolean known = false;
            for (JsonObject group : records("groups")) {
                known |= same(group, "school_id", schoolId) && same(group, "group_id", id);
            }
            if (!known) throw new Fail("Unknown notification group: " + id);
            chosen.add(id);
        }
        user.getAsJsonObject("groups").add(schoolId, chosen);
        user.addProperty("should_update_notification_groups", false);
        JsonObject done = new JsonObject();
        done.add("group_ids", chosen);
        return done;
    }

    private static JsonObject userReply(JsonObject user) {
        JsonObject out = new JsonObject();
        for (String key : new String[]{"user_id", "forename", "surname", "contact_number", "has_verified_email", "has_confirmed_terms", "should_update_notification_groups"}) {
            out.add(key, user.get(key));
        }
        out.addProperty("name", str(user, "forename") + " " + str(user, "surname"));
        out.addProperty("user_pin", str(user, "pin"));
        JsonArray schools = new JsonArray();
        for (JsonElement id : user.getAsJsonArray("schools")) {
            JsonObject membership = new JsonObject();
            membership.addProperty("id", str(user, "user_id") + "-" + id.getAsString());
            membership.addProperty("status", "active");
            membership.addProperty("is_admin", contains(user.getAsJsonArray("admin_of"), id.getAsString()));
            membership.add("school", brief(school(id.getAsString())));
            schools.add(membership);
        }
        out.add("schools", schools);
        return out;
    }

    // ---- schools ----

    private static List<JsonObject> matchingSchools(String postcode) {
        String wanted = postcode.replace(" ", "").toUpperCase(Locale.UK);
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject school : records("schools")) {
            for (JsonElement code : school.getAsJsonArray("postcodes")) {
                if (wanted.length() >= 2 && code.getAsString().replace(" ", "").toUpperCase(Locale.UK).startsWith(wanted)) {
                    found.add(school);
                    break;
                }
            }
        }
        return found;
    }

    private static JsonArray schoolBriefs(Map<String, String> q) {
        String postcode = q.get("postcode");
        JsonArray out = new JsonArray();
        for (JsonObject school : postcode != null ? matchingSchools(postcode) : records("schools")) {
            if (q.get("group_id") == null || same(school, "group_id", q.get("group_id"))) {
                out.add(brief(school));
            }
        }
        return sorted(out, "school_order", false);
    }

    private static JsonObject brief(JsonObject school) {
        JsonObject out = new JsonObject();
        for (String key : new String[]{"school_id", "school_name", "translation_flag", "has_entry_password", "facebook_link", "website", "twitter_link", "school_order"}) {
            if (school.has(key)) out.add(key, school.get(key));
        }
        return out;
    }

    private static JsonObject schoolInfo(JsonObject school) {
        JsonObject out = school.deepCopy();
        out.remove("entry_password");
        out.remove("postcodes");
        return out;
    }

    /**
     * The records of one kind for a school, in the asked language, seen by the asking user: a
     * record with a user_id is that user's only, one with a group_id is for members of that push
     * group, and with last_update only records whose updated_at is later are given.
     */
    private static JsonArray content(String kind, JsonObject school, Map<String, String> q) {
        JsonObject user = q.get("user_id") != null && !q.get("user_id").equals("null") ? user(q.get("user_id")) : null;
        String schoolId = str(school, "school_id");
        String since = q.get("last_update");
        JsonArray out = new JsonArray();
        for (JsonObject record : records(kind)) {
            if (!same(record, "school_id", schoolId)
                    || (record.has("user_id") && (user == null || !same(record, "user_id", str(user, "user_id"))))
                    || (record.has("group_id") && (user == null || !contains(groupsOf(user, schoolId), str(record, "group_id"))))
                    || (since != null && !since.isEmpty() && record.has("updated_at") && str(record, "updated_at").compareTo(since) <= 0)) {
                continue;
            }
            JsonObject copy = record.deepCopy();
            JsonElement translations = copy.remove("translations");
            if (translations != null && q.get("lang") != null && translations.getAsJsonObject().has(q.get("lang"))) {
                for (Map.Entry<String, JsonElement> e : translations.getAsJsonObject().getAsJsonObject(q.get("lang")).entrySet()) {
                    copy.add(e.getKey(), e.getValue());
                }
            }
            out.add(copy);
        }
        return out;
    }

    // ---- children, consent, absence, videos ----

    private static JsonArray children(JsonObject school, JsonObject user) {
        JsonArray out = new JsonArray();
        for (JsonObject child : records("children")) {
            if (same(child, "school_id", str(school, "school_id")) && contains(child.getAsJsonArray("parent_ids"), str(user, "user_id"))) {
                out.add(child);
            }
        }
        return out;
    }

    /**
     * The consent items that concern the user's children, each with the answers given so far
     * (consent_children) and consent_granted 1 once every one of those children is granted.
     */
    private static JsonArray consents(Map<String, String> q) {
        JsonObject school = school(q.get("school_id"));
        JsonArray children = children(school, user(q.get("user_id")));
        JsonArray out = new JsonArray();
        for (JsonElement e : content("consents", school, q)) {
            JsonObject item = e.getAsJsonObject();
            JsonObject answers = item.has("answers") ? item.remove("answers").getAsJsonObject() : new JsonObject();
            JsonArray forChildren = item.remove("child_ids").getAsJsonArray();
            JsonArray given = new JsonArray();
            boolean concerns = false;
            boolean allGranted = true;
            for (JsonElement c : children) {
                JsonObject child = c.getAsJsonObject();
                String childId = str(child, "id");
                if (!contains(forChildren, childId)) continue;
                concerns = true;
                String status = str(answers, childId);
                allGranted &= "granted".equals(status);
                if (status != null) {
                    JsonObject answer = new JsonObject();
                    answer.addProperty("id", Long.parseLong(str(item, "consent_id")) * 1000 + Long.parseLong(childId));
                    answer.addProperty("status", status);
                    JsonObject who = new JsonObject();
                    for (String key : new String[]{"id", "forename", "surname", "email"}) who.add(key, child.get(key));
                    answer.add("child", who);
                    given.add(answer);
                }
            }
            if (concerns) {
                item.add("consent_children", given);
                item.addProperty("consent_granted", allGranted ? 1 : 0);
                out.add(item);
            }
        }
        return sorted(out, "consent_order", false);
    }

    private static JsonObject answerConsent(String consentId, Map<String, String> q) {
        JsonObject school = school(q.get("school_id"));
        JsonObject user = user(q.get("user_id"));
        String childId = need(q, "child_id", "No child given");
        String status = q.get("status");
        if (!"granted".equals(status) && !"denied".equals(status)) throw new Fail("The answer must be granted or denied");
        for (JsonObject item : records("consents")) {
            if (same(item, "school_id", str(school, "school_id")) && same(item, "consent_id", consentId)) {
                if (!contains(item.getAsJsonArray("child_ids"), childId) || !contains(ids(children(school, user), "id"), childId)) {
                    throw new Fail("This consent request is not for this child");
                }
                if (!item.has("answers")) item.add("answers", new JsonObject());
                item.getAsJsonObject("answers").addProperty(childId, status);
                item.addProperty("updated_at", now());
                JsonObject done = new JsonObject();
                done.addProperty("consent_id", Integer.parseInt(consentId));
                done.addProperty("child_id", Integer.parseInt(childId));
                done.addProperty("status", status);
                return done;
            }
        }
        throw new Fail("Unknown consent request");
    }

    private static JsonObject absence(Map<String, String> q) {
        JsonObject school = school(q.get("school_id"));
        user(q.get("user_id"));
        String first = need(q, "first_name", "Please enter the child's first name");
        String last = need(q, "last_name", "Please enter the child's surname");
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy", Locale.UK);
        format.setLenient(false);
        Date from;
        Date back;
        try {
            from = format.parse(need(q, "first_date", "Please enter the first date of absence"));
            back = format.parse(need(q, "expected_return", "Please enter the expected date of return"));
        } catch (ParseException e) {
            throw new Fail("Dates must be given as dd/MM/yyyy");
        }
        if (back.before(from)) throw new Fail("The date of return cannot be before the first date of absence");
        JsonObject report = new JsonObject();
        report.addProperty("id", nextId(table("absences"), "id"));
        for (String key : new String[]{"school_id", "user_id", "first_name", "last_name", "class", "year_group", "first_date", "expected_return", "reason"}) {
            report.addProperty(key, q.get(key));
        }
        report.addProperty("received_at", now());
        table("absences").add(report);
        JsonObject reply = ok(report);
        reply.addProperty("message", "Thank you. " + str(school, "school_name") + " has received the absence notification for "
                + first + " " + last + " from " + q.get("first_date") + ".");
        return reply;
    }

    private static boolean uploadAllowed(JsonObject school) {
        int uploaded = 0;
        for (JsonObject video : records("videos")) {
            if (same(video, "school_id", str(school, "school_id")) && video.has("user_id")) uploaded++;
        }
        return bool(school, "video_enabled") && (bool(school, "video_unlimited") || uploaded < school.get("video_quota").getAsInt());
    }

    private static JsonObject uploadVideo(Map<String, String> q, byte[] file) {
        JsonObject school = school(q.get("school_id"));
        JsonObject user = user(q.get("user_id"));
        if (!uploadAllowed(school)) throw new Fail("This school does not accept more video uploads");
        if (file == null || file.length == 0) throw new Fail("No video file was received");
        int id = nextId(table("videos"), "videoID");
        String path = "uploads/" + id + "-" + q.getOrDefault("file_name", "video.mp4").replaceAll("[^\\w.-]", "_");
        uploads.put(path, file);
        JsonObject video = new JsonObject();
        video.addProperty("id", String.valueOf(id));
        video.addProperty("videoID", id);
        video.add("school_id", school.get("school_id"));
        video.add("user_id", user.get("user_id"));
        video.addProperty("title", q.get("title") != null ? q.get("title") : "Video " + id);
        video.addProperty("description", "Uploaded by " + str(user, "forename") + " " + str(user, "surname"));
        video.addProperty("link", base + "files/" + path);
        video.addProperty("video_status", "uploaded");
        video.addProperty("created_at", now());
        video.addProperty("updated_at", now());
        video.add("categories", new JsonArray());
        table("videos").add(video);
        return video;
    }

    // ---- helpers ----

    private static JsonObject ok(Object data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", "ok");
        reply.add("data", data instanceof JsonElement ? (JsonElement) data : new Gson().toJsonTree(data));
        reply.addProperty("last_update", now());
        return reply;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.UK).format(new Date());
    }

    private static JsonArray table(String name) {
        return tables.computeIfAbsent(name, n -> new JsonArray());
    }

    private static List<JsonObject> records(String name) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : table(name)) list.add(e.getAsJsonObject());
        return list;
    }

    private static JsonObject find(String table, String key, String value, String missing) {
        for (JsonObject record : records(table)) {
            if (same(record, key, value)) return record;
        }
        throw new Fail(missing);
    }

    private static JsonObject school(String id) {
        return find("schools", "school_id", id, "Unknown school: " + id);
    }

    private static JsonObject user(String id) {
        return find("users", "user_id", id, "Unknown user: " + id);
    }

    private static JsonObject userByEmail(String email) {
        for (JsonObject user : records("users")) {
            if (str(user, "email").equalsIgnoreCase(email.trim())) return user;
        }
        return null;
    }

    private static String email(Map<String, String> q) {
        String email = need(q, "email", "Please enter your email address").trim();
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Fail("Please enter a valid email address");
        return email;
    }

    private static JsonArray groupsOf(JsonObject user, String schoolId) {
        JsonObject groups = user.getAsJsonObject("groups");
        return groups.has(schoolId) ? groups.getAsJsonArray(schoolId) : new JsonArray();
    }

    private static String need(Map<String, String> q, String key, String message) {
        String value = q.get(key);
        if (value == null || value.trim().isEmpty() || value.equals("null")) throw new Fail(message);
        return value;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static boolean bool(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && !e.isJsonNull() && e.getAsBoolean();
    }

    private static boolean same(JsonObject o, String key, String value) {
        return value != null && value.equals(str(o, key));
    }

    private static boolean contains(JsonArray array, String value) {
        if (array != null) {
            for (JsonElement e : array) {
                if (e.getAsString().equals(value)) return true;
            }
        }
        return false;
    }

    private static JsonArray ids(JsonArray records, String key) {
        JsonArray out = new JsonArray();
        for (JsonElement e : records) out.add(e.getAsJsonObject().get(key));
        return out;
    }

    private static JsonArray filter(JsonArray records, String key, String value) {
        if (value == null) return records;
        JsonArray out = new JsonArray();
        for (JsonElement e : records) {
            if (same(e.getAsJsonObject(), key, value)) out.add(e);
        }
        return out;
    }

    private static int nextId(JsonArray records, String key) {
        int max = 0;
        for (JsonElement e : records) {
            JsonElement id = e.getAsJsonObject().get(key);
            if (id != null && !id.isJsonNull()) max = Math.max(max, id.getAsInt());
        }
        return max + 1;
    }

    /**
     * Sorted by a text or number key; records without it go last.
     */
    private static JsonArray sorted(JsonArray records, String key, boolean descending) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : records) list.add(e.getAsJsonObject());
        list.sort((a, b) -> {
            String x = str(a, key), y = str(b, key);
            if (x == null || y == null) return x == null ? (y == null ? 0 : 1) : -1;
            int c = x.matches("-?\\d+") && y.matches("-?\\d+") ? Long.compare(Long.parseLong(x), Long.parseLong(y)) : x.compareTo(y);
            return descending ? -c : c;
        });
        JsonArray out = new JsonArray();
        list.forEach(out::add);
        return out;
    }

    /**
     * A refused request: its message becomes error_message; data and message are optional.
     */
    private static class Fail extends RuntimeException {
        final int code;
        final JsonObject data;
        final String text;

        Fail(String message) {
            this(message, null, null, 200);
        }

        Fail(String message, int code) {
            this(message, null, null, code);
        }

        Fail(String message, JsonObject data, String text) {
            this(message, data, text, 200);
        }

        Fail(String message, JsonObject data, String text, int code) {
            super(message);
            this.data = data;
            this.text = text;
            this.code = code;
        }

        JsonObject reply() {
            JsonObject reply = new JsonObject();
            reply.addProperty("status", "error");
            reply.addProperty("error_code", String.valueOf(code == 200 ? 400 : code));
            reply.addProperty("error_message", getMessage());
            if (text != null) reply.addProperty("message", text);
            if (data != null) reply.add("data", data);
            return reply;
        }
    }
}
