/*
 * Reads a FlatBuffers-style root table from a ByteBuffer forced to little-endian order. getRootAs
 * turns the first int at the buffer position into the table start. The accessors read an int key
 * from slot 4 and a vector from slot 6 using the inherited helpers.
 */
package flatbuffers;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import X.a_2;
import X.c_2;

public final class RootTable extends c_2 {
    public static RootTable getRootAsTable(ByteBuffer _bb) {
        return getRootAs(_bb, new RootTable());
    }

    public static RootTable getRootAs(ByteBuffer _bb, RootTable obj) {
        // Changes the byte order of the caller's buffer itself, and it stays little-endian after
        // the call.
        _bb.order(ByteOrder.LITTLE_ENDIAN);
        // The root offset is relative to the current position: with position 8 and a stored int of
        // 12, the table starts at 20.
        return obj.init(_bb.getInt(_bb.position()) + _bb.position(), _bb);
    }

    public RootTable init(int _i, ByteBuffer _bb) {
        initBase(_i, _bb);
        return this;
    }

    public void initBase(int _i, ByteBuffer _bb) {
        c(_i, _bb);
    }

    public a_2 getVectorElement(a_2 obj, int j) {
        int o = b(6);
        // When b(6) gives 0 this returns null, and getCount returns 0 in the same case.
        if (o != 0) {
            // Vector elements are 4 bytes apart, so element j is read at j * 4 past the value from
            // d(o).
            return obj.f(a(d(o) + (j * 4)), this.b);
        }
        return null;
    }

    public int getCount() {
        int o = b(6);
        if (o != 0) {
            return e(o);
        }
        return 0;
    }

    public int getKey() {
        int o = b(4);
        if (o != 0) {
            return this.b.getInt(o + this.a);
        }
        return 0;
    }
}
