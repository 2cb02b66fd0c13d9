/*
 * Keeps one socket.io Manager for the URL given to init and lazily creates one socket per
 * namespace on it, caching each for reuse. The manager's transports are hooked so that cookies
 * from set-cookie response headers are saved and sent back as the cookie header on later requests.
 * Until init succeeds no socket can be created, so connect, disconnect and both send methods
 * return silently.
 */
package com.talmelin.core.managers;

import android.util.Log;

import io.socket.client.IO;
import io.socket.client.Manager;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;
import io.socket.engineio.client.Transport;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class IoManager {
    private static IoManager instance;

    private Manager socketManager;
    private HashMap<String, Socket> socketsByNamespace = new HashMap<>();
    /**
     * Cookie values shared by all namespaces; init creates the list empty, and the header hooks
     * are only registered once init has set a manager.
     */
    ArrayList cookies;

    /**
     * Hooks each new transport so that both its request and its response headers pass through the
     * cookie handlers below.
     */
    private void onTransport(Object[] response) {
        Transport transport = (Transport) response[0];
        transport.on(Transport.EVENT_REQUEST_HEADERS, this::onRequestHeaders);
        transport.on(Transport.EVENT_RESPONSE_HEADERS, this::onResponseHeaders);
    }

    private void onRequestHeaders(Object[] response) {
        Map headers = (Map) response[0];
        // An empty list adds no cookie header; otherwise the whole saved list becomes that
        // header's value.
        if(cookies.size() > 0) {
            headers.put("cookie", cookies);
        }

        Log.d("IoManager", "EVENT_REQUEST_HEADERS " + headers.toString() );
    }

    private void onResponseHeaders(Object[] response) {
        Map headers = (Map) response[0];

        // A response with set-cookie replaces the saved cookies, and a response without it keeps
        // the list.
        if(headers.get("set-cookie") != null) {
            cookies.clear();
            cookies.addAll((Collection)headers.get("set-cookie"));
        }

        Log.d("IoManager", "EVENT_RESPONSE_HEADERS " + headers.toString() );
    }

    public static IoManager getInstance() {
        if(instance == null)
            instance = new IoManager();
        return instance;
    }

    public void connect(String nameSpace) {
        Socket socket = getSocketByNamespace(nameSpace);
        if(socket == null)
            return;

        if(socket.connected())
            return;

        socket.connect();
    }

    public void disconnect(String nameSpace) {
        Socket socket = getSocketByNamespace(nameSpace);
        if(socket == null)
            return;

        if(!socket.connected())
            socket.close();
        else
            socket.disconnect();
    }

    /**
     * Returns the cached socket, or creates it from the manager and registers the transport hook
     * on that manager. Returns null when init has not set a manager.
     */
    public Socket getSocketByNamespace(String nameSpace) {
        Socket socket = socketsByNamespace.get(nameSpace);
        if(socket == null) {
            if(socketManager != null) {
                socket = socketManager.socket(nameSpace);
                socketsByNamespace.put(nameSpace, socket);
                socket.io().on(Manager.EVENT_TRANSPORT, this::onTransport);
            }
        }

        return socket;
    }

    /**
     * A malformed URL is only printed and leaves socketManager as it was, so sockets can't be
     * created after a failed first init; the cookie list is reset either way.
     */
    public void init(String url) {
        try {
            IO.Options options = new IO.Options();
            options.reconnection = true;
            options.forceNew = true;

            cookies = new ArrayList();

            socketManager = new Manager(new URI(url), options);

        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    /**
     * The message is dropped, not queued, when the socket is missing or not connected.
     */
    public void send(String nameSpace, String action, String message) {
        Log.d("IoManager", "Send " + action + " : " + message);

        Socket socket = getSocketByNamespace(nameSpace);
        if(socket == null)
            return;

        if(!socket.connected())
            return;

        socket.emit(action, message);
    }

    public void subscribe(String nameSpace, String action, Emitter.Listener listener) {
        Log.d("IoManager", "Subscribe : " + action);
        Socket socket = getSocketByNamespace(nameSpace);
        socket.on(action, listener);
    }

    public void unsubscribe(String nameSpace, String action) {
        Log.d("IoManager", "Unsubscribe : " + action);
        // off(action) removes every listener for that event, not only one added by subscribe.
        getSocketByNamespace(nameSpace).off(action);
    }

    public void send(String nameSpace, String action, JSONObject infos) {
        Socket socket = getSocketByNamespace(nameSpace);
        if(socket == null)
            return;

        if(!socket.connected())
            return;

        socket.emit(action, infos);
    }
}
