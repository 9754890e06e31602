/*
 * Abstract JSON format that holds a configuration, a serializers module and a k_2 state created
 * once per instance. decodeFromString builds a lexer for the string, decodes one value starting in
 * D_2.OBJ mode with the given deserializer, and calls t() on the lexer before returning the
 * result. encodeToString writes the value into a v_2 and returns its text, calling g() on it in a
 * finally block even if encoding throws. Default is a shared instance built with a fixed
 * configuration and the module from Y5.c_2.a().
 */
package json;

import X5.A_2;
import X5.D_2;
import X5.k_2;
import X5.u_2;
import X5.v_2;
import X5.x_2;

public abstract class Json {
    public static final JsonDefault Default = new JsonDefault(null);
    private final W5.d_2 configuration;
    private final Y5.b_2 serializersModule;
    private final k_2 state;

    /**
     * The marker argument is ignored; this only delegates to the private constructor.
     */
    public Json(W5.d_2 configuration, Y5.b_2 serializersModule, w5.h_2 marker) {
        this(configuration, serializersModule);
    }

    private Json(W5.d_2 configuration, Y5.b_2 serializersModule) {
        this.configuration = configuration;
        this.serializersModule = serializersModule;
        this.state = new k_2();
    }

    public final Object decodeFromString(R5.a_2 deserializer, String string) {
        X5.a_2 lexer = A_2.a(this, string);
        Object result = new x_2(this, D_2.OBJ, lexer, deserializer.a(), null).q(deserializer);
        lexer.t();
        return result;
    }

    public final String encodeToString(R5.e_2 serializer, Object value) {
        v_2 output = new v_2();
        try {
            u_2.a(this, output, serializer, value);
            return output.toString();
        } finally {
            output.g();
        }
    }

    public final W5.d_2 getConfiguration() {
        return this.configuration;
    }

    public Y5.b_2 getSerializersModule() {
        return this.serializersModule;
    }

    public final k_2 getState() {
        return this.state;
    }

    public static final class JsonDefault extends Json {
        public JsonDefault(w5.h_2 defaultConstructorMarker) {
            this();
        }

        private JsonDefault() {
            super(new W5.d_2(false, false, false, false, false, false, null, false, false, null, false, false, null, false, false, false, null, 131071, null), Y5.c_2.a(), null);
        }
    }
}
