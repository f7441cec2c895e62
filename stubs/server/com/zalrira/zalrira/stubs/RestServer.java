// Stands in for the company's REST server (the code's fixed addresses http://203.0.113.10/~appuser/api/...,
// ~webuser/api/user-entry and http://203.0.113.44/~example/api/ideas-zalrira): a small HTTP server on
// 127.0.0.1 over the data file stubs/server/rest-data.json. The app reaches it through the JVM's standard
// proxy settings, so no address in the code changes. Each path is answered by its last segment, whatever
// the host; what is posted is kept until reset(). Any other path (e.g. pictures) answers 404.
// Its https side (https://203.0.113.10/...): a tunnel that answers the JVM's CONNECT and relays to an https
// server with the same answers, over a key that the JDK's keytool makes at start for that address and that
// this JVM's https connections trust, as a device trusts the real server's certificate.
package com.zalrira.zalrira.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class RestServer
{
    private static final List<String> POSTS = Arrays.asList("change-password", "blog-post-like", "blog-post-insert",
            "blog-post-comment-insert", "ideas-zalrira", "agenda-insert");
    private static final String HTTPS_HOST = "203.0.113.10";
    private static HttpServer server;
    private static ServerSocket tunnel;
    private static JSONObject data;
    private static List<JSONObject> users, posts, agenda, ideas;
    private static final List<String> log = new ArrayList<>();

    /** Starts the server once (later calls give the same port) and points the JVM's HTTP and HTTPS proxies at it. */
    public static synchronized int start()
    {
        try
        {
            if (server == null)
            {
                reset();
                server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
                server.createContext("/", RestServer::handle);
                server.start();
                startHttps();
            }
        }
        catch (Exception e)
        {
            throw new IllegalStateException(e);
        }
        int port = server.getAddress().getPort();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(tunnel.getLocalPort()));
        return port;
    }

    private static void startHttps() throws Exception
    {
        Path store = Files.createTempDirectory("rest-server").resolve("key.p12");
        String password = "stand-in";
        Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-keystore", store.toString(), "-storetype", "PKCS12", "-storepass", password, "-alias", "server",
                "-keyalg", "RSA", "-keysize", "2048", "-validity", "7", "-dname", "CN=" + HTTPS_HOST, "-ext", "san=ip:" + HTTPS_HOST)
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        if (keytool.waitFor() != 0) throw new IllegalStateException("keytool could not make the server's key");
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(store))
        {
            keys.load(in, password.toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password.toCharArray());
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagers.init(keys);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());

        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        https.createContext("/", RestServer::handle);
        https.start();
        tunnel = new ServerSocket(0, 0, InetAddress.getByName("127.0.0.1"));
        daemon(() -> relayTunnels(https.getAddress().getPort()));
    }

    /** Answers each CONNECT with 200 and then relays the tunnel's bytes both ways to the https server. */
    private static void relayTunnels(int httpsPort)
    {
        while (true)
        {
            try
            {
                Socket client = tunnel.accept(), target = new Socket("127.0.0.1", httpsPort);
                InputStream in = client.getInputStream();
                for (int last4 = 0, c; last4 != 0x0d0a0d0a && (c = in.read()) >= 0; ) last4 = last4 << 8 | c;
                client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes("US-ASCII"));
                copy(in, target.getOutputStream());
                copy(target.getInputStream(), client.getOutputStream());
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }

    private static void copy(InputStream from, OutputStream to)
    {
        daemon(() -> {
            try (InputStream in = from; OutputStream out = to)
            {
                in.transferTo(out);
            }
            catch (IOException ignored)
            {
                // the other side closed the tunnel
            }
        });
    }

    private static void daemon(Runnable run)
    {
        Thread thread = new Thread(run);
        thread.setDaemon(true);
        thread.start();
    }

    /** Reloads the data file and clears the request log. */
    public static synchronized void reset()
    {
        try
        {
            data = load();
            users = list(data.getJSONArray("users"));
            posts = list(data.getJSONArray("posts"));
            Collections.sort(posts, Comparator.comparing((JSONObject p) -> p.optString("created_at")).reversed());
            agenda = new ArrayList<>();
            for (JSONObject e : list(data.getJSONArray("agenda")))
            {
                Calendar start = Calendar.getInstance(), end = Calendar.getInstance();
                start.add(Calendar.DATE, e.getInt("start_in_days"));
                end.add(Calendar.DATE, e.getInt("end_in_days"));
                e.remove("start_in_days");
                e.remove("end_in_days");
                agenda.add(event(e, start, end));
            }
            ideas = new ArrayList<>();
            log.clear();
        }
        catch (JSONException e)
        {
            throw new IllegalStateException(e);
        }
    }

    /** The requests received since the last reset: "METHOD path" ("https METHOD path" over https) and, for a body, a space and the raw body. */
    public static synchronized List<String> requests()
    {
        return new ArrayList<>(log);
    }

    static JSONObject load()
    {
        try
        {
            return new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/rest-data.json")), "UTF-8"));
        }
        catch (IOException | JSONException e)
        {
            throw new IllegalStateException(e);
        }
    }

    private static void handle(HttpExchange exchange) throws IOException
    {
        String path = exchange.getRequestURI().getPath();
        String body = read(exchange.getRequestBody());
        JSONObject answer = null;
        int status = 200;
        synchronized (RestServer.class)
        {
            log.add((exchange instanceof HttpsExchange ? "https " : "") + exchange.getRequestMethod() + " " + path + (body.isEmpty() ? "" : " " + body));
            try
            {
                answer = answer(path.substring(path.lastIndexOf('/') + 1), form(body));
            }
            catch (Exception e)
            {
                e.printStackTrace();
                status = 500;
            }
        }
        if (answer == null && status == 200) status = 404;
        byte[] bytes = answer == null ? new byte[0] : answer.toString().getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private static JSONObject answer(String name, Map<String, String> form) throws Exception
    {
        switch (name)
        {
            case "dev-posts":
                return new JSONObject().put("object", data.getJSONArray("devs"));
            case "theme":
                return new JSONObject().put("object", new JSONArray().put(data.getJSONObject("theme")));
            case "blog-posts":
                for (JSONObject p : posts)
                {
                    p.put("likes", String.valueOf(p.getJSONArray("post_likes").length()));
                    p.put("comments", String.valueOf(p.getJSONArray("post_comments").length()));
                    p.put("user", pick(find(users, "id", p.getString("id_user")), "first_name", "last_name", "img_name"));
                }
                return new JSONObject().put("object", new JSONArray(posts));
            case "user-birthday":
                return new JSONObject().put("birthday_color", data.getJSONObject("birthday").getString("color"))
                        .put("birthday_img_name", data.getJSONObject("birthday").getString("img_name"))
                        .put("users", sorted(Comparator.comparing(u -> u.optString("birthday_month") + u.optString("birthday_day")),
                                "first_name", "last_name", "birthday_day", "birthday_month"));
            case "agenda":
                List<JSONObject> events = new ArrayList<>(agenda);
                Collections.sort(events, Comparator.comparing(e -> e.optString("start_date")));
                return new JSONObject().put("object", new JSONArray(events));
            case "user-directory":
                return new JSONObject().put("object", sorted(null, "first_name", "last_name", "job", "phone", "ext", "id_area", "email"));
            case "user-entry":
                return new JSONObject().put("object", sorted(Comparator.comparing((JSONObject u) -> u.optString("entry_year")
                        + u.optString("entry_month") + u.optString("entry_day")).reversed(),
                        "first_name", "last_name", "img_name", "job", "entry_day", "entry_month", "entry_year"));
        }
        if (!POSTS.contains(name)) return null;
        String key = name.equals("change-password") ? "message" : "mensaje";
        JSONObject user = find(users, "email", form.get("email"));
        if (user == null) return resp("0", key, "Usuario no encontrado.");
        String email = user.getString("email");
        JSONObject post = find(posts, "id", form.containsKey("idPost") ? form.get("idPost") : form.get("idpost"));
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new java.util.Date());
        switch (name)
        {
            case "change-password":
                if (!user.getString("password").equals(form.get("old_password")))
                    return resp("0", key, "La contraseña actual no es correcta.");
                user.put("password", form.get("new_password"));
                return resp("1", key, "La contraseña se cambió correctamente.");
            case "blog-post-like":
                if (post == null) return resp("0", key, "Publicación no encontrada.");
                JSONArray likes = post.getJSONArray("post_likes");
                for (int i = 0; i < likes.length(); i++)
                {
                    if (likes.getJSONObject(i).getString("email").equals(email))
                    {
                        likes.remove(i);
                        return resp("1", key, "Ya no te gusta la publicación.");
                    }
                }
                likes.put(new JSONObject().put("email", email));
                return resp("1", key, "Te gusta la publicación.");
            case "blog-post-insert":
                posts.add(0, new JSONObject().put("id", String.valueOf(maxId(posts) + 1)).put("id_user", user.getString("id"))
                        .put("id_type", form.get("idType")).put("type", "1".equals(form.get("idType")) ? "Noticia" : "Publicación")
                        .put("title", form.get("title")).put("description", form.get("description")).put("created_at", now)
                        .put("post_likes", new JSONArray()).put("post_comments", new JSONArray()));
                return resp("1", key, "Publicación guardada.");
            case "blog-post-comment-insert":
                if (post == null) return resp("0", key, "Publicación no encontrada.");
                List<JSONObject> comments = new ArrayList<>();
                for (JSONObject p : posts) comments.addAll(list(p.getJSONArray("post_comments")));
                post.getJSONArray("post_comments").put(new JSONObject().put("id", String.valueOf(maxId(comments) + 1))
                        .put("description", form.get("description")).put("id_post", post.getString("id"))
                        .put("id_user", user.getString("id")).put("actived_at", now).put("created_at", now)
                        .put("updated_at", now).put("deleted_at", JSONObject.NULL));
                return resp("1", key, "Comentario guardado.");
            case "ideas-zalrira":
                ideas.add(new JSONObject(form));
                return resp("1", key, "Idea recibida, gracias.");
            default: // agenda-insert
                SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                Calendar start = Calendar.getInstance(), end = Calendar.getInstance();
                start.setTime(day.parse(form.get("start_date")));
                end.setTime(day.parse(form.get("end_date")));
                agenda.add(event(new JSONObject().put("id", String.valueOf(maxId(agenda) + 1)).put("email", email)
                        .put("title", form.get("title")).put("description", form.get("description")), start, end));
                return resp("1", key, "Evento guardado.");
        }
    }

    /** Sets start_date, end_date and dates (every day from start to end) on the event. */
    private static JSONObject event(JSONObject e, Calendar day, Calendar end) throws JSONException
    {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        e.put("start_date", format.format(day.getTime())).put("end_date", format.format(end.getTime()));
        JSONArray dates = new JSONArray();
        for (; !day.after(end); day.add(Calendar.DATE, 1)) dates.put(format.format(day.getTime()));
        return e.put("dates", dates);
    }

    /** The users, in the given order (null: the file's), with only the given fields. */
    private static JSONArray sorted(Comparator<JSONObject> order, String... keys) throws JSONException
    {
        List<JSONObject> list = new ArrayList<>(users);
        if (order != null) Collections.sort(list, order);
        JSONArray out = new JSONArray();
        for (JSONObject u : list) out.put(pick(u, keys));
        return out;
    }

    private static JSONObject pick(JSONObject from, String... keys) throws JSONException
    {
        JSONObject out = new JSONObject();
        for (String k : keys) out.put(k, from.get(k));
        return out;
    }

    private static JSONObject find(List<JSONObject> list, String key, String value)
    {
        for (JSONObject o : list) if (o.optString(key).equals(value)) return o;
        return null;
    }

    private static int maxId(List<JSONObject> list)
    {
        int max = 0;
        for (JSONObject o : list) max = Math.max(max, Integer.parseInt(o.optString("id")));
        return max;
    }

    private static JSONObject resp(String resp, String key, String text) throws JSONException
    {
        return new JSONObject().put("object", new JSONObject().put("resp", resp).put(key, text));
    }

    private static List<JSONObject> list(JSONArray array) throws JSONException
    {
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) out.add(array.getJSONObject(i));
        return out;
    }

    private static Map<String, String> form(String body) throws IOException
    {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&"))
        {
            int i = pair.indexOf('=');
            if (i > 0) form.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
        return form;
    }

    private static String read(InputStream in) throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toString("UTF-8");
    }
}
