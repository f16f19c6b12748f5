package com.flurry.android;

import android.content.Context;

final class SessionStarter implements Runnable {
    private FlurryAgent agent;
    private Context context;
    private boolean forced;

    SessionStarter(FlurryAgent agent, Context context, boolean forced) {
        this.agent = agent;
        this.context = context;
        this.forced = forced;
    }

    @Override
    public final void run() {
        // Sets the agent up only until its initialized flag is set; the session always opens.
        if (!agent.initialized) {
            FlurryAgent.init(agent, context);
        }
        FlurryAgent.openSession(agent, context, forced);
    }
}
