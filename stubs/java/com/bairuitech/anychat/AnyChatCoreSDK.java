// Stand-in for the AnyChat SDK (no registry serves it): a TCP client of the stand-in server
// com.jalrivo.jdc.stub.AnyChatServer. Callbacks reach the listener set last, on the main thread;
// getters ask the server and wait for its reply.
package com.bairuitech.anychat;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jalrivo.jdc.stub.Frame;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class AnyChatCoreSDK {
    private static final int OPT_SAVE_PATH = 14;
    private static final int CHUNK = 64 * 1024;
    private static final long MAX_FILE = 100L * 1024 * 1024;
    private static final Map<Integer, Object> options = Collections.synchronizedMap(new HashMap<Integer, Object>());
    private static AnyChatCoreSDK instance;

    private volatile AnyChatBaseEvent baseEvent;
    private volatile AnyChatTransDataEvent transDataEvent;
    private volatile AnyChatUserInfoEvent userInfoEvent;
    private volatile AnyChatTextMsgEvent textMsgEvent;
    private volatile AnyChatVideoCallEvent videoCallEvent;

    private String address;
    private boolean connecting;
    private int generation;
    private Socket socket;
    private DataOutputStream out;
    private final List<Object[]> queued = new ArrayList<>();
    private final Map<Integer, CompletableFuture<JsonElement>> replies = new ConcurrentHashMap<>();
    private final Map<Integer, Task> tasks = new ConcurrentHashMap<>();
    private final AtomicInteger nextId = new AtomicInteger();

    private static class Task {
        final long length;
        volatile long sent;
        volatile boolean done;
        volatile boolean cancelled;

        Task(long length) {
            this.length = length;
        }
    }

    public AnyChatCoreSDK() {
    }

    public static synchronized AnyChatCoreSDK getInstance(Context context) {
        if (instance == null) {
            instance = new AnyChatCoreSDK();
        }
        return instance;
    }

    /**
     * Does nothing and returns 0 in this stub, whereas the AnyChat SDK initializes its core here.
     */
    public int InitSDK(int osver, int flags) {
        return 0;
    }

    public static int SetSDKOptionInt(int optname, int value) {
        options.put(optname, value);
        return 0;
    }

    public static int SetSDKOptionString(int optname, String value) {
        options.put(optname, value);
        if (optname == OPT_SAVE_PATH && value != null) {
            new File(value).mkdirs();
        }
        return 0;
    }

    public void SetBaseEvent(AnyChatBaseEvent e) {
        baseEvent = e;
    }

    public void SetTransDataEvent(AnyChatTransDataEvent e) {
        transDataEvent = e;
    }

    public void SetUserInfoEvent(AnyChatUserInfoEvent e) {
        userInfoEvent = e;
    }

    public void SetTextMessageEvent(AnyChatTextMsgEvent e) {
        textMsgEvent = e;
    }

    public void SetVideoCallEvent(AnyChatVideoCallEvent e) {
        videoCallEvent = e;
    }

    public synchronized int Connect(final String host, final int port) {
        String addr = host + ":" + port;
        if (addr.equals(address) && (connecting || socket != null)) {
            return 0;
        }
        closeLink();
        address = addr;
        connecting = true;
        final int gen = generation;
        startThread(() -> open(host, port, gen), "anychat-link");
        return 0;
    }

    public int Login(String user, String password) {
        String account = user == null ? "" : user.split("#", 2)[0];
        send(Frame.head("login", "account", account, "pw", password), null);
        return 0;
    }

    /**
     * The room password is ignored in this stub, whereas the AnyChat SDK sends it with the room
     * request.
     */
    public int EnterRoom(int roomId, String password) {
        send(Frame.head("enter", "room", roomId), null);
        return 0;
    }

    public int LeaveRoom(int roomId) {
        send(Frame.head("leave", "room", roomId), null);
        return 0;
    }

    public int Logout() {
        send(Frame.head("logout"), null);
        return 0;
    }

    public synchronized int Release() {
        closeLink();
        return 0;
    }

    public String GetUserName(int userId) {
        return text(query("name", userId, 0));
    }

    public String GetUserInfo(int userId, int infoId) {
        return text(query("info", userId, infoId));
    }

    public String GetGroupName(int groupId) {
        return text(query("groupName", groupId, 0));
    }

    public int[] GetUserGroups() {
        return ids(query("groups", 0, 0));
    }

    public int[] GetGroupFriends(int groupId) {
        return ids(query("groupFriends", groupId, 0));
    }

    public int[] GetUserFriends() {
        return ids(query("friends", 0, 0));
    }

    public int GetFriendStatus(int userId) {
        JsonElement v = query("status", userId, 0);
        return v == null ? 0 : v.getAsInt();
    }

    public int[] GetOnlineUser() {
        return ids(query("online", 0, 0));
    }

    /**
     * In this stub wparam, lparam and flags are not sent. The AnyChat SDK hands wparam and lparam
     * to the receiver's OnAnyChatTransBufferEx.
     */
    public int TransBufferEx(int userId, byte[] buf, int len, int wparam, int lparam, int flags, AnyChatOutParam out) {
        send(Frame.head("buf", "to", userId), Arrays.copyOf(buf, len));
        return 0;
    }

    public int TransFile(final int userId, String path, final int wparam, final int lparam, int flags, AnyChatOutParam out) {
        final File file = new File(path == null ? "" : path);
        if (!file.isFile() || !file.canRead()) {
            return 710;
        }
        if (file.length() == 0) {
            return 711;
        }
        if (file.length() > MAX_FILE) {
            return 712;
        }
        synchronized (this) {
            if (socket == null && !connecting) {
                return 700;
            }
        }
        final int taskId = nextId.incrementAndGet();
        final Task task = new Task(file.length());
        tasks.put(taskId, task);
        if (out != null) {
            out.SetIntValue(taskId);
        }
        startThread(() -> {
            try (InputStream in = new FileInputStream(file)) {
                byte[] b = new byte[CHUNK];
                int n;
                while (!task.cancelled && (n = in.read(b)) > 0) {
                    send(Frame.head("file", "to", userId, "task", taskId, "name", file.getName(),
                            "end", false), Arrays.copyOf(b, n));
                    task.sent += n;
                }
                if (!task.cancelled) {
                    send(Frame.head("file", "to", userId, "task", taskId, "name", file.getName(),
                            "end", true, "wparam", wparam, "lparam", lparam), null);
                    task.done = true;
                }
            } catch (IOException e) {
                task.cancelled = true;
            }
        }, "anychat-file-" + taskId);
        return 0;
    }

    public int QueryTransTaskInfo(int userId, int taskId, int infoName, AnyChatOutParam out) {
        Task task = tasks.get(taskId);
        if (task == null) {
            return 701;
        }
        out.SetIntValue(task.done ? 100 : (int) Math.min(99, task.sent * 100 / task.length));
        return 0;
    }

    public int CancelTransTask(int userId, int taskId) {
        Task task = tasks.get(taskId);
        if (task == null) {
            return 701;
        }
        task.cancelled = true;
        send(Frame.head("cancel", "task", taskId), null);
        return 0;
    }

    public int VideoCallControl(int eventType, int userId, int errorCode, int flags, int param, String userStr) {
        send(Frame.head("call", "type", eventType, "to", userId, "err", errorCode, "flags", flags,
                "param", param, "str", userStr), null);
        return 0;
    }

    public int SendTextMessage(int userId, int secret, String message) {
        send(Frame.head("text", "to", userId, "secret", secret, "msg", message), null);
        return 0;
    }

    /** Connects, sends what was queued, then reads the server's frames until the link closes. */
    private void open(String host, int port, int gen) {
        Socket s = new Socket();
        DataInputStream in;
        try {
            s.connect(new InetSocketAddress(host, port), 5000);
            in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
        } catch (IOException | RuntimeException e) {
            in = null;
        }
        synchronized (this) {
            if (gen != generation) {
                closeQuietly(s);
                return;
            }
            connecting = false;
            if (in != null) {
                try {
                    out = new DataOutputStream(new BufferedOutputStream(s.getOutputStream()));
                    socket = s;
                    for (Object[] q : queued) {
                        write((JsonObject) q[0], (byte[]) q[1]);
                    }
                } catch (IOException e) {
                    in = null;
                    out = null;
                }
            }
            queued.clear();
            if (in == null) {
                address = null;
                closeQuietly(s);
            }
        }
        final boolean ok = in != null;
        post(() -> {
            AnyChatBaseEvent e = baseEvent;
            if (e != null) e.OnAnyChatConnectMessage(ok);
        });
        if (!ok) {
            return;
        }
        try {
            while (true) {
                dispatch(Frame.read(in));
            }
        } catch (IOException | RuntimeException e) {
            // the link is closed
        }
        synchronized (this) {
            if (gen != generation) {
                return;
            }
            closeLink();
        }
        post(() -> {
            AnyChatBaseEvent e = baseEvent;
            if (e != null) e.OnAnyChatLinkCloseMessage(1);
        });
    }

    private void dispatch(final Frame f) {
        switch (f.op()) {
            case "reply":
                CompletableFuture<JsonElement> r = replies.get(f.i("seq"));
                if (r != null) {
                    r.complete(f.head.get("v"));
                }
                break;
            case "login":
                post(() -> {
                    AnyChatBaseEvent e = baseEvent;
                    if (e != null) e.OnAnyChatLoginMessage(f.i("id"), f.i("err"));
                });
                break;
            case "enter":
                post(() -> {
                    AnyChatBaseEvent e = baseEvent;
                    if (e != null) e.OnAnyChatEnterRoomMessage(f.i("room"), f.i("err"));
                });
                break;
            case "online":
                post(() -> {
                    AnyChatBaseEvent e = baseEvent;
                    if (e != null) e.OnAnyChatOnlineUserMessage(f.i("n"), f.i("room"));
                });
                break;
            case "atroom":
                post(() -> {
                    AnyChatBaseEvent e = baseEvent;
                    if (e != null) e.OnAnyChatUserAtRoomMessage(f.i("id"), f.head.get("enter").getAsBoolean());
                });
                break;
            case "friend":
                post(() -> {
                    AnyChatUserInfoEvent e = userInfoEvent;
                    if (e != null) e.OnAnyChatFriendStatus(f.i("id"), f.i("status"));
                });
                break;
            case "buf":
                post(() -> {
                    AnyChatTransDataEvent e = transDataEvent;
                    if (e != null) e.OnAnyChatTransBufferEx(f.i("from"), f.data, f.data.length,
                            f.i("wparam"), f.i("lparam"), f.i("task"));
                });
                break;
            case "file":
                final String saved = save(f.s("name"), f.data);
                if (saved != null) {
                    post(() -> {
                        AnyChatTransDataEvent e = transDataEvent;
                        if (e != null) e.OnAnyChatTransFile(f.i("from"), f.s("name"), saved, f.data.length,
                                f.i("wparam"), f.i("lparam"), f.i("task"));
                    });
                }
                break;
            case "call":
                post(() -> {
                    AnyChatVideoCallEvent e = videoCallEvent;
                    if (e != null) e.OnAnyChatVideoCallEvent(f.i("type"), f.i("id"), f.i("err"),
                            f.i("flags"), f.i("param"), f.s("str"));
                });
                break;
            case "text":
                post(() -> {
                    AnyChatTextMsgEvent e = textMsgEvent;
                    if (e != null) e.OnAnyChatTextMessage(f.i("from"), f.i("to"), f.i("secret") != 0, f.s("msg"));
                });
                break;
            default:
                break;
        }
    }

    /** Writes a received file under option 14's folder, keeping its name; null when it fails. */
    private static String save(String name, byte[] data) {
        Object dir = options.get(OPT_SAVE_PATH);
        File folder = new File(dir != null ? dir.toString() : System.getProperty("java.io.tmpdir"));
        folder.mkdirs();
        File target = new File(folder, new File(name).getName());
        try {
            Path part = Files.createTempFile(folder.toPath(), ".recv", ".part");
            Files.write(part, data);
            Files.move(part, target.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            return target.getPath();
        } catch (IOException e) {
            return null;
        }
    }

    /** Asks the server; null when not connected or no reply came. */
    private JsonElement query(String what, int id, int n) {
        int seq = nextId.incrementAndGet();
        CompletableFuture<JsonElement> reply = new CompletableFuture<>();
        synchronized (this) {
            if (out == null) {
                return null;
            }
            replies.put(seq, reply);
            write(Frame.head("get", "seq", seq, "what", what, "id", id, "n", n), null);
        }
        try {
            return reply.get(5, TimeUnit.SECONDS);
        } catch (Exception e) {
            return null;
        } finally {
            replies.remove(seq);
        }
    }

    private static String text(JsonElement v) {
        return v == null || v.isJsonNull() ? "" : v.getAsString();
    }

    private static int[] ids(JsonElement v) {
        if (v == null || !v.isJsonArray()) {
            return new int[0];
        }
        JsonArray a = v.getAsJsonArray();
        int[] result = new int[a.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = a.get(i).getAsInt();
        }
        return result;
    }

    /** Sends now, queues while connecting, drops when there is no link. */
    private synchronized void send(JsonObject head, byte[] data) {
        if (connecting) {
            queued.add(new Object[]{head, data});
        } else if (out != null) {
            write(head, data);
        }
    }

    private void write(JsonObject head, byte[] data) {
        try {
            Frame.write(out, head, data);
        } catch (IOException e) {
            // the reader notices the broken link
        }
    }

    /** Drops the current link or connect attempt without a callback. */
    private void closeLink() {
        generation++;
        connecting = false;
        queued.clear();
        address = null;
        if (socket != null) {
            closeQuietly(socket);
        }
        socket = null;
        out = null;
        for (CompletableFuture<JsonElement> r : replies.values()) {
            r.complete(null);
        }
    }

    private static void closeQuietly(Socket s) {
        try {
            s.close();
        } catch (IOException e) {
            // nothing to do
        }
    }

    private static void startThread(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        t.start();
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
