/*
 * Builds the Smack XMPP connection used by the IM service. It registers parsers for the protocol
 * extensions this client understands, asks the app backend over HTTP for the chat server's host
 * and port, and wraps them in a connection configuration. A single lazily created instance holds
 * the latest connection, so initConnection must run before getConnection, and disconnect acts on
 * whatever initConnection last produced. initConnection only creates the connection object;
 * connecting and logging in are left to the caller, and a failed address lookup surfaces as an
 * exception.
 */
package com.dalvinix.groupchat.im.manager;

import android.os.Build;

import com.android.http.RequestMap;
import com.dalvinix.core.model.common.JSONData;
import com.dalvinix.core.utils.Api;
import com.dalvinix.core.utils.Constant;
import com.dalvinix.core.utils.Utils;
import com.dalvinix.groupchat.AppCache;
import com.dalvinix.groupchat.api.BaseApi;
import com.dalvinix.groupchat.tool.ToolHelper;
import com.dalvinix.groupchat.util.HttpUtils;
import com.dalvinix.groupchat.util.Logger;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.provider.PrivacyProvider;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smackx.GroupChatInvitation;
import org.jivesoftware.smackx.PrivateDataManager;
import org.jivesoftware.smackx.bytestreams.socks5.provider.BytestreamsProvider;
import org.jivesoftware.smackx.packet.ChatStateExtension;
import org.jivesoftware.smackx.packet.LastActivity;
import org.jivesoftware.smackx.packet.OfflineMessageInfo;
import org.jivesoftware.smackx.packet.OfflineMessageRequest;
import org.jivesoftware.smackx.packet.SharedGroupsInfo;
import org.jivesoftware.smackx.provider.AdHocCommandDataProvider;
import org.jivesoftware.smackx.provider.DataFormProvider;
import org.jivesoftware.smackx.provider.DelayInformationProvider;
import org.jivesoftware.smackx.provider.DiscoverInfoProvider;
import org.jivesoftware.smackx.provider.DiscoverItemsProvider;
import org.jivesoftware.smackx.provider.MUCAdminProvider;
import org.jivesoftware.smackx.provider.MUCOwnerProvider;
import org.jivesoftware.smackx.provider.MUCUserProvider;
import org.jivesoftware.smackx.provider.MessageEventProvider;
import org.jivesoftware.smackx.provider.MultipleAddressesProvider;
import org.jivesoftware.smackx.provider.RosterExchangeProvider;
import org.jivesoftware.smackx.provider.StreamInitiationProvider;
import org.jivesoftware.smackx.provider.VCardProvider;
import org.jivesoftware.smackx.provider.XHTMLExtensionProvider;
import org.jivesoftware.smackx.search.UserSearch;

/**
 * XmppConnectionManager 统一管理xmpp 连接
 */
public final class XmppConnectionManager extends BaseApi {

    /**
     * Static and rebuilt on every initConnection call, so only the last server address fetched is
     * kept.
     */
    private static ConnectionConfiguration configuration;
    /**
     * Null until initConnection first succeeds, then replaced by the connection each later
     * successful call creates.
     */
    private XMPPConnection connection;

    private static XmppConnectionManager instance;

    private XmppConnectionManager() {

    }

    /**
     * Synchronized so two threads calling at once cannot each create an instance; every caller
     * shares one manager and therefore one connection field.
     */
    public synchronized static XmppConnectionManager getInstance() {
        if (instance == null) {
            instance = new XmppConnectionManager();
        }
        return instance;
    }

    /**
     * 创建链接
     */
    public synchronized XMPPConnection initConnection() throws Exception {

        // The method is synchronized on the manager, so concurrent callers build connections one
        // at a time; the parser registrations below run on every call, not just the first.
        Logger.logDebug("XmppConnectionManager", "initConnection");
        // The flag is static, so the packet debugger is off for every connection created
        // afterwards, not only this one.
        Connection.DEBUG_ENABLED = false;// 关闭DEBUG

        // Each registration maps an element name plus a namespace to a parser, so an incoming
        // stanza carrying that child is built into a typed packet object rather than left generic.
        ProviderManager pm = ProviderManager.getInstance();
        Logger.logDebug("XmppConnectionManager", "configureProvider");
        // Private Data Storage
        pm.addIQProvider("query", "jabber:iq:private",
                new PrivateDataManager.PrivateDataIQProvider());

        // Time
        try {
            // Registered by class name so that if the Time class is absent, the lookup throws
            // ClassNotFoundException, which is logged while the rest of the setup continues.
            pm.addIQProvider("query", "jabber:iq:time",
                    Class.forName("org.jivesoftware.smackx.packet.Time"));
        } catch (ClassNotFoundException e) {
            Logger.logInfo("XmppConnectionManager", "Can't load class for org.jivesoftware.smackx.packet.Time");
        }

        // XHTML
        pm.addExtensionProvider("html", "http://jabber.org/protocol/xhtml-im",
                new XHTMLExtensionProvider());

        // Roster Exchange
        pm.addExtensionProvider("x", "jabber:x:roster",
                new RosterExchangeProvider());

        // Message Events
        pm.addExtensionProvider("x", "jabber:x:event",
                new MessageEventProvider());

        // Chat State
        pm.addExtensionProvider("active",
                "http://jabber.org/protocol/chatstates",
                new ChatStateExtension.Provider());
        // Providers are keyed by element name, so each chat state element needs its own
        // registration even though all five use the same parser type.
        pm.addExtensionProvider("composing",
                "http://jabber.org/protocol/chatstates",
                new ChatStateExtension.Provider());
        pm.addExtensionProvider("paused",
                "http://jabber.org/protocol/chatstates",
                new ChatStateExtension.Provider());
        pm.addExtensionProvider("inactive",
                "http://jabber.org/protocol/chatstates",
                new ChatStateExtension.Provider());
        pm.addExtensionProvider("gone",
                "http://jabber.org/protocol/chatstates",
                new ChatStateExtension.Provider());

        // File Transfer
        pm.addIQProvider("si", "http://jabber.org/protocol/si",
                new StreamInitiationProvider());
        // Shares the element name query with many other IQ parsers; the namespace is what keeps
        // the registrations apart.
        pm.addIQProvider("query", "http://jabber.org/protocol/bytestreams",
                new BytestreamsProvider());

        // Group Chat Invitations
        pm.addExtensionProvider("x", "jabber:x:conference",
                new GroupChatInvitation.Provider());

        // Service Discovery # Items
        pm.addIQProvider("query", "http://jabber.org/protocol/disco#items",
                new DiscoverItemsProvider());

        // Service Discovery # Info
        pm.addIQProvider("query", "http://jabber.org/protocol/disco#info",
                new DiscoverInfoProvider());

        // Data Froms
        pm.addExtensionProvider("x", "jabber:x:data", new DataFormProvider());

        // Multi-User Chat user
        pm.addExtensionProvider("x", "http://jabber.org/protocol/muc#user",
                new MUCUserProvider());

        // Multi-User Chat admin
        pm.addIQProvider("query", "http://jabber.org/protocol/muc#admin",
                new MUCAdminProvider());

        // Multi-User Chat owner
        pm.addIQProvider("query", "http://jabber.org/protocol/muc#owner",
                new MUCOwnerProvider());

        // Delayed Delivery
        pm.addExtensionProvider("x", "jabber:x:delay",
                new DelayInformationProvider());

        //Version
        try {
            // Same class-name lookup as for Time, but a missing class is skipped without any log
            // line.
            pm.addIQProvider("query", "jabber:iq:version", Class.forName("org.jivesoftware.smackx.packet.Version"));
        } catch (ClassNotFoundException e) {
            // 缺少该类时不注册
        }

        //VCard
        pm.addIQProvider("vCard", "vcard-temp", new VCardProvider());

        //Offline Message Requests
        pm.addIQProvider("offline", "http://jabber.org/protocol/offline", new OfflineMessageRequest.Provider());

        // Offline Message Indicator
        pm.addExtensionProvider("offline", "http://jabber.org/protocol/offline", new OfflineMessageInfo.Provider());

        //Last Activity
        pm.addIQProvider("query", "jabber:iq:last", new LastActivity.Provider());

        // User Search
        pm.addIQProvider("query", "jabber:iq:search", new UserSearch.Provider());

        // SharedGroupsInfo
        pm.addIQProvider("sharedgroup", "http://www.jivesoftware.org/protocol/sharedgroup", new SharedGroupsInfo.Provider());

        // Extended Stanza Addressing
        pm.addExtensionProvider("addresses", "http://jabber.org/protocol/address",
                new MultipleAddressesProvider());

        //privacy
        pm.addIQProvider("query", "jabber:iq:privacy", new PrivacyProvider());

        /*****AdHocCommandData******/
        pm.addIQProvider("command", "http://jabber.org/protocol/commands",
                new AdHocCommandDataProvider());
        // Each command error condition is a separate extension element in the commands namespace,
        // so each gets its own parser.
        pm.addExtensionProvider("malformed-action", "http://jabber.org/protocol/commands",
                new AdHocCommandDataProvider.MalformedActionError());
        pm.addExtensionProvider("bad-locale", "http://jabber.org/protocol/commands",
                new AdHocCommandDataProvider.BadLocaleError());
        pm.addExtensionProvider("bad-payload", "http://jabber.org/protocol/commands",
                new AdHocCommandDataProvider.BadPayloadError());
        pm.addExtensionProvider("bad-sessionid", "http://jabber.org/protocol/commands",
                new AdHocCommandDataProvider.BadSessionIDError());
        pm.addExtensionProvider("session-expired", "http://jabber.org/protocol/commands",
                new AdHocCommandDataProvider.SessionExpiredError());

        // 初始化连接
        // 获取openfire xmpp 服务器地址

        RequestMap params = new RequestMap();
        // The api entry is put into the map only so that ToolHelper.getIndexUrl can read it back
        // from there.
        params.put("api", Api.xmppserver);
        // Requires a current user in AppCache; its uid is sent as the mid parameter.
        String uid = AppCache.instance().getCurUser().getUid();
        String url = ToolHelper.getIndexUrl(params.get("api"));
        // Removed before the request so only mid and appid go out as parameters.
        params.remove("api");
        params.put("mid", uid);
        params.put("appid", Constant.APP_CHAT);

        // Blocks the calling thread until the backend answers, so initConnection should not run on
        // the main thread.
        String json = HttpUtils.httpGet(url, params);

        // 验证response合法性
        if (json.startsWith("<!DOCTYPE") || !json.startsWith("{\"")) {
            // An HTML page, or any body that does not open with a JSON object key, is replaced by
            // the JSON of Utils.error, so the parse below always receives JSON instead of failing
            // on markup.
            json = Utils.json(Utils.error("网络问题,请稍后重试"));
            Logger.logInfo("TAG", "dealResponse--error,response=" + json);
        }

        JSONData data = Utils.parse(json, JSONData.class);
        // Any code other than 0 aborts with an exception, so no configuration is built and the
        // connection field keeps its previous value.
        if (data.getCode() != 0) {
            throw new Exception("get openfire address fail!");
        }

        // The content is expected in the form host:port; a null content aborts before the split.
        String addr = data.getContent();
        if (addr == null) {
            throw new Exception("openfire address  = null");
        }
        Logger.logDebug("XmppConnectionManager", "initConnection : openfire address  = " + addr);
        // Example: a content of host:5222 splits into "host" as the server name and "5222", which
        // is parsed as the decimal port 5222.
        String[] hostAndPort = addr.split(":");
        configuration = new ConnectionConfiguration(hostAndPort[0],
                Integer.parseInt(hostAndPort[1]), "im.example");
        // With SASL off, Smack falls back to its non-SASL login when login is later called.
        configuration.setSASLAuthenticationEnabled(false);
        // SecurityMode.enabled uses TLS when the server offers it but does not require it.
        configuration.setSecurityMode(ConnectionConfiguration.SecurityMode.enabled);
        // Lets Smack's own reconnection logic retry after abnormal closes; its progress reaches
        // the ConnectionListener that the service adds.
        configuration.setReconnectionAllowed(true);
        // No initial presence is sent automatically at login, so appearing online is left to other
        // code.
        configuration.setSendPresence(false);
        // From Ice Cream Sandwich onward, the system CA certificates are reachable through the
        // AndroidCAStore keystore type, which needs no file or password; older versions read the
        // system BKS file instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            configuration.setTruststoreType("AndroidCAStore");
            configuration.setTruststorePassword(null);
            configuration.setTruststorePath(null);
        } else {
            configuration.setTruststorePath("/system/etc/security/cacerts.bks");
            configuration.setTruststorePassword("changeit");
            configuration.setTruststoreType("BKS");
        }

        // Constructing the XMPPConnection opens no socket; the caller must call connect and then
        // login.
        connection = new XMPPConnection(configuration);
        return connection;
    }

    /**
     * Throws instead of returning null, so callers cannot carry on with a connection that was
     * never created.
     */
    public XMPPConnection getConnection() throws Exception {

        if (connection == null) {
            throw new Exception("getConnection : XMPPConnection连接未初始化");
        }
        return connection;
    }

    /**
     * Does nothing before the first initConnection; otherwise it closes only the most recently
     * created connection.
     */
    public void disconnect() {
        if (connection != null) {
            Logger.logDebug("XmppConnectionManager", "disconnect");
            connection.disconnect();
        }
    }

}
