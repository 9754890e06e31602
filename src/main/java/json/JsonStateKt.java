/*
 * Static accessor that passes the Json to n_2.e, then returns its state.
 */
package json;

import X5.k_2;

import w5.n_2;

public abstract class JsonStateKt {
    public static final k_2 getState(Json json) {
        n_2.e(json, "<this>");
        return json.getState();
    }
}
