/*
 * Creates a FrameworkSqliteDatabase from the five configuration fields, passing them in order.
 */
package app.sqlite;

import w5.n_2;

public final class FrameworkSqliteOpenHelperFactory implements s0.h_2.c_2 {
    @Override
    public s0.h_2 a(s0.h_2.b_2 configuration) {
        n_2.e(configuration, "configuration");
        return new FrameworkSqliteDatabase(configuration.a, configuration.b, configuration.c, configuration.d, configuration.e);
    }
}
