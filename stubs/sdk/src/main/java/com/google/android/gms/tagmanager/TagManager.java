// Stand-in for Google Tag Manager (play-services-tagmanager is not served): a container loads at once
// and successfully, and the one data layer keeps what is pushed; nothing is sent.
package com.google.android.gms.tagmanager;

import android.content.Context;

import com.google.android.gms.common.api.PendingResult;

public class TagManager {

    private static final TagManager INSTANCE = new TagManager();

    private final DataLayer dataLayer = new DataLayer();

    public static TagManager getInstance(Context context) {
        return INSTANCE;
    }

    public PendingResult<ContainerHolder> loadContainerPreferNonDefault(String containerId, int defaultContainerResourceId) {
        return new PendingResult<>(new ContainerHolder());
    }

    public DataLayer getDataLayer() {
        return dataLayer;
    }
}
