/*
 * Immutable holder that pairs one Ks signals object with one Tr response object through public
 * final fields.
 */
package app.ads;

import com.google.android.gms.internal.ads.Ks;
import com.google.android.gms.internal.ads.Tr;

public final class AdPair {

    public final Ks signalsData;
    public final Tr responseData;

    public AdPair(Ks signalsData, Tr responseData) {
        this.signalsData = signalsData;
        this.responseData = responseData;
    }

}
