/*
 * Immutable value pairing a process id with a uuid string, with value equality, hashing and text
 * form, plus a generated serializer. The serializer's descriptor is built once in a static block.
 * It names two elements, pid at index 0 and uuid at index 1, under the serial name
 * com.google.firebase.sessions.ProcessData. write opens a composite encoder, lets writeSelf emit
 * both fields by index and then closes it with a(). b reads the fields back and records which ones
 * were seen in a bit mask, which the four-argument constructor checks.
 */
package sessions;

import V5.f_2;
import V5.o_2;
import V5.y_2;
import V5.z_2;

import w5.n_2;

public final class ProcessData {
    public static final ProcessDataCompanion Companion = new ProcessDataCompanion(null);
    private final int pid;
    private final String uuid;

    public ProcessData(int seen0, int pid, String uuid, y_2 marker) {
        // Bit 0 marks pid and bit 1 marks uuid. Unless both are set, o_2.a is called with the
        // mask, the required mask 3 and the descriptor; for example, seen0 = 1 (pid only) gives 1
        // & 3 = 1, not 3.
        if (3 != (seen0 & 3)) {
            o_2.a(seen0, 3, ProcessDataSerializer.INSTANCE.a());
        }
        this.pid = pid;
        this.uuid = uuid;
    }

    public ProcessData(int pid, String uuid) {
        this.pid = pid;
        this.uuid = uuid;
    }

    public static final void writeSelf(ProcessData self, U5.d_2 output, T5.d_2 serialDesc) {
        // Index 0 is written with g and index 1 with d, matching the descriptor order.
        output.g(serialDesc, 0, self.pid);
        output.d(serialDesc, 1, self.uuid);
    }

    public final int getPid() {
        return this.pid;
    }

    public final String getUuid() {
        return this.uuid;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ProcessData)) {
            return false;
        }
        ProcessData other = (ProcessData) o;
        if (this.pid != other.pid) {
            return false;
        }
        if (!n_2.a(this.uuid, other.uuid)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Combines the two as 31 times the pid hash plus the uuid hash; uuid.hashCode throws if
        // uuid is null.
        return Integer.hashCode(this.pid) * 31 + this.uuid.hashCode();
    }

    @Override
    public String toString() {
        return "ProcessData(pid=" + this.pid + ", uuid=" + this.uuid + ")";
    }

    public static final class ProcessDataCompanion {
        private ProcessDataCompanion() {
        }

        public ProcessDataCompanion(w5.h_2 defaultConstructorMarker) {
            this();
        }

        public final R5.b_2 serializer() {
            return ProcessDataSerializer.INSTANCE;
        }
    }

    public static final class ProcessDataSerializer implements f_2 {
        public static final ProcessDataSerializer INSTANCE = new ProcessDataSerializer();
        private static final T5.d_2 descriptor;

        private ProcessDataSerializer() {
        }

        @Override
        public final T5.d_2 a() {
            return descriptor;
        }

        @Override
        public R5.b_2[] c() {
            return f_2.a_2.a(this);
        }

        @Override
        public final R5.b_2[] d() {
            // Child serializers are listed in element order, index 0 then index 1.
            return new R5.b_2[]{V5.g_2.a, z_2.a};
        }

        @Override
        public void e(U5.f_2 encoder, Object obj) {
            write(encoder, (ProcessData) obj);
        }

        @Override
        public final ProcessData b(U5.e_2 decoder) {
            ProcessData processData;
            int seen;
            String uuid;
            int pid;
            n_2.e(decoder, "decoder");
            T5.d_2 desc = descriptor;
            U5.c_2 composite = decoder.b(desc);
            // When p() is true, both elements are read by index without a loop and the mask is set
            // to 3 directly.
            if (composite.p()) {
                pid = composite.f(desc, 0);
                uuid = composite.l(desc, 1);
                seen = 3;
            } else {
                int readPid = 0;
                seen = 0;
                uuid = null;
                boolean reading = true;
                while (reading) {
                    int index = composite.g(desc);
                    // -1 ends the loop, and any index other than 0 or 1 throws R5.f_2 carrying
                    // that index.
                    if (index == -1) {
                        reading = false;
                    } else if (index == 0) {
                        readPid = composite.f(desc, 0);
                        // The flags accumulate with OR, so a stream holding only uuid leaves seen
                        // = 2, which fails the constructor's check for 3.
                        seen |= 1;
                    } else {
                        if (index != 1) {
                            throw new R5.f_2(index);
                        }
                        uuid = composite.l(desc, 1);
                        seen |= 2;
                    }
                }
                pid = readPid;
            }
            // a() is called on the composite after reading and before the object is built.
            composite.a(desc);
            processData = new ProcessData(seen, pid, uuid, null);
            return processData;
        }

        public final void write(U5.f_2 encoder, ProcessData value) {
            T5.d_2 serialDesc = descriptor;
            U5.d_2 output = encoder.b(serialDesc);
            ProcessData.writeSelf(value, output, serialDesc);
            output.a(serialDesc);
        }

        static {
            V5.t_2 tVar = new V5.t_2("com.google.firebase.sessions.ProcessData", INSTANCE, 2);
            // Both elements are added with false, in the same order as the indices that writeSelf
            // and b use.
            tVar.q("pid", false);
            tVar.q("uuid", false);
            descriptor = tVar;
        }
    }
}
