// Stand-in for the AnyChat server and the JDC business server that the app talks to: accounts,
// friend groups, rooms, files, calls and texts over the Frame protocol, the
// encrypted ChatCmd business commands (TransBufferEx to user 0), and the two JDCServer HTTP lists.
// State is loaded from a JSON data file and kept in memory.
package com.jalrivo.jdc.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.jalrivo.jdc.app.bean.ChatCmd;
import com.jalrivo.jdc.app.bean.ChatCmdList;
import com.jalrivo.jdc.app.bean.CmdConsts;
import com.jalrivo.jdc.app.bean.UserInfo;
import com.jalrivo.jdc.app.common.AES;
import com.jalrivo.jdc.app.common.GsonUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AnyChatServer {
    private static final String DEFAULT_DATA = "stubs/accounts.json";

    /** One account of the data file. */
    private static class User {
        int id;
        String account;
        String password;
        String name;
        String tel;
        String key;
        List<Group> groups = new ArrayList<>();
    }

    private static class Group {
        int id;
        String name;
        List<Integer> friends = new ArrayList<>();
    }

    private static class Data {
        List<User> users;
    }

    /** One client link; userId 0 until login, room 0 when in none. */
    private static class Conn {
        final Socket socket;
        final DataOutputStream out;
        int userId;
        int room;
        final Map<Integer, ByteArrayOutputStream> uploads = new HashMap<>();

        Conn(Socket socket) throws IOException {
            this.socket = socket;
            this.out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
        }
    }

    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final List<Conn> conns = new ArrayList<>();
    private final Map<Integer, ChatCmd> unanswered = new LinkedHashMap<>();
    private final Map<Integer, Map<String, Object>> locations = new HashMap<>();
    private final Map<String, byte[]> storedFiles = new HashMap<>();
    private int lastGroupId;
    private int lastMessageId;
    private final ServerSocket serverSocket;
    private final HttpServer http;
    private final Thread accept;

    private AnyChatServer(int anyChatPort, int httpPort, String dataFile) throws IOException {
        String json = new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8);
        for (User u : new Gson().fromJson(json, Data.class).users) {
            users.put(u.id, u);
            for (Group g : u.groups) {
                lastGroupId = Math.max(lastGroupId, g.id);
            }
        }
        InetAddress loopback = InetAddress.getLoopbackAddress();
        serverSocket = new ServerSocket(anyChatPort, 50, loopback);
        http = HttpServer.create(new InetSocketAddress(loopback, httpPort), 0);
        http.createContext("/JDCServer/user/listByUserId.jetx", ex -> answerUsers(ex, true));
        http.createContext("/JDCServer/user/listByIds.jetx", ex -> answerUsers(ex, false));
        http.start();
        accept = new Thread(this::acceptLoop, "anychat-server");
        accept.setDaemon(true);
        accept.start();
    }

    /** Starts a server on the given ports (0 = a free one) with the data of stubs/accounts.json. */
    public static AnyChatServer start(int anyChatPort, int httpPort) throws IOException {
        return new AnyChatServer(anyChatPort, httpPort, DEFAULT_DATA);
    }

    /** Arguments: AnyChat port (8906), HTTP port (8080), data file (stubs/accounts.json). */
    public static void main(String[] args) throws Exception {
        AnyChatServer server = new AnyChatServer(
                args.length > 0 ? Integer.parseInt(args[0]) : 8906,
                args.length > 1 ? Integer.parseInt(args[1]) : 8080,
                args.length > 2 ? args[2] : DEFAULT_DATA);
        System.out.println("AnyChat stand-in server: port " + server.anyChatPort()
                + ", HTTP port " + server.httpPort());
        Thread.currentThread().join();
    }

    public int anyChatPort() {
        return serverSocket.getLocalPort();
    }

    public int httpPort() {
        return http.getAddress().getPort();
    }

    /** Stops listening and drops every client link; the port is free again on return. */
    public void close() {
        try {
            serverSocket.close();
            accept.join(1000);
        } catch (IOException | InterruptedException e) {
            // already closed
        }
        http.stop(0);
        synchronized (this) {
            for (Conn c : conns) {
                try {
                    c.socket.close();
                } catch (IOException e) {
                    // already closed
                }
            }
        }
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                Socket s = serverSocket.accept();
                Conn c = new Conn(s);
                synchronized (this) {
                    conns.add(c);
                }
                Thread t = new Thread(() -> serve(c), "anychat-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                // closed, or one failed accept
            }
        }
    }

    private void serve(Conn c) {
        try {
            DataInputStream in = new DataInputStream(new BufferedInputStream(c.socket.getInputStream()));
            while (true) {
                Frame f = Frame.read(in);
                synchronized (this) {
                    handle(c, f);
                }
            }
        } catch (IOException | RuntimeException e) {
            // link closed
        }
        synchronized (this) {
            logout(c);
            conns.remove(c);
        }
        try {
            c.socket.close();
        } catch (IOException e) {
            // already closed
        }
    }

    private void handle(Conn c, Frame f) {
        User me = users.get(c.userId);
        switch (f.op()) {
            case "login":
                login(c, f.s("account"), f.s("pw"));
                break;
            case "enter":
                enter(c, f.i("room"));
                break;
            case "leave":
                if (f.i("room") == -1 || f.i("room") == c.room) {
                    leave(c);
                }
                break;
            case "logout":
                logout(c);
                break;
            case "get":
                send(c, Frame.head("reply", "seq", f.i("seq"), "v", query(me, c, f.s("what"), f.i("id"), f.i("n"))), null);
                break;
            case "buf":
                if (me != null && f.i("to") == 0) {
                    business(me, f.data);
                }
                break;
            case "file":
                if (me == null) {
                    break;
                }
                c.uploads.computeIfAbsent(f.i("task"), k -> new ByteArrayOutputStream()).write(f.data, 0, f.data.length);
                if (f.head.get("end").getAsBoolean()) {
                    byte[] bytes = c.uploads.remove(f.i("task")).toByteArray();
                    if (f.i("to") == 0) {
                        storedFiles.put(me.id + "/" + f.s("name"), bytes);
                    } else {
                        send(conn(f.i("to")), Frame.head("file", "from", me.id, "name", f.s("name"),
                                "wparam", f.i("wparam"), "lparam", f.i("lparam"), "task", f.i("task")), bytes);
                    }
                }
                break;
            case "cancel":
                c.uploads.remove(f.i("task"));
                break;
            case "call":
                if (me != null) {
                    call(me, c, f);
                }
                break;
            case "text":
                if (me != null) {
                    send(conn(f.i("to")), Frame.head("text", "from", me.id, "to", f.i("to"),
                            "secret", f.i("secret"), "msg", f.s("msg")), null);
                }
                break;
            default:
                break;
        }
    }

    private void login(Conn c, String account, String password) {
        User u = null;
        for (User x : users.values()) {
            if (x.account.equals(account)) {
                u = x;
            }
        }
        int err = 0;
        if (u == null || !u.password.equals(password)) {
            err = 200;
        } else {
            Conn other = conn(u.id);
            if (other != null && other != c) {
                err = 201;
            } else if (c.userId != u.id) {
                logout(c);
                c.userId = u.id;
            }
        }
        send(c, Frame.head("login", "id", err == 0 ? u.id : 0, "err", err), null);
    }

    private void enter(Conn c, int room) {
        if (c.userId == 0) {
            send(c, Frame.head("enter", "room", room, "err", 1), null);
            return;
        }
        boolean already = c.room == room;
        if (!already) {
            leave(c);
            c.room = room;
        }
        send(c, Frame.head("enter", "room", room, "err", 0), null);
        send(c, Frame.head("online", "n", othersInRoom(c).size(), "room", room), null);
        if (!already) {
            for (Conn o : othersInRoom(c)) {
                send(o, Frame.head("atroom", "id", c.userId, "enter", true), null);
            }
            tellFriends(c.userId, 1);
        }
        for (ChatCmd m : unanswered.values()) {
            if (number(m.getAttr("dwTarUserId")) == c.userId) {
                sendCmd(c.userId, GsonUtil.bean2gson(m));
            }
        }
    }

    private void leave(Conn c) {
        if (c.room == 0) {
            return;
        }
        List<Conn> others = othersInRoom(c);
        c.room = 0;
        for (Conn o : others) {
            send(o, Frame.head("atroom", "id", c.userId, "enter", false), null);
        }
        tellFriends(c.userId, 0);
    }

    private void logout(Conn c) {
        leave(c);
        c.userId = 0;
        c.uploads.clear();
    }

    /** The users who have userId in one of their groups get its new status. */
    private void tellFriends(int userId, int status) {
        for (Conn o : conns) {
            User u = users.get(o.userId);
            if (u != null && group(u, userId, true) != null) {
                send(o, Frame.head("friend", "id", userId, "status", status), null);
            }
        }
    }

    /** 1 request goes to the peer; 2 reply goes to the caller, and an accept starts both; 4 ends both. */
    private void call(User me, Conn c, Frame f) {
        int peer = f.i("to");
        int type = f.i("type");
        int err = f.i("err");
        Conn other = conn(peer);
        send(other, Frame.head("call", "type", type, "id", me.id, "err", err, "flags", f.i("flags"),
                "param", f.i("param"), "str", f.s("str")), null);
        if (type == 2 && err == 0) {
            send(other, Frame.head("call", "type", 3, "id", me.id, "err", 0, "flags", f.i("flags"),
                    "param", f.i("param"), "str", f.s("str")), null);
        }
        if ((type == 2 && err == 0) || type == 4) {
            send(c, Frame.head("call", "type", type == 2 ? 3 : 4, "id", peer, "err", 0, "flags", f.i("flags"),
                    "param", f.i("param"), "str", f.s("str")), null);
        }
    }

    private JsonElement query(User me, Conn c, String what, int id, int n) {
        User u = users.get(id);
        JsonArray ids = new JsonArray();
        switch (what) {
            case "name":
                return new JsonPrimitive(u == null ? "" : u.name);
            case "info":
                return new JsonPrimitive(info(me, u, n));
            case "status":
                return new JsonPrimitive(online(id) ? 1 : 0);
            case "groupName":
                for (Group g : me == null ? new ArrayList<Group>() : me.groups) {
                    if (g.id == id) {
                        return new JsonPrimitive(g.name);
                    }
                }
                return new JsonPrimitive("");
            case "groups":
                for (Group g : me == null ? new ArrayList<Group>() : me.groups) {
                    ids.add(g.id);
                }
                return ids;
            case "groupFriends":
                Group group = me == null ? null : group(me, id, false);
                for (int friend : group == null ? new ArrayList<Integer>() : group.friends) {
                    ids.add(friend);
                }
                return ids;
            case "friends":
                Set<Integer> friends = new LinkedHashSet<>();
                for (Group g : me == null ? new ArrayList<Group>() : me.groups) {
                    friends.addAll(g.friends);
                }
                for (int friend : friends) {
                    ids.add(friend);
                }
                return ids;
            case "online":
                for (Conn o : c.room == 0 ? new ArrayList<Conn>() : othersInRoom(c)) {
                    ids.add(o.userId);
                }
                return ids;
            default:
                return new JsonPrimitive("");
        }
    }

    /** 2 name, 3 phone, 4 requester's group holding the user, 5 online, 6 room, 9 own key. */
    private String info(User me, User u, int n) {
        if (u == null) {
            return "";
        }
        switch (n) {
            case 2:
                return u.name;
            case 3:
                return u.tel;
            case 4:
                Group g = me == null ? null : group(me, u.id, true);
                return g == null ? "" : g.name;
            case 5:
                return online(u.id) ? "1" : "0";
            case 6:
                Conn c = conn(u.id);
                return String.valueOf(c == null ? 0 : c.room);
            case 9:
                return me == u ? u.key : "";
            default:
                return "";
        }
    }

    /** A business command from user me, encrypted with its key; the answer goes back encrypted. */
    private void business(User me, byte[] data) {
        ChatCmd cmd;
        try {
            String text = AES.decrypt3(data, me.id, me.key, "utf-8");
            cmd = GsonUtil.gson2Bean(text, ChatCmd.class);
        } catch (RuntimeException e) {
            cmd = null;
        }
        if (cmd == null || cmd.getCode() == null) {
            sendCmd(me.id, GsonUtil.bean2gson(ChatCmd.error(CmdConsts.ERROR_FORMAT)));
            return;
        }
        ChatCmd answer = new ChatCmd();
        answer.setCode(cmd.getCode());
        try {
            switch (cmd.getCode()) {
                case "1002":
                    ChatCmd forward = new ChatCmd();
                    forward.setCode("1002");
                    forward.setAttrs(new HashMap<>(cmd.getAttrs()));
                    forward.setAttr("id", ++lastMessageId);
                    unanswered.put(lastMessageId, forward);
                    sendCmd(number(cmd.getAttr("dwTarUserId")), GsonUtil.bean2gson(forward));
                    return;
                case "1003":
                    unanswered.remove(number(cmd.getAttr("id")));
                    return;
                case "1011":
                    Group added = new Group();
                    added.id = ++lastGroupId;
                    added.name = String.valueOf(cmd.getAttr("name"));
                    me.groups.add(added);
                    answer.setAttr("groupId", added.id);
                    answer.setAttr("name", added.name);
                    answer.setMessage("分组添加成功！");
                    break;
                case "1012":
                    Group removed = group(me, number(cmd.getAttr("groupId")), false);
                    me.groups.remove(removed);
                    answer.setAttrs(cmd.getAttrs());
                    answer.setMessage(removed == null ? "分组不存在！" : "分组删除成功！");
                    break;
                case "1013":
                    Group renamed = group(me, number(cmd.getAttr("groupId")), false);
                    if (renamed != null) {
                        renamed.name = String.valueOf(cmd.getAttr("name"));
                    }
                    answer.setAttrs(cmd.getAttrs());
                    answer.setMessage(renamed == null ? "分组不存在！" : "分组改名成功！");
                    break;
                case "1021":
                    sendCmd(me.id, GsonUtil.bean2gson(findUsers(me, String.valueOf(cmd.getAttr("name")))));
                    return;
                case "1022":
                case "1023":
                    answer.setAttrs(cmd.getAttrs());
                    answer.setMessage(moveFriend(me, cmd));
                    break;
                case "1030":
                    me.name = String.valueOf(cmd.getAttr("name"));
                    answer.setMessage("名称修改成功！");
                    break;
                case "1031":
                    me.tel = String.valueOf(cmd.getAttr("tel"));
                    answer.setMessage("电话修改成功！");
                    break;
                case "1032":
                    if (me.password.equals(String.valueOf(cmd.getAttr("old")))) {
                        me.password = String.valueOf(cmd.getAttr("pwd"));
                        answer.setMessage("密码修改成功！");
                    } else {
                        answer.setMessage("密码不正确！");
                    }
                    break;
                case "1101":
                    locations.put(me.id, cmd.getAttrs());
                    answer.setMessage("位置保存成功！");
                    break;
                default:
                    answer.setMessage("未知指令：" + cmd.getCode());
                    break;
            }
        } catch (RuntimeException e) {
            answer = ChatCmd.error(CmdConsts.ERROR_COMMON);
        }
        sendCmd(me.id, GsonUtil.bean2gson(answer));
    }

    /** 1022 adds the friend to a group, 1023 moves it there (group -1 removes the friend). */
    private String moveFriend(User me, ChatCmd cmd) {
        int groupId = number(cmd.getAttr("groupId"));
        int friend = number(cmd.getAttr("userId"));
        Group target = group(me, groupId, false);
        if (!users.containsKey(friend)) {
            return "用户不存在！";
        }
        if (target == null && groupId != -1) {
            return "分组不存在！";
        }
        for (Group g : me.groups) {
            g.friends.remove(Integer.valueOf(friend));
        }
        if (target == null) {
            return "好友删除成功！";
        }
        target.friends.add(friend);
        return "1022".equals(cmd.getCode()) ? "好友添加成功！" : "好友移动成功！";
    }

    /** 1021: the other users whose name or account holds the text. */
    private ChatCmdList findUsers(User me, String text) {
        List<UserInfo> found = new ArrayList<>();
        for (User u : users.values()) {
            if (u != me && (u.name.contains(text) || u.account.contains(text))) {
                UserInfo info = new UserInfo();
                info.setChatid(String.valueOf(u.id));
                info.setId(String.valueOf(u.id));
                info.setName(u.name);
                info.setUname(u.account);
                info.setTel(u.tel);
                found.add(info);
            }
        }
        ChatCmdList list = new ChatCmdList();
        list.setCode("1021");
        list.setData(found);
        list.setMessage("找到" + found.size() + "个用户");
        return list;
    }

    /** Sends a ChatCmd JSON from the business server (user 0), encrypted for the receiver. */
    private void sendCmd(int receiverId, String json) {
        User receiver = users.get(receiverId);
        if (receiver != null) {
            byte[] bytes = AES.encrypt3(json, receiver.id, receiver.key, "utf-8");
            send(conn(receiverId), Frame.head("buf", "from", 0, "wparam", 0, "lparam", 0, "task", 0), bytes);
        }
    }

    private void answerUsers(HttpExchange ex, boolean friendsOf) throws IOException {
        String form = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (ex.getRequestURI().getRawQuery() != null) {
            form = ex.getRequestURI().getRawQuery() + "&" + form;
        }
        Map<String, String> fields = new HashMap<>();
        for (String pair : form.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                fields.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
            }
        }
        JsonArray result = new JsonArray();
        synchronized (this) {
            Set<Integer> ids = new LinkedHashSet<>();
            if (friendsOf) {
                User u = users.get(number(fields.getOrDefault("userId", "0")));
                for (Group g : u == null ? new ArrayList<Group>() : u.groups) {
                    ids.addAll(g.friends);
                }
            } else {
                for (String id : String.valueOf(fields.get("userIds")).split("\\D+")) {
                    if (!id.isEmpty()) {
                        ids.add(Integer.parseInt(id));
                    }
                }
            }
            for (int id : ids) {
                User u = users.get(id);
                if (u != null) {
                    JsonObject o = new JsonObject();
                    o.addProperty("userid", String.valueOf(u.id));
                    o.addProperty("username", u.name);
                    result.add(o);
                }
            }
        }
        byte[] body = result.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private List<Conn> othersInRoom(Conn c) {
        List<Conn> others = new ArrayList<>();
        for (Conn o : conns) {
            if (o != c && o.userId != 0 && o.room != 0 && o.room == c.room) {
                others.add(o);
            }
        }
        return others;
    }

    /** The link the user is logged in on, or null. */
    private Conn conn(int userId) {
        for (Conn o : conns) {
            if (userId != 0 && o.userId == userId) {
                return o;
            }
        }
        return null;
    }

    private boolean online(int userId) {
        Conn c = conn(userId);
        return c != null && c.room != 0;
    }

    /** The user's group with that id, or (byFriend) the user's group holding that friend. */
    private static Group group(User u, int id, boolean byFriend) {
        for (Group g : u.groups) {
            if (byFriend ? g.friends.contains(id) : g.id == id) {
                return g;
            }
        }
        return null;
    }

    /** A number that arrives as a JSON number (a Double) or as text. */
    private static int number(Object value) {
        return (int) Double.parseDouble(String.valueOf(value));
    }

    private static void send(Conn c, JsonObject head, byte[] data) {
        if (c == null) {
            return;
        }
        try {
            Frame.write(c.out, head, data);
        } catch (IOException e) {
            // its reader thread cleans up
        }
    }
}
