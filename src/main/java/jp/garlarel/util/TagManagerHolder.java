package jp.garlarel.util;

public class TagManagerHolder {
    private static com.google.android.gms.tagmanager.b_2 container;

    public static void setContainer(com.google.android.gms.tagmanager.b_2 container) {
        TagManagerHolder.container = container;
    }


}
