// Stand-in for com.danikula.videocache.HttpProxyCacheServer (danikula AndroidVideoCache, not served here).
// What Application.getProxy(context) returns; PremiumViewHolder and StoryPageView play
// getProxyUrl(url). No local proxy and no cache: the video is played straight from its url.
package com.danikula.videocache;

import android.content.Context;

public class HttpProxyCacheServer {

    public HttpProxyCacheServer(Context context) {
    }

    public String getProxyUrl(String url) {
        return url;
    }
}
