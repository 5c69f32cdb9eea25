// Stand-in for the ad SDK's request: ad services are not rebuilt here. It holds only what Bingo
// calls and carries nothing.
package com.google.android.gms.ads;

public class AdRequest
{
    public static class Builder
    {
        public AdRequest build()
        {
            return new AdRequest();
        }
    }
}
