package com.flurry.android;

import android.content.Context;

final class d implements Runnable {
    private FlurryAgent c;
    private Context a;
    private boolean b;

    d(FlurryAgent agent, Context context, boolean forced) {
        this.c = agent;
        this.a = context;
        this.b = forced;
    }

    @Override
    public final void run() {
        // Skips the first call once the agent's w flag is set; the second always runs.
        if (!c.w) {
            FlurryAgent.access$1800(c, a);
        }
        FlurryAgent.access$2000(c, a, b);
    }
}
