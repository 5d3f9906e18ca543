// Stand-in: the wire format between the AnyChat SDK stand-in and the stand-in server.
// A frame is [int length][JSON header][int length][bytes]; the header's "op" names the message.
package com.jalrivo.jdc.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public final class Frame {
    public final JsonObject head;
    public final byte[] data;

    private Frame(JsonObject head, byte[] data) {
        this.head = head;
        this.data = data;
    }

    public String op() {
        return head.get("op").getAsString();
    }

    public int i(String name) {
        return head.get(name).getAsInt();
    }

    public String s(String name) {
        return head.get(name).getAsString();
    }

    /** A header: op, then name/value pairs (numbers, texts, booleans or JSON; null is sent as ""). */
    public static JsonObject head(String op, Object... pairs) {
        JsonObject h = new JsonObject();
        h.addProperty("op", op);
        for (int i = 0; i < pairs.length; i += 2) {
            String name = (String) pairs[i];
            Object value = pairs[i + 1];
            if (value instanceof Number) {
                h.addProperty(name, (Number) value);
            } else if (value instanceof Boolean) {
                h.addProperty(name, (Boolean) value);
            } else if (value instanceof JsonElement) {
                h.add(name, (JsonElement) value);
            } else {
                h.addProperty(name, value == null ? "" : value.toString());
            }
        }
        return h;
    }

    public static void write(DataOutputStream out, JsonObject head, byte[] data) throws IOException {
        byte[] h = head.toString().getBytes(StandardCharsets.UTF_8);
        byte[] d = data == null ? new byte[0] : data;
        synchronized (out) {
            out.writeInt(h.length);
            out.write(h);
            out.writeInt(d.length);
            out.write(d);
            out.flush();
        }
    }

    public static Frame read(DataInputStream in) throws IOException {
        byte[] h = new byte[in.readInt()];
        in.readFully(h);
        byte[] d = new byte[in.readInt()];
        in.readFully(d);
        return new Frame(JsonParser.parseString(new String(h, StandardCharsets.UTF_8)).getAsJsonObject(), d);
    }
}
