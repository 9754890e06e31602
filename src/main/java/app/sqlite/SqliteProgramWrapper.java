/*
 * Adapts an Android SQLiteProgram to i_2, forwarding each binding method and close straight to the
 * wrapped program.
 */
package app.sqlite;

import android.database.sqlite.SQLiteProgram;

import s0.i_2;

import w5.n_2;

public class SqliteProgramWrapper implements i_2 {
    private final SQLiteProgram program;

    public SqliteProgramWrapper(SQLiteProgram delegate) {
        n_2.e(delegate, "delegate");
        this.program = delegate;
    }

    @Override
    public void H(int index, long value) {
        // Indexes are 1-based, following SQLiteProgram.
        this.program.bindLong(index, value);
    }

    @Override
    public void O(int index, byte[] value) {
        n_2.e(value, "value");
        this.program.bindBlob(index, value);
    }

    @Override
    public void Z(int index) {
        this.program.bindNull(index);
    }

    @Override
    public void close() {
        // Releases the wrapped program, which must not be bound or executed afterwards.
        this.program.close();
    }

    @Override
    public void p(int index, String value) {
        n_2.e(value, "value");
        this.program.bindString(index, value);
    }

    @Override
    public void v(int index, double value) {
        this.program.bindDouble(index, value);
    }
}
