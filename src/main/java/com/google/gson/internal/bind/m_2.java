/*
 * Wraps a delegate TypeAdapter. Reads go straight to the delegate, while writes may switch to the
 * adapter that Gson returns for the value's runtime class. e picks the runtime type, and f follows
 * l_2 wrappers through their e() method to see what the delegate finally is. write uses both
 * results to choose between the delegate and the runtime adapter.
 */
package com.google.gson.internal.bind;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;

final class m_2 extends TypeAdapter {
    private final Gson a;
    private final TypeAdapter b;
    private final Type c;

    m_2(Gson gson, TypeAdapter delegate, Type type) {
        this.a = gson;
        this.b = delegate;
        this.c = type;
    }

    @Override
    public Object read(JsonReader in) throws IOException {
        // Reads always use the delegate, because no runtime value exists before parsing.
        return this.b.read(in);
    }

    @Override
    public void write(JsonWriter out, Object value) throws IOException {
        TypeAdapter chosen = this.b;
        Type runtimeType = e(this.c, value);
        // This is a reference comparison; when the runtime type is the declared Class itself, or
        // the value is null, the delegate is used without any lookup.
        if (runtimeType != this.c) {
            TypeAdapter runtimeAdapter = this.a.getAdapter(TypeToken.b(runtimeType));
            // Don't use runtime adapter if it's just reflective
            // But if the original adapter is also reflective, use the runtime one (could be customized)
            if (!(runtimeAdapter instanceof k_2.c_2) || f(this.b)) {
                chosen = runtimeAdapter;
            }
        }
        chosen.write(out, value);
    }

    /**
     * The runtime class is used only for a non-null value whose declared type is a Class or a
     * TypeVariable. For example, declared Object with a String value gives String, while a
     * parameterized List<String> is kept as declared.
     */
    private static Type e(Type base, Object value) {
        return (value == null || !(base instanceof Class) && !(base instanceof TypeVariable))
                ? base : value.getClass();
    }

    private static boolean f(TypeAdapter adapter) {
        while (adapter instanceof l_2) {
            TypeAdapter inner = ((l_2) adapter).e();
            // The check for an l_2 that returns itself stops the loop from running forever.
            if (inner == adapter) break;
            adapter = inner;
        }
        return adapter instanceof k_2.c_2;
    }
}
