/*
 * Encodes and decodes big-endian binary messages through Java data streams. create(packetId) gives
 * a writer: its push methods append to an internal byte buffer and return this for chaining.
 * parse(bytes) gives a reader whose pop methods consume the array in order. Writer and reader must
 * agree on the exact sequence of calls, since only pushObject and popObject tag values with a
 * PValueType byte and every other value is raw. Failures never propagate: pushes log and skip,
 * pops log and return 0, false, an empty string, an empty collection or null.
 */
package cn.ixvanor.guangyubox.message;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * An instance works in one of two modes. A created instance has null input fields, so pop calls
 * log a NullPointerException and return defaults. A parsed instance keeps the field-initialised
 * empty output buffer, so pushes on it collect separately and appear only in buildContentBinary.
 */
public class SBMessage {

    /**
     * Type tag that pushObject writes as one byte before each value; the numbers in parentheses
     * are the wire codes.
     */
    public enum PValueType {
        pvt_unknow(0), // unknown type, read back as string
        pvt_null(1),   // null value, written as empty string
        pvt_byte(2),   // property value is byte
        pvt_int16(3),  // property value is two bytes
        pvt_int32(4),  // property value is four bytes
        pvt_int64(5),  // property value is eight bytes
        pvt_float(6),
        pvt_double(7),
        pvt_string(8),
        pvt_dict(9),
        pvt_array(10);

        private int value;

        PValueType(final int value) {
            this.value = value;
        }

        public byte getValue() {
            return (byte) value;
        }

        /**
         * Matches a wire code against each constant's byte code. Any code outside 0 to 10,
         * including negative bytes, yields pvt_unknow, which popScalar then reads as a string.
         */
        public static PValueType getEnumObject(int value) {
            for (PValueType valueEnum : PValueType.values())
                if (valueEnum.getValue() == value) {
                    return valueEnum;
                }

            return pvt_unknow;
        }
    }

    /**
     * Write side. These initialisers run for both constructors, so a parsed message also owns an
     * empty output buffer.
     */
    private ByteArrayOutputStream outBuff = new ByteArrayOutputStream(SBMessage.BUFFER_SIZE);
    private DataOutputStream outBuffWapper = new DataOutputStream(outBuff);

    /**
     * Read side, left null on messages from create. inSource is kept so buildBinary and
     * popInSource can return the original array rather than a copy.
     */
    private byte[] inSource = null;
    private ByteArrayInputStream inBuff = null;
    private DataInputStream inBuffWapper = null;

    /**
     * Held only in memory; neither build method writes it into the output bytes.
     */
    private int packetId;
    private static int BUFFER_SIZE = 1024;

    public void setPacketId(int packetId) {
        this.packetId = packetId;
    }

    private SBMessage(int packetId) {
        this.packetId = packetId;
        this.outBuff = new ByteArrayOutputStream(SBMessage.BUFFER_SIZE);
        this.outBuffWapper = new DataOutputStream(this.outBuff);
    }

    /**
     * A null array throws a NullPointerException here, which parse catches and turns into a null
     * result.
     */
    private SBMessage(byte[] stream) throws RuntimeException {
        this.inSource = stream;
        this.inBuff = new ByteArrayInputStream(stream);
        this.inBuffWapper = new DataInputStream(this.inBuff);
        // ByteArrayInputStream ignores the read limit, so this simply marks position zero and
        // resetPop can rewind to the first byte however much has been read.
        inBuffWapper.mark(stream.length - 4);
    }

    static public SBMessage create(int packetId) {
        return new SBMessage(packetId);
    }

    static public SBMessage parse(byte[] stream) {
        SBMessage message = null;
        try {
            message = new SBMessage(stream);
        } catch (Exception e) {
            Log.e("", "" + e);
        }

        return message;
    }

    public int getPacketId() {
        return packetId;
    }

    /**
     * writeByte keeps only the low eight bits, so 300 is stored as 44.
     */
    public SBMessage pushByte(final int value) {
        try {
            this.outBuffWapper.writeByte(value);
        } catch (Exception e) {
            Log.d("push value to message exception", "" + e);
        }

        return this;
    }

    public SBMessage pushBoolean(boolean value) {
        try {
            this.outBuffWapper.writeBoolean(value);
        } catch (Exception e) {
            Log.e("push value to message exception", "" + e);
        }

        return this;
    }

    public SBMessage pushShort(int value) {
        try {
            this.outBuffWapper.writeShort(value);
        } catch (Exception e) {
            Log.e("push value to message exception", "" + e);
        }

        return this;
    }

    public SBMessage pushInt(int value) {
        try {
            this.outBuffWapper.writeInt(value);
        } catch (Exception e) {
            Log.e("push value to message exception", "" + e);
        }

        return this;
    }

    public SBMessage pushLong(long value) {
        try {
            this.outBuffWapper.writeLong(value);
        } catch (Exception e) {
            Log.e("push value to message exception", "" + e);
        }

        return this;
    }

    public SBMessage pushFloat(float value) {
        try {
            this.outBuffWapper.writeFloat(value);
        } catch (Exception e) {
            Log.e("push value to message exception", "" + e);
        }

        return this;
    }

    public SBMessage pushDouble(double value) {
        try {
            this.outBuffWapper.writeDouble(value);
        } catch (Exception e) {
            Log.e("push value to message exception", "" + e);
        }

        return this;
    }

    /**
     * Written with writeUTF as a two-byte length followed by modified UTF-8. A null becomes the
     * empty string, so popString returns "" rather than null. A string longer than 65535 encoded
     * bytes throws, is logged and writes nothing.
     */
    public SBMessage pushString(String value) {
        try {
            if (value == null) {
                value = "";
            }

            this.outBuffWapper.writeUTF(value);
        } catch (Exception e) {
            Log.e("push value to message exception", "" + e);
        }

        return this;
    }

    /**
     * Same signed two-byte short as pushShort, so a count above 32767 reads back negative through
     * popArrayCount.
     */
    public SBMessage pushArrayCount(int value) {
        try {
            this.outBuffWapper.writeShort(value);
        } catch (Exception e) {
            Log.e("push value to message exception", "" + e);
        }

        return this;
    }

    /**
     * Raw bytes with no length prefix; the reader must already know the length or take them with
     * popRemains.
     */
    public SBMessage pushBytes(byte[] bytes) {
        try {
            if (bytes == null) {
                bytes = new byte[0];
            }

            this.outBuffWapper.write(bytes);
        } catch (Exception e) {
            Log.e("push value to message exception", "" + e);
        }

        return this;
    }

    /**
     * A null array is skipped silently; an offset or length outside the array throws, which is
     * only logged.
     */
    public SBMessage pushBytes(byte[] bytes, int offset, int length) {
        if (bytes != null) {
            try {
                this.outBuffWapper.write(bytes, offset, length);
            } catch (Exception e) {
                Log.e("push value to message exception", "" + e);
            }
        }

        return this;
    }

    /**
     * Stores the ordinal as one byte. Null and the first constant both encode as 0, so popEnum
     * cannot tell them apart, and ordinals above 255 lose their high bits.
     */
    public SBMessage pushEnum(Enum<?> en) {
        try {
            if (en == null) {
                this.outBuffWapper.writeByte(0);
            } else {
                this.outBuffWapper.writeByte(en.ordinal());
            }
        } catch (Exception e) {
            Log.e("push value to message exception", "" + e);
        }

        return this;
    }

    /**
     * Embeds a message as a two-byte length then its bytes, matching popMessage. A null message is
     * written as length 4 plus four zero bytes, so the reader gets a message over those zeros, not
     * null.
     */
    public SBMessage pushMessage(SBMessage message) {
        try {
            if (message == null) {
                this.pushShort(4);
                this.outBuffWapper.write(new byte[]{0, 0, 0, 0});

            } else {
                // For a parsed message this is its original input, so a received message can be
                // embedded unchanged.
                byte[] bytes = message.buildBinary();
                this.outBuffWapper.writeShort(bytes.length);
                this.outBuffWapper.write(bytes);
            }
        } catch (Exception e) {
            Log.e("push value to message exception", "" + e);
        }

        return this;
    }

    /**
     * The length prefix counts bytes, not characters: "ab" encodes as 00 04 00 61 00 62. A null
     * string throws inside the try and writes nothing.
     */
    public SBMessage pushUTF16BE(String message) {
        try {
            byte[] bytes = message.getBytes("UTF-16BE");
            this.outBuffWapper.writeShort(bytes.length);
            this.outBuffWapper.write(bytes);
        } catch (Exception e) {
            Log.e("push value to message exception", "" + e);
        }

        return this;
    }

    /**
     * Writes the entry count as a short, then each key and value through pushObject in the map's
     * iteration order. Null and empty maps both write a count of 0.
     */
    public void pushMap(HashMap<Object, Object> mapDatas) {
        if (mapDatas == null || mapDatas.size() == 0) {
            pushShort(0);
        } else {
            pushShort(mapDatas.size());

            Iterator<Map.Entry<Object, Object>> iter = mapDatas.entrySet().iterator();

            while (iter.hasNext()) {
                Map.Entry<Object, Object> entry = iter.next();
                pushObject(entry.getKey());
                pushObject(entry.getValue());
            }
        }
    }

    private void pushArray(List<Object> listObjs) {
        if (listObjs == null) {
            pushShort(0);
        } else {
            pushShort(listObjs.size());

            for (int i = 0; i < listObjs.size(); i++) {
                pushObject(listObjs.get(i));
            }
        }
    }

    /**
     * Writes a PValueType tag byte, then the value, recursing through pushMap and pushArray for
     * nested containers. Booleans travel as pvt_byte, so they read back as Byte 1 or 0. Only
     * HashMap counts as a dictionary; other Map types fall to the unknown branch and are sent as
     * their toString text.
     */
    public void pushObject(Object obj) {
        if (obj == null) {
            // Null becomes tag 1 plus an empty string (bytes 01 00 00), which popObject returns as
            // "", not null.
            pushByte(PValueType.pvt_null.getValue());
            pushString("");
        } else if (obj instanceof Boolean) {
            Boolean b = (Boolean) obj;
            pushByte(PValueType.pvt_byte.getValue());
            pushByte(b.booleanValue() ? (byte) 0x01 : (byte) 0x00);
        } else if (obj instanceof Number) {
            Number number = (Number) obj;

            if (obj instanceof Byte) {
                pushByte(PValueType.pvt_byte.getValue());
                pushByte(number.byteValue());
            } else if (obj instanceof Short) {
                pushByte(PValueType.pvt_int16.getValue());
                pushShort(number.shortValue());
            } else if (obj instanceof Integer) {
                pushByte(PValueType.pvt_int32.getValue());
                pushInt(number.intValue());
            } else if (obj instanceof Float) {
                pushByte(PValueType.pvt_float.getValue());
                pushFloat(number.floatValue());
            } else if (obj instanceof Double) {
                pushByte(PValueType.pvt_double.getValue());
                pushDouble(number.doubleValue());
            } else if (obj instanceof Long) {
                pushByte(PValueType.pvt_int64.getValue());
                pushLong(number.longValue());
            }
        } else if (obj instanceof String) {
            pushByte(PValueType.pvt_string.getValue());
            pushString((String) obj);
        } else if (obj instanceof HashMap) {
            pushByte(PValueType.pvt_dict.getValue());
            pushMap((HashMap<Object, Object>) obj);
        } else if (obj instanceof List) {
            pushByte(PValueType.pvt_array.getValue());
            pushArray((List<Object>) obj);
        } else { // unknown type
            pushByte(PValueType.pvt_unknow.getValue());
            pushString(obj.toString());
        }
    }

    /**
     * Returns the parse input itself for a read message, otherwise a fresh copy of everything
     * pushed so far, so later pushes do not change an array already returned.
     */
    public byte[] buildBinary() {
        byte[] inSource;

        if (this.inSource != null) { // message created from bytes
            inSource = this.inSource;
        } else {
            try {
                ByteArrayOutputStream tmp = new ByteArrayOutputStream(this.outBuff.size() + 0);
                DataOutputStream tmpWapper = new DataOutputStream(tmp);

                tmpWapper.write(this.outBuff.toByteArray());

                inSource = tmp.toByteArray();
            } catch (Exception e) {
                Log.e("build binary message exception", "" + e);
                inSource = null;
            }
        }

        return inSource;
    }

    /**
     * Covers the output buffer only: all pushed bytes for a created message, and for a parsed one
     * only what was pushed after parsing.
     */
    public byte[] buildContentBinary() {

        return this.outBuff.toByteArray();
    }

    /**
     * At the end of input readByte throws EOFException, so this returns 0. popObject then sees tag
     * 0 (pvt_unknow) and reads an empty string.
     */
    public byte popByte() {
        byte v = 0;
        try {
            v = this.inBuffWapper.readByte();
        } catch (Exception e) {
            Log.e("pop value from message exception", "" + e);
        }

        return v;
    }

    public int popUnsignedByte() {
        int v = 0;
        try {
            v = this.inBuffWapper.readUnsignedByte();
        } catch (Exception e) {
            Log.e("pop value from message exception", "" + e);
        }

        return v;
    }

    public boolean popBoolean() {
        boolean v = false;
        try {
            v = this.inBuffWapper.readBoolean();
        } catch (Exception e) {
            Log.e("pop value from message exception", "" + e);
        }

        return v;
    }

    public short popShort() {
        short v = 0;
        try {
            v = this.inBuffWapper.readShort();
        } catch (Exception e) {
            Log.e("pop value from message exception", "" + e);
        }

        return v;
    }

    public int popUnsignedShort() {
        int v = 0;
        try {
            v = this.inBuffWapper.readUnsignedShort();
        } catch (Exception e) {
            Log.e("pop value from message exception", "" + e);
        }

        return v;
    }

    public int popInt() {
        int v = 0;
        try {
            v = this.inBuffWapper.readInt();
        } catch (Exception e) {
            Log.e("pop value from message exception", "" + e);
        }

        return v;
    }

    public long popLong() {
        long v = 0;
        try {
            v = this.inBuffWapper.readLong();
        } catch (Exception e) {
            Log.e("pop value from message exception", "" + e);
        }

        return v;
    }

    public float popFloat() {
        float v = 0;
        try {
            v = this.inBuffWapper.readFloat();
        } catch (Exception e) {
            Log.e("pop value from message exception", "" + e);
        }

        return v;
    }

    public double popDouble() {
        double v = 0;
        try {
            v = this.inBuffWapper.readDouble();
        } catch (Exception e) {
            Log.e("pop value from message exception", "" + e);
        }

        return v;
    }

    public String popString() {
        String v = "";
        try {
            v = this.inBuffWapper.readUTF();
        } catch (Exception e) {
            Log.e("pop value from message exception", "" + e);
        }

        return v;
    }

    public String popUTF16BE() {

        String v = "";
        try {
            // Signed short: a negative length makes the array allocation throw, and the method
            // returns "".
            int length = this.inBuffWapper.readShort();
            byte[] bytes = new byte[length];
            this.inBuffWapper.read(bytes);
            v = new String(bytes, "UTF-16BE");
        } catch (Exception e) {
            Log.e("pop value from message exception", "" + e);
        }

        return v;
    }

    public int popArrayCount() {
        int count = 0;

        try {
            count = this.inBuffWapper.readShort();
        } catch (Exception e) {
            Log.e("pop value from message exception", "" + e);
        }

        return count;
    }

    // pop remaining bytes from stream
    public byte[] popRemains() {
        // available() on a byte array stream is exactly the unread count, so this drains the
        // input. Afterwards only resetPop makes earlier values readable again.
        byte[] bytes = null;
        try {
            bytes = new byte[this.inBuffWapper.available()];
            this.inBuffWapper.read(bytes);
        } catch (Exception e) {
            Log.e("pop value from message exception", "" + e);
            bytes = new byte[0];
        }

        return bytes;
    }

    public SBMessage popMessage() {
        SBMessage message = null;
        try {
            // Reads the length unsigned to match pushMessage. It is clamped to the bytes left, so
            // a truncated input yields a shorter inner message instead of an exception.
            int len = popUnsignedShort();
            byte[] read = new byte[Math.min(len, this.inBuffWapper.available())];
            this.inBuffWapper.read(read);
            message = SBMessage.parse(read);
        } catch (Exception e) {
            Log.e("pop value from message exception", "" + e);
        }

        return message;
    }

    /**
     * Reads one unsigned byte as an ordinal index. An index past the last constant throws, which
     * is logged, and null is returned.
     */
    public <T extends Enum<T>> T popEnum(Class<T> klazz) {
        T result = null;

        try {
            int index = this.inBuffWapper.readUnsignedByte();
            T[] ts = klazz.getEnumConstants();
            if (ts != null) {
                result = ts[index];
            }
        } catch (Exception e) {
            Log.e("pop value from message exception", "" + e);
        }

        return result;
    }

    public byte[] popInSource() {
        return this.inSource;
    }

    /**
     * A negative count, from corrupt input or a count above 32767, stays negative after
     * boundedCount. popNested then returns at once, leaving the list empty.
     */
    public List<Object> popArray() {
        List<Object> listObjs = new ArrayList<>();
        short count = popShort();

        if (count != 0) {
            popNested(listObjs, boundedCount(count));
        }

        return listObjs;
    }

    /**
     * Reads one tag byte and dispatches on it. Containers go through popMap or popArray, so nested
     * content is read without recursion.
     */
    public Object popObject() {
        Object v;
        PValueType pValueType = PValueType.getEnumObject(popByte());

        if (pValueType == PValueType.pvt_dict) {
            v = popMap();
        } else if (pValueType == PValueType.pvt_array) {
            v = popArray();
        } else {
            v = popScalar(pValueType);
        }

        return v;
    }

    /**
     * Caps a declared element count at the unread byte count, since each element uses at least one
     * tag byte. Example: a count of 1000 with 10 bytes left becomes 10. Negative counts pass
     * through unchanged.
     */
    private int boundedCount(int count) {
        try {
            return Math.min(count, this.inBuffWapper.available());
        } catch (Exception e) {
            return count;
        }
    }

    /**
     * Decodes count elements into root using three parallel stacks: containers being filled,
     * elements still owed to each, and a pending map key per level (null means the next value is a
     * key). A container tag pushes a new level; when a level's count reaches zero it is popped and
     * added to its parent like a scalar. Example: a list of count 2 holding int32 5 and a dict of
     * "a" to byte 1 gives [5, {a=1}]. Depth is limited by the heap, not the call stack.
     */
    @SuppressWarnings("unchecked")
    private Object popNested(Object root, int count) {
        List<Object> containers = new ArrayList<>();
        List<Integer> remains = new ArrayList<>();
        List<Object> keys = new ArrayList<>();
        containers.add(root);
        remains.add(count);
        keys.add(null);

        while (true) {
            Object value;
            int top = containers.size() - 1;
            // A finished level: its container becomes the value to attach to the level below, and
            // popping the root ends decoding.
            if (remains.get(top) <= 0) {
                value = containers.remove(top);
                remains.remove(top);
                keys.remove(top);
                if (containers.isEmpty()) {
                    return value;
                }
            } else {
                PValueType pValueType = PValueType.getEnumObject(popByte());
                if (pValueType == PValueType.pvt_dict) {
                    containers.add(new HashMap<Object, Object>());
                    // Nested counts are clamped the same way. A zero or negative count makes this
                    // level finish on the next pass as an empty container.
                    remains.add(boundedCount(popShort()));
                    keys.add(null);
                    continue;
                } else if (pValueType == PValueType.pvt_array) {
                    containers.add(new ArrayList<Object>());
                    remains.add(boundedCount(popShort()));
                    keys.add(null);
                    continue;
                } else {
                    value = popScalar(pValueType);
                }
            }

            top = containers.size() - 1;
            Object container = containers.get(top);
            if (container instanceof HashMap) {
                Object key = keys.get(top);
                // Map levels take two values per entry. The first is stored as the pending key,
                // and the count drops only after the value arrives, so a map count is in pairs.
                // Scalars never decode to null, so null stays free as the empty marker.
                if (key == null) {
                    keys.set(top, value);
                    continue;
                }
                ((HashMap<Object, Object>) container).put(key, value);
                keys.set(top, null);
            } else {
                ((List<Object>) container).add(value);
            }
            remains.set(top, remains.get(top) - 1);
        }
    }

    /**
     * Reads the value for a tag that has already been read. pvt_null and pvt_unknow both consume a
     * writeUTF string, so the result is a String, never null.
     */
    private Object popScalar(PValueType pValueType) {
        Object v;

        if (pValueType == PValueType.pvt_null) {
            v = popString();
        } else if (pValueType == PValueType.pvt_byte) {
            v = Byte.valueOf(popByte());
        } else if (pValueType == PValueType.pvt_int16) {
            v = Short.valueOf(popShort());
        } else if (pValueType == PValueType.pvt_int32) {
            v = Integer.valueOf(popInt());
        } else if (pValueType == PValueType.pvt_int64) {
            v = Long.valueOf(popLong());
        } else if (pValueType == PValueType.pvt_float) {
            v = Float.valueOf(popFloat());
        } else if (pValueType == PValueType.pvt_double) {
            v = Double.valueOf(popDouble());
        } else if (pValueType == PValueType.pvt_string) {
            v = popString();
        } else if (pValueType == PValueType.pvt_string) {
            v = popString();
        } else if (pValueType == PValueType.pvt_unknow) {
            // try to convert to string
            v = popString();
        } else {
            v = "";
        }

        return v;
    }

    /**
     * A count of zero or below returns an empty map without reading further.
     */
    public HashMap<Object, Object> popMap() {
        HashMap<Object, Object> mapObjects = new HashMap<>();

        short count = popShort();
        if (count > 0) {
            popNested(mapObjects, boundedCount(count));
        }

        return mapObjects;
    }

    /**
     * Rewinds to the mark set at position zero by the parse constructor. On a created message the
     * input stream is null, and the exception is only logged.
     */
    public SBMessage resetPop() {
        try {
            inBuffWapper.reset();
        } catch (Exception e) {
            Log.e("reset message pop exception=", e.toString());
        }

        return this;
    }
}
