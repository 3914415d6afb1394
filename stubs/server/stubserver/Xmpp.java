// Stand-in for the app's chat server (stubs/server): a small XMPP server for the app's Smack 3.x
// client. No TLS or SASL offered; non-SASL jabber:iq:auth login with uid and the backend's stored
// password; chat stanzas routed to the user's connection once it has sent its presence, or kept until
// then (as a server keeps offline messages until the initial presence); group
// messages (body messageType "groupchat") fanned out to the group's members but the sender; a stream
// conflict sent to the older connection when the same uid logs in again.
package stubserver;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamReader;

final class Xmpp {
    private final Backend backend;
    private final Map<String, Session> online = new LinkedHashMap<String, Session>();
    private final Map<String, List<String>> offline = new LinkedHashMap<String, List<String>>();
    private ServerSocket serverSocket;

    Xmpp(Backend backend) {
        this.backend = backend;
    }

    void listen(int port) throws IOException {
        serverSocket = new ServerSocket();
        serverSocket.setReuseAddress(true);
        serverSocket.bind(new InetSocketAddress(StubServer.HOST, port));
        Thread t = new Thread(new Runnable() {
            public void run() {
                while (!serverSocket.isClosed()) {
                    try {
                        Session s = new Session(serverSocket.accept());
                        s.setDaemon(true);
                        s.start();
                    } catch (IOException e) {
                        // closed
                    }
                }
            }
        }, "stubserver-xmpp");
        t.setDaemon(true);
        t.start();
    }

    void close() {
        try {
            serverSocket.close();
        } catch (IOException e) {
            // already closed
        }
        List<Session> all;
        synchronized (this) {
            all = new ArrayList<Session>(online.values());
        }
        for (Session s : all) {
            s.close();
        }
    }

    /** Sends a message stanza with this body to uid, or keeps it until uid logs in. */
    void deliver(String uid, String from, String type, String body) {
        String stanza = "<message from=\"" + esc(from) + "\" to=\"" + esc(uid + "@" + StubServer.CHAT_DOMAIN)
                + "\" type=\"" + type + "\" id=\"" + UUID.randomUUID() + "\"><body>" + esc(body) + "</body></message>";
        Session s;
        synchronized (this) {
            s = online.get(uid);
            if (s == null || !s.available) {
                keep(uid, stanza);
                return;
            }
        }
        if (!s.send(stanza)) {
            synchronized (this) {
                keep(uid, stanza);
            }
        }
    }

    private void keep(String uid, String stanza) {
        List<String> l = offline.get(uid);
        if (l == null) {
            offline.put(uid, l = new ArrayList<String>());
        }
        l.add(stanza);
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
                .replace("'", "&apos;");
    }

    /** One element read from the stream: name, attributes, text and children. */
    static final class El {
        String name, ns, text = "";
        final Map<String, String> attrs = new LinkedHashMap<String, String>();
        final List<El> children = new ArrayList<El>();

        El child(String n) {
            for (El c : children) {
                if (c.name.equals(n)) {
                    return c;
                }
            }
            return null;
        }

        String childText(String n) {
            El c = child(n);
            return c == null ? null : c.text;
        }

        String attr(String n) {
            return attrs.containsKey(n) ? attrs.get(n) : "";
        }
    }

    private static El read(XMLStreamReader r) throws Exception {
        El e = new El();
        e.name = r.getLocalName();
        e.ns = r.getNamespaceURI() == null ? "" : r.getNamespaceURI();
        for (int k = 0; k < r.getAttributeCount(); k++) {
            e.attrs.put(r.getAttributeLocalName(k), r.getAttributeValue(k));
        }
        StringBuilder text = new StringBuilder();
        while (true) {
            int ev = r.next();
            if (ev == XMLStreamConstants.START_ELEMENT) {
                e.children.add(read(r));
            } else if (ev == XMLStreamConstants.CHARACTERS || ev == XMLStreamConstants.CDATA) {
                text.append(r.getText());
            } else if (ev == XMLStreamConstants.END_ELEMENT) {
                e.text = text.toString();
                return e;
            }
        }
    }

    private final class Session extends Thread {
        private final Socket socket;
        private Writer out;
        private String uid, resource;
        private boolean available;

        Session(Socket socket) {
            this.socket = socket;
        }

        @Override
        public void run() {
            try {
                out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
                XMLInputFactory f = XMLInputFactory.newInstance();
                f.setProperty(XMLInputFactory.SUPPORT_DTD, false);
                XMLStreamReader r = f.createXMLStreamReader(socket.getInputStream(), "UTF-8");
                while (r.next() != XMLStreamConstants.START_ELEMENT) {
                    // up to <stream:stream>
                }
                send("<?xml version='1.0' encoding='UTF-8'?><stream:stream xmlns=\"jabber:client\""
                        + " xmlns:stream=\"http://etherx.jabber.org/streams\" from=\"" + StubServer.XMPP_HOST
                        + "\" id=\"" + Long.toHexString(System.nanoTime()) + "\" version=\"1.0\">"
                        + "<stream:features><auth xmlns=\"http://jabber.org/features/iq-auth\"/></stream:features>");
                while (true) {
                    int ev = r.next();
                    if (ev == XMLStreamConstants.START_ELEMENT) {
                        // Stanzas other than iq that arrive before login are silently dropped in
                        // this stub, while an XMPP server ends such a stream with a not-authorized
                        // error.
                        El e = read(r);
                        if (e.name.equals("iq")) {
                            iq(e);
                        } else if (e.name.equals("message") && uid != null) {
                            message(e);
                        } else if (e.name.equals("presence") && uid != null && e.attr("type").isEmpty()) {
                            // Presence here only marks the session available: it is never
                            // broadcast to contacts, and presence with any type, unavailable
                            // included, is dropped, whereas an XMPP server passes presence on to
                            // subscribed contacts.
                            available();
                        }
                    } else if (ev == XMLStreamConstants.END_ELEMENT || ev == XMLStreamConstants.END_DOCUMENT) {
                        break;
                    }
                }
                send("</stream:stream>");
            } catch (Exception e) {
                // the client went away
            } finally {
                close();
            }
        }

        private void iq(El e) {
            String id = esc(e.attr("id")), type = e.attr("type");
            El q = e.children.isEmpty() ? null : e.children.get(0);
            if (!type.equals("get") && !type.equals("set")) {
                return;
            }
            String ns = q == null ? "" : q.ns;
            if (ns.equals("jabber:iq:auth") && type.equals("get")) {
                send("<iq type=\"result\" id=\"" + id + "\"><query xmlns=\"jabber:iq:auth\"><username>"
                        + esc(String.valueOf(q.childText("username"))) + "</username><password/><resource/></query></iq>");
            } else if (ns.equals("jabber:iq:auth")) {
                String user = q.childText("username");
                if (!backend.checkPassword(user, q.childText("password"))) {
                    send("<iq type=\"error\" id=\"" + id + "\"><error code=\"401\" type=\"auth\"><not-authorized"
                            + " xmlns=\"urn:ietf:params:xml:ns:xmpp-stanzas\"/></error></iq>");
                    return;
                }
                String res = q.childText("resource");
                login(user, res == null || res.isEmpty() ? "Smack" : res, id);
            } else if (ns.equals("urn:ietf:params:xml:ns:xmpp-bind") && uid != null) {
                String res = q.childText("resource");
                resource = res == null || res.isEmpty() ? resource : res;
                send("<iq type=\"result\" id=\"" + id + "\"><bind xmlns=\"urn:ietf:params:xml:ns:xmpp-bind\"><jid>"
                        + esc(jid()) + "</jid></bind></iq>");
            } else if (ns.equals("jabber:iq:roster") && type.equals("get")) {
                // Every roster request gets an empty roster in this stub, whereas an XMPP server
                // returns the user's stored contacts.
                send("<iq type=\"result\" id=\"" + id + "\"><query xmlns=\"jabber:iq:roster\"/></iq>");
            } else {
                // Any other get or set, whatever its namespace, gets an empty result in this stub;
                // an XMPP server answers a namespace it does not support with an error such as
                // service-unavailable.
                send("<iq type=\"result\" id=\"" + id + "\"/>");
            }
        }

        /** Takes over the uid: the older connection gets a stream conflict. */
        private void login(String user, String res, String id) {
            Session old;
            synchronized (Xmpp.this) {
                old = online.put(user, this);
                uid = user;
                resource = res;
            }
            if (old != null && old != this) {
                old.send("<stream:error><conflict xmlns=\"urn:ietf:params:xml:ns:xmpp-streams\"/></stream:error>"
                        + "</stream:stream>");
                old.close();
            }
            send("<iq type=\"result\" id=\"" + id + "\"/>");
        }

        /** The initial presence: messages are routed here from now on, the kept ones first. */
        private void available() {
            List<String> kept;
            synchronized (Xmpp.this) {
                kept = offline.remove(uid);
                available = true;
            }
            if (kept != null) {
                for (String stanza : kept) {
                    send(stanza);
                }
            }
        }

        private String jid() {
            return uid + "@" + StubServer.CHAT_DOMAIN + "/" + resource;
        }

        @SuppressWarnings("unchecked")
        private void message(El e) {
            String body = e.childText("body");
            if (body == null || body.isEmpty() || body.equals("null")) {
                return;
            }
            Object json = null;
            try {
                json = Json.parse(body);
            } catch (RuntimeException ex) {
                // not JSON: routed by its address
            }
            Map<String, Object> m = json instanceof Map ? (Map<String, Object>) json : null;
            if (m != null && "groupchat".equals(m.get("messageType")) && m.get("chatGroup") instanceof Map) {
                for (String member : backend.groupMembers(String.valueOf(((Map<String, Object>) m.get("chatGroup")).get("id")))) {
                    if (!member.equals(uid)) {
                        deliver(member, jid(), "chat", body);
                    }
                }
                return;
            }
            String to = e.attr("to");
            to = to.indexOf('@') >= 0 ? to.substring(0, to.indexOf('@')) : to.replaceAll("/.*", "");
            if (!to.isEmpty() && !to.equals("null")) {
                deliver(to, jid(), e.attrs.containsKey("type") ? e.attr("type") : "chat", body);
            }
        }

        /** False when the connection is gone. */
        boolean send(String xml) {
            try {
                synchronized (this) {
                    out.write(xml);
                    out.flush();
                }
                return true;
            } catch (Exception e) {
                close();
                return false;
            }
        }

        void close() {
            synchronized (Xmpp.this) {
                if (uid != null && online.get(uid) == this) {
                    online.remove(uid);
                }
            }
            try {
                socket.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }
}
