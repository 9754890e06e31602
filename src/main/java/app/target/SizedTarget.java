/*
 * Target whose size is fixed at construction; getSize reports it to the callback in the same call
 * once SizeUtils accepts it.
 */
package app.target;

import app.util.SizeUtils;

public abstract class SizedTarget extends BaseTarget
{
    private final int width;
    private final int height;

    /**
     * With no arguments both dimensions are Integer.MIN_VALUE, so getSize succeeds only if
     * SizeUtils accepts that value.
     */
    public SizedTarget()
    {
        this(Integer.MIN_VALUE, Integer.MIN_VALUE);
    }

    public SizedTarget(int width, int height)
    {
        this.width = width;
        this.height = height;
    }


    /**
     * Reports the fixed size to the callback, or throws if the size is not valid.
     * */
    @Override
    public final void getSize(SizeReadyCallback sizeReadyCallback)
    {
        // An invalid size throws instead of deferring, so the callback runs at most once per call
        // and never later.
        if (SizeUtils.isValidDimensions(this.width, this.height))
        {
            sizeReadyCallback.onSizeReady(this.width, this.height);
            return;
        }
        else
        {
            throw new IllegalArgumentException("Width and height must both be > 0 or Target#SIZE_ORIGINAL, but given" +
                    " width: " + this.width + " and height: " + this.height + ", either provide dimensions in the" +
                    " constructor or call override()");
        }
    }
}
