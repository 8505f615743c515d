/*
 * Final step of a marker load, posted after every MarkerAdder so it runs once all markers exist.
 */
package jp.garlarel.fragment;

import jp.garlarel.util.Logger;

class MarkerFinisher implements Runnable {
    final MarkerLoader loader;
    MarkerFinisher(MarkerLoader loader) {
        this.loader = loader;
    }

    @Override
    public void run() {
        try {
            boolean zoom = loader.animate && loader.fragment.search.hasLatLngCondition();
            loader.fragment.moveToMarker(loader.fragment.pagerIndex, loader.animate, zoom);
            // Reset in the field and in the arguments, so a later reload or a recreated fragment
            // starts at the first card instead of the initial one.
            loader.fragment.pagerIndex = 0;
            loader.fragment.getArguments().putInt("ARGS_PAGER_INDEX", 0);
        } catch (RuntimeException e) {
            Logger.logThrowable(e);
        }

        loader.fragment.getMap().setOnCameraMoveStartedListener(loader.fragment);
    }
}
