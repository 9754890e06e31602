/*
 * Adds execution to the binding wrapper, keeping a typed SQLiteStatement for the two execute
 * calls.
 */
package app.sqlite;

import android.database.sqlite.SQLiteStatement;

import s0.k_2;

import w5.n_2;

public final class SqliteStatementWrapper extends SqliteProgramWrapper implements k_2 {
    private final SQLiteStatement statement;

    public SqliteStatementWrapper(SQLiteStatement delegate) {
        super(delegate);
        n_2.e(delegate, "delegate");
        this.statement = delegate;
    }

    @Override
    public int r() {
        // Returns the number of rows changed.
        return this.statement.executeUpdateDelete();
    }

    @Override
    public long w0() {
        // Returns the new row ID, or -1 if the insert fails.
        return this.statement.executeInsert();
    }
}
