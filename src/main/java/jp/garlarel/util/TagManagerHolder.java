/*
 * Keeps one process-wide Tag Manager container holder in a static field, replaced by each
 * setContainer call.
 */
package jp.garlarel.util;

public class TagManagerHolder {
    private static com.google.android.gms.tagmanager.ContainerHolder container;

    public static void setContainer(com.google.android.gms.tagmanager.ContainerHolder container) {
        TagManagerHolder.container = container;
    }


}
